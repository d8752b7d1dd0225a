package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.ui.EnThumbnail;

import org.json.JSONObject;

/**
 * A picture, shown as a thumbnail, with a button that runs the configured callback with the
 * current value (for example to take a picture). The script hands the new picture back with
 * configureField(key, {value: picture}). The value is the picture object, or JSONObject.NULL.
 */
public class PictureField extends Field {
    public final static String CONFIG_BUTTON = "button";
    private final static String CONFIG_CALLBACK = "callback";

    // No initialisers: postInflation and configure run from Field's constructor, before they would.
    private View aspectlayout;
    private EnThumbnail thumbnail;
    private View button;
    private TextView button_label;
    private JSONObject picture;
    private Thunk callback;
    // Set once Field has installed its hooks, so that values set before that are no edits.
    private boolean hooked;

    public PictureField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
        super(fragment, parent, spec);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_form_picture_field;
    }

    @Override
    protected void postInflation() {
        View root = getRoot();
        aspectlayout = root.findViewById(R.id.page_form_picture_field_aspectlayout);
        thumbnail = (EnThumbnail) root.findViewById(R.id.page_form_field_thumbnail);
        button = root.findViewById(R.id.page_form_picture_field_button);
        button_label = (TextView) root.findViewById(R.id.page_form_picture_field_buttonlabel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getValue is read at tap time, so the callback gets the picture shown now.
                EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, callback, getValue());
            }
        });
    }

    @Override
    protected void installDirtyHooks() {
        super.installDirtyHooks();
        // The flag is set only after super has installed the hooks.
        hooked = true;
    }

    /**
     * This field has no text input, so "enabled" is applied here and taken out of the config
     * before Field.configure, which would set it on the input.
     */
    @Override
    public void configure(JSONObject config) {
        if (config.has(CONFIG_BUTTON)) {
            button_label.setText(config.optString(CONFIG_BUTTON));
        }
        if (config.has(CONFIG_CALLBACK)) {
            // A replaced callback is disposed here. The last one is disposed in dispose.
            if (callback != null) {
                EventLoop.disposeThunk(callback);
            }
            callback = (Thunk) config.opt(CONFIG_CALLBACK);
        }
        if (config.has(CONFIG_ENABLED)) {
            setInputEnabled(config.optBoolean(CONFIG_ENABLED));
            // The key is removed from the caller's config object itself, not from a copy.
            config.remove(CONFIG_ENABLED);
        }
        super.configure(config);
    }

    @Override
    protected Object getContent() {
        return picture == null ? JSONObject.NULL : picture;
    }

    /**
     * Takes a picture object; anything else, such as JSON null, clears the picture. A new picture
     * counts as an edit, as a value set on a text input does.
     */
    @Override
    protected void setContent(Object content) {
        picture = content instanceof JSONObject ? (JSONObject) content : null;
        // With no picture the thumbnail area is hidden, so no empty frame takes space.
        aspectlayout.setVisibility(picture == null ? View.GONE : View.VISIBLE);
        thumbnail.setPicture(Picture.fromJSON(picture), EnThumbnail.ThumbnailScale.contain);
        if (hooked) {
            // Values set before the hooks exist, such as the initial one, mark nothing dirty.
            onInputChange();
        }
    }

    @Override
    protected void setInputEnabled(boolean enabled) {
        // Only the button is switched. The thumbnail is shown either way.
        button.setEnabled(enabled);
    }

    @Override
    public void dispose() {
        // The callback is released after Field's own disposal.
        super.dispose();
        if (callback != null) {
            EventLoop.disposeThunk(callback);
        }
    }
}
