package globaldata

import com.ironsource.environment.globaldata.c_2
import org.json.JSONObject

/**
 * Simple wrapper to read the values of the init keys
 */
class InitDataReader {

    /**
     * Copied into an ArrayList because the reader's call takes that type.
     */
    private val initKeyList: ArrayList<String> = ArrayList(InitKeys().keys)
    private val globalDataReader: c_2 = c_2()

    /**
     * Returns whatever the reader produces for these keys, in one JSON object.
     */
    fun readInitData(): JSONObject {
        return globalDataReader.a(initKeyList)
    }
}
