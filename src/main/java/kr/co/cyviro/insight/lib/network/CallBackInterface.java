package kr.co.cyviro.insight.lib.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the outcome of a NetworkTask.
 */
public interface CallBackInterface {

    /**
     * Called on the worker thread with {"status": the HTTP status, "resource": the answer's body}.
     */
    void toDoInBackground(JSONObject json) throws JSONException;

    /**
     * Called on the main thread when the request failed, its answer was not JSON, or
     * toDoInBackground threw.
     */
    void onErrorCodefind(int errorCode, String message);
}
