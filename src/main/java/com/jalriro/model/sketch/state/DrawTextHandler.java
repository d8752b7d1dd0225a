/*
 * Adds text by single tap: a tap on an existing shape within tolerance 4 pushes that shape's edit
 * state, while a tap on empty space opens a text editor dialog and, once it resolves, adds a
 * SketchText at the tap point.
 */
package com.jalriro.model.sketch.state;

import android.content.Context;
import android.graphics.PointF;

import com.jalriro.R;
import com.jalriro.modal.SketchTextEditorDialog;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.serializable.SerializableTextPaint;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.model.sketch.shape.SketchText;
import com.jalriro.util.Deferred;

public class DrawTextHandler extends StateHandler.SingleTap implements DrawHandlerInterface {
  final SerializableTextPaint paint;

  public DrawTextHandler(StateOwner owner, SerializableTextPaint paint) {
    super(owner);
    this.paint = paint;
  }

  @Override
  void onSingleTap(SketchTouchSlop slop, final SketchState<Void> state, float x, float y) {
    final SketchState.Hit<? extends SketchShape> hit = state.hit(slop, x, y, 4);

    if(hit != null) {
      owner.pushState(hit.editState(owner, state));
    } else {
      SketchTextEditorDialog dialog = SketchTextEditorDialog.newInstance(
          owner.getContext().getString(R.string.sketch_add_text), null
      );
      dialog.deferred.done(new Deferred.Callback<String>() {
        @Override
        public void call(String value) {
          // The base scale is captured when the dialog resolves, not at the tap, and the text is
          // placed above the tapped point using the handler's paint.
          SketchState.Mutator<?> mutator = state.mutate().captureBaseScale(owner.captureBaseScale());
          owner.pushState(mutator.add(new SketchText(paint, mutator.getBaseScale(), new PointF(x, y), value, SketchText.TextPosition.above)).build());
        }
      });
      owner.showDialog(dialog);
    }
  }

  @Override
  public String getMinibarDescription(Context context) {
    // Combines the localized text-button label with the paint's foreground color and size.
    return context.getResources().getString(
        R.string.sketch_minibar_draw_text,
        context.getResources().getString(R.string.sketch_button_text),
        AbstractDrawHandler.getStrokeDescription(context, paint.getForeground()),
        paint.getSize().getDescription(context)
    );
  }
}
