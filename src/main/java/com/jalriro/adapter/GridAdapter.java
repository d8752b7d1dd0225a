/*
 * Lays a flat JSONArray of cell objects out as grid rows of nup equal-width cells, followed by one
 * blank spacer row. getCount and getStartIndex map list rows onto slices of the array.
 * getItemViewType classes each row by its first cell, so a recycled row always has a matching
 * child layout. getView builds or reuses a row, populateRow tops it up to nup children, and the
 * CellType named in each visible cell's JSON fills that cell. The row methods read data directly
 * and rely on getCount returning zero while it is null.
 */
package com.jalriro.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.drawable.FloorFadeDrawable;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.page.internal.ClickTag.ClickTagWrapper;
import com.jalriro.ui.EnAspectLinearLayout;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.ui.brand.Brand;
import com.jalriro.util.SVGLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridAdapter extends EnBaseAdapter< JSONArray >
{
    static final float ASPECT = 0.75f;

    /**
     * Row kinds, used as view types by ordinal: add_first rows start with an add cell,
     * subordinates_only rows do not, and spacer is the trailing blank row.
     */
    enum RowType { add_first, subordinates_only, spacer }

    /**
     * Cached once because values() returns a fresh array on each call; getView maps a view-type
     * ordinal back to its RowType through it.
     */
    static final RowType[] ROW_TYPE_VALUES = RowType.values();

    /**
     * Stays null until setData, and until then getCount reports zero rows, so the other row
     * methods are not reached.
     */
    JSONArray data = null;
    /**
     * Pixel gap used three ways: the spacer row's minimum height, each row's top and right
     * padding, and each cell's left margin.
     */
    final int padding;
    /**
     * Cells per row; must be positive, since it divides the array length in getCount and sizes
     * every row.
     */
    final int nup;
    /**
     * One listener shared by all cells for both click and long click; per-cell detail travels on
     * the ClickTag set in getView.
     */
    final ClickTagWrapper on_click;

    public GridAdapter( int padding,
                        ClickTagWrapper on_click,
                        int nup )
    {
        this.padding = padding;
        this.on_click = on_click;
        this.nup = nup;
    }

    public void setData( JSONArray data )
    {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Rows are the array length divided by nup, rounded up, plus the spacer: 7 cells with nup 3
     * give ceil(2.33) = 3 rows plus 1, so 4. An empty array still yields 1, the spacer alone.
     */
    @Override
    public int getCount()
    {
        // One extra row for the trailing spacer
        return data == null ? 0 : 1+(int)Math.ceil( data.length() / (float) nup );
    }

    public static int viewTypeCount()
    {
        return ROW_TYPE_VALUES.length;
    }

    @Override
    public int getViewTypeCount()
    {
        return viewTypeCount();
    }

    /**
     * Rows have no single backing item, so null is returned; each cell carries its JSON on its tag
     * instead.
     */
    @Override
    public Object getItem( int row )
    {
        return null;
    }

    @Override
    public long getItemId( int row )
    {
        return row;
    }

    /**
     * Classes a row by its first cell only. A start index past the end means the spacer: with 7
     * cells and nup 3, row 3 starts at 9, which is >= 7. Otherwise a first cell of type add gives
     * add_first, and any other type gives subordinates_only.
     */
    @Override
    public int getItemViewType( int row )
    {
        int start = getStartIndex( row );
        if( start >= data.length() )
        {
            return RowType.spacer.ordinal();
        }

        JSONObject cell_json = data.optJSONObject( start );
        CellType cell_type = CellType.from( cell_json );

        return cell_type == CellType.add
                ? RowType.add_first.ordinal()
                : RowType.subordinates_only.ordinal();
    }

    @Override
    public View getView( int row, View convert, ViewGroup parent )
    {
        View view = null;

        // Spacer rows are plain Views; a recycled one already has its minimum height, so only a
        // newly created one sets it.
        if( getItemViewType( row ) == RowType.spacer.ordinal() )
        {
            view = convert;

            if( view == null )
            {
                view = new View( parent.getContext() );
                view.setMinimumHeight( padding );
            }
        }
        else
        {
            // A recycled row is cast directly, relying on the view type to guarantee that it came
            // from createRow.
            EnAspectLinearLayout row_layout = (EnAspectLinearLayout) ( view = convert != null
                    ? convert
                    : createRow( parent ) );
            RowType row_type = ROW_TYPE_VALUES[ getItemViewType( row ) ];
            populateRow( row_layout, row_type );

            int start = getStartIndex( row );
            // end clips the last row: with 7 cells and nup 3, row 2 covers index 6 only, and slots
            // 7 and 8 are hidden.
            int end = Math.min( start + nup, data.length() );
            for( int x = 0; x < nup; x++ )
            {
                int index = start + x;
                View cell = row_layout.getChildAt( x );

                if( index < end )
                {
                    JSONObject cell_json = data.optJSONObject( index );
                    CellType cell_type = CellType.from( cell_json );
                    cell.setVisibility( View.VISIBLE );
                    cell_type.convertView( cell, cell_json );
                    // The tag holds the cell's event name, that name with :longpress appended, and
                    // the cell JSON, for the shared on_click listener.
                    cell.setTag( new ClickTag( cell_json.optString( "event" ), cell_json.optString( "event" ) + ":longpress", cell_json ) );
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the empty slot's weight, so the cells of a
                    // short last row stay as wide as those in full rows.
                    cell.setVisibility( View.INVISIBLE );
                }
            }
        }

        return view;
    }

    /**
     * First array index shown in a row; rows are filled left to right in array order.
     */
    int getStartIndex( int row )
    {
        return row * nup;
    }

    /**
     * The row's top and right padding, together with each cell's left margin, leave a padding-wide
     * gap above every row, between cells and at both outer edges.
     */
    EnAspectLinearLayout createRow( ViewGroup parent )
    {
        EnAspectLinearLayout new_row = new EnAspectLinearLayout( parent.getContext(), ASPECT );

        new_row.setPadding( 0, padding, padding, 0 );

        return new_row;
    }

    /**
     * Brings the row to exactly nup children by trimming from the end or appending. Children
     * already present are kept as they are, which is why recycling by row type matters. With
     * weightSum nup and each cell at width 0 and weight 1, every cell gets 1/nup of the width.
     */
    void populateRow( EnAspectLinearLayout row_layout, RowType row_type )
    {
        row_layout.setWeightSum( nup );
        if ( row_layout.getChildCount() != nup )
        {
            while( row_layout.getChildCount() > nup )
            {
                row_layout.removeViewAt( row_layout.getChildCount()-1 );
            }

            while ( row_layout.getChildCount() < nup )
            {
                // Only the first slot of an add_first row gets the add layout; every other slot
                // gets the subordinate layout.
                boolean cell_add = row_type == RowType.add_first && row_layout.getChildCount() == 0;
                View cell = ( cell_add ? CellType.add : CellType.subordinate ).createView( row_layout );
                cell.setOnClickListener( on_click );
                cell.setOnLongClickListener( on_click );
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT, 1 );
                lp.setMargins( padding, 0, 0, 0 );
                row_layout.addView( cell, lp );
            }
        }
    }

    /**
     * Maps a cell's image field to a raw resource for the add cell; a missing or unknown name
     * makes valueOf throw IllegalArgumentException.
     */
    enum AddImage
    {
        add_room
        {
            @Override
            int getRawId()
            {
                return R.raw.add_room;
            }
        };

        static AddImage from( JSONObject json )
        {
            return AddImage.valueOf( json.optString( "image" ) );
        }

        abstract int getRawId();
    }

    /**
     * Names the drawable that a subordinate thumbnail uses as its placeholder.
     */
    public enum SubordinatePlaceholder
    {
        placeholder_home_black
        {
            @Override
            public int getResourceId()
            {
                return R.drawable.placeholder_home_small_black;
            }
        },
        placeholder_room_black
        {
            @Override
            public int getResourceId()
            {
                return R.drawable.placeholder_room_small_black;
            }
        },
        placeholder_asset_black
        {
            @Override
            public int getResourceId()
            {
                return R.drawable.placeholder_asset_small_black;
            }
        },
        placeholder_car_exterior_black
        {
            @Override
            public int getResourceId()
            {
                return R.drawable.placeholder_auto_exterior_black;
            }
        },
        placeholder_car_interior_black
        {
            @Override
            public int getResourceId()
            {
                return R.drawable.placeholder_auto_interior_black;
            }
        },
        placeholder_damage_black
        {
            @Override
            public int getResourceId()
            {
                return R.drawable.placeholder_damage_black;
            }
        },
        placeholder_feature_black
        {
            @Override
            public int getResourceId()
            {
            	return R.drawable.placeholder_feature_black;
            }
        };

        /**
         * Returns null when the JSON has no placeholder key; a key that is present but holds an
         * unknown name makes valueOf throw.
         */
        public static SubordinatePlaceholder from( JSONObject json )
        {
            return json.has( "placeholder" ) ? SubordinatePlaceholder.valueOf( json.optString( "placeholder" ) ) : null;
        }

        public abstract int getResourceId();
    }

    /**
     * Cell kinds, each pairing a layout inflated in createView with a binding step in convertView;
     * the JSON's cell_type field picks one by constant name.
     */
    enum CellType
    {
        add
        {
            @Override
            View createView( ViewGroup parent )
            {
                return LayoutInflater.from( parent.getContext() ).inflate( R.layout.grid_adapter_cell_add, parent, false );
            }

            @Override
            void convertView( View cell, JSONObject json )
            {
                ImageView image = (ImageView) cell.findViewById( R.id.grid_adapter_cell_add_image );
                // Every bind starts a new SVGLoader on the raw resource chosen by the image field.
                int raw_id = AddImage.from( json ).getRawId();
                ( new SVGLoader( image, raw_id ) ).execute();

                TextView text = (TextView) cell.findViewById( R.id.grid_adapter_cell_add_label );
                text.setText( json.optString( "text" ) );
            }
        },
        subordinate
        {
            @Override
            View createView( ViewGroup parent )
            {
                View root = LayoutInflater.from( parent.getContext() ).inflate( R.layout.grid_adapter_cell_subordinate, parent, false );

                Resources res = parent.getResources();
                // The backdrop drawable is built once, when the cell is inflated, and convertView
                // never touches it, so recycled cells keep it.
                FloorFadeDrawable backdrop_normal = new FloorFadeDrawable( res.getDimensionPixelSize(R.dimen.singlePixel), res.getColor(R.color.enBorderGray), Brand.getPrimary() );

                // Apply the floor fade drawable to the backdrop element
                View backdrop = root.findViewById(R.id.grid_adapter_cell_subordinate_backdrop);
                backdrop.setBackgroundDrawable( backdrop_normal );

                return root;
            }

            @Override
            void convertView( View cell, JSONObject json )
            {
                EnThumbnail thumbnail = (EnThumbnail) cell.findViewById( R.id.grid_adapter_cell_subordinate_thumbnail );
                SubordinatePlaceholder placeholder = SubordinatePlaceholder.from( json );
                // The placeholder is set only when the JSON names one, and this happens before the
                // picture from the picture field is applied.
                if ( placeholder != null )
                {
                	thumbnail.setPlaceholder( placeholder.getResourceId() );
                }
                thumbnail.setPicture( Picture.fromJSON( json.optJSONObject( "picture" ) ) );

                TextView label = (TextView) cell.findViewById( R.id.grid_adapter_cell_subordinate_label );
                label.setText( json.optString( "name" ) );
            }
        };

        /**
         * An absent or unknown cell_type makes valueOf throw IllegalArgumentException, and neither
         * getItemViewType nor getView catches it.
         */
        static CellType from( JSONObject json )
        {
            return CellType.valueOf( json.optString( "cell_type" ) );
        }

        abstract View createView( ViewGroup parent );
        abstract void convertView( View view, JSONObject json );
    }
}
