/*
 * Shared base for the drawing handlers in this package, with static helpers that turn a color int
 * into a localized description by comparing it through EnDrawUtil.match against the app's named
 * resource colors. The two helpers check different sets: stroke covers white but not transparent,
 * and fill covers transparent but not white.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.content.res.Resources;

import com.jalriro.R;
import com.jalriro.util.EnDrawUtil;

public abstract class AbstractDrawHandler<S> extends StateHandler<S> implements DrawHandlerInterface {
    protected AbstractDrawHandler(StateOwner owner) {
        super(owner);
    }

    /**
     * Get a user-friendly description of a stroke/foreground color.
     */
    public static String getStrokeDescription(Context c, int color) {
        Resources r = c.getResources();
        // Checks run top to bottom and the first match wins; a color matching none of them yields
        // the literal "?".
        if      (EnDrawUtil.match(color, r.getColor(R.color.enBlack))) return r.getString(R.string.sketch_stroke_black);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enBlue))) return r.getString(R.string.sketch_stroke_blue);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enRed))) return r.getString(R.string.sketch_stroke_red);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enGreen))) return r.getString(R.string.sketch_stroke_green);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enWhite))) return r.getString(R.string.sketch_stroke_white);
        return "?";
    }

    /**
     * Get a user-friendly description of a fill/background color.
     */
    public static String getFillDescription(Context c, int color) {
        Resources r = c.getResources();
        // Value 0 is tested before any resource color, so a fill of 0 is described as transparent.
        if      (EnDrawUtil.match(color, 0)) return r.getString(R.string.sketch_fill_transparent);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enBlack))) return r.getString(R.string.sketch_fill_black);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enBlue))) return r.getString(R.string.sketch_fill_blue);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enRed))) return r.getString(R.string.sketch_fill_red);
        else if (EnDrawUtil.match(color, r.getColor(R.color.enGreen))) return r.getString(R.string.sketch_fill_green);
        return "?";
    }

    @Override
    public abstract String getMinibarDescription(Context context);
}
