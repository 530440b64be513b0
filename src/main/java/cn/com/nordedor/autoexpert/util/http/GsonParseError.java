/*
 * VolleyError subtype for this package's requests, built from a raw response, a cause, or a
 * message such as SSOMARK.
 */
package cn.com.nordedor.autoexpert.util.http;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class GsonParseError extends VolleyError {
	public GsonParseError(NetworkResponse response) {
		super(response);
	}

	public GsonParseError(Throwable cause) {
		
		super(cause);
	}

	public GsonParseError(String exceptionMessage) {
		super(exceptionMessage);
	}
}
