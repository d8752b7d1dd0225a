/*
 * Tints an ImageButton's background per state with colors taken from ButtonColor. Each constant
 * gives a main color; black and primary also give plain disabled and highlight colors, while the
 * transparent ones use the faded defaults. setup turns the three colors into filters with
 * Brand.getFilter and builds a FilterableStateListDrawable that reuses the same background
 * drawable in every state.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.jalriro.R;
import com.jalriro.ui.brand.Brand;
import com.jalriro.ui.brand.FilterableStateListDrawable;

public class EnImageButton extends ImageButton {
    /**
     * Values in declaration order, indexed by the integer from XML attribute index 0.
     */
    private static ButtonColor[] BUTTON_COLORS = ButtonColor.values();

    public enum ButtonColor {
        black {
            @Override
            public int getColor(Resources res) {
                return res.getColor(R.color.enBlack);
            }

            @Override
            public int getDisabledColor(Resources res) {
                return res.getColor(R.color.enLightGray);
            }

            @Override
            public int getHighlightColor(Resources res) {
                return Brand.getHighlight();
            }
        },
        primary {
            @Override
            public int getColor(Resources res) {
                return Brand.getPrimary();
            }

            @Override
            public int getDisabledColor(Resources res) {
                return res.getColor(R.color.enLightGray);
            }

            @Override
            public int getHighlightColor(Resources res) {
                return Brand.getHighlight();
            }
        },
        transparent_primary {
            @Override
            public int getColor(Resources res) {
                return EnButton.fade(Brand.getPrimary());
            }
        },
        transparent_black {
            @Override
            public int getColor(Resources res) {
                return EnButton.fade(res.getColor(R.color.enTransparentBlack));
            }
        };

        /**
         * Main color for enabled, unfocused and unpressed states; every constant must supply it.
         */
        public abstract int getColor(Resources res);

        /**
         * Default disabled color is faded light gray; black and primary override it with the
         * unfaded gray.
         */
        public int getDisabledColor(Resources res) {
            return EnButton.fade(res.getColor(R.color.enLightGray));
        }

        /**
         * Default highlight is the faded brand highlight; black and primary use it unfaded.
         */
        public int getHighlightColor(Resources res) {
            return EnButton.fade(Brand.getHighlight());
        }
    }

    /**
     * Assigned only from XML attributes; the programmatic constructor passes its color straight to
     * setup.
     */
    private ButtonColor color;

    public EnImageButton(Context context, Drawable background, ButtonColor color) {
        super(context);
        setup(background, color);
    }

    public EnImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFromAttributes(context, attrs);
    }

    public EnImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFromAttributes(context, attrs);
    }

    public void setupFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnImageButton);
        int color_num = a.getInt(0, 0);
        color = BUTTON_COLORS[color_num];
        a.recycle();
        // getBackground holds the background inflated from XML, so it is wrapped with tints
        // instead of replaced.
        setup(getBackground(), color);
    }

    private void setup(Drawable background, ButtonColor color) {
        Resources res = getResources();
        ColorFilter main_filter = Brand.getFilter(color.getColor(res));
        ColorFilter disabled_filter = Brand.getFilter(color.getDisabledColor(res));
        ColorFilter highlight_filter = Brand.getFilter(color.getHighlightColor(res));
        FilterableStateListDrawable statelist = new FilterableStateListDrawable();
        // Focused, selected and pressed get the highlight; plain enabled gets the main color;
        // EMPTY_STATE_SET matches anything left, which means disabled.
        statelist.addState(ENABLED_FOCUSED_STATE_SET, background, highlight_filter);
        statelist.addState(ENABLED_SELECTED_STATE_SET, background, highlight_filter);
        statelist.addState(PRESSED_ENABLED_STATE_SET, background, highlight_filter);
        statelist.addState(ENABLED_STATE_SET, background, main_filter);
        statelist.addState(EMPTY_STATE_SET, background, disabled_filter);
        super.setBackgroundDrawable(statelist);
    }
}
