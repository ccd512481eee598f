package com.x.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.x.video.R;
import com.x.video.Wait;
import com.x.video.utils.HttpTool;
import com.x.video.utils.OrderDBHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoiceActivityTest {

    @Before
    public void setUp() {
        Wait.stub();
    }

    static ChoiceActivity open(String from, String id, String name, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiceActivity.class)
                .putExtra("from", from).putExtra("id", id).putExtra("name", name)
                .putExtra("img", "http://app.video.example:1030/poster.png?id=" + id);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Robolectric.buildActivity(ChoiceActivity.class, intent).setup().get();
    }

    /** Waits for the grid and returns it. */
    static ListAdapter episodes(ChoiceActivity activity) {
        Wait.until(() -> activity.episodeGrid.getAdapter() != null);
        return activity.episodeGrid.getAdapter();
    }

    static Button cell(ChoiceActivity activity, int position) {
        GridView grid = activity.episodeGrid;
        return (Button) grid.getAdapter().getView(position, null, grid);
    }

    static Dialog pick(ChoiceActivity activity, int position) {
        activity.episodeGrid.performItemClick(null, position, position);
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogButton1) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String copiedLink(Dialog dialog) {
        dialog.findViewById(R.id.dialogButton2).performClick();
        Wait.toast("已复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tcListHasEveryPageAndTitlesPickTheLayout() {
        ChoiceActivity numbered = open("tc", "tc01", "斗罗大陆", "lid", "0");
        assertEquals(150, episodes(numbered).getCount());
        assertEquals(R.id.choiceitemButton1, cell(numbered, 149).getId());
        assertEquals("150", cell(numbered, 149).getText().toString());
        ChoiceActivity worded = open("tc", "tc04", "地球脉动", "lid", "0");
        assertEquals(4, episodes(worded).getCount());
        assertEquals(R.id.choiceitem2Button1, cell(worded, 2).getId());
        assertEquals("海洋", cell(worded, 2).getText().toString());
        assertEquals(0, episodes(open("tc", "tc05", "会员专享", "lid", "0")).getCount());
    }

    @Test
    public void tcResultWithLidLoadsTheDetailList() throws Exception {
        ChoiceActivity activity = open("tc", "tc03", "长歌行 花絮", "lid", "L300");
        assertEquals(8, episodes(activity).getCount());
        String link = copiedLink(pick(activity, 7));
        assertEquals("http://video-api.example:1030/xvideo/play/tc03v8.m3u8", link);
    }

    @Test
    public void iqListIsSingleOneRequestOrPaged() {
        assertEquals(46, episodes(open("iq", "1001001", "庆余年", "abid", "1001")).getCount());
        ListAdapter paged = episodes(open("iq", "1002001", "长歌行", "abid", "1002"));
        assertEquals(120, paged.getCount());
        assertEquals("1002120", ((Map<?, ?>) paged.getItem(119)).get("id"));
        ListAdapter single = episodes(open("iq", "1003001", "流浪地球", "abid", "1003"));
        assertEquals(1, single.getCount());
        assertEquals("流浪地球", ((Map<?, ?>) single.getItem(0)).get("title"));
    }

    @Test
    public void pickingSavesTheEpisodeAndHandsOnTheLink() {
        ChoiceActivity activity = open("tc", "tc02", "庆余年 第二季", "lid", "0");
        assertEquals(18, episodes(activity).getCount());
        Dialog dialog = pick(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choiceLinearLayout1).getVisibility());
        assertEquals("上次看到：第2集", activity.tv.getText().toString());
        Cursor row = new OrderDBHelper(activity).getReadableDatabase()
                .rawQuery("select title, type, name from ls_list where cid=?", new String[] {"tc02"});
        assertTrue(row.moveToFirst());
        assertEquals("2|tc|庆余年 第二季", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        assertEquals(1, row.getCount());

        assertEquals("直接跳转", ((Button) dialog.findViewById(R.id.dialogButton1)).getText().toString());
        dialog.findViewById(R.id.dialogButton1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(HttpTool.getHtml(view.getDataString()).startsWith("#EXTM3U"));

        ChoiceActivity iq = open("iq", "1001001", "庆余年", "abid", "1001");
        episodes(iq);
        String link = copiedLink(pick(iq, 2));
        assertTrue(link.startsWith("http://video-api.example:1030/xvideo/cgi-bin/iq.m3u8?id=1001003&sign="));
        assertTrue(HttpTool.getHtml(link).startsWith("#EXTM3U"));
    }

    @Test
    public void reopeningRestoresTheLastEpisode() {
        ChoiceActivity first = open("tc", "tc04", "地球脉动", "lid", "0");
        episodes(first);
        pick(first, 2);
        ChoiceActivity again = open("tc", "tc04", "地球脉动", null, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.choiceLinearLayout1).getVisibility());
        assertEquals("上次看到：海洋", again.tv.getText().toString());
    }

    @Test
    public void tappingOutsideThePanelCloses() {
        ChoiceActivity activity = open("tc", "tc04", "地球脉动", "lid", "0");
        activity.findViewById(R.id.choiceRelativeLayout1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedEpisodePlaysNothingAndPickerStaysUsable() throws Exception {
        ChoiceActivity activity = open("tc", "tc02", "庆余年 第二季", "lid", "0");
        episodes(activity);
        activity.episodeGrid.performItemClick(null, 2, 2);
        Thread.sleep(1500);
        Wait.until(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.dialogButton1));
        }
        String link = copiedLink(pick(activity, 0));
        assertEquals("http://video-api.example:1030/xvideo/play/tc02v1.m3u8", link);
    }
}
