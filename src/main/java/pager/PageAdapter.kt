/*
 * Creates one ImageView per page on demand and uses the view itself as the page key, so the
 * pager's key checks and removals work on the views directly.
 */
package pager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * A pager of [count] image pages; [bindPage] fills the ImageView of each page from its position.
 */
class PageAdapter(
    private val count: Int,
    private val bindPage: ImageView.(position: Int) -> Unit
) : PagerAdapter() {

    override fun getCount(): Int = count

    /**
     * An identity check, because instantiateItem returns the page view as its key.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = ImageView(container.context).apply {
            adjustViewBounds = true
            // bindPage runs with the new ImageView as its receiver, before the view is added to
            // container.
            bindPage(position)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
