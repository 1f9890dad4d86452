package app.extensions

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.resetScrollPosition() {
    val scrolledBy = this.computeVerticalScrollOffset()
    // For example, with height 800 and offset 5000 it calls scrollBy(0, -3400), leaving an offset
    // of 1600.
    val targetOffset = this.height * 2

    // First lets scroll the list to a certain (arbitrary) position, no further than 2 screens
    // from the top.
    if (scrolledBy > targetOffset) {
        this.scrollBy(0, targetOffset - scrolledBy)
    }

    //this is enough to completely reset the scroll whatever position we're at to the very top
    startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
    // Offers an upward pre-scroll of one full height to the nested scrolling parent.
    dispatchNestedPreScroll(0, -height, null, null, ViewCompat.TYPE_NON_TOUCH)
    stopNestedScroll(ViewCompat.TYPE_TOUCH)
}
