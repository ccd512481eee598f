package com.x.video.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Plain JUnit: Robolectric would replace the native method with one that returns 0. */
public class NativeBridgeTest {

    @Test
    public void transformAppendsGggToTheNativeResult() {
        assertEquals("3ggg", new NativeBridge().transform("abc"));
    }
}
