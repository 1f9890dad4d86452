/*
 * Pairs a numeric id with a name and a number string.
 */
package app.archive

data class PhoneNumberBrief(
    val id: Long,
    val name: String,
    val number: String,
)
