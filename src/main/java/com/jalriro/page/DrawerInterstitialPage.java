/*
 * Shows a full-screen interstitial that previews the navigation drawer with a timed animation.
 * setDrawerPreview renders the given items into the pullout, and openDrawer starts the animation;
 * both run on the UI thread and pass their work to HandleHolders that onCreateView fills. The
 * animation fades in the blue background and the text together, then slides the drawer in from the
 * left, then fades in the button. Clicks on the screen or the button trigger proceed-page, but
 * only once the whole sequence has ended.
 */
package com.jalriro.page;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.navigator.NavigatorDrawer;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.util.viewholder.HandleHolder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import org.json.JSONArray;

/**
 * The page that is displayed to the user (for short periods of time), animating
 * in a preview of the drawer
 */
public class DrawerInterstitialPage extends BasePage {

	/**
	 * Durations in milliseconds; the text fade plus the delayed slide take 1000 + 1000 + 1000 =
	 * 3000 ms before the button fade begins.
	 */
	static final int TEXT_FADE_DURATION = 1000;
	static final int INTERVAL = 1000;
	static final int SCROLL_SLIDE_DURATION = 1000;

	final DrawerInterstitialFragment fragment = new DrawerInterstitialFragment();

	/**
	 * Field initializers run before this body, so fragment is already created when its
	 * back-reference is set.
	 */
	public DrawerInterstitialPage() {
		fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	public void setDrawerPreview(final JSONArray items) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.pullout_contents.withHandle(new HandleHolder.OnHandleSet<LinearLayout>() {
					@Override
					public void onHandleSet(LinearLayout handle) {
						NavigatorDrawer.render(handle, items, fragment);
					}
				});
			}
		});
	}

	public void openDrawer() {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.animation.withHandle(new HandleHolder.OnHandleSet<Animator>() {
					@Override
					public void onHandleSet(Animator handle) {
						handle.start();
					}
				});
			}
		});
	}

	public static class DrawerInterstitialFragment extends BaseFragment implements View.OnClickListener {

		/**
		 * Set by the sequence's end listener and checked in onClick, so taps during the animation
		 * do nothing.
		 */
		boolean animation_done = false;

		DrawerInterstitialPage parent;
		HandleHolder<LinearLayout> pullout_contents = new HandleHolder<>();
		HandleHolder<Animator> animation = new HandleHolder<>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.page_drawer_interstitial, container, false);

			// Whole screen, such that when the user clicks anywhere the page proceeds
			root.setOnClickListener(this);

			final ScrollView scroller = (ScrollView) root.findViewById(R.id.page_drawer_interstitial_pullout_scroller);
			// The scroller, text and button start hidden and are made visible only as their part
			// of the animation starts.
			scroller.setVisibility(View.GONE);
			pullout_contents.setHandle((LinearLayout)
				root.findViewById(R.id.page_drawer_interstitial_pullout_contents)
			);

			final int blue = ContextCompat.getColor(root.getContext(), R.color.enBlue);
			final View overflow = root.findViewById(R.id.page_drawer_interstitial_overflow);

			final View text = root.findViewById(R.id.page_drawer_interstitial_text);
			text.setVisibility(View.GONE);

			final View button = root.findViewById(R.id.page_drawer_interstitial_button);
			button.setVisibility(View.GONE);
			button.setOnClickListener(this);

			ObjectAnimator text_fade = ObjectAnimator.ofFloat(text, "alpha", 0.0f, 1.0f);

			// Builds the background colour each frame from the blue's RGB and an alpha scaled by
			// fraction; with start 0x00 and end 0xff, fraction 0.5 gives round(127.5) = 128. The
			// evaluator also sets the overflow background itself, so the animated value is applied
			// without a separate update listener.
			ValueAnimator overflow_fade = ValueAnimator.ofObject(new TypeEvaluator<Integer>() {
				@Override
				public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
					int alpha = Math.round((endValue - startValue)*fraction);
					int full_blue = Color.argb(alpha, Color.red(blue), Color.green(blue), Color.blue(blue));
					overflow.setBackgroundColor(full_blue);
					return full_blue;
				}
			}, 0x00, 0xff);

			// At the same time show the text, and begin fading in the background
			AnimatorSet overflow_text_fade = new AnimatorSet();

			overflow_text_fade.playTogether(overflow_fade, text_fade);
			overflow_text_fade.setDuration(TEXT_FADE_DURATION);

			// getDimension returns pixels, the same unit as translationX.
			final float pullout_width = root.getContext().getResources().getDimension(R.dimen.pulloutWidth);

			// Then slide in the drawer
			ObjectAnimator scroll_slide = ObjectAnimator.ofFloat(scroller, "translationX", -pullout_width, 0f);
			scroll_slide.setDuration(SCROLL_SLIDE_DURATION);
			// Within the sequence this delay leaves a 1000 ms pause after the fades before the
			// drawer moves.
			scroll_slide.setStartDelay(INTERVAL);

			// Then fade in the button
			ObjectAnimator button_fade = ObjectAnimator.ofFloat(button, "alpha", 0f, 1f);

			button_fade.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Alpha is set to 0 before the button becomes visible, so it does not appear
					// at full opacity for a frame.
					ViewHelper.setAlpha(button, 0f);
					button.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animator animation) {}
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
			});

			// And here are the entry-points to this animation
			AnimatorSet set = new AnimatorSet();
			// Each animator starts only after the previous one ends, giving fade, slide, then
			// button.
			set.playSequentially(overflow_text_fade, scroll_slide, button_fade);

			// Tracks when the animation has finished
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Ensure the minimalist state before the animation begins
					ViewHelper.setAlpha(text, 0f);
					text.setVisibility(View.VISIBLE);
					ViewHelper.setTranslationX(scroller, -pullout_width);
					// The scroller is moved off screen by its own width first, matching the
					// slide's start value, before it is shown.
					scroller.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					animation_done = true;
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
			animation.setHandle(set);

			return root;
		}

		@Override
		public void onClick(View v) {
			// The root and the button share this listener, so either one proceeds once the
			// animation is done.
			if (animation_done) {
				parent.trigger("proceed-page");
			}
		}
	}

}
