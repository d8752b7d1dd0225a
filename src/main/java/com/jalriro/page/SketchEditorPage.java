/*
 * Backs a sketch editing screen whose public methods may be called off the UI thread: each posts
 * its work with EventLoop.runOnUiThread, stores the value in the fragment's State and then calls
 * sketch_view.update(). State is registered in the constructor as the sketch view holder's
 * callback. Its onViewSet hands each pending value to the EnSketchView and clears it, so a value
 * set while no view exists is kept until onViewSet runs against one. Button taps and layer changes
 * go back out as trigger events. onDestroyView copies the view's matrix, history and nodes into
 * State so the next view gets them back.
 */
package com.jalriro.page;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.model.sketch.SketchHistory;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureViewerTask;
import com.jalriro.ui.EnToggleBar;
import com.jalriro.ui.sketch.EnSketchContainer;
import com.jalriro.ui.sketch.EnSketchEditToolbar;
import com.jalriro.ui.sketch.EnSketchView;
import com.jalriro.util.UnaryTuple;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SketchEditorPage extends BasePage
{
	SketchEditorFragment fragment = new SketchEditorFragment();

	public SketchEditorPage()
	{
		fragment.parent = this;
		// Registers State as the callback for the sketch view holder; the setters below depend on
		// this, since they only fill State fields and call update().
		fragment.sketch_view.withView(fragment.state);
	}

	@Override
	public BaseFragment getFragment()
	{
		return fragment;
	}

	public void centre()
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Sets a flag rather than centring directly; State.onViewSet clears it and
				// centres, so the request is kept until it runs against a view.
				fragment.state.call_centre = true;
				fragment.sketch_view.update();
			}
		});
	}

	public void setNodes(final JSONArray nodes)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fragment.state.nodes = nodes;
				fragment.sketch_view.update();
			}
		});
	}

	public void setOverlay(final JSONObject overlay)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fragment.state.overlay = overlay;
				fragment.sketch_view.update();
			}
		});
	}

	public void setOverlayText(final String text)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fragment.state.overlay_text = new UnaryTuple<>(text);
				fragment.sketch_view.update();
			}
		});
	}

	public void serializeOverlay(final Thunk callback)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				EnSketchView sketchview = fragment.sketch_view.getView();
				// Without a view the callback is never run, but it is still disposed on the next
				// line, so each thunk passed in is released once either way.
				if (sketchview != null)
				{
					EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback, sketchview.getDrawable().serialize());
				}

				EventLoop.disposeThunk(callback);
			}
		});
	}

	public void setBackground(final JSONObject picture_json)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Parsed before the view is known; the loader is created inside the view callback
				// because it is given the view's Context.
				final Picture picture = Picture.fromJSON(picture_json);
				fragment.sketch_view_background.withView(new ViewHolder.OnViewSet<EnSketchView>()
				{
					@Override
					public void onViewSet(EnSketchView sketch)
					{
						PictureViewerTask.Loader loader = new PictureViewerTask.Loader(new PictureViewerTask.OnLoaderStateChange()
						{
							@Override
							public void onLoaderStateState(PictureViewerTask.Loader loader, PictureViewerTask.LoaderState loader_state)
							{
								if (loader_state == PictureViewerTask.LoaderState.LOADED)
								{
									// The loaded bitmap is moved into State.background and the
									// loader emptied, then update() lets State.onViewSet pass it
									// to the view through takeBackground. State does not null or
									// reset this field itself, unlike the one-shot fields.
									fragment.state.background.set(loader.getBitmap());
									loader.makeEmpty();
									fragment.sketch_view.update();
								}
							}
						});

						loader.setPicture(sketch.getContext(), 0, picture);
					}
				});
			}
		});
	}

	public void setLayers(final JSONArray layers)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fragment.layer_selector.withView(new ViewHolder.OnViewSet<EnToggleBar>()
				{
					@Override
					public void onViewSet(final EnToggleBar view)
					{
						// The initial selection is fragment.layer_selection, which setToolbar sets
						// from the spec's mode and onDestroyView saves from the bar; whatever is
						// stored when this callback runs is what starts selected.
						view.setButtons(layers, "title", fragment.layer_selection);
						view.setListener(new EnToggleBar.OnSelected()
						{
							@Override
							public void onSelected(int position, JSONObject button)
							{
								// Reports the chosen button object and its index as
								// "layer:change".
								trigger("layer:change", button, position);
							}
						});
					}
				});
			}
		});
	}

	public void setToolbar(final JSONObject spec)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fragment.sketch_toolbar.withView(new ViewHolder.OnViewSet<EnSketchEditToolbar>()
				{
					@Override
					public void onViewSet(EnSketchEditToolbar view)
					{
						// mode must equal an EnToggleBar.Layers constant name exactly; a missing
						// mode gives "" and, like any other unknown name, makes valueOf throw
						// IllegalArgumentException. Only the ordinal is kept, so the second
						// constant stores 1.
						fragment.layer_selection = EnToggleBar.Layers.valueOf(spec.optString("mode")).ordinal();
						view.setToolbar(spec);
					}
				});
			}
		});
	}

	/**
	 * Owns the view holders and pending State; parent is set by the page constructor before any
	 * view is created and is the target of trigger and setParent.
	 */
	public static class SketchEditorFragment extends BaseFragment
	{
		SketchEditorPage parent;
		ViewHolder<EnSketchView> sketch_view = new ViewHolder<EnSketchView>();
		// Built with 0 (VISIBLE): the one sketch view also sits in sketch_view, and must show
		// whether or not a background is set.
		ViewHolder<EnSketchView> sketch_view_background = new ViewHolder<EnSketchView>(0);
		ViewHolder<EnToggleBar> layer_selector = new ViewHolder<EnToggleBar>();
		ViewHolder<EnSketchContainer> sketch_container = new ViewHolder<EnSketchContainer>(0);
		ViewHolder<EnSketchEditToolbar> sketch_toolbar = new ViewHolder<EnSketchEditToolbar>(0);
		/**
		 * Pending values for the sketch view, written by the page's setters and by onDestroyView.
		 */
		State state = new State();
		/**
		 * Index of the selected layer button, kept across view recreation.
		 */
		int layer_selection = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
		{
			EnSketchContainer root = (EnSketchContainer) inflater.inflate(R.layout.page_sketch_editor, container, false);

			EnSketchView view = (EnSketchView) root.findViewById(R.id.page_sketch_editor_sketchview);
			view.setParent(parent, true);
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			sketch_view.setView(view);
			// The same view goes into both holders, so setBackground's loader and State's updates
			// act on this one EnSketchView.
			sketch_view_background.setView(view);

			sketch_toolbar.setView((EnSketchEditToolbar) root.findViewById(R.id.page_sketch_editor_toolbar));

			sketch_container.setView(root);
			layer_selector.setView((EnToggleBar) root.findViewById(R.id.page_sketch_editor_layer));

			root.findViewById(R.id.page_sketch_editor_back).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					parent.trigger("back");
				}
			});

			root.findViewById(R.id.page_sketch_editor_done).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The done event carries the drawable serialized at the moment of the tap.
					parent.trigger("done", sketch_view.getView().getDrawable().serialize());
				}
			});
			
			root.findViewById(R.id.page_sketch_editor_undo).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sketch_view.getView().getDrawable().undo();
				}
			});
			
			root.findViewById(R.id.page_sketch_editor_redo).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sketch_view.getView().getDrawable().redo();
				}
			});

			return root;
		}

		@Override
		public void onDestroyView()
		{
			super.onDestroyView();

			EnSketchView sketch = sketch_view.getView();
			if (sketch != null)
			{
				// Saved before the holders are destroyed below; State.onViewSet restores matrix,
				// history and nodes on the next view and nulls each after use. This overwrites any
				// nodes a setter left pending.
				state.matrix = sketch.getDrawMatrix();
				state.history = sketch.getDrawable().getHistory();
				state.nodes = sketch.getDrawable().serializeNodes();
			}

			EnToggleBar layer = layer_selector.getView();
			if (layer != null)
			{
				// Kept so a later setLayers call preselects the same button.
				layer_selection = layer.getSelection();
			}

			sketch_view.destroy();
			sketch_view_background.destroy();
			layer_selector.destroy();
			sketch_container.destroy();
		}

		public EnSketchEditToolbar getToolbar()
		{
			return sketch_toolbar.getView();
		}
	}

	/**
	 * Holds values waiting for an EnSketchView; onViewSet applies them in a fixed order (history,
	 * background, overlay, nodes, overlay text, matrix, centre) and nulls each one-shot field so
	 * it is applied once.
	 */
	static class State implements ViewHolder.OnViewSet<EnSketchView>
	{
		Matrix matrix;
		SketchHistory history;
		boolean call_centre = false;
		JSONArray nodes;
		RefBitmap.Unique background = new RefBitmap.Unique();
		JSONObject overlay;
		/**
		 * Wrapped so that null means nothing is pending while a null text can still be applied,
		 * since a tuple holding null is itself non-null.
		 */
		UnaryTuple<String> overlay_text;

		@Override
		public void onViewSet(EnSketchView sketchview)
		{
			if (history != null)
			{
				sketchview.getDrawable().setHistory(history);
				history = null;
			}

			if (!background.isEmpty())
			{
				sketchview.takeBackground(background);
			}
			
			if (overlay != null)
			{
				sketchview.setOverlay(overlay);
				overlay = null;
			}

			if (nodes != null)
			{
				sketchview.getDrawable().setNodes(nodes);
				nodes = null;
			}
			
			if (overlay_text != null)
			{
				sketchview.setOverlayText(overlay_text.get());
				overlay_text = null;
			}

			if (matrix != null)
			{
				sketchview.setDrawMatrix(matrix);
				matrix = null;
			}

			// Runs after the matrix is restored, so when both are pending the centring is the last
			// change made.
			if (call_centre)
			{
				call_centre = false;
				sketchview.centre();
			}
		}
	}
}
