/*
 * Plays the splash intro on an activity's splash layout and tells a listener when it ends. play
 * hides the static logo, shows the splash view and the text image, and once the splash view
 * reports ready fades the text from transparent to opaque. The listener fires when that fade ends.
 */
package com.jalriro.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.jalriro.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

public class EnIntro {
    public interface OnIntroFinishedListener {
        void onIntroFinished();
    }

    /*
        CONSTANTS
     */

    private static final int TRANSITION_DURATION = 1500;

    /*
        PUBLIC
     */

    public void play(Activity activity, OnIntroFinishedListener listener) {
        playFancy(activity, listener);
    }

    /*
        PRIVATE
     */

    private void playFancy(Activity activity, final OnIntroFinishedListener listener) {
        SplashView splashView = (SplashView) activity.findViewById(R.id.splash_logo_splashview);
        ImageView textView = (ImageView) activity.findViewById(R.id.splash_logo_text);
        activity.findViewById(R.id.splash_logo_standard).setVisibility(View.GONE);

        splashView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        // Alpha is set to 0 through the proxy so the text stays invisible until the fade starts,
        // also on platforms without native view alpha.
        AnimatorProxy.wrap(textView).setAlpha(0.0f);
        final ObjectAnimator textFade = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
        textFade.setDuration(TRANSITION_DURATION);
        textFade.setInterpolator(new AccelerateDecelerateInterpolator());
        textFade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animators call onAnimationEnd after a cancel as well, so the listener runs in
                // both cases.
                listener.onIntroFinished();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Registered before splashView.start(), so the text fade starts only once the splash view
        // reports ready.
        splashView.setOnReadyListener(new SplashView.OnReadyListener() {
            @Override
            public void onReady() {
                textFade.start();
            }
        });
        splashView.start();
    }

    private void playSimple(Activity activity, final OnIntroFinishedListener listener, Drawable splash) {
        activity.findViewById(R.id.splash_logo_splashview).setVisibility(View.GONE);
        activity.findViewById(R.id.splash_logo_text).setVisibility(View.GONE);

        ImageView image = (ImageView) activity.findViewById(R.id.splash_logo_standard);
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(splash);

        listener.onIntroFinished();
    }
}
