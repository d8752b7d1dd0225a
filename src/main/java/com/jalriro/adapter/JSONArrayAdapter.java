/*
 * Shows a JSONArray as a list of text views in one of two modes chosen by key. With no key, each
 * element is read as a string; with a key, each element is an object and its value under key is
 * the text. setData swaps the array and refreshes. getView writes that text and tags the view with
 * the raw string or the whole object, and the filter and display parts both return the same text.
 */
package com.jalriro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrayAdapter extends EnBaseAdapter<JSONArray> implements AutoCompleteAdapter.EnFilterable
{
    private JSONArray data;
    /**
     * Null selects string mode; otherwise it is the field name read from each object.
     */
    private String key;

    public JSONArrayAdapter()
    {
        this( null );
    }

    public JSONArrayAdapter( String key )
    {
        this.key = key;
    }

    public void setData( JSONArray data )
    {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return data == null ? 0 : data.length();
    }

    /**
     * Only object mode has a JSON element to return; string mode returns null.
     */
    public JSONObject getJSON( int position )
    {
        return key == null ? null : data.optJSONObject( position );
    }

    @Override
    public String getItem( int position )
    {
        return key == null
                ? data.optString( position )
                : data.optJSONObject( position ).optString( key );
    }

    /**
     * Lets a listener reach the full element: the string itself, or the whole object in object
     * mode.
     */
    Object getTag( int position )
    {
        return key == null
                ? data.optString( position )
                : data.optJSONObject( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        if ( convertView == null )
        {
            EnTextView textview = new EnTextView( parent.getContext() );
            convertView = textview;
        }
        EnTextView t = (EnTextView)convertView;
        t.setText( getItem( position ) );
        t.setTag( getTag( position ) );

        return convertView;
    }

    /**
     * Pads whatever view the base class returns by the skipMedium dimension on all four sides.
     */
    @Override
    public View getDropDownView( int position, View convertView, ViewGroup parent )
    {
        View view = super.getDropDownView( position, convertView, parent );
        int padding = parent.getContext().getResources().getDimensionPixelSize( R.dimen.skipMedium );
        view.setPadding( padding, padding, padding, padding );

        return view;
    }

    /**
     * Filtering and display use the same text, so matches are made against exactly what is shown.
     */
    @Override
    public CharSequence getItemFilterPart( int index )
    {
        return getItem( index );
    }

    @Override
    public CharSequence getItemDisplayPart( int index )
    {
        return getItem( index );
    }
}
