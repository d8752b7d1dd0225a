/*
 * Hosts nodes defined by a JSON spec. A single tap either reports a click on an existing
 * SketchNode or asks the owner to add a node at the tap. renderToolbar builds the tool's buttons
 * from the same spec. Every result leaves through owner.trigger, with event names of the form
 * "node:<namespace>:...".
 */
package com.jalriro.model.sketch.state;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.shape.SketchNode;
import com.jalriro.model.sketch.shape.SketchShape;
import com.jalriro.ui.EnToolbarButton;
import com.jalriro.ui.sketch.EnSketchEditToolbar;
import com.jalriro.ui.sketch.EnSketchViewDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawNodeHandler extends StateHandler.SingleTap {
  final JSONObject spec;
  final String namespace;

  public DrawNodeHandler(StateOwner owner, JSONObject spec) {
    super(owner);
    this.spec = spec;
    // Empty when the spec has no "namespace" key; it prefixes add and button events, while click
    // events use the tapped node's own namespace.
    this.namespace = spec.optString("namespace", "");
  }

  /**
   * Maps the spec's "icon" strings to drawables through valueOf, so an icon name other than
   * "photo" throws IllegalArgumentException.
   */
  enum ButtonIcon {
    photo {
      int getDrawableID() {
        return R.drawable.sketch_toolbar_photo;
      }
    };

    abstract int getDrawableID();
  }

  @Override
  void onSingleTap(SketchTouchSlop slop, SketchState<Void> state, float x, float y) {
    final SketchState.Hit<? extends SketchShape> hit = state.hit(slop, x, y, 32);

    // Any hit that is not a SketchNode, like a miss within the tolerance of 32, falls through to
    // the add branch.
    if(hit != null && hit.shape instanceof SketchNode) {
      SketchNode node = (SketchNode)hit.shape;
      owner.trigger("node:" + node.getNamespace() + ":click", node.getData());
    } else {
      // Example: with namespace "pipe", a tap on empty space triggers "node:pipe:add" with x and y
      // passed through the config's dp.
      owner.trigger("node:" + namespace + ":add", (double) owner.getConfig().dp(x), (double) owner.getConfig().dp(y));
    }
  }

  public void renderToolbar(final EnSketchEditToolbar toolbar, LinearLayout layout) {
    // Compared by identity with the spec object; on a match the views are kept and only the grid
    // button is refreshed, since it is always added as the last child.
    if(layout.getTag() == spec) {
      // This toolbar is already rendered, just make sure the toggle state for grid is accurate
      EnToolbarButton grid = (EnToolbarButton)layout.getChildAt(layout.getChildCount() - 1);
      grid.setForceHighlight(toolbar.getSketch().getDrawable().isGridVisible());
    } else {
      layout.removeAllViews();

      JSONArray buttons = spec.optJSONArray("buttons");
      for(int i=0; i<buttons.length(); i++) {
        final JSONObject button_json = buttons.optJSONObject(i);

        Drawable drawable = layout.getContext().getResources().getDrawable(
            ButtonIcon.valueOf(button_json.optString("icon")).getDrawableID()
        );

        EnToolbarButton btn = new EnToolbarButton(layout.getContext(),
            drawable,
            button_json.optString("label"),
            EnToolbarButton.EnToolbarButtonStyle.white);

        btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Example: a button whose "event" is "scan" triggers "node:pipe:button:scan" with
            // namespace "pipe".
            owner.trigger("node:" + namespace +":button:" + button_json.optString("event"));
          }
        });

        layout.addView(btn, new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
        ));
      }

      // Add a grid button to the toolbar
      EnToolbarButton grid = new EnToolbarButton(layout.getContext(),
          layout.getContext().getResources().getDrawable(R.drawable.sketch_toolbar_grid),
          layout.getContext().getResources().getString(R.string.sketch_button_grid),
          EnToolbarButton.EnToolbarButtonStyle.white);
      grid.setForceHighlight(toolbar.getSketch().getDrawable().isGridVisible());
      grid.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EnSketchViewDrawable drawable = toolbar.getSketch().getDrawable();
          // Flips grid visibility on the drawable, then re-renders the toolbar so the highlight
          // follows.
          drawable.setGridVisible(!drawable.isGridVisible());
          toolbar.render();
        }
      });
      layout.addView(grid, new LinearLayout.LayoutParams(
          0,
          ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
      ));
    }
  }
}
