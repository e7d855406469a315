/*
 * Read-only integer width and height for implementers to supply.
 */
package app.resources

interface Dimensions {
    val width: Int
    val height: Int
}
