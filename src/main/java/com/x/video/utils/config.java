package com.x.video.utils;

/**
 * Process-wide values that APPAplication fills at start.
 */
public class config {
    public static String SdPath;
    public static String appVersion;
    public static String vercode;
    public static String devid;
}
