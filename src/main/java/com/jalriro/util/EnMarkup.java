/*
 * Turns a JSON array of styled text runs into a SpannableStringBuilder. Each object's text is
 * appended in order. Its bold, underline and size keys add spans that cover only that run. Size
 * names map through the TextSize enum to pixel dimensions read from resources.
 */
package com.jalriro.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.UnderlineSpan;

import com.jalriro.R;
import com.jalriro.ui.EnTypeface;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnMarkup
{
  /*
    Markup Format:
    [
      { text: "Markup", bold: true },
      { text: "Plain", underline: false },
      { size: "large", text: "Bold and underline", bold: true, underline: true },
      { text: "Unstyled and default size." }
    ]
  */
  public static SpannableStringBuilder build
    (Context context, JSONArray contents)
  {
    SpannableStringBuilder ssb = new SpannableStringBuilder();

    final int count = contents.length();
    for (int i = 0; i < count; i++) {
      // Start offset of this run; every span below covers last_index up to the new end, so one
      // run's style does not spread into its neighbours.
      final int last_index = ssb.length();

      JSONObject markup = contents.optJSONObject(i);

      // A missing text key appends the empty string, so any style keys apply to a zero-length
      // range.
      ssb.append(markup.optString("text"));
      if (markup.optBoolean("bold", false)) {
        ssb.setSpan(new EnTypeface.Span(context, "font/proximanova-bold.ttf"),
                    last_index, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }

      if (markup.optBoolean("underline", false)) {
        ssb.setSpan(new UnderlineSpan(),
                    last_index, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }

      if (markup.has("size")) {
        // The size string must equal an enum constant name exactly, e.g. "large"; any other value
        // makes valueOf throw IllegalArgumentException.
        final TextSize text_size = TextSize.valueOf(
          markup.optString("size"));
        final int size = text_size.getSize(context.getResources());

        ssb.setSpan(new AbsoluteSizeSpan(size),
                    last_index, ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      }
    }

    return ssb;
  }

  /**
   * Constant names are lowercase so they match the JSON size strings directly through valueOf.
   */
  enum TextSize
  {
    base {
      @Override
      int getSize(Resources res) {
        return res.getDimensionPixelSize(R.dimen.textBase);
      }
    },

    large {
      @Override
      int getSize(Resources res) {
        return res.getDimensionPixelSize(R.dimen.textLarge);
      }
    };

    abstract int getSize(Resources res);
  }
}
