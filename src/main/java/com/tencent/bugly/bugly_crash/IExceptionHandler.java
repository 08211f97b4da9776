/*
 * Receives uncaught exceptions sorted into foreground main-thread, background, and foreground
 * worker-thread cases.
 */
package com.tencent.bugly.bugly_crash;

public interface IExceptionHandler {
   void uncaughtExceptionCrashed(Thread thread, Throwable ex);

   void uncaughtExceptionInBackground(Thread thread, Throwable ex);

   void uncaughtExceptionInThread(Thread thread, Throwable ex);
}
