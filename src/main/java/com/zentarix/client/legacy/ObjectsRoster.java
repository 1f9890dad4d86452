/*
 * Wraps a list of items that are both Parcelable and Comparable behind roster operations. Add
 * methods skip null items and log any exception instead of throwing, and get returns null for an
 * out-of-range index. addAll either appends in bulk or goes through addFiltered with a contains
 * check to skip duplicates. The roster is parceled as an array, and rebuilding it goes through
 * add, so null entries are dropped.
 */
package com.zentarix.client.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import locator.ServiceLocator;
import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ObjectsRoster<T extends Parcelable & Comparable<T>> implements Parcelable, Iterable<T> {

  private static final Logger logger = ServiceLocator.get(Logger.class);

  /**
   * May be the very list the caller passed in. If that list cannot be modified, adds and removes
   * fail and are logged.
   */
  protected final List<T> items;

  public ObjectsRoster() {
    this(new ArrayList<>());
  }

  /**
   * Keeps a reference to the source list without copying it, so later changes to either list show
   * in both.
   */
  public ObjectsRoster(List<T> source) {
    items = source;
  }

  @SuppressWarnings("unchecked")
  public ObjectsRoster(Parcel in) {
    // Items are read with the roster class's class loader.
    List list = Arrays.asList(in.readParcelableArray(getClass().getClassLoader()));
    items = new ArrayList<>();
    if (list != null) {
      // add drops null entries from the parcel array.
      for (Object t : list)
        add((T) t, false);
    }
  }

  public interface Filter<T> {
    boolean accept(T ev);
  }

  /**
   * Returns 0 when there is no backing list.
   */
  public int size() {
    return items != null ? items.size() : 0;
  }

  // Not a trivial operation, consider its effect
  public int indexOf(T ev) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).equals(ev))
        return i;
    }
    return -1;
  }

  /**
   * Removes by equals. Returns false when nothing matched or the list refused the removal.
   */
  public boolean remove(T ev) {
    if (items == null)
      return false;
    boolean result = false;
    try {
      result = items.remove(ev);
    } catch (UnsupportedOperationException | IndexOutOfBoundsException e) {
      logger.error(String.format(Locale.US, "Cannot remove object: %s", e.getMessage()));
    }
    return result;
  }

  public boolean contains(T ev) {
    return items.contains(ev);
  }

  /**
   * Copies the list only; the items themselves are shared with the original.
   */
  public ObjectsRoster<T> copy() {
    return new ObjectsRoster<>(new ArrayList<>(items));
  }

  @Override
  public Iterator<T> iterator() {
    return items.iterator();
  }

  /**
   * Returns a new roster holding the accepted items in their original order. The source roster is
   * left unchanged.
   */
  public ObjectsRoster<T> filter(Filter<T> filter) {
    final ObjectsRoster<T> roster = new ObjectsRoster<>();
    for (int i = 0; i < size(); i++) {
      if (filter.accept(get(i))) {
        roster.add(get(i), false);
      }
    }
    return roster;
  }

  /**
   * An index at or past the end appends, so on a size-3 list an index of 5 adds at position 3. A
   * negative index throws inside the try, is logged, and returns false.
   */
  public boolean addAt(T ev, int idx) {
    boolean result = false;
    if (ev == null)
      return result;
    try {
      if (idx < items.size()) {
        items.add(idx, ev);
        result = true;
      } else {
        result = items.add(ev);
      }
    } catch (Exception ex) {
      logger.error(String.format("Cannot add object to roster! %s", ex.getMessage()));
    }
    return result;
  }

  /**
   * With insert true the item goes to the front; otherwise it is appended.
   */
  public boolean add(final T ev, boolean insert) {
    boolean result = false;
    if (ev == null)
      return result;
    try {
      if (insert) {
        items.add(0, ev);
        result = true;
      } else {
        result = items.add(ev);
      }
    } catch (Exception ex) {
      logger.error(String.format("Cannot add object to roster! %s", ex.getMessage()));
    }
    return result;
  }

  /**
   * Returns the number of accepted items added. If an exception stops the loop, items added before
   * it stay in the list and their count is returned.
   */
  public int addFiltered(final ObjectsRoster<T> src, boolean insert, Filter<T> filter) {
    int countAdded = 0;
    if (src == null)
      return countAdded;
    try {
      // Reverses a copy of src, so src keeps its order. Inserting each item at 0 then
      // restores its order at the front. For example, [a,b] into [c] gives [a,b,c].
      List<T> source = src.items;
      if (insert) {
        source = new ArrayList<>(src.items);
        Collections.reverse(source);
      }
      for (T ev : source) {
        if (filter.accept(ev)) {
          if (insert)
            items.add(0, ev);
          else
            items.add(ev);
          countAdded++;
        }
      }
    } catch (Exception ex) {
      logger.error(String.format("Cannot add object list to roster! %s", ex.getMessage()));
    }
    return countAdded;
  }

  /**
   * With ignoreDuplicates, contains is checked against this roster as it grows, so an item that
   * appears twice in src is added only once. A non-null trace logs each decision.
   */
  public int addAll(final ObjectsRoster<T> src, boolean insert, boolean ignoreDuplicates, final String trace) {
    int countAdded = 0;
    if (src == null)
      return countAdded;
    try {
      if (ignoreDuplicates) {
        countAdded = addFiltered(src, insert, ev -> {
          boolean result = !contains(ev);
          if (trace != null)
            logger.debug(trace + "Object add, unique: " + result + "; " + ev);
          return result;
        });
      } else {
        int sizeBefore = items.size();
        boolean isAdded = insert ? items.addAll(0, src.items) : items.addAll(src.items);
        if (isAdded) {
          // This returns the number added. Three items plus two
          // returns 2.
          countAdded = items.size() - sizeBefore;
        }
      }
    } catch (Exception ex) {
      logger.error(String.format("Cannot add object list to roster! %s", ex.getMessage()));
    }
    return countAdded;
  }

  /**
   * An out-of-range index gives null instead of throwing.
   */
  public T get(int idx) {
    T result = null;
    try {
      result = items.get(idx);
    } catch (IndexOutOfBoundsException ignored) {
    }
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The list is written as a Parcelable array, which the Parcel constructor reads back.
    Parcelable[] array = new Parcelable[items.size()];
    dest.writeParcelableArray(items.toArray(array), flags);
  }

  /**
   * Declared with the raw type, since the static creator cannot name T.
   */
  @SuppressWarnings("rawtypes")
  public static final Creator<ObjectsRoster> CREATOR = new Creator<ObjectsRoster>() {
    @Override
    public ObjectsRoster createFromParcel(Parcel source) {
      return new ObjectsRoster(source);
    }

    @Override
    public ObjectsRoster[] newArray(int size) {
      return new ObjectsRoster[size];
    }
  };

}
