package com.x.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.x.video.activity.SearchActivity;
import com.x.video.utils.APPAplication;
import com.x.video.utils.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void searchScreenStartsThroughTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof APPAplication);
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        assertTrue(activity.findViewById(R.id.eEditText1).isShown());
        assertEquals("1.0", config.appVersion);
        assertEquals("1", config.vercode);
        assertTrue(config.devid.matches("[0-9a-f]{32}"));
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
