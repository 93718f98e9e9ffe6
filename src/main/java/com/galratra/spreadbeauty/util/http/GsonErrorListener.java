/*
 * Volley error listener that may first show a toast chosen by the kind of error, then always
 * passes the error to the subclass's abstract callback.
 */
package com.galratra.spreadbeauty.util.http;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galratra.spreadbeauty.util.MessageDialog;
import com.galratra.spreadbeauty.util.Util;

/**
 * 网络错误监听
 *
 */
public abstract class GsonErrorListener implements Response.ErrorListener {
	private Context mContext = null;
	private MessageDialog messageDialog = null;
	
	/**
	 * Without a context no MessageDialog is built and the toast branch is skipped, so only the
	 * callback runs.
	 */
	public GsonErrorListener(){}
	public GsonErrorListener(Context context){
		mContext = context;
		messageDialog = new MessageDialog(mContext);
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		if(mContext != null && Util.isShowVollyErrorToast(mContext)){
			if(error instanceof GsonParseError){
				messageDialog.showDialogMessage(error.getMessage());
			}else if(error.networkResponse != null){
				messageDialog.showDialogMessage(MessageDialog.GETDATA_ERROR);
			}else{
				messageDialog.showDialogMessage(MessageDialog.NETWORK_ERROR);
			}
		}
		onGsonErrorRespinse(error);
	}
	
	
	/**
	  * Description: 错误回调
	  * @param error
	  */
	public abstract void onGsonErrorRespinse(VolleyError error);

}
