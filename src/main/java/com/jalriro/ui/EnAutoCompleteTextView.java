/*
 * An AutoCompleteTextView with the app typeface, large black text, and a state background tinted
 * with the brand primary color when focused or pressed. It shows its whole suggestion list as soon
 * as it gains focus, whatever has been typed, and can report key-downs to a listener before the
 * input method sees them.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.jalriro.R;
import com.jalriro.ui.brand.Brand;
import com.jalriro.ui.brand.FilterableStateListDrawable;

public class EnAutoCompleteTextView extends AutoCompleteTextView {

	public interface KeyPressListener {
		void onKeyPress(int keyCode);
	}
	private KeyPressListener key_listener = null;
	
	public EnAutoCompleteTextView(Context context) {
		super(context);
		EnTypeface.setup(this, context, null);
		setupBackground();
	}

	public EnAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EnTypeface.setup(this, context, attrs);
		setupBackground();
	}
	
	public EnAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		EnTypeface.setup(this, context, attrs);
		setupBackground();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN events reach the listener. The event is still passed to super
		// afterwards, so the listener cannot consume it.
		if (key_listener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			key_listener.onKeyPress(keyCode);
		}
		return super.onKeyPreIme(keyCode, event);
	}
		
	@Override
	public boolean enoughToFilter() {
		// Returning true ignores the threshold, so filtering runs even with empty text. This lets
		// the focus handler show every suggestion.
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if(focused && getAdapter() != null) {
			// Filtering runs on the current text, with 0 as the key code, and then the dropdown
			// opens, so suggestions appear on focus without typing. The null check keeps this from
			// running before an adapter is set.
			performFiltering(getText(), 0);
			showDropDown();
		}
	}
	
	public void setKeyPressListener(KeyPressListener listener) {
		key_listener = listener;
	}

	private void setupBackground() {
		Resources res = getResources();

		setTextColor(res.getColor(R.color.enBlack));
		
		Drawable normal = res.getDrawable(R.drawable.edittext_normal);
		Drawable disabled = res.getDrawable(R.drawable.edittext_disabled);
		Drawable highlight = res.getDrawable(R.drawable.edittext_highlight);
		ColorFilter filter = Brand.getFilter(Brand.getPrimary());
		
		// States are added from most to least specific. The empty state set matches any state, so
		// as the last entry it acts as the fallback for the disabled case.
		FilterableStateListDrawable statelist = new FilterableStateListDrawable();
		statelist.addState(ENABLED_FOCUSED_STATE_SET, highlight, filter);
		statelist.addState(PRESSED_ENABLED_STATE_SET, highlight, filter);
		statelist.addState(ENABLED_STATE_SET, normal);
		statelist.addState(EMPTY_STATE_SET, disabled);
		
		setBackgroundDrawable(statelist);
		// The dimension is already converted to pixels, so COMPLEX_UNIT_PX stops it from being
		// scaled a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textLarge));
	}

}
