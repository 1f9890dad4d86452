/*
 * Describes an event type by its color, name and display template.
 */
package app.eventtypes

data class EventType(
    val type: String,
    val color: String,
    val name: String,
    val template: String,
)
