package textformat

/** The text to show for a possibly missing value: the value itself, or "" when it is missing. */
fun String?.toDisplayText(): String = orEmpty()
