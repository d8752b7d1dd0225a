/*
 * Describes the two places an aside can take in an input row. getKey finds the aside spec inside
 * an input spec and is also the key in the serialized input. The two tag ids store the Aside
 * constant and its view on the input. Only RIGHT has a left margin (skipLarge), which separates it
 * from the input.
 */
package com.jalriro.page.annotate;

import android.content.res.Resources;

import com.jalriro.R;

/**
 * AsideLocation
 */
enum AsideLocation {

    LEFT() {
        @Override
        public String getKey() { return "left"; }

        @Override
        public int getAsideTagID() { return R.id.page_annotate_input_aside_left_spec; }

        @Override
        public int getViewTagID() { return R.id.page_annotate_input_aside_left_view; }
    },
    RIGHT() {
        @Override
        public String getKey() { return "right"; }

        @Override
        public int getAsideTagID() { return R.id.page_annotate_input_aside_right_spec; }

        @Override
        public int getViewTagID() { return R.id.page_annotate_input_aside_right_view; }

        @Override
        public int getMarginLeft(Resources res) { return res.getDimensionPixelSize(R.dimen.skipLarge); }
    };

    /**
     * Kept as an array because values() makes a new array on every call; loops see LEFT, then
     * RIGHT.
     */
    public static AsideLocation[] VALUES = AsideLocation.values();

    public abstract String getKey();
    public abstract int getAsideTagID();
    public abstract int getViewTagID();
    public int getMarginLeft(Resources res) { return 0; }
    public int getMarginRight(Resources res) { return 0; }

}
