/*
 * Drives a left-edge navigation drawer from a JSON spec. setSpec stores the spec's "items" array
 * as sections, locks or unlocks the drawer depending on whether that array exists, reports the
 * lock state through the callback, and rebuilds the drawer's views. Rendering adds a header view
 * for each section that has a "header" key and an item view for each entry in the section's
 * "items", tagging each item view with its "event" string. Every item click goes through one
 * listener, which hands that tag to DrawerCallback.onDrawerItemClick. The sections field is the
 * state that isUnlocked, toggle and render all read.
 */
package com.jalriro.navigator;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.ui.brand.Brand;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigatorDrawer {

    /**
     * Receives drawer events: the clicked item's event string, and whether the drawer is now
     * locked closed.
     */
    interface DrawerCallback {
        public void onDrawerItemClick(String event);

        public void onDrawerLockStateChange(boolean lock_is_closed);
    }

    /**
     * The spec's sections array, or null when there is no spec or no "items" array; null means the
     * drawer is locked closed and renders empty.
     */
    JSONArray sections;
    final DrawerCallback callback;
    final DrawerLayout drawer;
    final LinearLayout contents;

    NavigatorDrawer(DrawerLayout drawer, LinearLayout contents, DrawerCallback callback) {
        this.drawer = drawer;
        this.contents = contents;
        this.callback = callback;
    }

    public void setSpec(JSONObject spec) {
        // optJSONArray returns null when "items" is missing or is not an array, so such a spec
        // locks the drawer just as a null spec does.
        sections = spec == null ? null : spec.optJSONArray("items");

        drawer.setDrawerLockMode(isUnlocked() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The callback gets the inverse of isUnlocked, so true means locked closed.
        callback.onDrawerLockStateChange(!isUnlocked());

        render();
    }

    public boolean isUnlocked() {
        return sections != null;
    }

    /**
     * Returns true when it consumed the back press by closing an open drawer, and false so the
     * caller can handle back itself.
     */
    public boolean onBack() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
            return true;
        }

        return false;
    }

    /**
     * Does nothing while locked, so a locked drawer cannot be opened this way.
     */
    public void toggle() {
        if (isUnlocked()) {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                hide();
            } else {
                show();
            }
        }
    }

    public void show() {
        drawer.openDrawer(Gravity.LEFT);
    }

    public void hide() {
        drawer.closeDrawer(Gravity.LEFT);
    }

    void render() {
        render(contents, sections, fragment_trigger);
    }

    static View createHeaderView(LayoutInflater inflater, ViewGroup parent, String title) {
        View root = inflater.inflate(R.layout.navigator_drawer_header, parent, false);
        TextView title_view = (TextView) root.findViewById(R.id.navigator_drawer_header_title);
        title_view.setText(title);

        return root;
    }

    static View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, JSONObject item_spec, View.OnClickListener trigger) {
        View root = inflater.inflate(R.layout.navigator_drawer_item, parent, false);
        // The event string is stored as the view's tag, and fragment_trigger reads it back on
        // click.
        root.setTag(item_spec.optString("event"));
        root.setOnClickListener(trigger);
        TextView title = (TextView) root.findViewById(R.id.navigator_drawer_item_title);
        ImageView icon = (ImageView) root.findViewById(R.id.navigator_drawer_item_icon);
        View active = root.findViewById(R.id.navigator_drawer_item_active);
        title.setText(item_spec.optString("title"));
        String icon_name = item_spec.optString("icon");
        // The icon is looked up only when the key is present; a name absent from iconDrawableMap
        // leaves the icon unset.
        if (item_spec.has("icon") && iconDrawableMap.containsKey(icon_name))
            icon.setImageDrawable(ContextCompat.getDrawable(context, iconDrawableMap.get(icon_name)));
        // Items marked active get the brand primary color on the indicator, icon and title; other
        // items only hide the indicator.
        if (item_spec.optBoolean("active", false)) {
            active.setBackgroundColor(Brand.getPrimary());
            active.setVisibility(View.VISIBLE);
            icon.setColorFilter(Brand.getPrimary());
            title.setTextColor(Brand.getPrimary());
        } else {
            active.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Clears contents first, so repeated calls replace the views rather than append, and null
     * sections leave the container empty.
     */
    public static void render(LinearLayout contents, JSONArray sections, View.OnClickListener trigger) {
        contents.removeAllViews();

        if (sections != null) {
            LayoutInflater inflater = LayoutInflater.from(contents.getContext());
            for (int i = 0; i < sections.length(); ++i) {
                JSONObject section_json = sections.optJSONObject(i);
                if (section_json.has("header"))
                    contents.addView(createHeaderView(inflater, contents, section_json.optString("header")));

                JSONArray section_items = section_json.optJSONArray("items");
                for (int j = 0; j < section_items.length(); ++j)
                    contents.addView(createItemView(contents.getContext(), inflater, contents, section_items.optJSONObject(j), trigger));
            }
        }
    }

    /**
     * Maps a spec's "icon" name to a drawable resource; createItemView sets an icon only for names
     * present here.
     */
    public final static HashMap<String, Integer> iconDrawableMap = new HashMap<>();

    static {
        iconDrawableMap.put("boxes", R.drawable.drawer_box);
        iconDrawableMap.put("about", R.drawable.drawer_about);
        iconDrawableMap.put("picturepager_action_share", R.drawable.drawer_share);
        iconDrawableMap.put("logout", R.drawable.drawer_logout);
        iconDrawableMap.put("about", R.drawable.drawer_about);
        iconDrawableMap.put("refresh", R.drawable.drawer_refresh);
        iconDrawableMap.put("archived_claims", R.drawable.drawer_archived);
        iconDrawableMap.put("active_claims", R.drawable.drawer_active);
        iconDrawableMap.put("room", R.drawable.drawer_room);
        iconDrawableMap.put("vault", R.drawable.drawer_vault);
        iconDrawableMap.put("documents", R.drawable.drawer_documents);
        iconDrawableMap.put("search", R.drawable.drawer_search);
        iconDrawableMap.put("account_settings", R.drawable.drawer_settings);
        iconDrawableMap.put("auto", R.drawable.drawer_auto);
        iconDrawableMap.put("drying", R.drawable.drawer_drying);
    }

    View highlight_view;

    /**
     * Shared by every item view; the view's tag holds the item's event string set in
     * createItemView.
     */
    View.OnClickListener fragment_trigger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onDrawerItemClick((String) v.getTag());
        }
    };
}
