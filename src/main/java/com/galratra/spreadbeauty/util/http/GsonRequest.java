/*
 * Volley request that sends form parameters with the app's login token. It parses a 200 response
 * body with Gson into the given class, then routes the parsed bean to the success or error
 * listener by its result and error-message fields. Parse failures and non-200 statuses show a
 * toast through MessageDialog and yield an error response. URLs, parameters and bodies are written
 * to the log, except the token.
 */
package com.galratra.spreadbeauty.util.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.bean.BaseJsonBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;

 /**
 * 使用Gson将返回的网络数据解析成自定义类型
 * @param <T>
 
 */
public class GsonRequest<T> extends Request<T> {
	//登录过期标识
	public static final String DISABLEACCOUNTMARK = "DISABLEACCOUNT";
	private Response.Listener<T> mSuccessListener = null;
	private GsonErrorListener mGsonErrorListener =null;
	private Gson mGson = null;
	private Class<T> mClass = null;
	private MessageDialog messageDialog = null;
	private Context mContext = null;
	public GsonRequest(Context context,int method, String url,Class<T> clazz,Response.Listener<T> listener,GsonErrorListener errorListener , Map<String, String> params) {
		super(method,url,errorListener);
		FileUtil.saveLog("HTTPURL=" + url);
		mClass = clazz;
		mSuccessListener = listener;
		mGsonErrorListener = errorListener;
		messageDialog = new MessageDialog(context);
		mContext = context;
		mParams = params;
		mGson = new Gson();
		//设置超时时间为20秒,不进行重试
		setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0 , 1.0f));
		
	}
	
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return new HashMap<String, String>();
		}
		
		private Map<String,String> mParams=null;
		/**
		  * Description: 传递参数,附带登录token
		  * @return
		  * @throws AuthFailureError Map<String,String>
		  */
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// The map passed to the constructor is filled in place, so the token entry also lands
			// in the caller's map; a null map is replaced by a new one.
			if(mParams == null)
			{
				mParams =new HashMap<String, String>();
			}
			// The application object must be a GlobalVariable, or this cast throws
			// ClassCastException. A missing or empty token is sent as an empty p1 value.
			String token = ((GlobalVariable) mContext.getApplicationContext()).getToken();
			if(TextUtils.isEmpty(token)){
				mParams.put("p1", "");
			}else{
				mParams.put("p1", token);
			}
			// token不写入日志
			Map<String,String> logParams = new HashMap<String, String>(mParams);
			logParams.remove("p1");
			FileUtil.saveLog(logParams.toString());
			return mParams;
		}
		
		@Override
		public void deliverError(VolleyError error) {
			super.deliverError(error);
		}

		/**
		* 对返回的结果进行处理,封装逻辑
		 * @param response
		*/
		@Override
		protected void deliverResponse(T response) {
			// T must be a BaseJsonBean subclass. A true result goes to the success listener;
			// separately, a non-blank error message is passed to the error listener.
			BaseJsonBean baseJsonBean = (BaseJsonBean) response;
			if(baseJsonBean.isResult()){
				mSuccessListener.onResponse(response);
			}
			if(StringUtils.isNotBlank(baseJsonBean.getErrmsg())){
				// Errcode 111 sends an empty message, and GsonErrorListener then calls
				// showDialogMessage(""), which is blank, so no toast appears but the callback
				// still runs.
				if(baseJsonBean.getErrcode() == 111){
					mGsonErrorListener.onErrorResponse(new GsonParseError(""));//登录过期,不显示错误信息
				}else{
					mGsonErrorListener.onErrorResponse(new GsonParseError(baseJsonBean.getErrmsg()));
				}
			}
		}
		
		@Override
		protected VolleyError parseNetworkError(VolleyError volleyError) {
			return super.parseNetworkError(volleyError);
		
		}
		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			FileUtil.saveLog("StatusCode="+response.statusCode);
			// Only status 200 is parsed, and the body is decoded with the charset taken from the
			// response headers.
			if(response.statusCode == HttpStatus.SC_OK){
				try {
					String jsonString = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));
					FileUtil.saveLog(jsonString);
					
					T bean = mGson.fromJson(jsonString, mClass);
					// An empty body parses to null, which is an error and not a success.
					if(bean != null){
						return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));  
					}
					// MessageDialog posts through its Handler, so this toast is shown on the
					// thread that created the request, not on Volley's parsing thread.
					messageDialog.showDialogMessage(MessageDialog.GETDATA_ERROR);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					messageDialog.showDialogMessage(MessageDialog.GETDATA_ERROR);
					Response.error(new GsonParseError(e));
				}catch (Exception e) {
					e.printStackTrace();
					messageDialog.showDialogMessage(MessageDialog.GETDATA_ERROR);
					Response.error(new GsonParseError(e));
				}
			}else{
				//Avoid errors such as '404','505', display '请求数据异常'
				FileUtil.saveLog("result="+new String(response.data));
				messageDialog.showDialogMessage(MessageDialog.GETDATA_ERROR);
				Response.error(new GsonParseError(response));
			}
			// Every path that did not return a success reaches here, so the error wraps the raw
			// response.
			return Response.error(new GsonParseError(response));
		}
		
}
