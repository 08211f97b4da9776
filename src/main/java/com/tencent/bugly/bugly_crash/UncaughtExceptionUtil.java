package com.tencent.bugly.bugly_crash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.proguard.aa;

public class UncaughtExceptionUtil {
	/**
	 * 是否前台运行状态
	 */
	public static boolean isAppForeground(Context context) {
		aa appInfo = aa.a(context);
		return appInfo.a();
	}

	/**
	 * 关闭应用
	 */
	public static void killApp() {
		// Kills this process; the exit call after it only runs if the kill has not yet taken
		// effect.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * 上传异常
	 */
	public static void postException(Throwable e) {
		// A null throwable is ignored and nothing is reported.
		if (e == null) {
			return;
		}
		// Reporting failures are printed, not rethrown, so a broken report cannot replace the
		// original exception.
		try {
			CrashReport.postCatchedException(e);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	public static void postExceptionKillAppDelayed(Throwable e) {
		UncaughtExceptionUtil.postException(e);
		// The kill is posted to the main Looper, which goes on while the crashed thread ends; it runs
		// 3000 ms later to give the upload time.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(UncaughtExceptionUtil::killApp, 3000);
	}
	
	public static void printlnException(Throwable e) {
		if (e == null) {
			return;
		}
		e.printStackTrace();
	}
}
