/*
 * Wraps a date pattern string as an Identifier compared by value.
 */
package app.core2

data class DateFormatId(val pattern: String) : Identifier {
}
