/*
 * Forwards the menu-provider calls required by the host contract to the toolbar exposed through
 * ToolbarHost, so an implementing class gets menu hosting by supplying only that toolbar; adding,
 * removing and invalidating all act on the same toolbar instance.
 */
package com.zentarix.client.widget

import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

interface MenuHostDelegate : ToolbarHost {

    override fun addMenuProvider(provider: MenuProvider) {
        toolbar.addMenuProvider(provider)
    }

    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner) {
        toolbar.addMenuProvider(provider, owner);
    }

    override fun addMenuProvider(provider: MenuProvider, owner: LifecycleOwner, state: Lifecycle.State) {
        toolbar.addMenuProvider(provider, owner, state)
    }

    override fun removeMenuProvider(provider: MenuProvider) {
        toolbar.removeMenuProvider(provider);
    }

    override fun invalidateMenu() {
        toolbar.invalidateMenu()
    }

}
