package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that PreferenceStore.writeJsonObject can store.
 */
public interface JsonSerializable {
    /**
     * The result must be what the matching JsonParser can read back.
     */
    JSONObject toJson() throws JSONException;
}
