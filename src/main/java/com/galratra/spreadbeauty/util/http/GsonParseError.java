/*
 * Volley error type that marks failures raised by this HTTP layer, built from a cause, a response
 * or a message.
 */
package com.galratra.spreadbeauty.util.http;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class GsonParseError extends VolleyError{
		public GsonParseError(Throwable e){
			super(e);
		}
		public GsonParseError(NetworkResponse response){
			super(response);
		}
		public GsonParseError(String exceptionMsg){
			super(exceptionMsg);
		}
}
