/*
 * Puts a Toolbar in as the support action bar and adds helpers for title, subtitle, colours and
 * the navigation icon. The chosen home-as-up state is kept in a field and applied again on every
 * resume. Pressing the home item goes back.
 */
package com.zentarix.client.ui

import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.extcam.cameraviewer.R

abstract class BaseToolbarActivity @JvmOverloads constructor(layoutResId: Int = 0) :
    BasePasscodeActivity(layoutResId) {
    /**
     * Kept separately so onResume can apply it again. Before initToolbar runs it is false.
     */
    private var homeAsUpEnabled = false

    private fun updateHomeAsUp() {
        // Does nothing while no support action bar is set, that is, before initToolbar.
        supportActionBar?.setDisplayHomeAsUpEnabled(homeAsUpEnabled)
    }

    fun setActionBarColor(color: Int) {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
    }

    fun setActionBarColorRes(colorRes: Int) {
        setActionBarColor(ContextCompat.getColor(this, colorRes))
    }

    /**
     * Both overloads set the action bar title and the activity title, so the two stay the same.
     */
    override fun setTitle(title: CharSequence) {
        supportActionBar?.title = title
        super.setTitle(title)
    }

    override fun setTitle(titleId: Int) {
        supportActionBar?.setTitle(titleId)
        super.setTitle(titleId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The Up arrow acts like Back rather than moving to a parent activity.
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        updateHomeAsUp()
    }

    fun disableHomeAsUp() {
        homeAsUpEnabled = false
        updateHomeAsUp()
    }

    protected fun initToolbar(homeAsUp: Boolean = true) {
        // The content view must already hold a view with id toolbar. Otherwise the non-null
        // Toolbar assignment fails at runtime.
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        homeAsUpEnabled = homeAsUp
        updateHomeAsUp()
    }

    fun setActionBarCustomView(layoutRes: Int) {
        // Its callers hand in the drawable of the navigation icon (back arrow, close).
        supportActionBar?.setHomeAsUpIndicator(layoutRes)
    }

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    fun setStatusBarColorRes(id: Int) {
        setStatusBarColor(ContextCompat.getColor(this, id))
    }

    fun setActionBarSubtitle(sequence: CharSequence?) {
        supportActionBar?.subtitle = sequence
    }

    protected fun initDefaultToolbar() = initToolbar()
}
