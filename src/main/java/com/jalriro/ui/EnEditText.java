/*
 * Sets up an EditText with the app typeface, a branded per-state background chosen from EditStyle,
 * and a large text size. The style comes from a constructor argument or from XML attribute index
 * 0, whose integer indexes EditStyle.values() in declaration order.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.jalriro.R;
import com.jalriro.ui.brand.Brand;
import com.jalriro.ui.brand.FilterableStateListDrawable;

public class EnEditText extends EditText {
    /**
     * Cached values in declaration order: XML value 0 is normal, 1 is group; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    static final EditStyle[] EDIT_STYLES = EditStyle.values();
    enum EditStyle {
        normal {
            @Override
            void setupBackground(EnEditText view) {
                // Setup the correct filters for the background
                Resources res = view.getResources();
                view.setTextColor(res.getColor(R.color.enBlack));

                Drawable normal = res.getDrawable(R.drawable.edittext_normal);
                Drawable disabled = res.getDrawable(R.drawable.edittext_disabled);
                Drawable highlight = res.getDrawable(R.drawable.edittext_highlight);
                ColorFilter filter = Brand.getFilter(Brand.getPrimary());

                // States go from most to least specific; EMPTY_STATE_SET matches any state, so it
                // comes last and serves the disabled case.
                FilterableStateListDrawable statelist = new FilterableStateListDrawable();
                // Only the highlight drawable is tinted with the primary brand color; normal and
                // disabled keep their own look.
                statelist.addState(ENABLED_FOCUSED_STATE_SET, highlight, filter);
                statelist.addState(PRESSED_ENABLED_STATE_SET, highlight, filter);
                statelist.addState(ENABLED_STATE_SET, normal);
                statelist.addState(EMPTY_STATE_SET, disabled);

                view.setBackgroundDrawable(statelist);
            }
        },
        group {
            @Override
            void setupBackground(EnEditText view) {
                // Setup the correct filters for the background
                Resources res = view.getResources();
                view.setTextColor(res.getColor(R.color.enBlack));

                Drawable normal = res.getDrawable(R.drawable.edittext_group);
                ColorFilter primary_filter = Brand.getFilter(Brand.getPrimary());
                ColorFilter highlight_filter = Brand.getFilter(Brand.getHighlight());

                FilterableStateListDrawable statelist = new FilterableStateListDrawable();
                // One drawable tinted per state: primary when focused or enabled, highlight when
                // pressed; there is no disabled entry.
                statelist.addState(ENABLED_FOCUSED_STATE_SET, normal, primary_filter);
                statelist.addState(PRESSED_ENABLED_STATE_SET, normal, highlight_filter);
                statelist.addState(ENABLED_STATE_SET, normal, primary_filter);
                view.setBackgroundDrawable(statelist);
            }
        };

        abstract void setupBackground(EnEditText view);
    }

    public EnEditText(Context context) {
        this(context, EditStyle.normal);
        setup();
    }

    public EnEditText(Context context, EditStyle style) {
        super(context);

        EnTypeface.setup(this, context, null);
        style.setupBackground(this);

        setup();
    }

    public EnEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        EnTypeface.setup(this, context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnEditText);
        // Falls back to 0 (normal) when the attribute is absent.
        int style_num = a.getInt(0, 0);
        EditStyle style = EDIT_STYLES[style_num];
        a.recycle();

        style.setupBackground(this);

        setup();
    }

    void setup() {
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textLarge));
    }
}
