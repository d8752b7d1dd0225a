// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 3.0, served only by
// JitPack). The stand-in charts draw their data only, so this keeps just the enabled flag.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
