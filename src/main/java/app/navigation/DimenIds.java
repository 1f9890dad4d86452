/*
 * Holds a single dimension resource id constant for navigation code.
 */
package app.navigation;

public final class DimenIds {
    public static final int dimenId = 2131165759;
}
