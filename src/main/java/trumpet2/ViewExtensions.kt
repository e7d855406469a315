package trumpet2

import android.view.View

fun View.hide() {
    visibility = View.GONE
}
