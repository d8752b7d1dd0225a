/*
 * Shows a JSON array of entity objects either as cards or as list rows with thumbnails. The shared
 * base supplies the count, item lookup and, for autocomplete filtering, the text to match
 * ("keywords") and the text to show ("title"). Each nested subclass only inflates and binds its
 * own layout. Each row view is tagged with its JSON object, or with null.
 */
package com.jalriro.adapter;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.Placeholder;
import com.jalriro.ui.EnCard;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EntityAdapter extends EnBaseAdapter<JSONArray> implements AutoCompleteAdapter.EnFilterable {

    private static final String FILTER = "keywords";
    private static final String TITLE = "title";
    /**
     * Null until setData is called. getCount reports 0 in that state.
     */
    JSONArray data;



    @Override
    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (data == null) ? 0 : data.length();
    }

    @Override
    public JSONObject getItem(int row) {
        return data.optJSONObject(row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * optString returns an empty string when "keywords" is absent, so an entity without keywords
     * is matched against an empty string.
     */
    @Override
    public CharSequence getItemFilterPart(int row) {
        return getItem(row).optString(FILTER);
    }

    @Override
    public CharSequence getItemDisplayPart(int row) {
        return getItem(row).optString(TITLE);
    }


    /**
     * Binds date, title, subtitle and address text onto a card view and colours the card and its
     * background by name.
     */
    public static class CardEntityAdapter extends EntityAdapter {

        @Override
        public View getView(int row, View convert, ViewGroup parent) {

            if (convert == null) {
                convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_entity_card, parent, false);
            }

            JSONObject spec = getItem(row);
            // The tag is set even when the object is null, so a recycled view never carries the
            // previous row's object.
            convert.setTag(spec);
            if (spec != null ) {
                EnCard card = (EnCard) convert;
                // The names must match the enum constants exactly: "gray" or "white" (also the
                // defaults when absent). Any other value makes Enum.valueOf throw
                // IllegalArgumentException.
                card.setBackgroundColor(Color.valueOf(spec.optString("backgroundColor", "gray")).getColor(parent.getContext()));
                card.setCardColor(Color.valueOf(spec.optString("cardColor", "white")).getColor(parent.getContext()));
                ViewHolder.setTextHelper((TextView) convert.findViewById(R.id.adapter_entity_card_date), spec.optString("date"));
                ViewHolder.setTextHelper((TextView) convert.findViewById(R.id.adapter_entity_card_title), spec.optString("title"));
                ViewHolder.setTextHelper((TextView) convert.findViewById(R.id.adapter_entity_card_subtitle), spec.optString("subtitle"));
                ViewHolder.setTextHelper((TextView) convert.findViewById(R.id.adapter_entity_card_address), spec.optString("address"));
            }

            return convert;
        }

        /**
         * Mapping of color names to colors, used for the 'white' and 'gray'
         * card and background colors.
         */
        enum Color {
            white {
                @ColorInt
                @Override
                int getColor(Context context) {
                    return context.getResources().getColor(R.color.enWhite);
                }
            },
            gray {
                @ColorInt
                @Override
                int getColor(Context context) {
                    return context.getResources().getColor(R.color.enGray5);
                }
            };

            /**
             * Each constant overrides this to resolve its own colour resource against the caller's
             * context.
             */
            @ColorInt
            abstract int getColor(Context context);
        }
    }

    /**
     * Binds title, subtitle and a thumbnail with an optional named placeholder image.
     */
    public static class ListEntityAdapter extends EntityAdapter {

        private static final String PICTURE = "picture";
        private static final String PLACEHOLDER = "placeholder";
        private static final String SUBTITLE = "subtitle";

        @Override
        public View getView(int row, View convert, ViewGroup parent) {

            if (convert == null) {
                convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_entity_list, parent, false);
            }
            JSONObject spec = getItem(row);
            convert.setTag(spec);
            if (spec != null) {
                String title = spec.optString(TITLE);
                String subtitle = spec.optString(SUBTITLE);

                TextView title_view = (TextView) convert.findViewById(R.id.page_entity_search_item_title);
                title_view.setText(title);
                TextView subtitle_view = (TextView) convert.findViewById(R.id.page_entity_search_item_subtitle);
                subtitle_view.setText(subtitle);

                EnThumbnail thumbnail = (EnThumbnail) convert.findViewById(R.id.page_entity_search_item_thumbnail);
                // The placeholder name goes through Placeholder.valueOf, so it must match a
                // constant exactly. When the key is absent, 0 is passed so a recycled view drops
                // the previous row's placeholder.
                if (spec.has(PLACEHOLDER)) {
                    thumbnail.setPlaceholder(Placeholder.valueOf(spec.optString(PLACEHOLDER)).getDrawable());
                } else {
                    thumbnail.setPlaceholder(0);
                }
                // The picture is set on every bind, even when "picture" is absent, so a reused
                // thumbnail is always overwritten.
                thumbnail.setPicture(Picture.fromJSON(spec.optJSONObject(PICTURE)));
            }
            return convert;
        }
    }
}
