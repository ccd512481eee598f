package com.x.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void searchHistoryKeepsTenNewestFirstAndMovesARepeatToTheFront() {
        SearchHistory history = new SearchHistory(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 12; i++) {
            history.saveSearchHistory("k" + i);
        }
        history.saveSearchHistory("");
        history.saveSearchHistory("k5");
        List<Map<String, Object>> list = history.getSearchHistory();
        String[] expected = {"k5", "k12", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3"};
        assertEquals(10, list.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], list.get(i).get("data"));
        }
    }

    @Test
    public void compressorRoundTripsAndStopsOnTruncatedInput() {
        byte[] text = "庆余年 第二季 ".repeat(200).getBytes(StandardCharsets.UTF_8);
        byte[] packed = Compressor.compress(text);
        assertTrue(packed.length < text.length);
        assertArrayEquals(text, Compressor.decompress(packed));
        byte[] part = Compressor.decompress(Arrays.copyOf(packed, packed.length / 2));
        assertTrue(part.length < text.length);
        assertArrayEquals(Arrays.copyOf(text, part.length), part);
    }
}
