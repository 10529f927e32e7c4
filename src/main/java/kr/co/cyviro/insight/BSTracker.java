package kr.co.cyviro.insight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.co.cyviro.insight.lib.network.CallBackInterface;
import kr.co.cyviro.insight.lib.network.NetworkTask;
import kr.co.cyviro.insight.lib.util.BSMap;
import kr.co.cyviro.insight.lib.util.SessionForWise;

/**
 * The tracker behind CyviRoCore: the session (kept in a document that outlives the process), the
 * init data sent with every transaction, and the page maps, the current one and those registered
 * by id. Only sendTransaction sends, off the main thread, to the collector named by the manifest's
 * CyviRoInsightServer meta-data.
 */
public class BSTracker implements CallBackInterface {

    public static final String SESSION_REFERRER = "ref";
    static final String PUSH_EXTRA = "CyviRoPush";
    private static final String DEFAULT_PAGE = "CyviRoPageDefault";
    private static final String PREFERENCES_NAME = "CyviRoInsight";
    private static final String DOCUMENT = "session";
    private static final String INSTALL_REFERRER = "installReferrer";
    /**
     * Idle limit in milliseconds: 30 * 60 * 1000 = 1,800,000, which is 30 minutes. A longer gap
     * between touches starts a new session.
     */
    private static final long SESSION_TIME = 30 * 60 * 1000L;

    private static BSTracker instance;

    private Context context;
    private JSONObject session = new JSONObject();
    private final JSONObject initData = new JSONObject();
    private final Map<String, BSMap> pages = new HashMap<>();
    private BSMap currentPage;
    private String currentPagePath;
    private long sessionTime = SESSION_TIME;

    public static synchronized BSTracker getInstance() {
        if (instance == null) {
            instance = new BSTracker();
        }
        return instance;
    }

    /** Takes the application context and, with it, the stored session. */
    public synchronized void initAtApplication(Context _context) {
        // The check is by identity, so repeated calls with the same application keep the in-memory
        // session and don't reload it. A stored document that doesn't parse gives an empty
        // session.
        if (context != _context.getApplicationContext()) {
            context = _context.getApplicationContext();
            try {
                session = new JSONObject(preferences().getString(DOCUMENT, "{}"));
            } catch (JSONException e) {
                session = new JSONObject();
            }
        }
    }

    /** Resumes the stored session, or starts a new one when there is none or it has run out. */
    public synchronized BSTracker initStart(Context _context) {
        // The stored session must be loaded before it is touched, or a session still running would
        // be replaced by a new one.
        initAtApplication(_context);
        touchSession();
        return this;
    }

    public BSTracker initPushSet(String key, String value) {
        putInitData(key, value);
        return this;
    }

    public synchronized void putInitData(String key, String value) {
        put(initData, key, value);
    }

    public void initEnd() {
        updateDocument();
    }

    /** Reads a launch intent: an opened push, then the referrer. */
    public void checkIntent(Intent intent) {
        if (intent != null) {
            // The push is read before the referrer, and both are stored at once.
            analysisNotification(intent);
            checkReferrer(intent);
        }
    }

    /** Puts the kept install referrer into a session that has none. */
    public synchronized void checkReferrer() {
        if (context == null) {
            return;
        }
        String referrer = preferences().getString(INSTALL_REFERRER, null);
        // The install referrer only fills an empty slot. An intent's referrer in
        // checkReferrer(Intent) always overwrites.
        if (referrer != null && !session.has(SESSION_REFERRER)) {
            putSessionData(SESSION_REFERRER, referrer);
            updateDocument();
        }
    }

