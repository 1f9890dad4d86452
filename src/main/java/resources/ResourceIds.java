/*
 * Exposes three view ids from R as public int constants.
 */
package resources;

public final class ResourceIds {

    public static final int idFirst = R.id.first;
    public static final int idSecond = R.id.second;
    public static final int idThird = R.id.third;
}
