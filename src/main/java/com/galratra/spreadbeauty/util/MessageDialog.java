/*
 * Shows short Android toasts for request errors. It posts messages to a Handler bound to this
 * object, so any thread can call it while the toast runs on the constructing thread's looper.
 * Integer codes pick a fixed text, and a non-blank string is shown as a custom message.
 */
package com.galratra.spreadbeauty.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

public class MessageDialog implements Handler.Callback {

	public static final int GETDATA_ERROR = 1;//提示出错
	public static final int NETWORK_ERROR = 2;//网络出错
	private static final int CUSTOM_MSG = 10;  //自定义消息类型

	private Context context;

	private Handler handler = null;

	public MessageDialog(Context paraContext) {
		context = paraContext;
		initMsgHandler();
	}

	private void initMsgHandler() {
		// The Handler attaches to the looper of the thread running the constructor, so that thread
		// must have one.
		handler = new Handler(this);
	}

	public void showDialogMessage(String pstrMessage) {
		if (StringUtils.isNotBlank(pstrMessage)) {
			handler.obtainMessage(CUSTOM_MSG, pstrMessage).sendToTarget();
		}
	}

	public void showDialogMessage(int itype) {
		handler.sendEmptyMessage(itype);
	}
  
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case GETDATA_ERROR:
				Toast.makeText(this.context, "请求数据异常!", Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(this.context, "网络异常,请检查网络连接!", Toast.LENGTH_SHORT).show();
				break;
			case CUSTOM_MSG:

				Toast.makeText(this.context,  (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// Unknown codes fall back to the data-request error text.
			default:
				Toast.makeText(this.context, "请求数据异常!", Toast.LENGTH_SHORT).show();
			break;
		}

		return false;
	} 
}
