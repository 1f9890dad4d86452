package actions;

/**
 * What the camera choose view does once a filter's results arrive, besides showing them.
 */
public enum FilterAction {
    /** Puts back the "only popular" choice remembered before the search. */
    RESTORE_PREV_ONLY_POPULAR,
    /** Lays the grid out again for all vendors. */
    RELAYOUT_FOR_ALL
}
