package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureViewerFragment;

import org.json.JSONObject;

/**
 * A picture of a document page in the full screen picture viewer, with back, rotate and a button.
 * Its events carry the saved (rotated) picture, as on the other picture viewer pages.
 */
public class PictureDocumentPage extends BasePage {
    /**
     * The fragment is made once, with the page, and lives as long as it does. Every setter below
     * forwards to this one instance.
     */
    private PictureDocumentFragment fragment;

    public PictureDocumentPage() {
        fragment = new PictureDocumentFragment();
        fragment.setParent(this);
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setBack(final String back, final String dirty_back, final boolean back_uri) {
        // Views may only be touched on the UI thread, so each setter posts its change there
        // instead of calling the fragment directly.
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setBack(back, dirty_back, back_uri);
            }
        });
    }

    public void setButton(final String button, final String color, final boolean button_uri) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // valueOf throws for a name that is not a PictureViewerButtonColor constant. It
                // throws on the UI thread, inside the runnable, not in the caller.
                fragment.setButton(
                        button,
                        PictureViewerFragment.PictureViewerButtonColor.valueOf(color).getButtonColor(),
                        button_uri
                );
            }
        });
    }

    public void setRotate(final boolean rotate_uri) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setRotate(rotate_uri);
            }
        });
    }

    public void setPicture(final JSONObject json) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Picture is built from the JSON inside the runnable, so on the UI thread.
                fragment.setPicture(new Picture(json));
            }
        });
    }

    public static class PictureDocumentFragment extends PictureViewerFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.page_picture_document, container, false);
            // This page's own layout is inflated here and handed to the shared picture viewer
            // setup.
            return super.onCreateView(inflater, container, savedInstanceState, view);
        }
    }
}
