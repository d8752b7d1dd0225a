/*
 * Pressable rectangle background with two looks, chosen per draw from the inherited pressed flag.
 * When pressed it fills the bounds with the pressed colour at half alpha and outlines them in that
 * colour. Otherwise it fills a vertical shadow gradient and outlines in the default border colour.
 * Repaints on press changes come from the PressableDrawable state handling.
 */
package com.jalriro.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;

public class FloorFadeDrawable extends PressableDrawable {

    final Paint border_paint_normal;
    final Paint border_paint_pressed;
    final Paint background_paint_pressed;

    public FloorFadeDrawable(int border_width, int border_color_default, int pressed_color){
        super();

        border_paint_normal = new Paint();
        border_paint_normal.setStyle(Paint.Style.STROKE);
        border_paint_normal.setColor(border_color_default);
        border_paint_normal.setStrokeWidth(border_width);

        border_paint_pressed = new Paint();
        border_paint_pressed.setStyle(Paint.Style.STROKE);
        border_paint_pressed.setColor(pressed_color);
        border_paint_pressed.setStrokeWidth(border_width);

        background_paint_pressed = new Paint();
        background_paint_pressed.setStyle(Paint.Style.FILL);
        // Alpha 127 of 255 keeps the pressed colour's RGB while letting about half of what lies
        // beneath show through.
        background_paint_pressed.setColor(Color.argb(127,Color.red(pressed_color),Color.green(pressed_color),Color.blue(pressed_color)));

    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();

        if(isPressed()){
            canvas.drawRect(bounds, background_paint_pressed);
            canvas.drawRect(bounds, border_paint_pressed);

        }else{

            // The gradient runs top to bottom, rising from alpha 0 to 51 over the first three
            // quarters and to 153 at the bottom edge; CLAMP holds the end colours beyond that
            // range. It is rebuilt on each draw so it matches the current bounds.
            Shader grad = new LinearGradient(bounds.left,bounds.top,bounds.left,bounds.bottom,
                    new int[]{Color.argb(0,0,0,1),Color.argb(51,0,0,0),Color.argb(153,0,0,0)},
                    new float[]{0f, .75f, 1f}, Shader.TileMode.CLAMP);

            Paint gradient_paint = new Paint();
            gradient_paint.setShader(grad);

            canvas.drawRect(bounds, gradient_paint);

            canvas.drawRect(bounds,border_paint_normal);
        }

    }


    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {

        return PixelFormat.TRANSLUCENT;
    }

}
