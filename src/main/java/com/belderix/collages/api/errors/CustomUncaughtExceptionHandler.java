/*
 * Counts crashes and then hands each one on to the handler that was the default before. init wraps
 * the current default handler and installs itself in its place. Every uncaught exception on any
 * thread is printed first, then added to the SettingsApp crash counter, then passed on.
 */
package com.belderix.collages.api.errors;

import android.app.Application;

import com.belderix.collages.utils.SettingsApp;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

  private Thread.UncaughtExceptionHandler oldHandler;
  private Application application;

  public CustomUncaughtExceptionHandler(Thread.UncaughtExceptionHandler oldHandler, Application application) {
    this.oldHandler = oldHandler;
    this.application = application;
  }

  /**
   * Call this once per process: each call wraps the current default handler, so a second call
   * would count every crash twice.
   */
  public static void init(Application application) {
    Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.UncaughtExceptionHandler newHandler = new CustomUncaughtExceptionHandler(oldHandler, application);
    Thread.setDefaultUncaughtExceptionHandler(newHandler);
  }


  public void incCrashesCount() {
    if (application != null) {
      try {
        SettingsApp settingsApp = new SettingsApp(application);
        settingsApp.setCrashesCount(settingsApp.getCrashesCount() + 1);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    if (throwable != null) {
      throwable.printStackTrace();

    }

    incCrashesCount();

    if (oldHandler != null) {
      oldHandler.uncaughtException(thread, throwable);
    }


  }
}
