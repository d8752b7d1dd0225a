package com.jalriro.imagezoom.easing;

/**
 * Cubic easing from it.sephiroth's Android-Easing.
 */
public class Cubic extends it.sephiroth.android.library.easing.Cubic implements Easing {
}
