/*
 * Shows a lockout screen with a title, a message, a text to copy, a checkmark and an input field,
 * all filled or checked from outside. Each setter posts to the UI thread; most write through a
 * ViewHolder in LockoutViewFragment, while setTextCorrect and setShake read the views directly.
 * The input reports every change as "lockout-text-changed". Done, the Continue button, Back and
 * setTextCorrect(true) all send "lockout-attempt" with the current input.
 */
package com.jalriro.page;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.ViewHolder;

public class LockoutView extends BasePage{
	LockoutViewFragment fragment = new LockoutViewFragment();

	public LockoutView(){
		fragment.parent = this;
	}

	@Override
	public LockoutViewFragment getFragment(){
		return fragment;
	}

	public void setTitle(final String title){
		EventLoop.runOnUiThread(
				new Runnable(){
					@Override
					public void run(){
						fragment.lockout_view_title.withView(
								new ViewHolder.OnViewSet<EnTextView>(){
									@Override
									public void onViewSet(EnTextView view){
										view.setText(title);
									}
								}
						);
					}
				}
		);
	}

	public void setMessage(final String message){
		EventLoop.runOnUiThread(
				new Runnable(){
					@Override
					public void run(){
						fragment.lockout_view_message.withView(
								new ViewHolder.OnViewSet<EnTextView>(){
									@Override
									public void onViewSet(EnTextView view){
										view.setText(message);
									}
								}
						);
					}
				}
		);
	}

	/**
	 * Gives the copy text a gray rounded background built in code; the radius of 15 is in pixels,
	 * so the rounding looks smaller on denser screens.
	 */
	public void setTextToCopy(final String textToCopy){
		EventLoop.runOnUiThread(
				new Runnable(){
					@Override
					public void run(){
						fragment.lockout_view_text_to_copy.withView(
								new ViewHolder.OnViewSet<EnTextView>(){
									@Override
									public void onViewSet(EnTextView view){
										GradientDrawable backgroundRoundedCornerShape = new GradientDrawable();
										backgroundRoundedCornerShape.setShape(GradientDrawable.RECTANGLE);
										backgroundRoundedCornerShape.setColor(view.getResources().getColor(R.color.enGray2));
										backgroundRoundedCornerShape.setCornerRadius(15);
										view.setBackgroundDrawable(backgroundRoundedCornerShape);
										view.setText(textToCopy);
									}
								}
						);
					}
				}
		);
	}

	/**
	 * Fills in the checkmark but keeps it hidden; only setTextCorrect(true) makes it visible.
	 */
	public void setCheckmark(final String checkmark){
		EventLoop.runOnUiThread(
				new Runnable(){
					@Override
					public void run(){
						fragment.lockout_view_checkmark.withView(
								new ViewHolder.OnViewSet<EnTextView>(){
									@Override
									public void onViewSet(EnTextView view){
										view.setVisibility(View.INVISIBLE);
										view.setText(checkmark);
									}
								}
						);
					}
				}
		);
	}

	/**
	 * Posted to the UI thread like the other setters; only after the view exists, because getView
	 * is used directly.
	 */
	public void setTextCorrect(final boolean isTextCorrect){
		EventLoop.runOnUiThread(new Runnable(){ @Override public void run(){
		// A correct entry shows the checkmark and submits right away with the same event as
		// Continue; an incorrect one hides it again.
		if(isTextCorrect){
			fragment.lockout_view_checkmark.getView().setVisibility(View.VISIBLE);
			trigger("lockout-attempt", fragment.lockout_input.getText().toString());
		}else{
			fragment.lockout_view_checkmark.getView().setVisibility(View.INVISIBLE);
		}
		fragment.lockout_view_checkmark.getView().invalidate();
		}});
	}

	public void setShake(){
		EventLoop.runOnUiThread(new Runnable(){ @Override public void run(){
		// Needs the fragment attached, because getContext supplies the animation's context.
		final Animation shake = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.shake);
		fragment.lockout_input.startAnimation(shake);
		}});
	}

	public static class LockoutViewFragment extends BaseFragment{

		LockoutView parent;

		/**
		 * Plain field, not a holder: set in onCreateView and read directly by setTextCorrect,
		 * setShake and the listeners below.
		 */
		EditText lockout_input;

		ViewHolder<EnTextView> lockout_view_title = new ViewHolder<EnTextView>();
		ViewHolder<EnTextView> lockout_view_message = new ViewHolder<EnTextView>();
		ViewHolder<EnTextView> lockout_view_text_to_copy = new ViewHolder<EnTextView>();
		ViewHolder<EnTextView> lockout_view_checkmark = new ViewHolder<EnTextView>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			View root = inflater.inflate(R.layout.lockout_view, container, false);
			lockout_view_title.setView((EnTextView)root.findViewById(R.id.lockout_title));
			lockout_view_message.setView((EnTextView)root.findViewById(R.id.lockout_message));
			lockout_view_text_to_copy.setView((EnTextView)root.findViewById(R.id.lockout_text_to_copy));
			lockout_view_checkmark.setView((EnTextView)root.findViewById(R.id.lockout_view_checkmark));

			lockout_input = (EditText)root.findViewById(R.id.lockout_input);
			lockout_input.addTextChangedListener(new TextWatcher(){
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count){
					// Fires on every keystroke with the whole current text.
					parent.trigger("lockout-text-changed", s.toString());
				}

				@Override
				public void afterTextChanged(Editable s){
				}
			});

			// setLines fixes both the minimum and maximum at 4 lines, then setMaxLines raises the
			// maximum, so the box is 4 to 6 lines tall; turning off horizontal scrolling lets the
			// text wrap.
			lockout_input.setLines(4);
			lockout_input.setMaxLines(6);
			lockout_input.setHorizontallyScrolling(false);
			lockout_input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
					// Only the Done action submits; returning false leaves the event to the
					// editor's default handling.
					if(JalriroPlatform.matchEditorAction(event, actionId, EditorInfo.IME_ACTION_DONE))
						parent.trigger("lockout-attempt", lockout_input.getText().toString());
					return false;
				}
			});

			EnButton2 lockout_view_continue = (EnButton2)root.findViewById(R.id.lockout_view_continue);
			lockout_view_continue.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					parent.trigger("lockout-attempt", lockout_input.getText().toString());
				}
			});

			return root;
		}

		@Override
		public boolean onBack(){
			// Back submits the current input as an attempt, the same event as Continue and Done,
			// and returns true to BaseFragment's caller.
			parent.trigger("lockout-attempt", lockout_input.getText().toString());
			return true;
		}
	}
}
