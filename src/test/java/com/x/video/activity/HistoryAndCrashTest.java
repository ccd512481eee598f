package com.x.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.x.video.R;
import com.x.video.Wait;
import com.x.video.utils.CrashHandler;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndCrashTest {

    static ListAdapter rows(HistoryActivity activity, ListAdapter before) {
        Wait.until(() -> activity.lv.getAdapter() != before);
        return activity.lv.getAdapter();
    }

    static String row(ListAdapter rows, int position, String key) {
        return ((Map<?, ?>) rows.getItem(position)).get(key).toString();
    }

    @Test
    public void historyListsPicksNewestFirstAndReopensTheShow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertTrue(entries.stream().anyMatch(e -> e.activityInfo.name.equals(HistoryActivity.class.getName())
                && "播放记录".equals(e.loadLabel(app.getPackageManager()).toString())));

        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).create().get();
        Wait.queued(empty.han, 1);
        Wait.toast("播放历史空空如也");
        assertEquals(0, rows(empty, null).getCount());
        assertFalse(empty.pd.isShowing());

        Wait.stub();
        ChoiceActivity tc = ChoiceActivityTest.open("tc", "tc04", "地球脉动", "lid", "0");
        ChoiceActivityTest.episodes(tc);
        ChoiceActivityTest.pick(tc, 2);
        ChoiceActivity iq = ChoiceActivityTest.open("iq", "1001001", "庆余年", "abid", "1001");
        ChoiceActivityTest.episodes(iq);
        ChoiceActivityTest.pick(iq, 2);

        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity activity = controller.get();
        ListAdapter rows = rows(activity, null);
        assertEquals(2, rows.getCount());
        assertEquals("庆余年 第3集", row(rows, 0, "title"));
        assertEquals("海洋", row(rows, 1, "title"));

        activity.lv.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("1001001", open.getStringExtra("id"));
        assertEquals("1001", open.getStringExtra("abid"));
        ChoiceActivity reopened = Robolectric.buildActivity(ChoiceActivity.class, open).setup().get();
        assertEquals(46, ChoiceActivityTest.episodes(reopened).getCount());
        assertEquals("上次看到：第3集", reopened.tv.getText().toString());

        controller.pause().stop().restart().start().resume();
        assertEquals(2, activity.lv.getAdapter().getCount());
        assertEquals(2, rows(activity, rows).getCount());
        activity.findViewById(R.id.lsRelativeLayout1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtExceptionOpensTheCrashPageThenPassesItOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        try {
            CrashHandler.getInstance().init(app);
            RuntimeException boom = new IllegalStateException("boom");
            Thread worker = new Thread(() -> {
                throw boom;
            });
            worker.start();
            worker.join();
            assertSame(boom, passedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        String msg = intent.getStringExtra("msg");
        for (String line : new String[] {"APP Version: 1.0\n", "OS Version: ", "Model: ", "CPU ABI: ",
                "java.lang.IllegalStateException: boom"}) {
            assertTrue(line, msg.contains(line));
        }
        ErrorActivity page = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        View content = ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ScrollView);
        assertEquals(msg, ((TextView) ((ScrollView) content).getChildAt(0)).getText().toString());
    }
}
