/*
 * Builds a state-list background from one drawable resource, tinted with one color when enabled
 * and with another otherwise, using Brand's cached color filters.
 */
package com.jalriro.ui.brand;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A view whose background colors are altered through a color filter depending on its enabled state
 */
public class EnPrimaryColorEnabledView extends View {
    public EnPrimaryColorEnabledView(Context ctx) {
        super(ctx);
    }

    public void setupBackground(int drawable_id, int enabled_color, int disabled_color) {
        Drawable enabled = getResources().getDrawable(drawable_id);
        Drawable disabled = getResources().getDrawable(drawable_id);

        FilterableStateListDrawable statelist = new FilterableStateListDrawable();
        statelist.addState(ENABLED_STATE_SET, enabled, Brand.getFilter(enabled_color));
        // The empty state set matches every state, so it must be added after the enabled entry, or
        // it would always win.
        statelist.addState(EMPTY_STATE_SET, disabled, Brand.getFilter(disabled_color));
        setBackgroundDrawable(statelist);
    }
}
