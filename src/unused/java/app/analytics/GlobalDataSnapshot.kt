/*
 * getData passes a copy of DeviceKeyList's keys to the reader and returns its JSONObject;
 * JSONException propagates to the caller.
 */
package app.analytics

import com.ironsource.environment.globaldata.c_2
import org.json.JSONException
import org.json.JSONObject

class GlobalDataSnapshot {

    private val keyList = ArrayList(DeviceKeyList().keys)
    private val reader = c_2()

    @Throws(JSONException::class)
    fun getData(): JSONObject {
        return reader.a(keyList)
    }
}
