/*
 * Base for the sketch paints, holding the Context they use and the color text format their JSON
 * shares. Colors are written as '#' followed by two hex digits each for red, green, blue and then
 * alpha. colorFromString parses them back and falls back to a caller default on any malformed
 * string.
 */
package com.jalriro.model.sketch.serializable;

import android.content.Context;
import android.graphics.Color;

import com.jalriro.util.Hash;

import org.json.JSONObject;

/** Base class for objects that modify the style of path or text objects.
 */
public abstract class SerializablePaint {
    final Context context;

    SerializablePaint(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    abstract JSONObject serialize();

    /** Extracts a color from the given object, or returns default_color if the key is absent.
     */
    public static int extractColor(JSONObject object, String key, int default_color) {
        // A value that is present but malformed also yields default_color, through
        // colorFromString.
        String color = object.optString(key, null);
        if (color != null)
            return colorFromString(color, default_color);
        return default_color;
    }

    public static String colorToString(int color) {
        StringBuilder stringBuilder = new StringBuilder(9);
        stringBuilder.append('#');
        appendColor(stringBuilder, color);
        return stringBuilder.toString();
    }

    /**
     * Accepts only nine characters starting with '#'. Components are parsed in stored RGBA order
     * and reordered for Color.argb, which takes alpha first, so the output of colorToString
     * round-trips.
     */
    public static int colorFromString(String str, int default_color) {
        int[] color = new int[4];
        if (str.length() == 9 && str.charAt(0) == '#' &&
                parseComponent(str.substring(1, 3), color, 0) &&
                parseComponent(str.substring(3, 5), color, 1) &&
                parseComponent(str.substring(5, 7), color, 2) &&
                parseComponent(str.substring(7, 9), color, 3))
            default_color = Color.argb(color[3], color[0], color[1], color[2]);
        return default_color;
    }

    static void appendColor(StringBuilder stringBuilder, int color) {
        appendComponent(stringBuilder, Color.red(color));
        appendComponent(stringBuilder, Color.green(color));
        appendComponent(stringBuilder, Color.blue(color));
        appendComponent(stringBuilder, Color.alpha(color));
    }

    /**
     * Always emits two digits: 10 becomes '0' followed by the hex digit for 10, and 200 becomes
     * the digits for 12 and 8, since 200 = 12 * 16 + 8.
     */
    static void appendComponent(StringBuilder stringBuilder, int component) {
        if (component < 16)
            stringBuilder.append('0');
        else {
            stringBuilder.append(Hash.singleHexChar(component / 16));
            component %= 16;
        }
        stringBuilder.append(Hash.singleHexChar(component));
    }

    static boolean parseComponent(String component, int[] target, int target_offset) {
        try {
            target[target_offset] = Integer.parseInt(component, 16);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
