// Stand-in for com.github.mikephil.charting.components.ComponentBase (MPAndroidChart 3.0, served only
// by JitPack): what the axes and the legend share, here only the enabled flag the app sets.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
