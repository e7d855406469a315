package screens

/** Trumpet's own screens, as named in screen-view analytics. */
enum class ScreenType(val value: String) {
    NEWSFEED("newsfeed")
}
