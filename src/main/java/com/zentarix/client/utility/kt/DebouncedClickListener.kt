/*
 * Wraps a click listener so that a click arriving within delayInMillis of the last forwarded click
 * is dropped.
 */
package com.zentarix.client.utility.kt

import android.view.View

/**
 * можно использовать так
 * view.setOnClickListener(new DebouncedClickListener(100, onClick));
 */
class DebouncedClickListener(
    private val delayInMillis: Long,
    private val onClickListener: View.OnClickListener
) : View.OnClickListener {

    /**
     * Starting at -1 lets the first click through.
     */
    private var lastClickTime = -1L

    override fun onClick(v: View?) {
        if(System.currentTimeMillis() > lastClickTime + delayInMillis) {
            onClickListener.onClick(v);
            lastClickTime = System.currentTimeMillis();
        }
    }
}
