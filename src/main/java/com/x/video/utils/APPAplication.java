/*
 * Application subclass that, at process start, fills shared fields on config with the storage
 * path, version name, version code and a device id, then starts CrashReport, CrashHandler, the
 * QbSdk engine and ConfigInitializer. Order in InitConfig matters: the device id is computed
 * before CrashReport.setUserId reads it. getResources is overridden so resources are always served
 * under a default configuration.
 */
package com.x.video.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class APPAplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        InitConfig();
    }

    public void InitConfig() {
        config.SdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        config.appVersion = getVersionName();
        config.vercode = getVersionCode();
        config.devid = devid();

        // Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        CrashReport.setUserId(config.devid);
        // Runs after CrashReport, so whichever default uncaught-exception handler exists at this
        // point is the one CrashHandler later forwards to.
        CrashHandler.getInstance().init(this);

        // X5
        QbSdk.initX5Environment(getApplicationContext(), new X5InitCallback());
        QbSdk.setDownloadWithoutWifi(true);

        ConfigInitializer.initConfigration(getApplicationContext());
    }

    public String getVersionName() {
        PackageInfo packageInfo = getPackageInfo(getApplicationContext());
        String versionName = packageInfo.versionName;
        return versionName;
    }

    private String getVersionCode() {
        PackageInfo packageInfo = getPackageInfo(getApplicationContext());
        int versionCode = packageInfo.versionCode;
        return versionCode + "";
    }


    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Any exception is only printed, leaving null as the result.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    private String devid() {
        // Fallback identity: ANDROID_ID joined with brand and model, hashed whenever no wlan0 MAC
        // address can be read or interface enumeration fails.
        String devid = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                + android.os.Build.BRAND + android.os.Build.MODEL;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only wlan0 counts, and the first match returns, so other interfaces never
                // contribute.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return Utils.MD5(devid);
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Two uppercase hex digits plus a colon per byte, e.g. bytes 0x0A, 0xFF give
                    // "0A:FF:", whose trailing colon is cut below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return Utils.MD5(res1.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Utils.MD5(devid);
    }

    @Override
    public Resources getResources() {
        // Each call pushes a default Configuration into these Resources, which resets the font
        // scale to 1.0 before they are returned.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Both callbacks are empty, so the result of engine initialization is not acted on.
     */
    class X5InitCallback implements QbSdk.PreInitCallback {
        @Override
        public void onCoreInitFinished() {
        }

        @Override
        public void onViewInitFinished(boolean success) {
        }
    }

}
