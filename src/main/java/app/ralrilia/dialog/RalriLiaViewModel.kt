/*
 * Holds a display mode and configuration, writable only through update.
 */
package app.ralrilia.dialog

import androidx.lifecycle.ViewModel
import app.ralrilia.RalriLiaConfig
import app.ralrilia.RalriLiaType

class RalriLiaViewModel : ViewModel() {

    var mode: RalriLiaType? = null
        private set

    var config: RalriLiaConfig? = null
        private set

    /**
     * A null argument keeps the stored value, so a later call passing nulls leaves earlier values
     * intact.
     */
    fun update(mode: RalriLiaType?, config: RalriLiaConfig?) {
        if (mode != null) {
            this.mode = mode
        }
        if (config != null) {
            this.config = config
        }
    }
}
