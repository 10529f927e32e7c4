package kr.co.cyviro.insight.lib.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the tracker keeps for a session besides its document: the exhibit noted for each product
 * and the values that keys take when a session starts.
 */
public class SessionForWise {

    private static SessionForWise instance;

    private final Map<String, String> exhibits = new HashMap<>();
    /**
     * Insertion order is kept, so the start values are applied in the order they were put.
     */
    private final Map<String, String> initSessionData = new LinkedHashMap<>();

    public static synchronized SessionForWise getInstance() {
        if (instance == null) {
            instance = new SessionForWise();
        }
        return instance;
    }

    public synchronized void noteExhibit(String productCode, String exhibit) {
        // A later note for the same product replaces the earlier one.
        exhibits.put(productCode, exhibit);
    }

    /**
     * @return the exhibits noted for those product codes, in their order
     */
    public synchronized String[] getExhibit(List<String> codes) {
        List<String> found = new ArrayList<>();
        for (String code : codes) {
            // Codes without a note are skipped, so the array can be shorter than codes. An empty
            // list gives an empty array.
            if (exhibits.containsKey(code)) {
                found.add(exhibits.get(code));
            }
        }
        return found.toArray(new String[0]);
    }

    public synchronized void putInitSessionData(String key, String value) {
        initSessionData.put(key, value);
    }

    public synchronized Map<String, String> getInitSessionData() {
        // A copy is returned so the caller iterates it without holding this lock.
        return new LinkedHashMap<>(initSessionData);
    }
}
