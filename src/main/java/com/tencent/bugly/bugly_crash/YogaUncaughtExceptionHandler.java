/*
 * Installs itself as the process-wide default uncaught exception handler and sorts each crash by
 * app foreground state and crashing thread. Foreground main-thread crashes go to the previously
 * installed handler. Other crashes are printed and uploaded, and a background crash also schedules
 * a delayed process kill. Each case is then forwarded to an optional listener.
 * setDefaultUncaughtExceptionHandler must run first, since it stores the Context the foreground
 * check reads.
 */
package com.tencent.bugly.bugly_crash;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public class YogaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler,IExceptionHandler {
	/**
	 * Held by uncaughtException, so crashes arriving from several threads are sorted and handled
	 * one at a time.
	 */
	private final Object synchronizedObject = new Object();

	/**
	 * Default handler found at install time, or null if none; only foreground main-thread crashes
	 * are passed to it.
	 */
	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

	private IExceptionHandler mExceptionHandler;

	private static volatile YogaUncaughtExceptionHandler INSTANCE = null;

	private Context mContext;

	/**
	 * Double-checked locking; volatile lets other threads see the instance only once it is fully
	 * built.
	 */
	public static YogaUncaughtExceptionHandler getInstance() {
		if (YogaUncaughtExceptionHandler.INSTANCE == null) {
			synchronized (YogaUncaughtExceptionHandler.class) {
				if (YogaUncaughtExceptionHandler.INSTANCE == null) {
					YogaUncaughtExceptionHandler.INSTANCE = new YogaUncaughtExceptionHandler();
				}
			}
		}
		return YogaUncaughtExceptionHandler.INSTANCE;
	}

	private void dispatchException(Thread thread, Throwable ex) {
		if (mDefaultUncaughtExceptionHandler != null) {
			mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}

	private void uncaughtDefaultException(Thread thread, Throwable ex) {
		/** 异常处理 */
		Log.e("CrashReport","uncaughtDefaultException");
		boolean isAppForeground = UncaughtExceptionUtil.isAppForeground(mContext);
		Log.e("CrashReport","uncaughtDefaultException isAppForeground:"+isAppForeground);
		Log.e("CrashReport","uncaughtDefaultException thread:"+thread);
		Log.e("CrashReport","uncaughtDefaultException Looper.getMainLooper().getThread():"+Looper.getMainLooper().getThread());
		if (isAppForeground) {
			// For example, a foreground crash on a worker thread takes the else branch and never
			// reaches the previous default handler.
			if (thread == Looper.getMainLooper().getThread()) {
				uncaughtExceptionCrashed(thread, ex);
			} else {
				uncaughtExceptionInThread(thread, ex);
			}
		} else {
			uncaughtExceptionInBackground(thread, ex);
		}
	}

	public synchronized void setDefaultUncaughtExceptionHandler(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (uncaughtExceptionHandler != null) {
			/** 单例，防止多次调用 */
			if (this.getClass().getName().equals(uncaughtExceptionHandler.getClass().getName())) {
				return;
			}
			mDefaultUncaughtExceptionHandler = uncaughtExceptionHandler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setExceptionHandler(IExceptionHandler exceptionHandler) {
		mExceptionHandler = exceptionHandler;
	}


	@Override
	public final void uncaughtException(final Thread thread, final Throwable ex) {
		synchronized (synchronizedObject) {
			uncaughtDefaultException(thread, ex);
		}
	}

	@Override
	public void uncaughtExceptionCrashed(Thread thread, Throwable ex) {
		Log.e("CrashReport","uncaughtExceptionCrashed");
		dispatchException(thread, ex);
		if (mExceptionHandler != null) {
			mExceptionHandler.uncaughtExceptionCrashed(thread, ex);
		}
	}

	@Override
	public void uncaughtExceptionInBackground(Thread thread, Throwable ex) {
		Log.e("CrashReport","uncaughtExceptionInBackground");
		UncaughtExceptionUtil.printlnException(ex);
		// Uploads now and kills the process 3000 ms later from the main Looper.
		UncaughtExceptionUtil.postExceptionKillAppDelayed(ex);
		if (mExceptionHandler != null) {
			mExceptionHandler.uncaughtExceptionInBackground(thread, ex);
		}
	}

	@Override
	public void uncaughtExceptionInThread(Thread thread, Throwable ex) {
		Log.e("CrashReport","uncaughtExceptionInThread");
		UncaughtExceptionUtil.printlnException(ex);
		UncaughtExceptionUtil.postException(ex);
		if (mExceptionHandler != null) {
			mExceptionHandler.uncaughtExceptionInThread(thread, ex);
		}
	}

}
