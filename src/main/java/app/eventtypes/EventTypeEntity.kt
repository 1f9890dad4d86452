/*
 * Describes an event type in one language, with its color stored as a string.
 */
package app.eventtypes

data class EventTypeEntity(
    val type: String,
    val language: String,
    val name: String,
    val template: String,
    val colorString: String,
)
