package kr.co.cyviro.insight.lib.network;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request off the main thread: a GET, or a POST of a JSON body.
 */
public class NetworkTask extends AsyncTask<Void, Void, Void> {

    /** The error code when no HTTP answer came. */
    public static final int ERROR_NO_ANSWER = -1;

    final String url;
    final String body;
    final CallBackInterface callback;
    /**
     * Stays -1 until a status line arrives and then holds that status, so a failure that comes
     * after the status, such as a body that is not JSON, still reports the real code.
     */
    int errorCode = ERROR_NO_ANSWER;
    /**
     * Set only on failure; onPostExecute uses it as the signal to report an error.
     */
    String errorMessage;

    public NetworkTask(String url, String body, CallBackInterface callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    public void start() {
        // Uses the thread pool rather than AsyncTask's serial default, so several tasks can run at
        // the same time.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Setting doOutput turns the HttpURLConnection request into a POST; without a body the
            // request stays a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            errorCode = status;
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject json = new JSONObject();
            json.put("status", status);
            // An empty body reads as "", which is not valid JSON, so it ends in the error path
            // with errorCode holding the status.
            json.put("resource", new JSONObject(read(in)));
            callback.toDoInBackground(json);
        } catch (IOException | JSONException e) {
            errorMessage = url + ": " + e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (errorMessage != null) {
            callback.onErrorCodefind(errorCode, errorMessage);
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; this is read as an empty
        // body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        return text.toString("UTF-8");
    }
}
