/*
 * Declares one operation that sorts a list of mutually comparable elements.
 */
package com.zentarix.client.utility;

import java.util.List;

public interface ListSorter<T extends Comparable<T>>
{
    void sort(List<T> list);
}