    /** Takes the intent's referrer extra as the session's referrer; without one, the install referrer. */
    public synchronized void checkReferrer(Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            checkReferrer();
        } else {
            putSessionData(SESSION_REFERRER, referrer);
            updateDocument();
        }
    }

    /** Keeps the referrer of an install-referrer broadcast. */
    public synchronized void broadcastInstall(Context _context, Intent intent) {
        initAtApplication(_context);
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            // commit writes before returning, so the value is stored before checkReferrer reads it
            // back.
            preferences().edit().putString(INSTALL_REFERRER, referrer).commit();
            checkReferrer();
        }
    }

    /** @return the latest referrer's key/value pairs, or null when the session has none */
    public synchronized Map<String, Object> getLastestSessionReferrer() {
        String referrer = session.optString(SESSION_REFERRER, null);
        if (referrer == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>();
        // For example, "utm_source=a&utm_medium=b" gives {utm_source=a, utm_medium=b}. Pairs with
        // no '=' or an empty key are skipped, and a repeated key keeps its last value.
        for (String pair : referrer.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    info.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // a pair that is not URL-encoded is left out
                }
            }
        }
        return info;
    }

    public synchronized String getCurrentPagePath() {
        return currentPagePath;
    }

    /** Makes the page (a page code, or an object named by its class) current. */
    public synchronized BSMap startPage(Object obj) {
        // The registered map becomes current, so data put through builder before the page started
        // is kept.
        currentPage = builder(obj);
        currentPagePath = pageCode(obj);
        return currentPage;
    }

    public synchronized void endPage(Object obj) {
        String code = pageCode(obj);
        // A later builder or startPage for this code gets a fresh, empty map.
        pages.remove(code);
        if (code.equals(currentPagePath)) {
            currentPage = null;
            currentPagePath = null;
        }
    }

    /** @return the map registered for the page, registered now if it was not */
    public synchronized BSMap builder(Object obj) {
        String code = pageCode(obj);
        BSMap map = pages.get(code);
        if (map == null) {
            map = new BSMap();
            pages.put(code, map);
        }
        return map;
    }

    public synchronized BSMap getCurrentPageMap() {
        // With no current page, the default page is started, so a transaction always has a page
        // and a path.
        return currentPage == null ? startPage(DEFAULT_PAGE) : currentPage;
    }

    /**
     * Ids and page codes share one registry, so an id equal to a class name gives that class's
     * map.
     */
    public BSMap getCurrentPageMapById(String id) {
        return builder(id);
    }

    /**
     * Sends the session, the init data and the current page's data to the collector.
     *
     * @param clearEvents drop the page's goal and revenue data once handed on, so they count once
     * @return whether the transaction was handed to the sender
     */
    public synchronized boolean sendTransaction(boolean clearEvents) {
        // The context is needed for preferences and for the collector's address.
        if (context == null) {
            Log.w("DEBUG_CYVIRO", "sendTransaction before init");
            return false;
        }
        BSMap page = getCurrentPageMap();
        JSONObject data = new JSONObject();
        try {
            // The session is touched before it is copied, so an idle gap over sessionTime sends
            // the new sid.
            touchSession();
            data.put("sdk", CyviRoCore.SDK_VERSION);
            data.put("path", currentPagePath);
            // The parts are copied through their text, so later changes don't reach the body the
            // worker sends.
            data.put("session", new JSONObject(session.toString()));
            data.put("init", new JSONObject(initData.toString()));
            data.put("page", new JSONObject(page.page.toString()));
            data.put("goal", new JSONObject(page.goal.toString()));
            data.put("revenue", new JSONObject(page.revenue.toString()));
        } catch (JSONException e) {
            return false;
        }
        // The events are cleared only after the copies, so this transaction still carries them.
        if (clearEvents) {
            page.clearEvents();
        }
        updateDocument();
        new NetworkTask(metaData("CyviRoInsightServer") + "/collect", data.toString(), this).start();
        return true;
    }

    public synchronized void putSessionData(String key, String value) {
        put(session, key, value);
    }

    /** Stores the session so that it outlives the process. */
    public synchronized void updateDocument() {
        if (context != null) {
            // apply writes asynchronously, and the last write wins.
            preferences().edit().putString(DOCUMENT, session.toString()).apply();
        }
    }

    /** Makes the facade the page's JavaScript interface. */
    public void setWebView(WebView webView) {
        webView.addJavascriptInterface(CyviRoCore.getTracker(), "CyviRo");
    }

    /** A web frame starts loading: a fresh page map under frameId becomes current. */
    public synchronized void injectStarted(WebView webView, String frameId) {
        // Each load of a frame starts from an empty map, so data from its earlier load is not sent
        // again.
        pages.remove(frameId);
        startPage(frameId).putPageData("url", webView.getUrl());
    }

    public synchronized void injectRedirect(WebView webView, String frameId) {
        // A redirect only updates the URL and leaves the current page as it is.
        builder(frameId).putPageData("url", webView.getUrl());
    }

    /** The frame's page has loaded: it is sent. */
    public synchronized void injectFinished(WebView webView, String frameId) {
        // The frame is made current again, because another frame may have become current while
        // this one loaded.
        startPage(frameId).putPageData("url", webView.getUrl());
        sendTransaction(true);
    }

    /** Records a push opened through its notification (the extras injectExtra put there), once. */
    public synchronized void analysisNotification(Intent intent) {
        Bundle push = intent.getBundleExtra(PUSH_EXTRA);
        if (push != null) {
            // The extra is removed so a second read of the same Intent object records nothing.
            intent.removeExtra(PUSH_EXTRA);
            putSessionData("ocmp", push.getString("ocmp"));
            updateDocument();
        }
    }

    /** Puts a push message's extras on the intent its notification opens. */
    public void injectExtra(Intent orgIntent, Intent targetIntent) {
        Bundle extras = orgIntent.getExtras();
        if (extras != null && extras.containsKey("ocmp")) {
            // The whole extras bundle is nested under one key, which analysisNotification reads
            // back.
            targetIntent.putExtra(PUSH_EXTRA, extras);
        }
    }

    /** An internal event of the session; day is how many days it counts for (0: this session). */
    public synchronized void setInternalEvent(String value, int day) {
        put(session, "ie", value);
        put(session, "ieDay", day);
        updateDocument();
    }

    public synchronized void extensionOfSessionTime(long time) {
        // The extension replaces any earlier one rather than adding to it. For example, time
        // 600000 gives 2,400,000 ms, which is 40 minutes.
        sessionTime = SESSION_TIME + time;
    }

    public String getFacebookIdMeta() {
        return metaData("com.facebook.sdk.ApplicationId");
    }

    @Override
    public void toDoInBackground(JSONObject json) throws JSONException {
        if (CyviRoCore.FLAG_OF_PRINT_LOG) {
            Log.i("DEBUG_CYVIRO", "sent: " + json.getInt("status"));
        }
    }

    @Override
    public void onErrorCodefind(int errorCode, String message) {
        Log.w("DEBUG_CYVIRO", "not sent (" + errorCode + "): " + message);
    }

    private void touchSession() {
        long now = System.currentTimeMillis();
        // A session with no lastTime reads it as 0, so it starts anew. A gap exactly equal to
        // sessionTime continues the session.
        if (!session.has("sid") || now - session.optLong("lastTime") > sessionTime) {
            put(session, "sid", UUID.randomUUID().toString());
            put(session, "start", now);
            // Start values from SessionForWise overwrite same-named keys, but only when a session
            // starts.
            for (Map.Entry<String, String> entry : SessionForWise.getInstance().getInitSessionData().entrySet()) {
                put(session, entry.getKey(), entry.getValue());
            }
        }
        // lastTime is updated on every touch, so the idle gap is measured from the last touch, not
        // from the start.
        put(session, "lastTime", now);
    }

    private String metaData(String key) {
        try {
            // Any failure, including a missing meta-data bundle, gives "".
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return bundle.getString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String pageCode(Object obj) {
        // Objects of the same class share one page code and one map.
        return obj instanceof String ? (String) obj : obj.getClass().getName();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // A null value is stored as JSON null, so the key stays present and has() is true.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // a NaN or infinite number is not kept
        }
    }
}
