/*
 * Room grid page that reuses PagerListPage and only chooses the adapter its fragment builds.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.GridAdapter;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.page.internal.PagerListPage;

import org.json.JSONArray;

public class RoomPage extends PagerListPage<GridAdapter> {

    public RoomPage() {
        super(new RoomFragment());
    }

    public static class RoomFragment extends PagerListPage.Fragment<GridAdapter, JSONArray> {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            // Builds a GridAdapter with skipMedium spacing in pixels and taps routed through a
            // ClickTagWrapper around page. Its last argument is 2, where the export preview passes
            // 1.
            return super.onCreateView(inflater, parent, new GridAdapter(parent.getContext().getResources().getDimensionPixelSize(R.dimen.skipMedium), new ClickTag.ClickTagWrapper(page), 2));
        }

    }

}
