package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an object back from the JSON that a JsonSerializable wrote.
 */
public interface JsonParser<T> {
    /**
     * This may throw JSONException, as org.json getters do for absent or mistyped keys.
     */
    T parse(JSONObject json) throws JSONException;
}
