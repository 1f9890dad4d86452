/*
 * Data-binding mapper for this module that declares no binding layouts. `VIEW_TAGS` is empty and
 * nothing in this class adds to it, so `get` returns 0 for every layout id. As a result the tag
 * checks never throw, and both `getDataBinder` overloads return null. `collectDependencies` hands
 * the data-binding framework the library's base-adapters mapper, so lookups for bindings can still
 * reach that mapper.
 */
package com.zentarix.client.simpleui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps layout id to a positive value for layouts that need a tagged root; with capacity 0 and
     * no entries it matches nothing.
     */
    private static final SparseIntArray VIEW_TAGS = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        // Lists the library base-adapters mapper as the only dependency.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (VIEW_TAGS.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    /** No layout of this module has a binding, so no tag names one. */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null because this module defines no binding ids to name.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // An empty or null view array has no root view to check, so this returns before indexing
        // `views[0]`.
        if (views == null || views.length == 0) {
            return null;
        }
        if (VIEW_TAGS.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
}
