/*
 * State list drawable that can attach a color filter to each child and applies that filter
 * whenever the child is selected.
 */
package com.jalriro.ui.brand;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

public class FilterableStateListDrawable extends StateListDrawable {

    private int childrenCount = 0;
    private SparseArray<ColorFilter> filterMap = new SparseArray<ColorFilter>();

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable.mutate());
        childrenCount++;
    }

    public void addState(int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        // The child about to be added gets index childrenCount. For example, the first call maps
        // its filter to 0 and the second to 1.
        int currChild = childrenCount;
        addState(stateSet, drawable.mutate());
        filterMap.put(currChild, colorFilter);
    }

    @Override
    public boolean selectDrawable(int idx) {
        boolean result = super.selectDrawable(idx);
        // A child without a filter yields null, which clears any filter left by the previously
        // selected child.
        setColorFilter(getColorFilterForIdx(idx));
        return result;
    }

    private ColorFilter getColorFilterForIdx(int idx) {
        return (filterMap != null ? filterMap.get(idx) : null);
    }
}
