// Stand-in for the QQ SDK (open_sdk): the callback of Tencent.login and Tencent.shareToQQ.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
