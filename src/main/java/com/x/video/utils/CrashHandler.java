/*
 * Process-wide uncaught-exception handler that, on a crash, starts an error activity with device
 * details and the stack trace, then hands the exception to the handler that was installed before
 * it. init must run before any crash, because it both registers the handler and supplies the
 * context that uncaughtException uses.
 */
package com.x.video.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {

    private UncaughtExceptionHandler mDefaultCrashHandler;

    private Context mContext;

    private static CrashHandler sInstance = new CrashHandler();

    CrashHandler() {
    }

    /**
     * 获取实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Saved before being replaced, so the earlier handler still runs after the error screen is
        // started.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept rather than the given one, so no Activity is held for
        // the life of the process.
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        try {
            // The activity class is looked up by name at crash time; the message is the PhoneInfo
            // block followed by the stack trace.
            Intent inte = new Intent(mContext, getClass("com.x.video.activity.ErrorActivity"));
            Bundle b = new Bundle();
            b.putString("msg", PhoneInfo() + getStackTraceText(ex));
            inte.putExtras(b);
            // Started from the application context, which needs a new task.
            inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(inte);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without a previous handler the process is ended directly with status 0.
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            System.exit(0);
        }
    }

    private Class<?> getClass(String className) {
        Class<?> cla = null;
        try {
            cla = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error, which the NameNotFoundException catch in uncaughtException
            // does not handle.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cla;
    }

    private String PhoneInfo() throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if the package lookup fails, which makes uncaughtException
        // skip the error activity.
        PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        StringBuffer sb = new StringBuffer();
        sb.append("APP Version: " + pi.versionName + "\n");
        sb.append("OS Version: " + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + "\n");
        sb.append("Model: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
        sb.append("CPU ABI: " + Build.CPU_ABI + "\n");
        return sb.toString();
    }

    public static String getStackTraceText(Throwable throwable) {
        // Stays empty if writing the trace fails.
        String str = "";
        try {
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            throwable.printStackTrace(printWriter);
            printWriter.close();
            str = info.toString();
        } catch (Exception e) {
        }
        return str;
    }
}
