package events

/** One event of a batch poll: its id and its clip URL, null while the clip is not ready. */
data class EventClipItem(val id: String, val clip: String?)
