/*
 * Lays out a horizontal row of EnButton2 segments, one of them styled as selected. setButtons
 * rebuilds the whole row from strings or from JSON specs and records the selected index without
 * notifying anyone. A click on a button calls setSelection, which restyles the previous and the
 * new button, stores the index and calls the OnSelected listener if one is set.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalriro.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnToggleBar extends LinearLayout {
    /**
     * Colour of unselected buttons: gray for the code-only constructor, otherwise the Button2Color
     * at the ordinal read from attribute index 0.
     */
    final EnButton2.Button2Color defaultColor;

    /** Currently selected button **/
    int selected = 0;

    /** Handler for selection changes **/
    OnSelected listener = null;

    public interface OnSelected {
        void onSelected(int selection, JSONObject spec);
    }

    public EnToggleBar(Context context) {
        super(context);

        super.setOrientation(HORIZONTAL);
        this.defaultColor = EnButton2.Button2Color.gray;
    }

    public EnToggleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        super.setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.EnToggleBar
        );

        this.defaultColor = EnButton2.Button2Color.VALUES[a.getInt(0, 0)];
        a.recycle();

        // The layout editor preview gets two sample buttons, with the first one selected.
        if (isInEditMode()) {
            this.setButtons(new String[] {"Option 1", "Option 2"}, 0);
        }
    }

    /** Listen on changes */
    public void setListener(OnSelected listener) {
        this.listener = listener;
    }

    /**
     * Configure the Buttons
     *
     * You can set visible buttons from here.
     * A button whose mode is "moisture" gets a slightly larger weight.
     */
    public void setButtons(JSONArray buttons, String title_key, int selected) {
        // Only stored, with no listener call; setSelection later restyles the child at this index,
        // so it should name an existing button.
        this.selected = selected;
        this.removeAllViews();

        for (int i = 0; i < buttons.length(); i++) {
            final JSONObject spec = buttons.optJSONObject(i);
            final EnButton2 button = new EnButton2(getContext());
            button.setFont(EnButton2.Button2Font.small);
            this.updateButtonState(button, selected == i);

            // Outer ends stay rounded and inner edges go flat: with three buttons, 0 gets
            // ROUNDED|FLAT_RIGHT, 1 gets both flats and 2 gets ROUNDED|FLAT_LEFT, while a single
            // button stays plain ROUNDED.
            int corners = EnButton2.ROUNDED;
            if (i != 0)
                corners |= EnButton2.FLAT_LEFT;
            if (i != buttons.length()-1)
                corners |= EnButton2.FLAT_RIGHT;

            button.setCorners(corners);
            button.setText(spec.optString(title_key));

            // Copied into a final local so that each click listener captures its own index.
            final int button_index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    setSelection(button_index, spec);
                }
            });

            // Zero width plus weights shares the row: for modes photos, sketch and moisture the
            // weights 1, 1 and 1.2 give the moisture button 1.2/3.2 = 37.5% of the width.
            float weight = 1f;
            if (spec.optString("mode").equals("moisture")) {
                weight = 1.2f;
            }
            this.addView(
                    button,
                    new LayoutParams(0, LayoutParams.MATCH_PARENT, weight)
            );

        }
    }

    public void setButtons(String[] buttons, int selected) {
        this.selected = selected;
        this.removeAllViews();

        for (int i = 0; i < buttons.length; i++) {
            EnButton2 btn = new EnButton2(getContext());
            btn.setFont(EnButton2.Button2Font.small);
            this.updateButtonState(btn, selected == i);

            int corners = EnButton2.ROUNDED;
            if (i != 0)
                corners |= EnButton2.FLAT_LEFT;
            if (i != buttons.length-1)
                corners |= EnButton2.FLAT_RIGHT;

            btn.setCorners(corners);
            btn.setText(buttons[i]);

            final int button_index=i;
            btn.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // Buttons built from plain strings report a null spec to the listener.
                    setSelection(button_index, null);
                }
            });
            this.addView(
                    btn,
                    new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            );
        }
    }

    /**
     * Set the currently selected Button
     *
     * Note, that this will also trigger the OnSelected event (This method is used
     * by the onClick handlers).
     */
    public void setSelection(int selection, JSONObject spec) {
        // Unstyles the old child before styling the new one, so selecting the same index again
        // still leaves it selected.
        EnButton2 prev = (EnButton2)this.getChildAt(this.selected);
        updateButtonState(prev, false);

        EnButton2 next = (EnButton2)this.getChildAt(selection);
        updateButtonState(next, true);
        this.selected = selection;

        if (this.listener != null) {
            this.listener.onSelected(selection, spec);
        }
    }

    /** Get the currently selected button */
    public int getSelection() {
        return this.selected;
    }

    /**
     * Selected buttons get the primary colour and a depressed look; the others get defaultColor.
     */
    void updateButtonState(EnButton2 button, boolean selected) {
        if (selected) {
            button.setColor(EnButton2.Button2Color.primary);
            button.setDepressed(true);
        } else {
            button.setColor(this.defaultColor);
            button.setDepressed(false);
        }
    }

    public enum Layers {
        sketch,
        photos,
        moisture
    }

}
