/*
 * Loads the episode list for one video and plays the episode the user taps. onCreate binds the
 * views and calls init, which reads the intent extras, opens the database, shows the loading
 * dialog, restores the last-watched entry from ls_list and starts a worker thread for the source,
 * either "tc" or the iq path. The worker threads append to the shared listitems and post numbered
 * messages to MessageHandler, which does all the UI work on the main thread. A tap rewrites the
 * history row and starts PlayVideoThread, which builds a signed URL and hands it to TbsVideo, or,
 * when that player can't be used, to a dialog that opens or copies the link.
 */
package com.x.video.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.smtt.sdk.TbsVideo;
import com.x.video.R;
import com.x.video.utils.HttpTool;
import com.x.video.utils.OrderDBHelper;
import com.x.video.utils.Utils;
import com.x.video.utils.mToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceActivity extends Activity {
	/**
	 * Opened in init only when an intent is present and closed in onDestroy; item taps write the
	 * history row through it.
	 */
	private SQLiteDatabase db;
	GridView episodeGrid;
	TextView tv;
	// 列表
	List<Map<String, Object>> listitems;
	/**
	 * from is the source key: "tc" takes the tc branches and any other value takes the iq path.
	 * The history key is abid alone for "tc" and abid + "_" + oneid otherwise.
	 */
	String from, vname, img, abid, oneid;
	boolean sta;
	// Saved grid position, applied once the list is bound (setAdapter resets the selection).
	int selection;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so every message sent through han is handled there.
	 */
	Handler han = new MessageHandler();
	/**
	 * The loading dialog, built lazily by dialog() and reused for every later show.
	 */
	private Dialog pd;

	/**
	 * requestWindowFeature has to run before setContentView, and init needs the views found just
	 * above. super.onCreate is called last, after all of this setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 内容延伸到状态栏下，状态栏使用深色图标
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		// 设置Activity的布局
		setContentView(R.layout.choice);
		// 实例化控件
		episodeGrid = (GridView) this.findViewById(R.id.choiceGridView1);
		tv = (TextView) this.findViewById(R.id.choiceTextView1);
		// 初始化
		init();
		// 注册类选择按钮点击事件
		episodeGrid.setOnItemClickListener(new ItemClickListener());
		super.onCreate(savedInstanceState);
	}

	// 网格列表面板点击事件
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// position indexes listitems directly, because the same list object backs the adapter.
			String title = listitems.get(position).get("title").toString();

			// item stores the grid position as text; init parses it back into selection so the
			// grid scrolls to it on the next visit.
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("item", position+"");
			values.put("name", vname);
			values.put("img", img);
			values.put("type", from);

			findViewById(R.id.choiceLinearLayout1).setVisibility(View.VISIBLE);
			if (Utils.isNumeric(title)) {
				tv.setText("上次看到：第" + title + "集");
			} else {
				tv.setText("上次看到：" + title);
			}

			// id is the episode id that the loader threads stored, and it is passed on to
			// PlayVideoThread.
			String id = listitems.get(position).get("id").toString();
			// Deleting before inserting keeps at most one history row per key. For example, abid
			// "A1" and oneid "B2" give the key "A1_B2".
			if (from.equals("iq")) {
				values.put("cid", abid + "_" + oneid);
				db.delete("ls_list", "cid = ?", new String[] { abid + "_" + oneid });
			} else {
				values.put("cid", abid);
				db.delete("ls_list", "cid = ?", new String[] { abid });
			}
			db.insert("ls_list", null, values);
			jxVideo(id, from);
		}
	}

	// 初始化
	public void init() {
		listitems = new ArrayList<Map<String, Object>>();
		// 获取接收到的Intent
		Intent intent = getIntent();
		// 点击外层布局关闭页面
		findViewById(R.id.choiceRelativeLayout1).setOnClickListener(new FinishClickListener());
		// When there is no intent, nothing is loaded and db stays null; onDestroy checks for that.
		if (intent != null) {
			Cursor cursor;
			// 初始化数据库对象
			OrderDBHelper helper = new OrderDBHelper(getApplicationContext());
			db = helper.getWritableDatabase();
			// This only posts message 2, so the dialog appears once onCreate has returned and the
			// main looper runs again.
			show_pd_dialog();
			from = intent.getStringExtra("from");
			String id = intent.getStringExtra("id");
			vname = intent.getStringExtra("name");
			img = intent.getStringExtra("img");
			if (from.equals("tc")) {
				abid = id;
				cursor = db.rawQuery("select * from ls_list where cid=?", new String[] { abid });
				// A search result with a lid loads the detail list; the play history passes none.
				String lid = intent.getStringExtra("lid");
				// A lid of "0" or no lid at all falls through to the paged episode list, starting
				// with an empty page context.
				if (lid != null && !lid.equals("0")) {
					jxzy(id, lid);
				} else {
					tc_jxjs(id, "");
				}
			} else {
				oneid = id;
				abid = intent.getStringExtra("abid");
				cursor = db.rawQuery("select * from ls_list where cid=?",
						new String[] { abid + "_" + oneid });
				iq_head(id);
			}
			// If a history row exists for this key, the "last watched" bar is shown and a numeric
			// item becomes the saved grid position.
			if (cursor.moveToFirst() == true) {
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String item = cursor.getString(cursor.getColumnIndex("item"));
				if(Utils.isNumeric(item)){
					selection = Integer.parseInt(item);
				}
				findViewById(R.id.choiceLinearLayout1).setVisibility(View.VISIBLE);
				if (Utils.isNumeric(title)) {
					tv.setText("上次看到：第" + title + "集");
				} else {
					tv.setText("上次看到：" + title);
				}
			}
			cursor.close();
		}
	}

	// 腾讯剧集列表
	public void tc_jxjs(String cid, String pageText) {
		new TcEpisodeThread(cid, pageText).start();
	}

	// 爱奇艺剧集列表
	public void iq_jxjs(String videoId, String albumId, String videoType, String cType) {
		String url = "https://miniapp.iqiyi.com/h5/mina/play/body/v1/?" + "videoId=" + videoId
				+ "&albumId=" + albumId + "" + "&cType=" + cType + "&videoType=" + videoType
				+ "&cid=1&ugc=false&latestVideoId=" + videoId;
		String html = HttpTool.getHtml(url);
		try {
			JSONObject jsonObject = new JSONObject(html);
			jsonObject = jsonObject.getJSONObject("data");
			jsonObject = jsonObject.getJSONObject("videoList");
			JSONArray jsonArray = jsonObject.getJSONArray("videos");

			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String id = jsonArray.getJSONObject(i).getString("id");
				map.put("title", jsonArray.getJSONObject(i).getString("shortTitle"));
				map.put("id", id);
				listitems.add(map);
			}
			send(1);
		} catch (JSONException e) {
			mytoast(e.toString());
			dismiss_pd_dialog();
		}
	}

	// 爱奇艺剧集列表2
	public void iq_jxjs2(String albumId, int page) {
		String html = HttpTool
				.getHtml("https://miniapp.iqiyi.com/h5/mina/" + "avlist/" + page + "/" + albumId
						+ "/");
		try {
			JSONObject jsonObject = new JSONObject(html);
			jsonObject = jsonObject.getJSONObject("data");
			jsonObject = jsonObject.getJSONObject("videoList");
			JSONArray jsonArray = jsonObject.getJSONArray("videos");
			int total = Integer.parseInt(jsonObject.getString("totalPages"));
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String id = jsonArray.getJSONObject(i).getString("id");
				map.put("title", jsonArray.getJSONObject(i).getString("shortTitle"));
				map.put("id", id);
				listitems.add(map);
			}
			page++;
			if (page <= total) {
				iq_jxjs2(albumId, page);
			}
			send(1);
		} catch (JSONException e) {
			mytoast(e.toString());
			dismiss_pd_dialog();
		}
	}

	// 爱奇艺头部信息
	public void iq_head(String id) {
		new IqHeadThread(id).start();
	}

	// 腾讯源详情剧集列表
	public void jxzy(String cid, String lid) {
		listitems = new ArrayList<Map<String, Object>>();
		new TcDetailThread(cid, lid).start();
	}

	/**
	 * Each call resets the configuration to its defaults before returning, so resource lookups use
	 * default values such as a font scale of 1 rather than the device settings.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration newConfig = new Configuration();
		newConfig.setToDefaults();// 这里需要将设置恢复到默认
		res.updateConfiguration(newConfig, res.getDisplayMetrics());
		return res;
	}

	// 解析视频
	public void jxVideo(String id, String from) {
		new PlayVideoThread(from, id).start();
	}

	// 播放视频
	public void playVideo(String urlStr) {
		Bundle data = new Bundle();
		data.putBoolean("standardFullScreen", false);
		data.putInt("screenMode", 102);
		data.putInt("DefaultVideoScreen", 2);
		boolean isSuccess = TbsVideo.canUseTbsPlayer(getApplicationContext());
		if (isSuccess) {
			TbsVideo.openVideo(getApplicationContext(), urlStr, data);
		} else {
			Message message = new Message();
			message.what = 3;
			message.obj = urlStr;
			han.sendMessage(message);
		}
	}

	// 结束页面
	class FinishClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	// 弹框
	public void mytoast(String str) {
		Message message = new Message();
		message.what = 0;
		message.obj = str;
		han.sendMessage(message);
	}

	// 控制器
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int[] to = { R.id.choiceitemButton1 };
			// This local from shadows the source field. It maps the "title" key of each row onto
			// the item button.
			String[] from = { "title" };
			SimpleAdapter adapter;
			switch (msg.what) {
			// 提示框
			case 0:
				mToast.Toast(getApplicationContext(), msg.obj.toString());
				break;
			// 更新视频列表
			case 1:
				dismiss_pd_dialog();
				// The first item's title picks the layout. A numeric title gives a 5-column grid
				// of episode numbers; anything else, or an empty list, gives one column of full titles.
				if (!listitems.isEmpty() && Utils.isNumeric(listitems.get(0).get("title").toString())) {
					episodeGrid.setNumColumns(5);
					adapter = new SimpleAdapter(ChoiceActivity.this, listitems,
							R.layout.choice_item, from, to);
					episodeGrid.setAdapter(adapter);
				} else {
					// The one-column layout also sets vertical spacing of 35. The five-column
					// branch leaves the spacing as it was.
					episodeGrid.setVerticalSpacing(35);
					episodeGrid.setNumColumns(1);
					int[] to2 = { R.id.choiceitem2Button1 };
					adapter = new SimpleAdapter(ChoiceActivity.this, listitems,
							R.layout.choice_item_2, from, to2);
					episodeGrid.setAdapter(adapter);
				}
				episodeGrid.setSelection(selection);
				break;
			case 2:
				dialog();
				break;
			case 3:
				showErrorDialog(msg.obj.toString());
				break;
			case 4:
				dismiss_pd_dialog();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Sends a bare message with no payload. The handler decides what to do from the code alone.
	 */
	public void send(int what) {
		Message message = new Message();
		message.what = what;
		han.sendMessage(message);
	}

	public void show_pd_dialog() {
		send(2);
	}

	private void dismiss_pd_dialog() {
		// From a worker thread it goes through the handler, after any show request it posted.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			send(4);
			return;
		}
		// If the dialog was never built, there is nothing to dismiss, so the null check lets this
		// run before dialog() ever has.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Runs on the main thread through message 2. Because the dialog can't be cancelled, only
	 * dismiss_pd_dialog hides it. The isFinishing check keeps it from being shown on an activity
	 * that is closing.
	 */
	public void dialog() {
		if (pd == null) {
			pd = new Dialog(this);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 开启Dialog动画
			pd.getWindow().setWindowAnimations(R.style.g);
			pd.setContentView(R.layout.po);
			pd.setCancelable(false);
		}
		if (pd.isShowing() == false && !isFinishing()) {
			pd.show();
		}
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed first, so no window of the destroyed activity is left
		// showing.
		dismiss_pd_dialog();
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * Loads one page of up to 100 tc episodes per thread and chains to the next page through
	 * tc_jxjs.
	 */
	class TcEpisodeThread extends Thread {
		private String cid, pageText;

		TcEpisodeThread(String cid, String pageText) {
			this.cid = cid;
			this.pageText = pageText;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				// do nothing
			}

			String url = "https://pbaccess.video.qq.com/trpc.universal_backend_service.page_server_rpc.PageServer/GetPageData?video_appid=YOUR_APP_ID&guid=YOUR_GUID&vplatform=5&callerid=YOUR_CALLER_ID";
			// The JSON body is built by string concatenation, so cid and pageText are inserted
			// exactly as received.
			String PostParams = "" 
			        + "{\"page_params\" : { "
					+ "    \"cid\" : \"" + cid + "\", "
					+ "    \"page_id\" : \"vsite_episode_list\", " 
					+ "    \"lid\" : \"0\", " 
					+ "    \"id_type\" : \"1\", " 
					+ "    \"vid\" : \"\", "
					+ "    \"page_type\" : \"detail_operation\", " 
					+ "    \"page_context\" : \"" + pageText + "\", "
					+ "    \"page_size\" : \"100\" " 
					+ "  } }";
			String html = HttpTool.sendPost(url, PostParams);
			try {
				JSONObject jsonObject = new JSONObject(html);
				jsonObject = jsonObject.getJSONObject("data");
				JSONArray jsonArray = jsonObject.getJSONArray("module_list_datas");
				jsonArray = jsonArray.getJSONObject(0).getJSONArray("module_datas");
				jsonObject = jsonArray.getJSONObject(0).getJSONObject("item_data_lists");
				jsonArray = jsonObject.getJSONArray("item_datas");
				// has_next and next_page_context come from the same module_params object, which is
				// reparsed from html for each value.
				String has_next = new JSONObject(html).getJSONObject("data")
						.getJSONArray("module_list_datas").getJSONObject(0)
						.getJSONArray("module_datas").getJSONObject(0)
						.getJSONObject("module_params").getString("has_next");
				String next_page_context = new JSONObject(html).getJSONObject("data")
						.getJSONArray("module_list_datas").getJSONObject(0)
						.getJSONArray("module_datas").getJSONObject(0)
						.getJSONObject("module_params").getString("next_page_context");
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String vid = jsonArray.getJSONObject(i).getJSONObject("item_params").getString("vid");
					String title = jsonArray.getJSONObject(i).getJSONObject("item_params").getString("play_title");
					String vip = jsonArray.getJSONObject(i).getJSONObject("item_params").getString("pay_type");
					// Skipped entries leave no gap, because the grid positions index listitems
					// rather than the response.
					if (vip.equals("12")) {
						continue;
					}
					map.put("title", title);
					map.put("id", vid);
					listitems.add(map);
				}
				// Only the last page posts message 1. For example, 250 episodes come in pages of
				// 100, 100 and 50, which means three threads appending to one list and a single
				// bind at the end.
				if (has_next.equals("true")) {
					tc_jxjs(cid, next_page_context);
				} else {
					send(1);
				}

			} catch (JSONException e) {
				mytoast(e.toString());
				dismiss_pd_dialog();
			}
		}
	}

	/**
	 * Loads the detail list for a cid and lid pair in one request of up to 100 entries.
	 */
	class TcDetailThread extends Thread {
		private String cid, lid;

		TcDetailThread(String cid, String lid) {
			this.cid = cid;
			this.lid = lid;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				// do nothing
			}

			String URL = "https://accessv6.video.qq.com/tinyapp/video_detail?vappid=YOUR_APP_ID&vsecret=YOUR_APP_SECRET&vversion_name=5.2.0.1234&vplatform=5";
			String PostParams = "{ " + "\"cid\" : \"" + cid + "\",  " + "\"lid\" : \"" + lid + "\","
					+ "\"page_context\" : \"\", " + "    \"page_size\" : \"100\" " + "  } ";
			String json = HttpTool.sendPost(URL, PostParams);
			// Removes every "data=" from the response so that what remains parses as a JSON
			// object.
			json = json.replace("data=", "");
			try {
				JSONObject jsonObject = new JSONObject(json);
				jsonObject = jsonObject.getJSONObject("data");
				// The listKey of the first dataListDesc entry chooses which videoDataMap entry
				// holds the videoList.
				String listKey = jsonObject.getJSONArray("dataListDesc").getJSONObject(0)
						.getString("listKey");
				JSONArray jsonArray = jsonObject.getJSONObject("videoDataMap")
						.getJSONObject(listKey).getJSONArray("videoList");
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String vid = jsonArray.getJSONObject(i).getString("vid");
					map.put("title", jsonArray.getJSONObject(i).getString("title"));
					map.put("id", vid);
					listitems.add(map);
				}
				send(1);
			} catch (JSONException e) {
				mytoast(e.toString());
				dismiss_pd_dialog();
			}
		}
	}

	/**
	 * Reads the playInfo of one video and chooses how to build the iq list from it.
	 */
	class IqHeadThread extends Thread {
		private String id;

		IqHeadThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				// do nothing
			}
			String url = "https://miniapp.iqiyi.com/h5/mina/play/head/v1/?" + "videoId=" + id;
			String html = HttpTool.getHtml(url);
			// total stays 0 when latestVideoOrder is missing or not numeric, which leads to the
			// single-request list.
			int total = 0;
			try {
				JSONObject jsonObject = new JSONObject(html);
				jsonObject = jsonObject.getJSONObject("data");
				jsonObject = jsonObject.getJSONObject("playInfo");
				if (jsonObject.has("latestVideoOrder")) {
					String totals = jsonObject.getString("latestVideoOrder");
					if (Utils.isNumeric(totals)) {
						total = Integer.parseInt(totals);
					}
				}
				String albumId = jsonObject.getString("albumId");
				String videoType = jsonObject.getString("videoType");
				String cType = jsonObject.getString("cType");
				// For videoType "7", the list is just this video. Otherwise, a total above 50
				// pages through avlist, so 120 goes to iq_jxjs2 and 30 goes to iq_jxjs.
				if (videoType.equals("7")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", jsonObject.getString("shortTitle"));
					map.put("id", id);
					listitems.add(map);
					send(1);
				} else if (total > 50) {
					iq_jxjs2(albumId, 1);
				} else {
					iq_jxjs(id, albumId, videoType, cType);
				}
				// Reached only after the synchronous list call has returned. Message 1 has usually
				// dismissed the dialog already, so this is a second dismiss, which does nothing if
				// it is not showing.
				dismiss_pd_dialog();
			} catch (Exception e) {
				mytoast(e.toString());
				dismiss_pd_dialog();
			}
		}
	}

	/**
	 * Resolves a playable URL for the chosen episode and starts playback, showing the loading
	 * dialog while it works.
	 */
	class PlayVideoThread extends Thread {
		private String from, id;

		PlayVideoThread(String from, String id) {
			this.from = from;
			this.id = id;
		}

		@Override
		public void run() {
			try {
				show_pd_dialog();
				Thread.sleep(300);
				// The same millisecond timestamp goes into both the sign and the query string. For
				// example, id "v1" and t "1000" are signed as the MD5 of "v1video1000".
				String t = System.currentTimeMillis() + "";
				if (from.equals("tc")) {
					String xvideo = "http://video-api.example:1030/xvideo/cgi-bin/api_video?" + "id="
							+ id + "&sign="
							+ Utils.MD5(id + "video" + t) + "&t=" + t;
					String html = HttpTool.getHtml(xvideo);
					dismiss_pd_dialog();
					JSONObject jsonObject = new JSONObject(html);
					String code = jsonObject.getString("code");
					String url = jsonObject.getString("data");
					// Any code other than "200" ends quietly, since the dialog has already been
					// dismissed.
					if (code.equals("200")) {
						Thread.sleep(500);
						playVideo(url);
					}
				} else {
					// The iq branch makes no request: the signed URL itself goes straight to the
					// player.
					String xvideo = "http://video-api.example:1030/xvideo/cgi-bin/iq.m3u8?id=" + id
							+ "&sign=" + Utils.MD5(id + "video" + t) + "&t=" + t;
					dismiss_pd_dialog();
					Thread.sleep(500);
					playVideo(xvideo);
				}
			} catch (Exception e) {
				dismiss_pd_dialog();
				mytoast("读取出错：" + e.toString());
			}
		}
	}

	/**
	 * Returns early when the activity is finishing, so no dialog is attached to a closing window.
	 */
	private void showErrorDialog(final String url) {
		if (isFinishing()) {
			return;
		}

		Dialog dialog = new Dialog(ChoiceActivity.this, R.style.dialog);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = LayoutInflater.from(ChoiceActivity.this).inflate(R.layout.dialog, null);
		// The content view and the full-screen width are set after show(), so the window
		// attributes apply to the dialog as shown.
		dialog.show();
		dialog.setContentView(view);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

		TextView dialogTextView1 = (TextView) view.findViewById(R.id.dialogTextView1);
		TextView dialogTextView2 = (TextView) view.findViewById(R.id.dialogTextView2);
		Button dialogButton1 = (Button) view.findViewById(R.id.dialogButton1);
		Button dialogButton2 = (Button) view.findViewById(R.id.dialogButton2);

		dialogTextView2.setText("提示");
		dialogTextView1.setText("播放器没有准备好，请点击复制链接到浏览器播放，系统自带浏览器可能不支持播放，推荐使用功能更强的浏览器播放，如 UC和QQ浏览器、夸克等。");
		dialogButton1.setText("直接跳转");
		dialogButton2.setText("复制链接");

		dialogButton1.setOnClickListener(new OpenBrowserListener(dialog, url));
		dialogButton2.setOnClickListener(new CopyLinkListener(dialog, url));
	}

	/**
	 * Opens the URL with ACTION_VIEW and dismisses the dialog first, whatever the outcome.
	 */
	class OpenBrowserListener implements View.OnClickListener {

		private Dialog dialog;
		private String url;

		OpenBrowserListener(Dialog dialog, String url) {
			this.dialog = dialog;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// startActivity throws when no installed app handles the link, and the catch turns
				// that into a toast.
				startActivity(intent);
			} catch (Exception e) {
				// 没有可打开链接的应用时提示
				mytoast("没有安装浏览器类型的应用");
			}
		}
	}

	/**
	 * Puts the URL on the clipboard as plain text with the label "data", then confirms or reports
	 * failure with a toast.
	 */
	class CopyLinkListener implements View.OnClickListener {

		private Dialog dialog;
		private String url;

		CopyLinkListener(Dialog dialog, String url) {
			this.dialog = dialog;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();

			// 将链接复制到剪切板
			try {
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.setPrimaryClip(ClipData.newPlainText("data", url));

				mytoast("已复制");
			} catch (Exception e) {
				mytoast("复制失败，可能是未授权！");
			}
		}
	}
}
