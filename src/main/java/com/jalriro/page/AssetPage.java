/*
 * Lists bookmarks on a PagerListPage. AssetFragment builds its view through the base fragment with
 * a BookmarkAdapter bound to the page, and the adapter renders each JSON object in the data array
 * as a row with an icon, title and description. Taps and long presses send the row's own "event"
 * name back to the page along with the row's JSON, and long presses add a ":longpress" suffix.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.PagerListPage;
import com.jalriro.ui.EnTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetPage
    extends PagerListPage<AssetPage.BookmarkAdapter>
{
    public AssetPage() {
        super(new AssetFragment());
    }

    public static class AssetFragment
        extends PagerListPage.Fragment<BookmarkAdapter, JSONArray>
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
        {
            // page is not declared here, so it is inherited from PagerListPage.Fragment. The
            // adapter keeps it to trigger events.
            return super.onCreateView(inflater, container, new BookmarkAdapter(page));
        }
    }

    static class BookmarkAdapter
        extends EnBaseAdapter<JSONArray>
    {
        JSONArray               data       = null;
        final View.OnClickListener      onclick    = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RowTag rowtag = (RowTag) v.getTag();
                // Reads the row's current JSON from its tag, so a recycled row reports the item it
                // is showing now.
                page.trigger(rowtag.json.optString("event"), rowtag.json);
            }
        };
        final View.OnLongClickListener onlongclick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RowTag rowtag = (RowTag) v.getTag();
                // Example: an event of "open" becomes "open:longpress". Returning true consumes
                // the long press, so no click follows it.
                page.trigger(rowtag.json.optString("event") + ":longpress", rowtag.json);
                return true;
            }
        };
        final BasePage          page;

        BookmarkAdapter(BasePage page) {
            this.page = page;
        }

        @Override
        public void setData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null data, before the first setData, counts as an empty list.
            return (data == null) ? 0 : data.length();
        }

        @Override
        public JSONObject getItem(int row) {
            return data.optJSONObject(row);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        /**
         * Caches one row's child views. json is refreshed on every bind, while the views stay
         * fixed.
         */
        static class RowTag {
            final ImageView icon;
            final EnTextView title;
            final EnTextView subtitle;
            JSONObject json;

            RowTag(ImageView icon, EnTextView title, EnTextView subtitle) {
                this.icon     = icon;
                this.title    = title;
                this.subtitle = subtitle;
            }
        }

        @Override
        public View getView(int row, View convert, ViewGroup parent) {
            // Only a freshly inflated row gets a tag and listeners. Recycled rows keep theirs, and
            // everything below this block re-binds the row to the current item.
            if (convert == null) {
                convert = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_asset_bookmark, parent, false);

                final RowTag rowtag = new RowTag((ImageView) convert.findViewById(R.id.page_asset_bookmark_icon),
                                                 (EnTextView) convert.findViewById(R.id.page_asset_bookmark_title),
                                                 (EnTextView) convert.findViewById(R.id.page_asset_bookmark_subtitle));
                convert.setTag(rowtag);
                convert.setOnClickListener(onclick);
                convert.setOnLongClickListener(onlongclick);
            }
            RowTag rowtag = (RowTag) convert.getTag();
            rowtag.json = getItem(row);
            // If highlight is absent or false, the plain black bookmark icon is used.
            rowtag.icon.setImageResource(rowtag.json.optBoolean("highlight") ? R.drawable.placeholder_bookmark_selected : R.drawable.placeholder_bookmark_black);
            rowtag.title.setText(rowtag.json.optString("title"));
            rowtag.subtitle.setText(rowtag.json.optString("description"));

            return convert;
        }
    }
}
