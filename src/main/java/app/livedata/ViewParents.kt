/*
 * Lets a view's ancestors be looped over, starting with the view itself.
 */
package app.livedata

import android.view.View

fun View.getParents() = object : Iterable<View>{
  override fun iterator(): Iterator<View> = ParentViewIterator(this@getParents)
}
