package com.x.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.x.video.R;
import com.x.video.Wait;
import com.x.video.utils.SearchHistory;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    SearchActivity activity;
    SearchHistory history;

    @Before
    public void setUp() {
        Wait.stub();
        activity = Robolectric.setupActivity(SearchActivity.class);
        history = new SearchHistory(activity);
    }

    private void search(String keyword) {
        ListAdapter before = activity.listView.getAdapter();
        activity.searchEditText.setText(keyword);
        activity.findViewById(R.id.eLinearLayout4).performClick();
        Wait.until(() -> activity.listView.getAdapter() != before);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String data(int position) {
        return history.getSearchHistory().get(position).get("data").toString();
    }

    @Test
    public void searchListsMatchingResultsWithPosters() {
        search("庆余年");
        assertEquals("庆余年", data(0));
        assertNotNull(activity.progressDialog);
        assertFalse(activity.progressDialog.isShowing());
        ListView list = activity.listView;
        assertEquals(2, list.getAdapter().getCount());
        View iq = list.getAdapter().getView(0, null, list);
        assertEquals("庆余年", text(iq, R.id.listitemTextView1));
        assertEquals("2019 电视剧 内地", text(iq, R.id.listitemTextView2));
        assertEquals("导演：孙皓", text(iq, R.id.listitemTextView3));
        assertEquals("主演：张若昀 李沁 陈道明", text(iq, R.id.listitemTextView4));
        View tc = list.getAdapter().getView(1, null, list);
        assertEquals("庆余年 第二季", text(tc, R.id.listitemTextView1));
        assertEquals("2024", text(tc, R.id.listitemTextView2));
        ImageView poster = tc.findViewById(R.id.listitemImageView1);
        Wait.until(() -> poster.getDrawable() != null);
    }

    @Test
    public void emptyFieldDoesNothingAndNoMatchShowsToast() {
        activity.findViewById(R.id.eLinearLayout4).performClick();
        assertNull(activity.mList);
        activity.searchEditText.setText("没有这部片");
        activity.findViewById(R.id.eLinearLayout4).performClick();
        Wait.toast("搜索无结果，请尝试更换关键词");
        assertEquals(0, activity.mList.size());
    }

    @Test
    public void tappingSuggestionSearchesIt() throws Exception {
        activity.searchEditText.setText("长歌");
        Wait.until(() -> activity.layoutview != null);
        ListView popup = activity.layoutview.findViewById(R.id.popupitemListView1);
        assertEquals(2, popup.getAdapter().getCount());
        assertEquals("长歌行", ((Map<?, ?>) popup.getAdapter().getItem(0)).get("key"));
        Thread.sleep(450);
        activity.searchEditText.setText("庆余");
        Wait.queued(activity.handler, 4);
        assertEquals(2, popup.getAdapter().getCount());
        popup.performItemClick(null, 1, 1);
        Wait.until(() -> activity.listView.getAdapter() != null);
        assertEquals("长歌行 花絮", activity.searchEditText.getText().toString());
        assertEquals("长歌行 花絮", data(0));
        assertEquals(1, activity.listView.getAdapter().getCount());
    }

    @Test
    public void clearEmptiesTheField() {
        activity.searchEditText.setText("abc");
        activity.findViewById(R.id.eLinearLayout1).performClick();
        assertEquals("", activity.searchEditText.getText().toString());
    }

    @Test
    public void historyDialogSearchesAndClears() {
        history.saveSearchHistory("流浪地球");
        history.saveSearchHistory("斗罗大陆");
        activity.findViewById(R.id.eLinearLayout2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.hisListView1);
        assertEquals("斗罗大陆", ((Map<?, ?>) list.getAdapter().getItem(0)).get("data"));
        assertEquals("流浪地球", ((Map<?, ?>) list.getAdapter().getItem(1)).get("data"));
        list.performItemClick(null, 1, 1);
        Wait.until(() -> activity.listView.getAdapter() != null);
        assertFalse(dialog.isShowing());
        assertEquals("流浪地球", activity.mList.get(0).get("title"));
        assertEquals("2019 电影 内地", activity.mList.get(0).get("one"));

        activity.findViewById(R.id.eLinearLayout2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hisRelativeLayout1).performClick();
        Wait.toast("已清空");
        assertTrue(history.getSearchHistory().isEmpty());
    }

    @Test
    public void tappingResultOpensPickerWithItsExtras() {
        search("长歌行");
        activity.listView.performItemClick(null, 0, 0);
        Intent iq = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoiceActivity.class.getName(), iq.getComponent().getClassName());
        assertEquals("iq", iq.getStringExtra("from"));
        assertEquals("1002001", iq.getStringExtra("id"));
        assertEquals("1002", iq.getStringExtra("abid"));
        assertEquals("长歌行", iq.getStringExtra("name"));
        activity.listView.performItemClick(null, 1, 1);
        Intent tc = shadowOf(activity).getNextStartedActivity();
        assertEquals("tc", tc.getStringExtra("from"));
        assertEquals("tc03", tc.getStringExtra("id"));
        assertEquals("L300", tc.getStringExtra("lid"));
        assertTrue(tc.getStringExtra("img").contains("tc03"));

        activity.searchEditText.setText("庆余年");
        activity.findViewById(R.id.eLinearLayout4).performClick();
        Wait.queued(activity.handler, 2);
        activity.listView.performItemClick(null, 1, 1);
        assertEquals("tc03", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        Wait.queued(activity.handler, 1);
        Wait.until(() -> activity.mList.size() == 2);
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void backOnceAsksForASecondPress() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Wait.toast("再按一次退出程序");
    }
}
