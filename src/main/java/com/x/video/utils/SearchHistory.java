/*
 * Keeps up to ten recent search texts, newest first, as one SharedPreferences string in which each
 * entry is followed by the separator dd. Saving moves a repeated text to the front, reading splits
 * the string back into maps keyed "data", and clearing removes the key. Both methods must use the
 * same separator string.
 */
package com.x.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistory {

    Context context;

    public SearchHistory(Context context) {
        this.context = context;
    }

    private static final String PREFERENCE_NAME = "history";
    private static final String SEARCH_HISTORY = "text";

    /**
     * 增加搜索历史
     */
    public void saveSearchHistory(String text) {
        SharedPreferences history = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String dd = "\u222e\u00a9\u222e";
        if (!TextUtils.isEmpty(text)) {
            // split drops trailing empty strings, so a stored "a<dd>b<dd>" yields [a, b]; with
            // nothing stored it yields one empty entry, which getSearchHistory later skips.
            List<String> searchHistory = new ArrayList<String>(Arrays.asList(history.getString(SEARCH_HISTORY, "").split(dd)));
            SharedPreferences.Editor editor = history.edit();
            if (searchHistory.size() > 0) {
                for (int i = 0; i < searchHistory.size(); i++) {
                    if (text.equals(searchHistory.get(i))) {
                        // Only the first equal entry is removed, e.g. [b, a] saving a becomes [b]
                        // and then [a, b] below.
                        searchHistory.remove(i);
                        break;
                    }
                }
                searchHistory.add(0, text);
                // One entry is added per call, so dropping the last (oldest) one keeps the list at
                // ten, given it held at most ten before.
                if (searchHistory.size() > 10) {
                    searchHistory.remove(searchHistory.size() - 1);
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < searchHistory.size(); i++) {
                    // Each entry, including the last, is followed by dd; a text that itself
                    // contains dd would come back as several entries.
                    builder.append(searchHistory.get(i)).append(dd);
                }
                editor.putString(SEARCH_HISTORY, builder.toString());
                editor.commit();
            } else {
                editor.putString(SEARCH_HISTORY, text + dd);
                editor.commit();
            }
        }
    }

    /**
     * 获取搜索历史
     */
    public List<Map<String, Object>> getSearchHistory() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        SharedPreferences history = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String dd = "\u222e\u00a9\u222e";
        String historyKw[] = history.getString(SEARCH_HISTORY, "").split(dd);
        for (int i = 0; i < historyKw.length; i++) {
            // Nothing saved splits into one empty string, which is no entry.
            if (TextUtils.isEmpty(historyKw[i])) {
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("data", historyKw[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * 清空搜索历史
     */
    public void clearHistory() {
        SharedPreferences history = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = history.edit();
        editor.remove(SEARCH_HISTORY);
        editor.commit();
    }
}
