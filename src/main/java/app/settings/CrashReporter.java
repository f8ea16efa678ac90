/*
 * Uncaught-exception handler that turns a crash into a text report, with the stack trace plus
 * device and firmware fields from Build, and hands it to ExceptionActivity before ending the
 * process.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.telrizo.altaufikvpn.activities.ExceptionActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
  public final Activity activity;

  public CrashReporter(Activity context) {
    activity = context;
  }

  @Override
  public final void uncaughtException(Thread t, Throwable e) {

      String crash;
      StringWriter result = new StringWriter();
      PrintWriter printWriter = new PrintWriter(result);
      // The stack trace is written into a StringWriter so it can be embedded in the report string.
      e.printStackTrace(printWriter);

      String stacktrace = result.toString();

      String header = "************ APPLICATION ERROR ************\n\n";
      String message = "\n************ DEVICE INFORMATION ***********\n";
      crash = header + stacktrace + message + "Brand: " + Build.BRAND + "\n" + "Device: " + Build.DEVICE + "\n" + "Model: " + Build.MODEL + "\n" + "Id: " + Build.ID + "\n" + "Product: " + Build.PRODUCT + "\n\n************ FIRMWARE ************\n" + "SDK: " + Build.VERSION.SDK + "\n" + "Release: " + Build.VERSION.RELEASE + "\n" + "Incremental: " + Build.VERSION.INCREMENTAL + "\n"
              + "Report the bug to the Developer \n" +"https://t.me/example_support\n" ;
      try {
        Intent intent = new Intent(activity, ExceptionActivity.class);
        intent.putExtra("error", crash);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The process is killed right after the start request, and System.exit follows in case the
        // kill returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
      } catch (Throwable e1) {
        // Any failure while launching or exiting is rethrown as NoClassDefFoundError carrying the
        // original message.
        throw new NoClassDefFoundError(e1.getMessage());
      }
  }
}
