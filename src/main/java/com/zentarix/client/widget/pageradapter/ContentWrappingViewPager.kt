/*
 * Makes a ViewPager wrap its content height. When the height is not fixed, it measures each child
 * with unlimited height and then measures itself at exactly the tallest child's height.
 */
package com.zentarix.client.widget.pageradapter

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * Измеряет себя по ребенку с наибольшей высотой.
 */
class ContentWrappingViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSpec = heightMeasureSpec

        // An EXACTLY spec, such as match_parent or a fixed size, is passed through unchanged.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            var maxChildHeight = 0
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            val measureCount = childCount
            var i = 0
            while (i < measureCount) {
                val child = getChildAt(i)
                child.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                val childHeight = child.measuredHeight
                if (childHeight > maxChildHeight) {
                    maxChildHeight = childHeight
                }
                i++
            }
            // Example: children of 120 and 300 pixels give an EXACTLY spec of 300; with no
            // children the height becomes 0.
            heightSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, heightSpec)
    }

}
