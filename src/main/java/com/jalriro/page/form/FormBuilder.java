/*
 * Builds a form's views from a JSON array of part specs and keeps the keyed fields for
 * configuring, serializing and disposing later. Once both a body layout and a field array are set,
 * update clears the body and walks the specs in order. It creates each part through PartType or
 * reuses the Field already stored for its key, chains successive keyed fields with setNextField,
 * and appends each part's root view. save_map is kept across rebuilds, so a keyed Field and its
 * state survive every update.
 */
package com.jalriro.page.form;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalriro.page.form.part.Field;
import com.jalriro.page.form.part.FormPart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormBuilder {
    /**
     * Maps each key to the Field editing it; a composite part is stored once per key, and every
     * one of those entries points to the same object.
     */
    private final HashMap<String, Field> save_map = new HashMap<String, Field>();
    /**
     * Per-key queue of configs not yet applied; updateConfiguration empties a key's queue once its
     * field exists.
     */
    private final HashMap<String, ArrayList<JSONObject>> configurations = new HashMap<String, ArrayList<JSONObject>>();
    private LinearLayout body = null;
    private JSONArray fields = null;
    private FormFragmentInterface form;

    public FormBuilder(FormFragmentInterface form) {
        this.form = form;
    }

    /**
     * Either setter triggers a rebuild, which only runs once both body and fields are non-null.
     */
    public void setBody(LinearLayout body) {
        this.body = body;
        update();
    }

    public void setFields(JSONArray fields) {
        this.fields = fields;
        update();
    }

    public Field getField(String key) {
        return save_map.get(key);
    }

    private void update() {
        if (this.body == null || this.fields == null) {
            return;
        }

        // Old views are dropped, but keyed Fields stay in save_map and are re-added below; keyless
        // parts are created anew on each run.
        this.body.removeAllViews();

        Field current_field;
        Field previous_field = null;
        FormPart part = null;
        for (int i = 0; i < this.fields.length(); ++i) {
            JSONObject spec = this.fields.optJSONObject(i);

            if (spec.has("key")) {
                String key = spec.optString("key");

                if (this.save_map.containsKey(key)) {
                    /* reuse the existing Field for this key */
                    part = this.save_map.get(key);
                } else {
                    // A missing or unknown type name makes valueOf throw IllegalArgumentException.
                    PartType type = PartType.valueOf(spec.optString("type"));
                    part = type.create(form, this.body, spec);
                    this.save_map.put(key, (Field)part);
                    // Applies any configuration that was queued for this key before the field
                    // existed.
                    updateConfiguration(key);
                }

                current_field = (Field)part;
                // Only keyed parts join the chain: for specs [a, header, b] the header is skipped
                // and a's next field is b.
                if (previous_field != null) {
                    previous_field.setNextField(current_field);
                }

                previous_field = current_field;
            } else if (spec.has("composite_key")) {
                JSONArray keys = spec.optJSONArray("composite_key");
                // The first key identifies the part; if it is new, a part is created even when
                // later keys are already owned.
                String key = keys.optString(0);

                if (this.save_map.containsKey(key)) {
                    part = this.save_map.get(key);
                } else {
                    PartType type = PartType.valueOf(spec.optString("type"));
                    part = type.create(form, this.body, spec);
                }

                for (int j = 0; j < keys.length(); ++j) {
                    key = keys.optString(j);

                    if (this.save_map.containsKey(key)) {
                        // A key owned by a different part aborts the build, e.g. keys [x, y] where
                        // y belongs to an earlier field.
                        if (!part.equals(this.save_map.get(key))) {
                            throw new IllegalArgumentException(String.format(
                                "Multiple fields editing the same key (%s) on a FormPage.",
                                key));
                        }
                    } else {
                        this.save_map.put(key, (Field)part);
                        updateConfiguration(key);
                    }
                }

                current_field = (Field)part;
                if (previous_field != null) {
                    previous_field.setNextField(current_field);
                }

                previous_field = current_field;
            } else {
                // No key
                PartType type = PartType.valueOf(spec.optString("type"));
                // Keyless parts are never stored, so they are rebuilt every time and never appear
                // in serialize output.
                part = type.create(form, this.body, spec);
            }

            View root = part.getRoot();
            ViewGroup root_parent = (ViewGroup)root.getParent();

            // A reused Field's root may still sit in a layout, and Android's addView throws
            // IllegalStateException for a view that already has a parent.
            if (root_parent != null) {
                root_parent.removeView(root);
            }

            body.addView(root);
        }
    }

    /**
     * If the field does not exist yet, the config stays queued after an unknown-field log and is
     * applied when update creates the field.
     */
    public void configureField(String key, JSONObject config) {
        ArrayList<JSONObject> config_list = this.configurations.get(key);

        if (config_list == null) {
            config_list = new ArrayList<JSONObject>();
            this.configurations.put(key, config_list);
        }

        config_list.add(config);
        updateConfiguration(key);
    }

    private void updateConfiguration(String key) {
        Field field = this.save_map.get(key);
        ArrayList<JSONObject> config_list = this.configurations.get(key);

        if (field == null) {
            Log.e("DEBUG", "unknown field: " + key );
        }

        if (field == null || config_list == null || config_list.size() == 0) {
            return;
        }

        for (JSONObject config : config_list) {
            field.configure(config);
        }

        // Clearing stops these configs from being applied again on a later configureField for the
        // same key.
        config_list.clear();
    }

    /**
     * A composite field is asked once per key through getValue(key); HashMap order leaves the key
     * order unspecified.
     */
    public JSONObject serialize() {
        JSONObject values = new JSONObject();

        for (String key : this.save_map.keySet()) {
            Field field = this.save_map.get(key);
            Object value = field.getValue(key);

            try {
                values.put(key, value);
            } catch (JSONException e) {
                // org.json rejects non-finite numbers, so such a value is logged and left out of
                // the result.
                Log.e("FormPage", "could not serialize value", e);
            }
        }

        return values;
    }

    /**
     * A field registered under several keys gets dispose() once per key.
     */
    public void dispose() {
        for (String key : this.save_map.keySet()) {
            Field field = this.save_map.get(key);
            field.dispose();
        }
    }
}
