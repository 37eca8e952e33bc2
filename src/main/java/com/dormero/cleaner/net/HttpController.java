/*
 * Checks a server for a newer app build and reports the answer to a caller-supplied
 * UpgradeListener. requestUpgrade builds a GET URL from the version, channel, SDK level, locale
 * and package name, passes it through serverUrl, and queues it on a lazily created Volley queue.
 * The response handler stores the raw JSON and the offered version code in PrefsManager, then
 * calls onUpgradeResult with mode 100 on success, on a non-1 status, on a JSON error and on a
 * network error.
 */
package com.dormero.cleaner.net;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.PrefsManager;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpController {

    private static HttpController instance;
    private static String TAG = "HttpController";
    private RequestQueue mRequestQueue;
    /**
     * Used as a concurrent set: the key is the listener and the value is just this controller, so
     * adding the same listener twice keeps one entry.
     */
    private ConcurrentHashMap<UpgradeListener, Object> listeners
            = new ConcurrentHashMap<UpgradeListener, Object>();
    private Set<UpgradeListener> listenerKeys = listeners.keySet();
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);

    private HttpController() {
    }

    public static HttpController getInstance() {
        if (instance == null) {
            instance = new HttpController();
        }
        return instance;
    }

    public void addListener(UpgradeListener listener) {
        listeners.put(listener, this);
    }

    public void removeListener(UpgradeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Base class with an empty default, so subclasses override only the callback they need;
     * updateInfo is null whenever no upgrade is offered or the check fails.
     */
    public abstract static class UpgradeListener {
        public void onUpgradeResult(int updateMode, UpdateInfo updateInfo) {
        }
    }

    /**
     * With the JVM property booster.server set (e.g. http://127.0.0.1:8765), it replaces the url's
     * scheme and host.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("booster.server");
        // The anchored pattern matches only the leading scheme and host, so a URL whose path is
        // /service/upgrade/getmax keeps that path and its query after the new server prefix.
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    public JsonObjectRequest requestUpgrade(final Context context,
                                            final HttpController.UpgradeListener listener) {
        // Created on first call from the application context, so the queue does not keep a
        // reference to the passed Activity or Service.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // replaceAll strips every space from the finished URL; the locale is URI-encoded first
        // because its string form can contain characters such as # that would otherwise break the
        // query.
        String url = serverUrl(String.format(
                "https://api.example/service/upgrade/getmax?current_version=%1s"
                        + "&channel=%2s&android_version=%3s&lang_str=%4s&packagename=%5s",
                DisplayUtils.getVersionCode(context), DisplayUtils.getChannel(context),
                DisplayUtils.getSdkVersion(), Uri.encode(Locale.getDefault().toString()), context.getPackageName()).replaceAll(" ", ""));
        // A null request body makes Volley send this as a GET.
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }

                    public void parseResponse(JSONObject jsonObject) {
                        try {
                            // The raw response is saved before status is checked, so it is kept
                            // even when no upgrade is offered or later parsing fails.
                            PrefsManager.getInstance(context).
                                    setCheckJson(jsonObject.toString());
                            int status = jsonObject.getInt("status");
                            // Only status 1 means an upgrade is offered; any other value, or a
                            // missing status key (which throws JSONException), reports null.
                            if (status == 1) {
                                UpdateInfo info = new UpdateInfo();
                                info.parse(jsonObject.getJSONObject("upgrade"));
                                PrefsManager.getInstance(context).
                                        setCheckUpdateVersionCode(info.versionCode);
                                listener.onUpgradeResult(100, info);
                            } else {
                                listener.onUpgradeResult(100, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onUpgradeResult(100, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onUpgradeResult(100, null);
            }
        });
        mRequestQueue.add(objectRequest);
        mRequestQueue.start();
        return objectRequest;
    }
}
