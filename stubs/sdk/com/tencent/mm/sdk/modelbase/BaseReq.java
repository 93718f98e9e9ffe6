// Stand-in for the WeChat SDK (libammsdk): the base of the requests the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	/** One of ConstantsAPI.COMMAND_*. */
	public abstract int getType();
}
