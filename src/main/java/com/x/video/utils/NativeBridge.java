/*
 * Calls native tmc from the "app" library and appends "ggg" to its number.
 */
package com.x.video.utils;

public class NativeBridge {
	
	public native int tmc(String str);
	
	static {
        System.loadLibrary("app");
    }
	
	public String transform(String s1){
		return tmc(s1) + "ggg";
	}

}
