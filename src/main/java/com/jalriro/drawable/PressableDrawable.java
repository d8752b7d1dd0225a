/*
 * Abstract stateful drawable base that reads pressed and selected flags from each new state set
 * and invalidates itself when either flips, so subclasses can branch on isPressed or isSelected
 * inside draw.
 */
package com.jalriro.drawable;

import android.graphics.drawable.Drawable;

public abstract class PressableDrawable extends Drawable{

    private boolean is_pressed = false;
    private boolean is_selected = false;

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean super_changed = super.onStateChange(stateSet);

        boolean did_press = false;
        boolean did_select = false;
        boolean state_changed = false;

        // The loop stops at the first pressed or selected entry, so when both are present only the
        // one listed first is recorded.
        for(int state : stateSet){
            if(state == android.R.attr.state_pressed) {
                did_press = true;
                break;
            }else if(state == android.R.attr.state_selected){
                did_select = true;
                break;
            }
        }

        state_changed = !(is_pressed == did_press && is_selected == did_select);
        is_pressed = did_press;
        is_selected = did_select;

        //repaint
        if (state_changed) {
            invalidateSelf();
        }

        // Returning true when either the superclass or these flags changed tells the framework the
        // drawable's appearance changed.
        return super_changed || state_changed;

    }

    protected boolean isPressed(){
        return is_pressed;
    }

    protected boolean isSelected(){
        return is_selected;
    }

}
