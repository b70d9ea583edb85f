package com.stripe.bbpos.bbdevice001;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A card reader session.
 */
public final class ReaderSession {
	
    /**
     * The callback handed to a reader session.
     */
	public interface ReaderCallback {}
	
	
	/**
	 * Shared by every session. It must be set before a session is constructed for that session to
	 * register a listener.
	 */
	static ReaderService service;
	/**
	 * Each new session replaces this with its own listener. The previous one stays registered with
	 * the service.
	 */
	static StatusListener listener;
	
	private ReaderCallback callback;

	private int state;
	
	/**
	 * Bound to the main looper, so posted work runs on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	
	/**
	 * Create a reader session. If a shared service is set, a new status listener is registered with it.
	 * 
	 * @param context The Context this should be associated with.
	 * @param callback The callback object of this session.
	 */
	public ReaderSession(Context context, ReaderCallback callback) {
		this.callback = callback;
		if (service != null) {
			listener = new StatusListener();
			service.addListener(listener);
		}
		// Every session starts in state 0.
		setState(0);
	}
	
	
	/**
	 * Synchronized so that writes from different threads are serialized.
	 */
	private synchronized void setState(int state) {
		this.state = state;
	}
	
	
	private class StatusListener implements ReaderStatusListener {
	}
	
}
