/*
 * Interface for a bitmap cache keyed by string identifiers, supporting lookup, insert, removal and
 * key listing.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {

    Bitmap get(String identifier);

    boolean put(String identifier, Bitmap bitmap);

    Collection<String> keys();

    Bitmap remove(String identifier);

}
