/*
 * Wraps a given View so that it can be used as a ViewContainer.
 */
package app.view

import android.view.View

class ViewHolder(view: View) : ViewContainer
