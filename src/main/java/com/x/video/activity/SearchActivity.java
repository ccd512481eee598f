/*
 * Runs a video search screen. Typing in the search field starts a suggestion lookup on a worker
 * thread, at most once per 400 ms, and the names it returns appear in a drop-down popup. The
 * search button, a suggestion tap or a history tap starts a SearchThread, which queries a search
 * endpoint and merges two JSON sections into row maps for the result list. Worker threads never
 * touch views: they post numbered messages through send and mytoast to MessageHandler on the main
 * looper, which binds adapters, shows the popup and shows or hides the progress dialog. Tapping a
 * result opens ChoiceActivity with that row's fields, and searched keywords are stored through
 * SearchHistory.
 */
package com.x.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;
import com.x.video.R;
import com.x.video.utils.Compressor;
import com.x.video.utils.HttpTool;
import com.x.video.utils.SearchHistory;
import com.x.video.utils.Utils;
import com.x.video.utils.mToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	/**
	 * Rows of the search result now bound to listView. ResultItemClickListener and ResultAdapter
	 * index this list by position, so message 1 replaces it in the same step that sets the new
	 * adapter.
	 */
	List<Map<String, Object>> mList;
	/**
	 * Suggestion rows, each holding its text under "key". Message 4 replaces it, and
	 * KeyItemClickListener reads it by position.
	 */
	List<Map<String, Object>> keylist;
	Dialog progressDialog;
	Dialog d;
	/**
	 * Created during field initialisation, and the framework constructs activities on the main
	 * thread, so the no-argument Handler binds to the main looper.
	 */
	Handler handler = new MessageHandler();
	ListView listView;
	EditText searchEditText;
	String VideoUrl;
	String videoId;
	AlertDialog.Builder alertBuilder;
	WebView mWebView;
	String sdPath;
	/**
	 * While false, text changes hide the popup and send no request. It is cleared while a chosen
	 * suggestion or history entry is written into the field, so that setText does not start a new
	 * lookup.
	 */
	boolean searchEnabled = true;
	/**
	 * Time in milliseconds of the last suggestion request. It starts at 0, so the first non-empty
	 * change always passes the 400 ms check.
	 */
	long lastSuggestTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lays the content out behind the status bar with dark bar icons, and the next line makes
		// the bar itself transparent.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		setContentView(R.layout.main);
		listView = (ListView) findViewById(R.id.eListView1);
		searchEditText = (EditText) findViewById(R.id.eEditText1);
		sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		init();
	}

	/**
	 * 界面初始化
	 */
	public void init() {
		findViewById(R.id.eLinearLayout4).setOnClickListener(
				new SearchButtonListener());
		findViewById(R.id.mainRelativeLayout1).setOnClickListener(
				new BlankClickListener());
		findViewById(R.id.eLinearLayout1).setOnClickListener(
				new ClearTextListener());
		findViewById(R.id.eLinearLayout2).setOnClickListener(
				new HistoryButtonListener());
		listView.setOnItemClickListener(new ResultItemClickListener());

		// 关键词列表
		window = new PopupWindow(this);
		window.setWidth(600); // 宽度
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景 设置透明
		window.setOutsideTouchable(true);// 支持点击外部消失
		// The popup is not focusable, so the edit text keeps focus and the keyboard stays usable
		// while suggestions show.
		window.setFocusable(false);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// The watcher is added only after window exists, because afterTextChanged dismisses it.
		searchEditText.addTextChangedListener(new SearchTextWatcher());
	}

	/**
	 * 搜索推荐关键词列表进行弹窗
	 */
	private PopupWindow window;
	View layoutview;

	/**
	 * Needs layoutview to be set by message 4 first. A popup that is already showing is dismissed
	 * so that it can be shown again with the newly inflated list.
	 */
	private void showPopup() // 自定义的函数，用来显示自定义弹窗
	{
		// 如果window一直处于显示状态
		if (window != null && window.isShowing()) {
			if (!isFinishing()) {
				window.dismiss();// 关闭

			}
		}
		// 如果activity没有关闭
		if (!isFinishing()) {
			window.setContentView(layoutview);// 设置弹窗内的布局
			window.showAsDropDown(searchEditText, 0, 0, Gravity.TOP
					| Gravity.CENTER_HORIZONTAL);
		}
	}

	/**
	 * 检索线程，开启
	 */

	public void search(String keyword) {
		// Each call starts its own thread and none is cancelled. Overlapping searches each post a
		// message 1, and whichever arrives last decides what the list shows.
		Thread st = new SearchThread(keyword);
		st.start();
	}

	/**
	 * Sends the text as message 0, so it can be called from any thread.
	 */
	public void mytoast(String msg) {
		Message m = new Message();
		m.what = 0;
		m.obj = msg;
		handler.sendMessage(m);
	}

	public void send(int what) {
		send(what, null);
	}

	/**
	 * All messages go to the one main-looper handler, which handles them in the order they were
	 * sent. That ordering is what makes a thread's message 2 come before its message 3.
	 */
	public void send(int what, Object obj) {
		Message m = new Message();
		m.what = what;
		m.obj = obj;
		handler.sendMessage(m);
	}

	public void show_pd_dialog() {
		send(2);
	}

	private void dismiss_pd_dialog() {
		// From a worker thread it goes through the handler, after the show-dialog message 2.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			send(3);
			return;
		}
		// On the main thread the dialog is closed directly. progressDialog is still null if no
		// search has shown it yet.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	public void dialog() {
		if (progressDialog == null) {
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow().setWindowAnimations(R.style.g);
			progressDialog.setContentView(R.layout.po);
			progressDialog.setCancelable(false);
		}

		if (!progressDialog.isShowing()) {
			if (!isFinishing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Static, so the time of the last back press is kept across instances of this activity.
	 */
	private static long firstTime = 0;

	/**
	 * Back within 1200 ms of the previous back press ends the process. For example, with firstTime
	 * 0, a press at 5000 ms shows the toast and stores 5000, and a press at 5800 ms (800 ms later)
	 * kills the process. Returning true on the first press stops the activity from closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1200) {
				mytoast("再按一次退出程序");
				firstTime = secondTime; // 更新firstTime
				return true;
			} else { // 两次按键间隔不超过1.2秒时，退出应用
				android.os.Process.killProcess(android.os.Process.myPid());
				return super.onKeyDown(keyCode, event);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog and the suggestion popup before the activity's window goes
		// away.
		dismiss_pd_dialog();
		// window is never null here, because init creates it in onCreate.
		window.dismiss();
		super.onDestroy();
	}

	class SearchButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			String kw = searchEditText.getText().toString();
			// Only an exactly empty keyword is ignored. The text is not trimmed, so a single space
			// still starts a search.
			if (!kw.equals("")) {
				savehis(kw);
				search(kw);
			}
		}
	}

	class BlankClickListener implements View.OnClickListener {
		public void onClick(View v) {
		}
	}

	class ClearTextListener implements View.OnClickListener {
		public void onClick(View v) {
			searchEditText.setText("");
		}
	}

	class HistoryButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			showhis();
		}
	}

	/**
	 * 搜索结果监听
	 */
	class ResultItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * The position matches mList because message 1 builds the adapter on that same list.
		 */
		public void onItemClick(AdapterView<?> a, View v, int position, long i) {
			Context context = getApplicationContext();
			Intent intent = new Intent(context, to());
			// Every row SearchThread builds has "from", "id", "title" and "img". Rows from the d2
			// section ("tc") also carry "lid", and rows from d1 ("iq") carry "abid", which is what
			// the branch below relies on.
			String type = mList.get(position).get("from").toString();
			String ID = mList.get(position).get("id").toString();
			String title = mList.get(position).get("title")
					.toString();
			String img = mList.get(position).get("img").toString();
			intent.putExtra("id", ID);
			intent.putExtra("from", type);
			intent.putExtra("name", title);
			intent.putExtra("img", img);

			if (type.equals("tc")) {
				String lid = mList.get(position).get("lid").toString();
				intent.putExtra("lid", lid);
			} else {
				String abid = mList.get(position).get("abid")
						.toString();
				intent.putExtra("abid", abid);
			}
			startActivity(intent);
		}

		/**
		 * Looks up the target class by name at run time. A missing class is rethrown as the
		 * unchecked NoClassDefFoundError.
		 */
		Class<?> to() {
			try {
				return Class.forName("com.x.video.activity.ChoiceActivity");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

	}

	class SearchTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			String keywords = searchEditText.getText().toString();
			// An empty field, or a keyword being written in while searchEnabled is false, hides
			// the popup and sends no request.
			if (keywords.equals("") || searchEnabled == false) {
				if (!(window == null)) {
					if (window.isShowing()) {
						window.dismiss();
					}
				}
				return;
			}
			long time = System.currentTimeMillis();
				// A change within 400 ms of the last request sends nothing, even if it is the
				// final keystroke. With the last request at 1000 ms, a change at 1300 ms is
				// skipped (300 ms) and a change at 1500 ms is sent (500 ms).
				if(time - lastSuggestTime > 400){
					lastSuggestTime=time;
					Thread suggestThread = new SuggestThread(keywords);
					suggestThread.start();
				}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		class SuggestThread extends Thread {
			private final String text;

			SuggestThread(String text) {
				this.text = text;
			}

			public void run() {
				// Fills a new list, which message 4 makes keylist when it builds the popup adapter,
				// so the list behind a showing popup is never changed.
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				String keyurl = "http://suggest.video.iqiyi.com/?if=mobile&rltnum=10&key=";
				StringBuffer uu = new StringBuffer();
				uu.append(keyurl).append(text);
				uu.append("&uid=2429338459&ppuid=2429338459&platform=33&version=8.9.5");
				try {
					String json = HttpTool.getHtml(uu.toString());
					JSONObject jsonObject = new JSONObject(json);
					// Each entry of "data" adds its "name" under "key", the column that the popup
					// adapter binds.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						String name = jsonObject2.getString("name");
						map.put("key", name);
						list.add(map);

					}

					// The list is posted only if the whole response parsed. Any exception drops
					// the result silently, and the popup keeps whatever it showed before.
					send(4, list);
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Runs on the main looper. Message codes are 0 toast (obj is the text), 1 bind search results
	 * (obj is the list), 2 show the progress dialog, 3 dismiss it, and 4 show the suggestion popup
	 * (obj is the list).
	 */
	class MessageHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mToast.Toast(getApplicationContext(), msg.obj
						.toString());
				break;
			case 1:
				mList = (List<Map<String, Object>>) msg.obj;
				// The columns title, one, two and three fill the four text views in order.
				// SimpleAdapter shows an empty string for a missing key, such as "two" on a row
				// with no director.
				String[] items = new String[] { "title", "one", "two", "three" };

				ResultAdapter ra = new ResultAdapter(SearchActivity.this, mList,
						R.layout.list_item, items, new int[] {
								R.id.listitemTextView1, R.id.listitemTextView2,
								R.id.listitemTextView3, R.id.listitemTextView4 });
				listView.setAdapter(ra);
				alertBuilder = new AlertDialog.Builder(SearchActivity.this);
				break;
			case 2:
				dialog();
				break;
			case 3:
				dismiss_pd_dialog();
				break;
			case 4:
				// A fresh layout is inflated for each message 4, so showPopup installs a new view
				// holding the new list.
				keylist = (List<Map<String, Object>>) msg.obj;
				layoutview = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.popupitem, null);
				ListView pclist = (ListView) layoutview
						.findViewById(R.id.popupitemListView1);
				SimpleAdapter sidadapter = new SimpleAdapter(SearchActivity.this,
						keylist, R.layout.zdbz,
						new String[] { "key" },
						new int[] { R.id.zdbzTextView1 });
				pclist.setAdapter(sidadapter);
				pclist.setOnItemClickListener(new KeyItemClickListener());
				showPopup();
				break;
			}
			super.handleMessage(msg);
		}

		class KeyItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setText runs synchronously on the main thread and calls the watcher while the
				// flag is false. The worker thread below sets it back after starting the search.
				searchEnabled = false;
				if (!(keylist == null)) {
					// Bounds check: with 3 suggestions, positions 0 to 2 pass and anything higher
					// shows the error toast.
					if (keylist.size() >= position + 1) {
						String kw = keylist.get(position).get("key") + "";
						searchEditText.setText(kw);
						Thread t = new KeyItemSearchThread(kw);
						t.start();
					} else {
						mytoast("数据异常");
					}

				} else {
					mytoast("数据异常");
				}
			}

			class KeyItemSearchThread extends Thread {
				private final String key;

				KeyItemSearchThread(String key) {
					this.key = key;
				}

				/**
				 * Saves the history off the main thread. search only starts a further
				 * SearchThread, so searchEnabled is restored right after that thread starts, not
				 * after the results arrive.
				 */
				public void run() {
					savehis(key);
					search(key);
					searchEnabled = true;
				}

			}

		}

		class ResultAdapter extends SimpleAdapter {
			ResultAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
			}

			/**
			 * Adds image loading to the normal row binding. The URL comes from mList, which is the
			 * same list message 1 gave this adapter.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView iv = (ImageView) v
						.findViewById(R.id.listitemImageView1);

				ImageLoader.getInstance().displayImage(
						mList.get(position).get("img")
								.toString(), iv);

				return v;
			}
		}

	}

	class SearchThread extends Thread {
		private final String text;

		SearchThread(String text) {
			this.text = text;
		}

		public void run() {
			// Results go into a fresh list, which message 1 makes mList when it rebinds the
			// adapter, so the shown list is never changed meanwhile.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// Queues message 2 before the network call. The sleep delays the request by 200 ms,
			// and an interrupt is ignored.
			show_pd_dialog();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {

			}

			String mytime = System.currentTimeMillis() + "";
			// The sign is the MD5 of the keyword, "search_video" and the millisecond timestamp
			// joined together. For example, keyword "abc" at t "1000" signs "abcsearch_video1000".
			// The keyword and timestamp are also sent as s and t.
			String sign = Utils.MD5(text + "search_video" + mytime);
			StringBuffer sb = new StringBuffer();
			sb.append("http://app.video.example:1030/app/search_video_v2.php?s=");
			sb.append(text);
			sb.append("&sign=");
			sb.append(sign);
			sb.append("&t=");
			sb.append(mytime);
			String mAPI = sb.toString();
			String vr = "";
			// A null response leaves vr empty. new JSONObject("") then throws JSONException, so
			// both sections are skipped and an empty list is posted.
			byte[] thtml = HttpTool.send_get(mAPI);
			if (thtml != null) {
				// The body is decompressed with Compressor before it is turned into a string.
				byte[] html = Compressor.decompress(thtml);
				vr = new String(html);
			}

			try {
				// "d1" holds JSON text inside a string, so it is parsed a second time.
				String vvr = new JSONObject(vr).getString("d1");
				JSONObject jsoo = new JSONObject(vvr);
				JSONObject data = jsoo.getJSONObject("data");
				JSONArray docinfo = data.getJSONArray("docinfos");
				for (int i = 0; i < docinfo.length(); i++) {
					JSONObject dobj = docinfo.getJSONObject(i);
					JSONObject albumDocInfo = dobj.getJSONObject("albumDocInfo");

					// 爱奇艺视频
					if (albumDocInfo.has("siteName")
							&& albumDocInfo.length() > 40
							&& albumDocInfo.getString("siteName").equals(
									"爱奇艺")) {
						HashMap<String, Object> map = new HashMap<String, Object>();

						String img = albumDocInfo.getString("albumImg");
						String myname = albumDocInfo.getString("albumTitle");
						String abid = albumDocInfo.getString("albumId");
						JSONArray videoinfos = albumDocInfo
								.getJSONArray("videoinfos");

						// Only the first entry of videoinfos supplies the row id; an album without
						// one is left out.
						if (videoinfos.length() == 0) {
							continue;
						}
						JSONObject vinfo = videoinfos.getJSONObject(0);

						String tvid = vinfo.getString("tvId");
						map.put("id", tvid);
						String relea = albumDocInfo.getString("releaseDate");

						String release = relea;
						// A release date of 5 or more characters is cut to its first 4, so
						// "12345678" gives "1234". Shorter values are kept whole.
						if (release.length() >= 5) {
							release = relea.substring(0, 4);
						}

						StringBuffer one = new StringBuffer();
						String chl = albumDocInfo.getString("channel");
						// Keeps the channel text before the first comma, so "a,b" gives "a"; without a
						// comma the whole text.
						int comma = chl.indexOf(",");
						String channel = comma == -1 ? chl : chl.substring(0, comma);
						String coun = albumDocInfo.getString("region");

						one.append(release).append(" ").append(channel)
								.append(" ").append(coun);
						String director = "";
						// Names separated by ';' become space-separated. If director or star is
						// missing, "two" or "three" is left unset.
						if (albumDocInfo.has("director")) {
							director = albumDocInfo.getString("director")
									.replaceAll(";", " ");
						}
						String star = "";
						if (albumDocInfo.has("star")) {
							star = albumDocInfo.getString("star").replaceAll(
									";", " ");
						}
						map.put("one", one.toString());

						if (!director.equals("")) {
							map.put("two", "导演：" + director);
						}

						if (!star.equals("")) {
							map.put("three", "主演：" + star);
						}

						map.put("title", myname);
						map.put("from", "iq");
						map.put("abid", abid);
						map.put("img", img);
						list.add(map);

					}
				}
			} catch (JSONException e) {
				// A parse error in d1 hides the dialog but does not end the search. Rows added
				// before the error stay, and d2 is still parsed.
				dismiss_pd_dialog();
			}

			try {
				// "d2" is nested JSON text as well. Rows built here are tagged "tc" and always
				// carry "lid".
				String vr2 = new JSONObject(vr).getString("d2");
				JSONObject jsoo = new JSONObject(vr2);
				JSONObject data = jsoo.getJSONObject("data");
				JSONArray uiData = data.getJSONArray("uiData");

				for (int i = 0; i < uiData.length(); i++) {
					JSONObject itemobj = uiData.getJSONObject(i);
					JSONObject item = itemobj.getJSONObject("item");
					JSONObject data1 = new JSONObject(item.getString("data"));

					// An item has either a single "poster" or a "posterList". Items with neither
					// add nothing.
					if (data1.has("poster")) {
						JSONObject poster = data1.getJSONObject("poster");

						String firstLine = poster.getString("firstLine")
								.trim();
						// A single poster without lineLabel, or with an empty one, is skipped.
						if (!data1.has("lineLabel")) {
							continue;
						}
						JSONArray lineLabel = data1.getJSONArray("lineLabel");
						if (lineLabel.length() <= 0) {
							continue;
						}
						Map<String, Object> tmap = new HashMap<String, Object>();
						String data_type = poster.getJSONObject("configstrs")
								.getString("data_type");
						String url = data1.getJSONObject("action").getString(
								"url");
						// The id is everything after the first "cid=" up to the end of the URL.
						// "x?a=1&cid=77" gives "77", and "x?cid=7&b=2" gives "7&b=2". URLs without
						// "cid=" add no row.
						if (url.indexOf("cid=") != -1) {
							String subid = url.substring(url.indexOf("cid=") + 4);

							// lid comes from configstrs only when data_type is "3". Otherwise it
							// is "0".
							if (data_type.equals("3")) {
								String lid = poster
										.getJSONObject("configstrs").getString(
												"lid");
								tmap.put("lid", lid);
							} else {
								tmap.put("lid", "0");
							}
							tmap.put("id", subid);
							tmap.put("title", firstLine);
							// lineLabel entries fill one, two and three in order, and any that are
							// missing become "".
							if (lineLabel.length() >= 3) {
								tmap.put("one", lineLabel.getString(0));
								tmap.put("two", lineLabel.getString(1));
								tmap.put("three", lineLabel.getString(2));
							} else if (lineLabel.length() == 2) {
								tmap.put("one", lineLabel.getString(0));
								tmap.put("two", lineLabel.getString(1));
								tmap.put("three", "");
							} else if (lineLabel.length() == 1) {
								tmap.put("one", lineLabel.getString(0));
								tmap.put("two", "");
								tmap.put("three", "");
							}
							tmap.put("from", "tc");
							String img2 = poster.getString("imageUrl");
							tmap.put("img", img2);
							list.add(tmap);
						}
					} else if (data1.has("posterList")) {
						JSONArray pList = data1.getJSONArray("posterList");
						int len = pList.length();
						for (int j = 0; j < len; j++) {
							JSONObject poster = pList.getJSONObject(j);
							String firstLine = poster.getString("firstLine")
									.trim();

							Map<String, Object> tmap = new HashMap<String, Object>();

							// data_type is not used for list entries, but reading it means an
							// entry without configstrs.data_type throws and ends the d2 loop.
							String data_type = poster
									.getJSONObject("configstrs").getString(
											"data_type");

							String url = poster.getJSONObject("action")
									.getString("url");
							if (url.indexOf("cid=") != -1) {
								String subid = url.substring(url.indexOf("cid=") + 4);

								tmap.put("id", subid);
								tmap.put("title", firstLine);
								tmap.put("lid", "0");

								tmap.put("one", "");
								tmap.put("two", "");
								tmap.put("three", "");
								tmap.put("from", "tc");
								String img2 = poster.getString("imageUrl");
								tmap.put("img", img2);
								list.add(tmap);
							}
						}
					}
				}

			} catch (JSONException e) {
			}

			// Message 3 is queued after this thread's message 2, so the dialog is hidden only
			// after it was shown.
			dismiss_pd_dialog();
			send(1, list);
			// An empty list is still posted, which clears the result list, and a toast follows it.
			if (list.size() == 0) {
				mytoast("搜索无结果，请尝试更换关键词");
			}
		}
	}

	/**
	 * Each call opens SearchHistory with the application context, so it can be called from worker
	 * threads too.
	 */
	public void savehis(String kw) {
		SearchHistory sh = new SearchHistory(getApplicationContext());
		sh.saveSearchHistory(kw);
	}

	public void showhis() {
		// Shows the history as a bottom dialog and then sets its width to the display width.
		// Tapping a row searches for it, and the clear area erases the history.
		Dialog hisdialog = new Dialog(this, R.style.dialog);
		hisdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hisdialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		hisdialog.getWindow().setGravity(Gravity.BOTTOM);
		final View view = LayoutInflater.from(this).inflate(R.layout.his, null);
		hisdialog.setContentView(view);
		hisdialog.show();

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = hisdialog.getWindow()
				.getAttributes();
		params.width = display.getWidth();
		hisdialog.getWindow().setAttributes(params);
		ListView hislist = (ListView) view.findViewById(R.id.hisListView1);
		View clear = view.findViewById(R.id.hisRelativeLayout1);

		SearchHistory sh = new SearchHistory(this);
		// Each history row holds its keyword under "data", the column bound below and read by
		// HistoryItemClickListener.
		List<Map<String, Object>> mhis = sh.getSearchHistory();
		SimpleAdapter adapter = new SimpleAdapter(this, mhis, R.layout.hissty,
				new String[] { "data" },
				new int[] { R.id.hisstyTextView1 });
		hislist.setAdapter(adapter);
		// The listener gets the same list as the adapter, so the tapped position maps to the same
		// row.
		hislist.setOnItemClickListener(new HistoryItemClickListener(hisdialog,
				mhis));
		clear.setOnClickListener(new ClearHistoryListener(hisdialog));
	}

	class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final Dialog dialog;
		private final List<Map<String, Object>> mhis;

		HistoryItemClickListener(Dialog dialog, List<Map<String, Object>> mhis) {
			this.dialog = dialog;
			this.mhis = mhis;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dialog.dismiss();
			// Everything here runs on the main thread, so the flag covers setText and is reset as
			// soon as search has started its thread.
			searchEnabled = false;
			String kw = mhis.get(position).get("data") + "";
			searchEditText.setText(kw);
			search(kw);
			searchEnabled = true;
		}

	}

	class ClearHistoryListener implements View.OnClickListener {
		private final Dialog dialog;

		ClearHistoryListener(Dialog dialog) {
			this.dialog = dialog;
		}

		/**
		 * The dialog is closed before the stored history is cleared, so the list it showed is
		 * never redrawn.
		 */
		public void onClick(View v) {
			mytoast("已清空");
			dialog.dismiss();
			SearchHistory sh = new SearchHistory(SearchActivity.this);
			sh.clearHistory();
		}
	}

}
