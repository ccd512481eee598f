package com.x.video.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ConfigInitializer {

    /**
     * Initialises Universal Image Loader, which the search result list uses for posters.
     */
    public static void initConfigration(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }
}
