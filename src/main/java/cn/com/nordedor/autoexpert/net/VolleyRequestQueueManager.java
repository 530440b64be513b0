/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton. The queue is built
 * on first use from whichever Context arrives first, through its application context. Callers add
 * requests through addRequest overloads that differ only in how the tag is set, and they cancel
 * later by that same tag. The Context-based overloads tag with the caller's class name, which
 * cancelAllRequest(Context) matches, while the explicit-tag overloads pair with
 * cancelAllRequest(Object).
 */
package cn.com.nordedor.autoexpert.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueueManager {
	/**
	 * volatile so that threads reading the instance after the synchronized block see the fully
	 * written object.
	 */
	private static volatile VolleyRequestQueueManager instance = null;

	private RequestQueue mQueue = null;

	public static VolleyRequestQueueManager getInstance() {
		// Only allow one thread to do these in order.
		synchronized (VolleyRequestQueueManager.class) {
			if (null == instance) {
				instance = new VolleyRequestQueueManager();
			}
		}

		return instance;
	}

	public RequestQueue getVolleyRequestQueue(Context ctx) {
		if (null == mQueue) {
			// Uses the application context so the shared queue is not tied to the Activity that
			// happened to create it.
			mQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		return mQueue;
	}

	/**
	 * Adds the request, tagged with the context's class name.
	 */
	public <T> void addRequest(Context context, Request<T> request) {
		if (null == mQueue) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		request.setTag(context.getClass().getName());
		mQueue.add(request);
	}
	
	/**
	 * Adds the request, tagged with the context's class name only if setTag is true.
	 */
	public <T> void addRequest(Context context, Request<T> request, boolean setTag) {
		if (null == mQueue) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	
		if(setTag)
			request.setTag(context.getClass().getName());
		mQueue.add(request);
	}

	public <T> void addRequest(Context context, Request<T> request, Object tag) {
		if (null == mQueue) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		request.setTag(tag);
		mQueue.add(request);
	}
	
	public <T> void addRequest(Context context, Request<T> request, Object tag, boolean setTag) {
		if (null == mQueue) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		
		if(setTag)
			request.setTag(tag);
		mQueue.add(request);
	}

	/**
	 * Matches only requests tagged with this context's class name, meaning those added through the
	 * Context-tag overloads. It does nothing if no request was ever added.
	 */
	public void cancelAllRequest(Context context) {
		if (null != mQueue) {
			mQueue.cancelAll(context.getClass().getName());
		}
	}

	public void cancelAllRequest(Object tag) {
		if (null != mQueue) {
			mQueue.cancelAll(tag);
		}
	}
}
