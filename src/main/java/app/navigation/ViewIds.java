/*
 * Holds three view resource id constants for navigation code.
 */
package app.navigation;

public final class ViewIds {
    public static final int firstViewId = 2131362700;
    public static final int secondViewId = 2131363013;
    public static final int thirdViewId = 2131363014;
}
