/*
 * Arranges a handle image and a content view, named by ids in XML, where clicking the handle shows
 * or hides the content and swaps the handle's chevron. The constructor reads the ids and a
 * required position and throws if any is missing. onFinishInflate then resolves both views, wires
 * the click and, for LEFT and TOP, puts the content before the handle.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalriro.R;

public class EnDrawer extends LinearLayout {
    // Drawer position static constants
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    // Internal state
    private boolean opened = true;
    private int position;
    private int handle_id;
    private int content_id;

    private View content;
    private ImageView handle;

    public EnDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.EnDrawer);
        // Styleable indices: 1 is the handle, 0 the content, 2 the position; the defaults 0 and -1
        // mark an absent attribute.
        handle_id = attributes.getResourceId(1, 0);
        content_id = attributes.getResourceId(0, 0);
        position = attributes.getInt(2, -1);
        if(position == -1)
            throw new IllegalArgumentException("EnDrawer must have a position");
        if(handle_id == 0)
            throw new IllegalArgumentException("EnDrawer must have a handle");
        if(content_id == 0)
            throw new IllegalArgumentException("EnDrawer must have content");
        attributes.recycle();
    }

    public boolean getOpened() {
        return opened;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get sub-references
        handle = (ImageView) findViewById(handle_id);
        // setDrawable uses handle directly, so the handle id must name an ImageView child.
        setDrawable();
        content = findViewById(content_id);

        // Add handle click listener
        if(handle != null && content != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOpened(!opened);
                }
            });
        }

        // Reorder the items
        if(position == LEFT || position == TOP) {
            removeAllViews();
            addView(content);
            addView(handle);
        }
    }

    public void setOpened(boolean open) {
        // GONE frees the content's space in the layout, not just hides it.
        content.setVisibility(open ? VISIBLE : GONE);
        opened = open;
        setDrawable();
    }

    // Picks the appropriate handle image for the given state
    private void setDrawable() {
        // When open, LEFT shows the left chevron and TOP the up chevron; closed states and the
        // RIGHT and BOTTOM positions are mirrored.
        switch (position) {
            case LEFT:
                handle.setImageDrawable(getResources().getDrawable(opened ? R.drawable.picturepager_chevron_left : R.drawable.picturepager_chevron_right));
                break;
            case RIGHT:
                handle.setImageDrawable(getResources().getDrawable(opened ? R.drawable.picturepager_chevron_right : R.drawable.picturepager_chevron_left));
                break;
            case TOP:
                handle.setImageDrawable(getResources().getDrawable(opened ? R.drawable.sketch_chevron_up : R.drawable.sketch_chevron_down));
                break;
            case BOTTOM:
                handle.setImageDrawable(getResources().getDrawable(opened ? R.drawable.sketch_chevron_down : R.drawable.sketch_chevron_up));
                break;
        }
    }
}
