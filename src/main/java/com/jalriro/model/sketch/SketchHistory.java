/*
 * Keeps undo/redo history for a sketch as a list of SketchState snapshots, with history_position
 * marking the current one, plus a separate node list rebuilt from JSON. pushState drops forward
 * entries, then replaces or appends; undo and redo only move the position, so they leave nodes
 * untouched. History changes invalidate the drawable and notify Observable observers, while
 * setNodes only invalidates. When the current handler edits a node, that node is left out of the
 * node drawing loop and the handler is rebound after setNodes.
 */
package com.jalriro.model.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.app.DialogFragment;

import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.shape.SketchNode;
import com.jalriro.model.sketch.state.EditNodeHandler;
import com.jalriro.model.sketch.state.MoveHandler;
import com.jalriro.model.sketch.state.SketchState;
import com.jalriro.model.sketch.state.StateHandler;
import com.jalriro.model.sketch.state.StateOwner;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.ui.sketch.EnSketchViewDrawable;
import com.jalriro.util.EnDrawUtil;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pcollections.PVector;
import org.pcollections.TreePVector;

public
class SketchHistory
	extends Observable
	implements StateOwner
{
	private static final String TAG = "SketchHistory";

	EnSketchViewDrawable drawable;
	final RectF stateBounds = new RectF();
	/**
	 * Holds one state from construction on; set, pushState, undo and redo keep history_position
	 * within its bounds.
	 */
	final ArrayList< SketchState<?> > history = new ArrayList<>();
	int history_position = 0;
	PVector< SketchNode > nodes = TreePVector.empty();

	public
	SketchHistory( EnSketchViewDrawable drawable )
	{
		this.drawable = drawable;
		this.history.add( new SketchState<>(
			this,
			drawable.getConfig(),
			new JSONObject(),
			new MoveHandler( this ) ) );
	}

	public
	SketchState<?> getState()
	{
		return history_position >= history.size() ? null : history.get( history_position );
	}

	@Override
	public
	EnSketchViewDrawable getDrawable()
	{
		return drawable;
	}

	public
	void set( SketchState<?> state )
	{
		// Replaces the whole history, so nothing is left to undo or redo.
		history.clear();
		history.add( state );
		history_position = 0;

		drawable.invalidateSelf();
		setChanged();
		notifyObservers();
	}

	public
	void setNodes( JSONArray nodes )
	{
		SketchState<?> state = getState();
		StateHandler<?> handler = state.getHandler();

		// Id of the node being edited, if any, so its handler can be pointed at the rebuilt node
		// with the same id.
		String node_id = null;

		if( handler instanceof EditNodeHandler )
			node_id = ( (EditNodeHandler)handler ).getNode().getId();

		int fixed_index = -1;
		ArrayList< SketchNode > nodes_arylst = new ArrayList<>();

		if( nodes != null )
		{
			for( int i = 0; i < nodes.length(); ++i )
			{
				SketchNode node = new SketchNode( getConfig(), nodes.optJSONObject( i ), getBaseScale() );
				nodes_arylst.add( node );

				// With no node being edited node_id is null and equals never matches.
				if( node.getId().equals( node_id ) )
					fixed_index = i;
			}
		}

		this.nodes = TreePVector.from( nodes_arylst );

		if( handler instanceof EditNodeHandler && fixed_index != -1 )
			( (EditNodeHandler)handler ).replace( new SketchState.Hit<>( this.nodes, fixed_index ) );

		invalidate();
	}

	public
	void setDrawable( EnSketchViewDrawable drawable )
	{
		this.drawable = drawable;
	}

	@Override
	public
	PVector< SketchNode > getNodes()
	{
		return nodes;
	}

	@Override
	public
	Context getContext()
	{
		return drawable.getConfig().getContext();
	}

	@Override
	public
	SketchDeviceConfig getConfig()
	{
		return drawable.getConfig();
	}

	@Override
	public
	SnapStack.Provider getGridSnapProvider()
	{
		return drawable.getGrid();
	}

	public
	void draw( Canvas canvas, QueryableMatrix transform, RectF bounds )
	{
		SketchState<?> state = getState();
		state.draw( canvas, transform, bounds );

		StateHandler<?> handler = state.getHandler();
		String node_id = null;

		if( handler instanceof EditNodeHandler )
			node_id = ( (EditNodeHandler)handler ).getNode().getId();

		for( SketchNode node : nodes )
		{
			if( !node.getId().equals( node_id ) )
				node.draw( canvas, transform, bounds );
		}
	}

	@Override
	public
	void pushState( SketchState<?> state )
	{
		// get rid of any forward history after `history_position`
		if( history_position != history.size() - 1 )
			history.subList( history_position + 1, history.size() ).clear();

		// An equivalent state overwrites the current entry instead of adding an undo step.
		if( getState().isEquivalent( state ) )
			history.set( history_position, state );
		else
		{
			history.add( state );
			history_position += 1;
		}

		drawable.invalidateSelf();
		setChanged();
		notifyObservers();
	}

	@Override
	public
	void invalidate()
	{
		drawable.invalidateSelf();
	}

	@Override
	public
	float captureBaseScale()
	{
		// Inverse of the drawable's scale: at scale 2 this is 0.5.
		return 1 / drawable.getScale();
	}
	
	public 
	float getBaseScale()
	{
		return getState().getBaseScale();
	}

	public
	JSONObject serialize( SketchDeviceConfig config )
	{
		getState().finish();

		return getState().serialize( config );
	}

	public
	JSONArray serializeNodes()
	{
		JSONArray nodes_json = new JSONArray();

		for( SketchNode node : nodes )
			nodes_json.put( node.getData() );

		return nodes_json;
	}

	public
	RectF getBounds()
	{
		// Reuses the stateBounds field, so each call overwrites the rect returned by the previous
		// one.
		getState().computeBounds( stateBounds );

		// Grows the state's bounds to include every node.
		for( SketchNode node : nodes )
			EnDrawUtil.unionRect( stateBounds, node.getBounds() );

		return stateBounds;
	}

	public
	void undo()
	{
		if( history_position > 0 )
		{
			history_position -= 1;

			drawable.invalidateSelf();
			setChanged();
			notifyObservers();
		}
	}

	public
	void redo()
	{
		if( history_position < history.size() - 1 )
		{
			history_position += 1;

			drawable.invalidateSelf();
			setChanged();
			notifyObservers();
		}
	}

	public
	boolean hasUndo()
	{
		return history_position > 0;
	}

	public
	boolean hasRedo()
	{
		return history_position < history.size() - 1;
	}

	@Override
	public
	void showDialog( DialogFragment dialog )
	{
		drawable.showDialog( dialog );
	}

	@Override
	public
	void trigger( Object... args )
	{
		drawable.trigger( args );
	}
}
