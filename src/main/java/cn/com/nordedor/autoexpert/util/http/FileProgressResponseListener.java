/*
 * Adapts the byte-count callback into an abstract onProgressRespinse hook for subclasses.
 */
package cn.com.nordedor.autoexpert.util.http;

import android.content.Context;

public abstract class FileProgressResponseListener implements ProgressResponseListener {
	
	private long progress;
	private Context mContext=null;
	
	public FileProgressResponseListener(Context context) {
		this.mContext = context;
		progress=0;
	}
	
	@Override
	public void transferred(final long num) {

		// Keeps the latest count before forwarding it.
		progress=num;
		onProgressRespinse(num);
	}
	
	public abstract void onProgressRespinse(long transferedBytes);
}
