package kr.co.mimetor.happynewyear;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** The tests' side of the stub server that stubs/with-server starts on the app's address. */
public class StubServerClient {
    public static final String BASE = "http://localhost:8765";

    /** @return what was posted to path, oldest first: {"path", "query", "body"} */
    public static JSONArray received(String path) throws Exception {
        // Every call fetches the whole log and keeps exact path matches. The query is stored
        // separately, so it is not part of the match.
        JSONArray all = new JSONArray(new String(request("GET", "/received", null), "UTF-8"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("path").equals(path)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** @return how many POSTs reached path, -1 when the stub server did not answer */
    public static int count(String path) {
        // -1 keeps await loops polling while the stub server is down, instead of throwing.
        try {
            return received(path).length();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Throws when nothing was posted to path, because the index would be -1.
     */
    public static JSONObject lastBody(String path) throws Exception {
        JSONArray found = received(path);
        return new JSONObject(found.getJSONObject(found.length() - 1).getString("body"));
    }

    public static byte[] request(String method, String path, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // Sends the request. After it, getErrorStream is non-null for error statuses, so their
        // body is read instead of throwing.
        connection.getResponseCode();
        try (InputStream in = connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Runs the main looper, its clock standing, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10000 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle runs due tasks without moving the clock, so delayed tasks such as the splash
            // hide stay pending.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
