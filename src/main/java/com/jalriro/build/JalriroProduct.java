/*
 * Compile-time product constants: a null URI scheme, the store link, primary and highlight
 * colours, flags for the fancy splash, attribution and swipe-back, and drawable resource ids for
 * the logos.
 */
package com.jalriro.build;

import android.graphics.Color;

import com.jalriro.R;

public class JalriroProduct {

    public static final String URI_SCHEME = null;
    public static final String PLAY_STORE_URI = "market://details?id=com.jalriro.claims";
    /**
     * Color.rgb produces a fully opaque colour int with alpha 255.
     */
    public static final int PRIMARY_COLOR = Color.rgb(252, 77, 0);
    public static final int HIGHLIGHT_COLOR = Color.rgb(238,132,85);
    public static final boolean SPLASH_FANCY = true;
    public static final boolean POWERED_BY = false;
    public static final boolean SWIPE_BACK = true;
    public static final int ACTIONBAR_LOGO = R.drawable.actionbar_jalriro;
    public static final int GREATHALL_LOGO = R.drawable.splash_jalriro;
    public static final int SPLASH_LOGO = R.drawable.splash_jalriro;
}
