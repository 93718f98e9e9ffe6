package com.galratra.spreadbeauty.util.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.galratra.spreadbeauty.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Sends the request parameters and token as a multipart body instead of form fields.
 */
public class MultipartGsonRequest<T> extends GsonRequest<T>{
	private MultipartRequestParams params=null;
	private HttpEntity httpEntity=null;
	public MultipartGsonRequest(Context context,int method, String url,Class<T> clazz,Response.Listener<T> listener,GsonErrorListener errorListener , MultipartRequestParams params) {
		// Null params are passed so the parent builds its own map holding only the token.
		super(context,method,url,clazz,listener,errorListener,null);
		this.params=params;
	}
	/**
	 * Returns the raw POST or PUT body to be sent.
	 * 
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		if(params==null){
			params=new MultipartRequestParams();
		}
		// getParams is called once per key and each call puts the token again; the values stay the
		// same.
		for(String key:this.getParams().keySet()){
			params.put(key, this.getParams().get(key));
		}
		FileUtil.saveLog(params.toString());
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		if(params!=null){
		 // The entity is stored because getBodyContentType reads its type, so getBody must run
		 // first.
		 httpEntity = this.params.getEntity();
		try {
			httpEntity.writeTo(baos);
		} catch (IOException e) {
			// A write failure fails the request, so no partial or empty body is sent.
			e.printStackTrace();
			throw new AuthFailureError("multipart body not written", e);
		}  
		}
		return baos.toByteArray();
	}
		
	
	/**
	 * Returns the content type of the POST or PUT body.
	 */
	@Override
	public String getBodyContentType(){
		return httpEntity.getContentType().getValue();
	}

   }
