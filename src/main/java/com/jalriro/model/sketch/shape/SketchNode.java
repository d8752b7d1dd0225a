/*
 * Places a round marker at a point in the sketch, backed by the JSON object it was built from. It
 * keeps that object and reads it again when drawing. A node shows either a drawable icon or, for
 * moisture nodes, its index text, on a black disc with a white outline. Non-moisture nodes are
 * scaled by base_scale, while moisture nodes are scaled against the current matrix so they keep
 * one on-screen size. setLocation moves the node and recomputes its bounds.
 */
package com.jalriro.model.sketch.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.jalriro.R;
import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SketchNode implements SketchShape, SnapStack.Provider {
    final JSONObject data;
    final String id;
    final float base_scale;
    final PointF location;
    final RectF bounds;
    final float radius;
    final Drawable icon;
    final Paint black_fill_paint;
    final Paint stroke_paint;
    final TextPaint text_paint;

    /**
     * Constant names must equal the "icon" values in the data, because the constructor resolves
     * them with valueOf.
     */
    enum Icon{
        photo{
            @Override
            int getDrawableID() {
                return R.drawable.sketch_node_photo;
            }
        },
        moisture{
            @Override
            int getDrawableID() {
                return R.drawable.sketch_circle_button;
            }
        };

        abstract int getDrawableID();
    }

    public SketchNode(final SketchDeviceConfig sketchDeviceConfig, final JSONObject data, final float base_scale) {
        this.data = data;
        this.id = data.optString("id");
        this.base_scale = base_scale;
        this.location = new PointF(
                sketchDeviceConfig.px((float) data.optDouble("location_x")),
                sketchDeviceConfig.px((float) data.optDouble("location_y")));

        // Any icon value other than photo or moisture, including a missing one, makes valueOf
        // throw IllegalArgumentException, so construction fails.
        this.icon = ContextCompat.getDrawable(sketchDeviceConfig.getContext(), Icon.valueOf(data.optString("icon")).getDrawableID());

        // The icon is drawn from its origin at intrinsic size; drawInSketchCoords shifts the
        // canvas by -radius so the icon starts at the disc's top-left corner.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        black_fill_paint = new Paint();
        black_fill_paint.setColor(sketchDeviceConfig.getResources().getColor(R.color.enBlack));
        black_fill_paint.setAntiAlias(true);
        // Copying black_fill_paint carries over its antialiasing; the color and style are then
        // replaced for the white outline.
        stroke_paint = new Paint(black_fill_paint);
        stroke_paint.setColor(sketchDeviceConfig.getResources().getColor(R.color.enWhite));
        stroke_paint.setStyle(Paint.Style.STROKE);
        stroke_paint.setStrokeJoin(Paint.Join.ROUND);
        stroke_paint.setStrokeCap(Paint.Cap.ROUND);
        stroke_paint.setStrokeWidth(sketchDeviceConfig.getResources().getDimension(R.dimen.sketchNodeStroke));
        text_paint = new TextPaint();
        text_paint.setColor(sketchDeviceConfig.getResources().getColor(R.color.enWhite));
        text_paint.setTextSize(sketchDeviceConfig.getResources().getDimension(R.dimen.textSmall));
        text_paint.setAntiAlias(true);

        radius = sketchDeviceConfig.getResources().getDimension(R.dimen.sketchNodeRadius);
        // Bounds span radius times base_scale around location, matching the scale used to draw
        // non-moisture nodes. Example: radius 12, base_scale 2 and location (100,50) give 76,26 to
        // 124,74.
        bounds = new RectF(
                location.x - radius * base_scale,
                location.y - radius *base_scale,
                location.x + radius * base_scale,
                location.y + radius *base_scale);

    }

    /**
     * Divides radius by scale rather than multiplying, matching the 1/scale factor moisture nodes
     * are drawn with. It returns a new rectangle and leaves bounds unchanged.
     */
    public RectF getScaledBounds(final float scale){
        return new RectF(
                location.x - radius / scale,
                location.y - radius / scale,
                location.x + radius / scale,
                location.y + radius / scale);
    }

    public JSONObject getData(){
        return data;
    }

    public String getNamespace(){
        return data.optString("namespace", "node");
    }

    public String getId(){
        return id;
    }

    public PointF getLocation(){
        return location;
    }

    public float getBaseScale(){
        return base_scale;
    }

    public void setLocation(final float x, final float y){
        // location is mutated in place, so snap points already handed out for this node see the
        // new position.
        location.set(x, y);
        bounds.set(
                location.x - base_scale * radius,
                location.y - base_scale * radius,
                location.x + base_scale * radius,
                location.y + base_scale * radius);
    }


    public void draw(final Canvas canvas, final QueryableMatrix matrix, final RectF drawRect) {
        // A null drawRect always draws.
        final boolean draw = drawRect == null || drawRect.contains(bounds) || RectF.intersects(drawRect, bounds);
        if(draw) {
            canvas.save();
            matrix.mutableTransformCanvas(canvas);
            drawInSketchCoords(canvas, matrix);
            canvas.restore();
        }
    }

    public void drawInSketchCoords(final Canvas canvas, final QueryableMatrix matrix) {
        canvas.save();
        canvas.translate(location.x, location.y);

        // Moisture nodes cancel the matrix scale so the disc stays the same size on screen; other
        // nodes use base_scale.
        if(data.optString("icon").equals("moisture")) {
            canvas.scale(1 / matrix.getScale(), 1 / matrix.getScale());
        }else{
            canvas.scale(base_scale, base_scale);
        }
        canvas.drawCircle(0, 0, radius, black_fill_paint);
        canvas.drawCircle(0, 0, radius, stroke_paint);

        if(data.optString("icon").equals("moisture")) {
            final float textW = radius * 2;
            // The index label is laid out fresh on each draw, centred in a box twice the radius
            // wide. A missing index draws an empty label.
            final StaticLayout staticLayout = new StaticLayout(data.optString("index"), text_paint, Math.round(textW), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            canvas.translate(-staticLayout.getWidth() / 2, -staticLayout.getHeight() / 2);
            staticLayout.draw(canvas);
        }else{
            canvas.translate(-radius, -radius);
            icon.draw(canvas);
        }
        canvas.restore();
    }

    public RectF getBounds() {
        return bounds;
    }

    @Override
    public List<SnapStack.SnapPoint> snapPoints(final PointHandle handle, final SketchTouchSlop touchSlop, final PointF location, final float sketchZoom) {
        // Unlike the other shapes, this returns null rather than an empty list when location is
        // outside the touch slop, so callers must handle null.
        if (handle.snapPoint(touchSlop, this.location, sketchZoom, location)) {
            final List<SnapStack.SnapPoint> points = new ArrayList<>();
            points.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.SHAPE_POINT, this.location));
            return points;
        }
        return null;
    }

    public boolean isPhotoNode() {
        // The namespace defaults to "node", so a node without one is not a photo node.
        return this.getNamespace().equals("photos");
    }
}
