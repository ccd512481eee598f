/*
 * Shows the play history: a background thread reads every row of the SQLite table ls_list, newest
 * id first, and passes the rows through a main-thread Handler that shows a loading dialog (message
 * 2), toasts (0), dismisses the dialog (3) and binds the list (1). Tapping a row opens
 * ChoiceActivity with that row's fields as extras. The list is loaded in onCreate and again in
 * onRestart, and each load replaces the rows the click listener reads.
 */
package com.x.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.x.video.R;
import com.x.video.utils.OrderDBHelper;
import com.x.video.utils.Utils;
import com.x.video.utils.mToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 播放记录页

public class HistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 去掉顶部状态栏颜色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.ls);
        lv = (ListView) findViewById(R.id.lsListView1);

        // new 集合
        list = new ArrayList<Map<String, Object>>();

        // listview
        lv.setOnItemClickListener(new HistoryItemClickListener());

        // 返回
        findViewById(R.id.lsRelativeLayout1).setOnClickListener(new BackClickListener());
        init();
        super.onCreate(savedInstanceState);
    }

    // 添加listview
    public void init() {
        // Each load fills a list of its own, which replaces list when it is bound, so rows are
        // not added twice when onRestart reloads and the shown list is never changed meanwhile.
        get_ls();
    }

    /**
     * Rows as shown, keyed by name, title, item, cid, from and img; it starts empty and is swapped
     * whole by message 1.
     */
    List<Map<String, Object>> list;
    ListView lv;

    public void get_ls() {
        // 开启线程 读取数据库
        new LoadHistoryThread().start();
    }

    //  ---------------------------------------------------

    Handler han = new MessageHandler();

    /**
     * Created as a field while the activity is built on the main thread, so every message it
     * handles runs on the main looper, where views and dialogs may be touched.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    //提示
                    mToast.Toast(getApplicationContext(), msg.obj.toString());
                    break;

                // 1 显示列表
                case 1:

                    // 添加 listview
                    {
                        // After this swap, the click listener and the adapter read the same list
                        // object in the same order.
                        list = (List<Map<String, Object>>) msg.obj;
                        String[] from = {"name", "title"};
                        // Only "name" and "title" are shown, in the two TextViews of ls_item; the
                        // other keys ride along for the click handler.
                        SimpleAdapter ad = new SimpleAdapter(getApplicationContext(),
                                list, R.layout.ls_item, from, new int[]{R.id.lsitemTextView1, R.id.lsitemTextView2});
                        lv.setAdapter(ad);
                    }

                    break;

                case 2:
                    pd_Dialog();
                    break;
                case 3:
                    dismiss_pd_dialog();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Posts message 0 so the loader thread can raise a toast without touching the UI itself.
     */
    public void mytoast(String msg) {
        Message m = new Message();
        m.what = 0;
        m.obj = msg;
        han.sendMessage(m);
    }

    // 加载动画
    private void show_pd_dialog() {
        send(2);
    }

    private void dismiss_pd_dialog() {
        // From the loader thread it goes through the handler, after the show-dialog message 2.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            send(3);
            return;
        }
        // pd stays null until message 2 has built the dialog, so a call before that does nothing.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    private void send(int msgs) {
        send(msgs, null);
    }

    /**
     * Used by both directions of the thread hand-off; obj is null for messages 2 and 3.
     */
    private void send(int msgs, Object obj) {
        Message m = new Message();
        m.what = msgs;
        m.obj = obj;
        han.sendMessage(m);
    }

    Dialog pd;

    private void pd_Dialog() {
        pd = new Dialog(this);
        pd.getWindow().setWindowAnimations(R.style.g);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setContentView(R.layout.po);

        // Not cancelable, so the dialog closes only through dismiss_pd_dialog.
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected void onDestroy() {
        // Runs on the main thread, so it takes the direct path and closes a dialog still showing
        // when the screen is destroyed.
        dismiss_pd_dialog();
        super.onDestroy();
    }

    // ------------------------------

    // 禁止字体大小跟着改变
    @Override
    public Resources getResources() {
        // Every call resets the configuration to defaults, including fontScale, so text sizes
        // ignore the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onRestart() {
        // Reloading here brings in entries added while another screen, such as ChoiceActivity, was
        // on top.
        init();
        super.onRestart();
    }
    // ---------------------------------------------------

    // listview 点击事件
    class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getApplicationContext(), ChoiceActivity.class);
            // position indexes list directly because the adapter is built over this same list in the
            // same order.
            String from = list.get(position).get("from").toString();
            String cid = list.get(position).get("cid").toString();
            String name = list.get(position).get("name").toString();
            String img = list.get(position).get("img").toString();

            intent.putExtra("from", from);
            intent.putExtra("name", name);
            intent.putExtra("img", img);

            // For "iq" rows cid holds two ids joined by an underscore, for example "123_456" gives
            // abid "123" and id "456"; this branch expects that underscore to be present.
            if (from.equals("iq")) {
                intent.putExtra("id", cid.substring(cid.indexOf("_") + 1));
                intent.putExtra("abid", cid.substring(0, cid.indexOf("_")));
            } else {
                intent.putExtra("id", cid);
            }
            startActivity(intent);
        }
    }

    // 返回事件
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    // 开启线程 读取数据库
    class LoadHistoryThread extends Thread {
        @Override
        public void run() {
            // Only queues message 2, so the dialog is built on the main thread while this thread
            // continues.
            show_pd_dialog();
            //let's wait ls
            try {
                // Waits 300 ms before reading; an interrupt is ignored and loading still goes on.
                Thread.sleep(300);
            } catch (InterruptedException e) {

            }

            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            OrderDBHelper dp = new OrderDBHelper(HistoryActivity.this);
            SQLiteDatabase db = dp.getWritableDatabase();
            // Null columns select all columns; "id desc" puts the most recent entries first.
            Cursor c = db.query("ls_list", null, null, null, null, null, "id desc");

            // 循环 数据库list里的一个数据
            while (c.moveToNext()) {
                String cid = c.getString(c.getColumnIndex("cid"));
                String name = c.getString(c.getColumnIndex("name"));
                String title = c.getString(c.getColumnIndex("title"));
                String from = c.getString(c.getColumnIndex("type"));
                String item = c.getString(c.getColumnIndex("item"));
                String img = c.getString(c.getColumnIndex("img"));

                Map<String, Object> ls_item = new HashMap<String, Object>();
                ls_item.put("name", name);
                ls_item.put("item", item);

                ls_item.put("cid", cid);

                // 过滤title
                if (Utils.isNumeric(title)) {
                    ls_item.put("title", name + " " + "第" + title + "集");
                } else {
                    ls_item.put("title", title);
                }
                ls_item.put("from", from);
                ls_item.put("img", img);
                rows.add(ls_item);
            }
            c.close();
            dp.close();
            // With no rows, the toast (message 0) is queued ahead of the empty list bind, and the
            // dialog is still dismissed.
            if (rows.size() == 0) {
                mytoast("播放历史空空如也");
            }
            dismiss_pd_dialog();
            // Message 1 binds the rows to the adapter on the main thread, only after every row has
            // been added.
            send(1, rows);

        }
    }
}
