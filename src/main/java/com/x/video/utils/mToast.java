/*
 * Shows the given text in a long-duration toast placed at the centre of the screen, both
 * horizontally and vertically.
 */
package com.x.video.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class mToast {
    public static void Toast(Context context, String string) {
        Toast ts = Toast.makeText(context, "", Toast.LENGTH_LONG);
        ts.setText(string);
        ts.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        ts.show();
    }
}
