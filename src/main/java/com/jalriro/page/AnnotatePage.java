/*
 * Forwards each setter to its AnnotatePageFragment by posting a Runnable to
 * EventLoop.runOnUiThread instead of calling the fragment on the caller's thread. Arguments are
 * converted on the way: a picture JSON becomes a Picture, a colour name becomes a button colour,
 * and the typeahead index is narrowed to int.
 */
package com.jalriro.page;

import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.annotate.AnnotatePageFragment;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureViewerFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnotatePage
    extends BasePage
{
    /**
     * The single fragment instance, linked back to this page in the constructor.
     */
    AnnotatePageFragment fragment = new AnnotatePageFragment();

    public AnnotatePage()
    {
        fragment.setParent(this);
    }

    public BaseFragment getFragment()
    {
        return fragment;
    }

    public void setBack(final String back, final String dirty_back, final boolean back_uri)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.setBack(back, dirty_back, back_uri);
            }
        });
    }

    public void setButton(final String button, final String button_color, final boolean button_uri)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                // valueOf needs the exact name of an enum constant. An unknown colour string
                // throws IllegalArgumentException inside the posted Runnable, not in setButton.
                fragment.setButton(button, PictureViewerFragment.PictureViewerButtonColor.valueOf(button_color).getButtonColor(),  button_uri);
            }
        });
    }

    public void setRotate(final boolean rotate_uri)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.setRotate(rotate_uri);
            }
        });
    }

    public void setPicture(final JSONObject pic)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.setPicture(new Picture(pic));
            }
        });
    }

    public void setInputs(final JSONArray inputs, final boolean done_uri)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.setInputs(inputs, done_uri);
            }
        });
    }

    public void setKeyboardUp(final boolean up)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.setKeyboardUp(up);
            }
        });
    }

    public void setTypeahead(final long index, final JSONArray options)
    {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                // The long index is cast to int, so values above Integer.MAX_VALUE would wrap.
                fragment.setAutocomplete((int)index, options);
            }
        });
    }

    @Override
    public void dispose()
    {
        // The page's own disposal runs immediately, while the fragment's disposal is posted and so
        // runs later on the UI loop.
        super.dispose();

        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.dispose();
            }
        });
    }
}
