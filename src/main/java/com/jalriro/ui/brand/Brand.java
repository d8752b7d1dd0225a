package com.jalriro.ui.brand;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.util.SparseArray;

import com.jalriro.Jalriro;
import com.jalriro.build.JalriroProduct;

/**
 * Primary and highlight colors of the active brand, persisted in shared preferences.
 */
public class Brand {

    private static final String PREFS_STORE = "branding";
    private static final String PREFS_PRIMARY = "primary";
    private static final String PREFS_HIGHLIGHT = "highlight";

    private SharedPreferences store;

    private int primary_color;
    private int highlight_color;

    static SparseArray<ColorMatrixColorFilter> filters = new SparseArray<ColorMatrixColorFilter>();

    /**
     * Create a new brand instance with the given primary color and highlight color
     *
     * @param context This app's context for storing brand information
     * @param primary_color The main color to apply to things being branded
     * @param highlight_color The alternative color to apply to things being branded
     */
    public Brand(Context context, String primary_color, String highlight_color) {
        // An unparsable or null color string falls back to the product default rather than
        // failing.
        this.primary_color = parseColor(primary_color, JalriroProduct.PRIMARY_COLOR);
        this.highlight_color = parseColor(highlight_color, JalriroProduct.HIGHLIGHT_COLOR);

        // Whatever was resolved is written back, so a later Brand(Context) restores these colors;
        // apply() writes asynchronously.
        store = context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        editor.putInt(PREFS_PRIMARY, this.primary_color);
        editor.putInt(PREFS_HIGHLIGHT, this.highlight_color);
        editor.apply();
    }

    /**
     * Create a new brand instance, synchronizing with the stored preferences in this context
     *
     * @param context This app's context for storing brand information
     */
    public Brand(Context context) {
        store = context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE);
        // With nothing stored yet, the product defaults are used.
        primary_color = store.getInt(PREFS_PRIMARY, JalriroProduct.PRIMARY_COLOR);
        highlight_color = store.getInt(PREFS_HIGHLIGHT, JalriroProduct.HIGHLIGHT_COLOR);
    }

    public int getPrimaryColor() {
        return primary_color;
    }

    public int getHighlightColor() {
        return highlight_color;
    }

    /**
     * Returns default_color for null or any string Color.parseColor rejects, since every exception
     * is swallowed.
     */
    private static int parseColor(String color, int default_color) {
        if (color != null) {
            try {
                default_color = Color.parseColor(color);
            } catch (Exception e) {
                // do nothing
            }
        }
        return default_color;
    }

    /**
     * Convert a primary or highlight color into a filter, then return the
     * filter, suitable for a state list drawable
     *
     * @param brand_color One of the brand colors - either primary or highlight
     */
    public static ColorMatrixColorFilter getFilter(int brand_color){
        // Filters are cached per exact ARGB value and never evicted, so each distinct color costs
        // one entry for the life of the process.
        ColorMatrixColorFilter cached = filters.get(brand_color);
        if (cached != null) return cached;

        ColorMatrixColorFilter new_filter;

        // The last row adds (alpha - 255) to the source alpha: an opaque brand color leaves alpha
        // unchanged, while alpha 128 adds -127 and fades the drawable.
        int rgb_alpha = Color.alpha(brand_color);
        if (rgb_alpha == 255) rgb_alpha = 0;
        else rgb_alpha -= 255;

        // Each channel keeps its source value and adds the brand color's value; the matrix result
        // is clamped to 0-255, so a dark source pixel takes on the brand color.
        float[] matrix = new float[] {
            1, 0, 0, 0, Color.red(brand_color),
            0, 1, 0, 0, Color.green(brand_color),
            0, 0, 1, 0, Color.blue(brand_color),
            0, 0, 0, 1, rgb_alpha
        };
        new_filter = new ColorMatrixColorFilter(matrix);
        filters.put(brand_color, new_filter);

        return new_filter;
    }

    /**
     * Return the primary color for the currently active brand.
     */
    public static int getPrimary() {
        Brand brand = Jalriro.getBrand();
        // With no active brand, the product default is used, so views can be built before a brand
        // is set.
        return brand == null ? JalriroProduct.PRIMARY_COLOR: brand.getPrimaryColor();
    }

    /**
     * Return the highlight color for the currently active brand.
     */
    public static int getHighlight() {
        Brand brand = Jalriro.getBrand();
        return brand == null ? JalriroProduct.HIGHLIGHT_COLOR : brand.getHighlightColor();
    }

    /**
     * Return the primary color as RGB, but with the alpha set to 80% opaque.
     */
    public static int getTransparentPrimary() {
        int color = getPrimary();
        // 203 of 255 is about 80% opacity; the RGB channels come from the primary color unchanged.
        return Color.argb(203, Color.red(color), Color.green(color), Color.blue(color));
    }
}
