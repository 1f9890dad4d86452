package app.groups

/**
 * Wrapper object for storing lists of Owned and Shared cameras ids, unsorted
 */
public class UngroupedCameras(
    public val owned: List<String> = emptyList(),
    public val shared: List<String> = emptyList(),
)
