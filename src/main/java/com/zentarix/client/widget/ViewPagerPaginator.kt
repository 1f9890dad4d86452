package com.zentarix.client.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.extcam.cameraviewer.R
import kotlin.math.roundToInt

/** Виджет отображает, на какой странице мы находимся  */
class ViewPagerPaginator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private fun setActive(view: View) {
        view.setBackgroundResource(R.drawable.oval_blue)
    }

    private fun setInactive(view: View) {
        view.setBackgroundResource(R.drawable.oval_gray_rounded)
    }

    /** Выбирает элемент пагинатора на основе его индекса  */
    fun selectPage(index: Int) {
        // Every child is reset, so only dots tagged with index become active; an unknown index
        // leaves all inactive.
        val count = childCount
        if (count > 0) {
            var i = 0
            while (true) {
                val view = getChildAt(i)
                // Children without a view_index tag never match and stay inactive.
                val tag = view.getTag(R.id.view_index) as Int?
                if (tag !== null && tag == index) {
                    setActive(view)
                } else {
                    setInactive(view)
                }
                if (++i >= count) {
                    break
                }
            }
        }
    }

    /**
     * Создает заданное количество элементов пагинатора, так же
     * выбирается первая (крайняя левая) страница.
     * @param pageCount Количество элементов в пагинаторе
     */
    fun setPageCount(pageCount: Int) {
        // очищаем предыдущие элементы, если таковые есть
        removeAllViews()
        // размер круга берем из ресурсов
        val sz = resources.getDimension(R.dimen.paginator_round).roundToInt()
        // Zero or negative pageCount leaves the paginator empty.
        if (pageCount > 0) {
            var i = 0
            while (true) {
                val circle = View(context)
                // The tag holds the dot's position, which selectPage compares against its index.
                circle.setTag(R.id.view_index, i)
                setInactive(circle)
                val params =
                    LayoutParams(sz, sz)
                // наружный отступ также берется из ресурсов
                val margin = resources.getDimension(R.dimen.paginator_round_margin).toInt()
                // The margin is truncated while the size is rounded: 4.6 px gives a margin of 4
                // but a size of 5.
                params.setMargins(margin, 0, margin, 0)
                addView(circle, params)
                if (++i >= pageCount) {
                    break
                }
            }
        }
        // After each rebuild the first dot is highlighted.
        selectPage(0)
    }

    init {
        // Dots are laid out in a single row.
        orientation = HORIZONTAL
    }
}
