/*
 * Holds one page's tracked values as three JSON objects (page, goal and revenue), which the
 * tracker copies into each transaction. The put methods write into one part and return this for
 * chaining. clearEvents empties goal and revenue after a send but leaves page data to carry over.
 * putSessionReferrer skips the page and writes straight into the tracker singleton's session,
 * saving it at once.
 */
package kr.co.cyviro.insight.lib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.cyviro.insight.BSTracker;

/**
 * One page's data in three parts: page, goal and revenue. Numbers stay numbers; a null value is
 * kept as JSON null.
 */
public class BSMap {

    /**
     * The tracker reads these directly when it builds a transaction; the references never change,
     * only their contents.
     */
    public final JSONObject page = new JSONObject();
    public final JSONObject goal = new JSONObject();
    public final JSONObject revenue = new JSONObject();

    public boolean containsPageData(String key) {
        return page.has(key);
    }

    public boolean containsGoalData(String key) {
        return goal.has(key);
    }

    public boolean containsRevenueData(String key) {
        return revenue.has(key);
    }

    public BSMap putPageData(String key, String value) {
        return put(page, key, value);
    }

    public BSMap putPageData(String key, Object value) {
        return put(page, key, value);
    }

    public BSMap putGoalData(String key, String value) {
        return put(goal, key, value);
    }

    public BSMap putGoalData(String key, Object value) {
        return put(goal, key, value);
    }

    public BSMap putGoalDataArray(String key, String[] value) {
        // A null array is stored as JSON null. Otherwise its strings become a JSONArray in the
        // same order, e.g. {"a","b"} gives ["a","b"].
        return put(goal, key, value == null ? null : new JSONArray(java.util.Arrays.asList(value)));
    }

    public BSMap putRevenueData(String key, String value) {
        return put(revenue, key, value);
    }

    public BSMap putRevenueData(String key, Object value) {
        return put(revenue, key, value);
    }

    public BSMap putRevenueDataArray(String key, String[] value) {
        return put(revenue, key, value == null ? null : new JSONArray(java.util.Arrays.asList(value)));
    }

    /**
     * The value must not be null, because the loop reads it directly. Each int becomes a JSON
     * number, e.g. {3,5} gives [3,5].
     */
    public BSMap putRevenueDataArray(String key, int[] value) {
        JSONArray array = new JSONArray();
        for (int v : value) {
            array.put(v);
        }
        return put(revenue, key, array);
    }

    public Object getPageData(String key) {
        // isNull is true both for a missing key and for a stored JSON null, so both come back as
        // Java null. Numbers come back as the Number that was stored.
        return page.isNull(key) ? null : page.opt(key);
    }

    public String getPageDataString(String key) {
        Object value = getPageData(key);
        return value == null ? null : value.toString();
    }

    /**
     * Sets the referrer of the session this page belongs to.
     */
    public BSMap putSessionReferrer(String referrer) {
        BSTracker.getInstance().putSessionData(BSTracker.SESSION_REFERRER, referrer);
        // Saved right away, so the referrer persists even if no transaction follows.
        BSTracker.getInstance().updateDocument();
        return this;
    }

    /**
     * Drops the goal and revenue data once they have been sent, so that each counts once.
     */
    public void clearEvents() {
        // Only goal and revenue are emptied; page data stays for the next transaction.
        for (JSONObject part : new JSONObject[] {goal, revenue}) {
            for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                keys.next();
                keys.remove();
            }
        }
    }

    private BSMap put(JSONObject part, String key, Object value) {
        try {
            // JSONObject.put throws for NaN or infinite doubles; such a value is dropped, and the
            // call still returns this for chaining.
            part.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // a NaN or infinite number is not kept
        }
        return this;
    }
}
