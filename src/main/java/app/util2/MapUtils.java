/*
 * Turns rows of key and value into a HashMap keyed by the first element's toString; a duplicate
 * key keeps the later value.
 */
package app.util2;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {
    public static Map<String, Object> toMap(Object[][] data) {
        Map<String, Object> table = new HashMap<>();
        if (data == null) return table;
        try {
            for (Object[] objects : data) {
                // A short row or null key throws, ending the loop but keeping rows already added.
                table.put(objects[0].toString(), objects[1]);
            }
        } catch (Exception ignored) {};
        return table;
    }
}
