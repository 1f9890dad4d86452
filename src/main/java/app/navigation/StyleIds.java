/*
 * Three single-entry attribute id arrays, and three int constants that are all zero.
 */
package app.navigation;

public final class StyleIds {
    public static final int[] attrsA = {16842755};
    public static final int[] attrsC = {16842755};
    public static final int[] attrsE = {2130968879};
    public static final int unsetB = 0;
    public static final int unsetD = 0;
    public static final int unsetF = 0;
}
