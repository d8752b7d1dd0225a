package com.jalriro.imagezoom.easing;

/**
 * The easing curves of it.sephiroth's Android-Easing, which the zoom views use for their
 * animations: t is the elapsed time, b the start value, c the total change and d the duration.
 */
public interface Easing extends it.sephiroth.android.library.easing.Easing {
}
