package cn.com.nordedor.autoexpert.util.http;

import cn.com.nordedor.autoexpert.util.volley.NetworkResponse;
import cn.com.nordedor.autoexpert.util.volley.VolleyError;

/**
 * Wraps failures from GsonRequest: a bad status, a parse exception, or a server-side result of
 * false.
 */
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
