package layout

/** Where a promo is shown; its value travels in fragment arguments and analytics. */
enum class LayoutType(val value: String) {
    CAROUSEL("carousel"),
    NEWSFEED("newsfeed");

    companion object {
        /**
         * An unknown or null value gives null rather than throwing.
         */
        fun fromValue(value: String?): LayoutType? = entries.firstOrNull { it.value == value }
    }
}
