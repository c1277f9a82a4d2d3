/*
 * Sends non-fatal diagnostic reports through ACRA. logHandled joins a message, a dump of an Intent
 * and a stack trace into one string. It wraps that string in a HandledException and passes it to
 * the ACRA error reporter, tagged as an info log. Both toString helpers turn a null argument into
 * fixed text, so callers may pass null for either.
 */
package com.belderix.collages.api.errors;

import android.content.Intent;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class HandledException extends Exception {
  private static final String KEY_LOG_TYPE = "logType";
  private static final String LOG_TYPE_INFO = "info";

  public HandledException(String message) {
    super(message);
  }


  public static final void logHandled(String message, Intent intent, Throwable throwable) {
    ErrorReporter errorReporter = ACRA.getErrorReporter();
    // The logType entry is added just before the report and removed right after it, so the tag
    // applies only to this report and not to later crash reports.
    errorReporter.putCustomData(KEY_LOG_TYPE, LOG_TYPE_INFO);

    // Overloads are chosen by the static type, so a null intent still picks toString(Intent) and
    // prints its fixed null text.
    String log =
        " Message=\n"
            + message
            + " \n Intent data:\n"
            + HandledException.toString(intent)
            + "\n Throwable data:\n"
            + HandledException.toString(throwable);


    HandledException exception = new HandledException(log);
    errorReporter.handleException(exception);
    errorReporter.removeCustomData(KEY_LOG_TYPE);

  }

  public static String toString(Intent intent) {
    String intentString;

    if (intent == null) {
      intentString = "Intent is null";
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append(" Intent to string :" + intent.toString() + "\n ");
      sb.append(" Intent to uri :" + intent.toUri(0) + "\n ");
      sb.append(" Intent action :" + intent.getAction() + "\n ");
      sb.append(" Intent Extras :");

      Bundle extras = intent.getExtras();

      if (extras == null) {
        sb.append(" null ");
      } else {
        sb.append(extras.toString());

        // After the Bundle's own string form, each extra is listed again on its own line as key,
        // space, value.
        for (String key : extras.keySet()) {
          sb.append("\n" + key + " " + extras.get(key));
        }
      }

      sb.append("\n ");

      intentString = sb.toString();
    }

    return intentString;
  }


  private static final String toString(Throwable throwable) {
    String result;

    if (throwable == null) {
      result = "throwable = null";
    } else {
      Writer writer = new StringWriter();
      PrintWriter printWriter = new PrintWriter(writer);
      // Printing into a StringWriter captures the whole trace as text, with its causes.
      throwable.printStackTrace(printWriter);

      result = writer.toString() + "\n";
    }

    return result;

  }

}
