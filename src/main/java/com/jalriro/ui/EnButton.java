/*
 * A Button styled by a ButtonColor constant. Each constant supplies a normal and a highlight
 * drawable, normal, disabled and highlight color filters, and a text color. The static
 * setupBackground turns these into a FilterableStateListDrawable and applies it to any View, so
 * other views can share the styling. When inflated from XML, the first EnButton attribute picks
 * the constant by its position in the enum.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.drawable.DiagonalLeftButtonBackground;
import com.jalriro.drawable.OverlayLeftBackground;
import com.jalriro.drawable.OverlayRightBackground;
import com.jalriro.ui.brand.Brand;
import com.jalriro.ui.brand.FilterableStateListDrawable;

public class EnButton extends Button {
	
	/**
	 * The shared methods below supply the defaults: the template drawable for both states, no
	 * normal filter, a light gray disabled filter and the brand highlight filter. The XML
	 * attribute indexes values() by position, so reordering or inserting constants changes which
	 * color existing layouts get.
	 */
	public static enum ButtonColor {
		black {
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(res.getColor(R.color.enBlack));
			}

		},
		/**
		 * Uses its own drawable with no normal tint, so that drawable keeps its own colors.
		 */
		white {
			public Drawable getDrawable(Resources res) {
				return res.getDrawable(R.drawable.button_bg_white);
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enBlack);
			}
			
			@Override
			public ColorFilter getColorFilter(Resources res) {
				return null;
			}
		},
		primary {
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
			public ColorFilter getColorFilter(Resources res) {
				// The brand primary color is read each time a background is built, so buttons
				// created later pick up the current brand.
				return Brand.getFilter(Brand.getPrimary());
			}
			
		},
		lightgray {
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enBlack);
			}
			@Override
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(res.getColor(R.color.enLightGray));
			}
		},
		transparent_black {
			@Override
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(res.getColor(R.color.enTransparentBlack));
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
			
		},
		transparent_primary {
			@Override
			public ColorFilter getColorFilter(Resources res) {
				// The brand primary color with its alpha replaced by fade, tinting the template.
				return Brand.getFilter(fade(Brand.getPrimary()));
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
			
		},
		/**
		 * The overlay shapes are drawn with a Paint at display density. The normal state is left
		 * untinted so the paint color shows. The highlight state still gets the default brand
		 * highlight filter.
		 */
		left_transparent_black {
			public Drawable getDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(res.getColor(R.color.enTransparentBlack));
				paint.setAntiAlias(true);
				return new OverlayLeftBackground(res.getDisplayMetrics().density, paint);
			};
			
			public Drawable getHighlightDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(Brand.getHighlight());
				paint.setAntiAlias(true);
				return new OverlayLeftBackground(res.getDisplayMetrics().density, paint);
			}
			
			public ColorFilter getColorFilter(Resources res) {
				return null;
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
		},
		right_transparent_black {
			public Drawable getDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(res.getColor(R.color.enTransparentBlack));
				paint.setAntiAlias(true);
				return new OverlayRightBackground(res.getDisplayMetrics().density, paint);
			};

			public Drawable getHighlightDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(Brand.getHighlight());
				paint.setAntiAlias(true);
				return new OverlayRightBackground(res.getDisplayMetrics().density, paint);
			}
			public ColorFilter getColorFilter(Resources res) {
				return null;
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
		},
		left_transparent_primary {
			public Drawable getDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(fade(Brand.getPrimary()));
				paint.setAntiAlias(true);
				return new OverlayLeftBackground(res.getDisplayMetrics().density, paint);
			};
			public Drawable getHighlightDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(Brand.getHighlight());
				paint.setAntiAlias(true);
				return new OverlayLeftBackground(res.getDisplayMetrics().density, paint);
			}
			public ColorFilter getColorFilter(Resources res) {
				return null;
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
		},
		right_transparent_primary {
			public Drawable getDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(fade(Brand.getPrimary()));
				paint.setAntiAlias(true);
				return new OverlayRightBackground(res.getDisplayMetrics().density, paint);
			};

			public Drawable getHighlightDrawable(Resources res) {
				Paint paint = new Paint();
				paint.setColor(Brand.getHighlight());
				paint.setAntiAlias(true);
				return new OverlayRightBackground(res.getDisplayMetrics().density, paint);
			}
			public ColorFilter getColorFilter(Resources res) {
				return null;
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}
		},
		/**
		 * Both states use the same round drawable, so only the filters tell the states apart.
		 */
		round_transparent_primary {
			@Override
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(fade(Brand.getPrimary()));
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}

			@Override
			public Drawable getDrawable(Resources res) {
				return res.getDrawable(R.drawable.camera_round_button);
			}

			@Override
			public Drawable getHighlightDrawable(Resources res) {
				return res.getDrawable(R.drawable.camera_round_button);
			}
		
			
		},
		round_transparent_black {
			@Override
			public ColorFilter getColorFilter(Resources res) {
				// fade replaces the color's existing alpha with 203 whatever it was, so the tint's
				// transparency is fixed rather than added to.
				return Brand.getFilter(fade(res.getColor(R.color.enTransparentBlack)));
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}	

			@Override
			public Drawable getDrawable(Resources res) {
				return res.getDrawable(R.drawable.camera_round_button);
			}

			@Override
			public Drawable getHighlightDrawable(Resources res) {
				return res.getDrawable(R.drawable.camera_round_button);
			}

		},
		group_middle_primary {
			@Override
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(Brand.getPrimary());
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}

			@Override
			public Drawable getDrawable(Resources res) {
				return res.getDrawable(R.drawable.button_group_middle);
			}

			@Override
			public Drawable getHighlightDrawable(Resources res) {
				return res.getDrawable(R.drawable.button_group_middle);
			}
		},
		group_end_primary {
			@Override
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(Brand.getPrimary());
			}

			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}

			@Override
			public Drawable getDrawable(Resources res) {
				return res.getDrawable(R.drawable.button_group_end);
			}

			@Override
			public Drawable getHighlightDrawable(Resources res) {
				return res.getDrawable(R.drawable.button_group_end);
			}			
		},
		/**
		 * Plain color fills. The highlight filter is null so the orange highlight fill shows
		 * untinted. The disabled state still gets the default light gray filter.
		 */
		solid_dark_gray {
			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}

			@Override
			public ColorFilter getHighlightFilter(Resources res) {
				return null;
			}

			@Override
			public Drawable getDrawable(Resources res) {
				return new ColorDrawable(res.getColor(R.color.enDarkGray));
			}

			@Override
			public Drawable getHighlightDrawable(Resources res) {
				return new ColorDrawable(res.getColor(R.color.enOrange));
			}
		},
		solid_black {
			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}

			@Override
			public ColorFilter getHighlightFilter(Resources res) {
				return null;
			}

			@Override
			public Drawable getDrawable(Resources res) {
				return new ColorDrawable(res.getColor(R.color.enBlack));
			}

			@Override
			public Drawable getHighlightDrawable(Resources res) {
				return new ColorDrawable(res.getColor(R.color.enOrange));
			}
		},
		/**
		 * Both states draw the diagonal shape with a white or orange color and the skipLarge
		 * dimension in pixels. The highlight filter is null so the orange is not re-tinted.
		 */
		diagonal_left_white {
			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enBlack);
			}

			@Override
			public ColorFilter getHighlightFilter(Resources res) {
				return null;
			}

			@Override
			public Drawable getDrawable(Resources res) {
				return new DiagonalLeftButtonBackground(res.getColor(R.color.enWhite),
										res.getDimensionPixelSize(R.dimen.skipLarge));
			}

			@Override
			public Drawable getHighlightDrawable(Resources res) {
				return new DiagonalLeftButtonBackground(res.getColor(R.color.enOrange),
						res.getDimensionPixelSize(R.dimen.skipLarge));
			}
		},
		/**
		 * Tints the template drawable with a fixed resource color.
		 */
		blue {
			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}

			@Override
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(res.getColor(R.color.enBlue));
			}	
		},
		red {
			@Override
			public int getTextColor(Resources res) {
				return res.getColor(R.color.enWhite);
			}

			@Override
			public ColorFilter getColorFilter(Resources res) {
				return Brand.getFilter(res.getColor(R.color.enRed));
			}	
		};
		
		/**
		 * Default for constants that don't override it: the shared template drawable, recolored by
		 * the filters.
		 */
		public Drawable getDrawable(Resources res) {
			return res.getDrawable(R.drawable.button_bg_template);
		}
		
		public Drawable getHighlightDrawable(Resources res) {
			return res.getDrawable(R.drawable.button_bg_template);
		}
		
		/**
		 * Abstract, so every constant must give its own text color.
		 */
		public abstract int getTextColor(Resources res);
		
		public ColorFilter getColorFilter(Resources res) {
			return null;
		}
		
		/**
		 * Applied in setupBackground to the disabled fallback state, on top of the highlight
		 * drawable.
		 */
		public ColorFilter getDisabledFilter(Resources res) {
			return Brand.getFilter(res.getColor(R.color.enLightGray));
		}
		
		/**
		 * The default highlight tint. Constants that draw a highlight color themselves return null
		 * here.
		 */
		public ColorFilter getHighlightFilter(Resources res) {
			return Brand.getFilter(Brand.getHighlight());
		}
		
	};
	/**
	 * values() returns a new array on every call, so one copy is cached for lookups by index
	 * during inflation.
	 */
	private static ButtonColor[] BUTTON_COLORS = ButtonColor.values();
	
	/**
	 * Keeps red, green and blue and sets alpha to 203. For example, 0xFF336699 becomes 0xCB336699,
	 * about 80% opaque.
	 */
	public static int fade(int color) {
		
		return Color.argb(203, Color.red(color), Color.green(color), Color.blue(color));
	}
	/**
	 * Uses the text color that the ButtonColor constant provides.
	 */
	public EnButton(Context context, ButtonColor color) {
		this(context, color, color.getTextColor(context.getResources()));
	}
	
	public EnButton(Context context, ButtonColor color, int textcolor) {
		super(context);
		EnTypeface.setup(this, context, null);
		setupBackground(this, getResources(), color, textcolor);
	}

	public EnButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EnTypeface.setup(this, context, attrs);
		setupFromAttributes(this, context, attrs);
	}

	public EnButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		EnTypeface.setup(this, context, attrs);
		setupFromAttributes(this, context, attrs);
	}

	public static void setupFromAttributes(View v, Context context, AttributeSet attrs) {
		Resources res = v.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnButton);
		// A missing attribute reads as 0, which is the first constant (black). The value must be
		// between 0 and the number of constants minus one.
		int buttoncolor_index = a.getInt(0, 0);
		ButtonColor color = BUTTON_COLORS[buttoncolor_index];
		a.recycle();
		setupBackground(v, res, color, color.getTextColor(res));
	}
	
	public void setButtonColor(ButtonColor color) {
		setButtonColor(color, color.getTextColor(getResources()));
	}
	
	public void setButtonColor(ButtonColor color, int textcolor) {
		setupBackground(this, getResources(), color, textcolor);
	}
	
	/**
	 * A null color only clears the background and leaves the text color unchanged.
	 */
	public static void setupBackground(View v, Resources res, ButtonColor color, int textcolor) {
		if(color == null) {
			v.setBackgroundDrawable(null);
		} else {
			Drawable main = color.getDrawable(res);
			Drawable other = color.getHighlightDrawable(res);
			ColorFilter main_filter = color.getColorFilter(res);
			ColorFilter disabled_filter = color.getDisabledFilter(res);
			ColorFilter highlight_filter = color.getHighlightFilter(res);
			FilterableStateListDrawable statelist = new FilterableStateListDrawable();
			// The focused, selected and pressed states get the highlight drawable and filter. The
			// plain enabled state gets the main pair. The empty set, added last, catches what
			// remains, such as disabled, and draws the highlight drawable under the disabled
			// filter.
			statelist.addState(ENABLED_FOCUSED_STATE_SET, other, highlight_filter);
			statelist.addState(ENABLED_SELECTED_STATE_SET, other, highlight_filter);
			statelist.addState(PRESSED_ENABLED_STATE_SET, other, highlight_filter);
			statelist.addState(ENABLED_STATE_SET, main, main_filter);
			statelist.addState(EMPTY_STATE_SET, other, disabled_filter);
			v.setBackgroundDrawable(statelist);
			
			// Only TextView subclasses get the text color. Any other View gets just the
			// background.
			if(v instanceof TextView) {
				((TextView)v).setTextColor(textcolor);
			}
		}
	}
	
}
