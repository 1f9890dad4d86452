/*
 * Single-method interface whose getCount returns an int.
 */
package model;

public interface ItemCounter {
    int getCount();
}
