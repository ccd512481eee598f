package com.x.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.x.video.activity.SearchActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: the launcher activity SearchActivity, through the manifest's
 * application class, then prints what the screen shows; given -Dkeyword=..., it searches that
 * keyword against the stand-in servers (stubs/) and prints the result titles. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Wait.stub();
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        String keyword = System.getProperty("keyword", "");
        if (keyword.isEmpty()) {
            return;
        }
        // types the keyword and taps 搜索, then prints the result titles
        ListView results = activity.findViewById(R.id.eListView1);
        ((EditText) activity.findViewById(R.id.eEditText1)).setText(keyword);
        activity.findViewById(R.id.eLinearLayout4).performClick();
        Wait.until(() -> results.getAdapter() != null);
        System.out.println("== " + results.getAdapter().getCount() + " results for " + keyword);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            System.out.println(((Map<?, ?>) results.getAdapter().getItem(i)).get("title"));
        }
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
            System.out.println("[" + view.getClass().getSimpleName() + "] " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
