/*
 * Lists vaults as sticky-header sections, each header naming a vault and each row under it naming
 * one of its boxes, and reports taps back to the page. setVaults hands the JSON array to the
 * fragment's list holder on the UI thread. The adapter flattens the array into rows and keeps a
 * sorted map from each vault's first row to the vault, so any row can be traced back to its vault
 * and box. Row and header clicks go through one shared listener built from the page, with a
 * ClickTag on the view carrying the event name and JSON spec.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.StickyListViewHolder;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VaultListPage extends BasePage {
    VaultListFragment fragment;

    public VaultListPage () {
        fragment = new VaultListFragment();
        // Linked before any view exists, so the click handlers built in onCreateView always have a
        // page to trigger on.
        fragment.parent = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setVaults(final JSONArray data) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The holder field is initialised with the fragment itself, so it is never null
                // here.
                fragment.list.setData(data);
            }
        });
    }

    public static class VaultListFragment extends BaseFragment {
        VaultListPage parent = null;
        StickyListViewHolder<VaultListAdapter, JSONArray> list = new StickyListViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.page_vault_list, container, false);
            root.findViewById(R.id.page_vault_list_create_vault).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.trigger("new-vault");
                }
            });

            // Every row and header click goes through this one listener wrapping the page; the
            // views tell events apart by their ClickTag.
            list.setProgress(root.findViewById(R.id.page_vault_list_loading))
                    .setList((StickyListHeadersListView) root.findViewById(R.id.page_vault_list_listview),
                            new VaultListAdapter(new ClickTag.ClickTagWrapper(parent)));
            list.getList().setFastScrollEnabled(true);
            list.getList().setFastScrollAlwaysVisible(true);
            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The same holder instance survives teardown and is reused by the next onCreateView.
            list.destroy();
        }
    }

    public static class VaultListAdapter extends EnBaseAdapter<JSONArray> implements StickyListHeadersAdapter {
        enum ViewType {
            vault, nothing
        }

        /**
         * Two row kinds, one per enum constant; getItemViewType returns the constant's ordinal.
         */
        static int VIEW_TYPE_COUNT = ViewType.values().length;

        static class Vault {
            JSONObject spec;
            JSONArray boxes;

            Vault(JSONObject spec) {
                this.spec = spec;
                // optJSONArray yields null when "boxes" is missing or not an array, so such a
                // vault gets an empty array and shows as one no-boxes row.
                this.boxes = spec.optJSONArray("boxes") == null ? new JSONArray() : spec.optJSONArray("boxes");
            }
        }

        View.OnClickListener onclick;
        /**
         * Keys are the first row of each vault in list order; TreeMap keeps them sorted so
         * floorEntry can find a row's vault.
         */
        TreeMap<Integer, Vault> vaultIndexMap = new TreeMap<>();
        int indexCount = 0;

        public VaultListAdapter(View.OnClickListener onclick) {
            this.onclick = onclick;
        }

        @Override
        public void setData(JSONArray data) {
            vaultIndexMap.clear();
            indexCount = 0;
            for (int i = 0; i < data.length(); i++) {
                Vault box = new Vault(data.optJSONObject(i));
                vaultIndexMap.put(indexCount, box);
                // Empty vaults still take one row. Example: vaults with 3, 0 and 2 boxes get start
                // keys 0, 3 and 4 and a count of 6. A vault without a "boxes" array counts as
                // having no boxes.
                indexCount += Math.max(1, box.boxes.length());
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return indexCount;
        }

        @Override
        public Map.Entry<Integer, Vault> getItem(int i) {
            // floorEntry returns the vault whose first row is the greatest key not above i. With
            // start keys 0, 3 and 4, row 5 maps to key 4, the third vault, at box 5 - 4 = 1.
            return vaultIndexMap.floorEntry(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int index) {
            Map.Entry<Integer, Vault> entry = getItem(index);
            return (entry.getValue().boxes.length() == 0) ? ViewType.nothing.ordinal() : ViewType.vault.ordinal();
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int index, View convert, ViewGroup parent) {
            View view;
            if (getItemViewType(index) == ViewType.nothing.ordinal()) {
                // The list only recycles views of the same type, so a reused view already holds
                // the no-boxes text and needs no update.
                if (convert != null) {
                    view = convert;
                } else {
                    EnTextView enTextView = new EnTextView(parent.getContext());
                    view = enTextView;
                    int padding = parent.getResources().getDimensionPixelSize(R.dimen.skipLarge);
                    view.setPadding(padding, padding, padding, padding);
                    enTextView.setGravity(Gravity.CENTER);
                    enTextView.setText(R.string.no_boxes);
                }
            } else {
                if (convert == null) {
                    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.page_vault_list_box, parent, false);
                    // The listener is attached once when the row is inflated; recycled rows keep
                    // it and only their tag changes.
                    view.setOnClickListener(onclick);
                } else {
                    view = convert;
                }
                Map.Entry<Integer, Vault> entry = getItem(index);
                // Converts the list position to an index within the vault's boxes by subtracting
                // the vault's first row.
                JSONObject spec = entry.getValue().boxes.optJSONObject(index - entry.getKey());
                view.setTag(new ClickTag("box-select", spec));
                ((EnTextView) (view.findViewById(R.id.page_vault_list_box_name)))
                        .setText(spec.optString("name"));
            }
            return view;
        }

        @Override
        public View getHeaderView(int index, View convert, ViewGroup parent) {
            View view;
            if (convert == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.page_vault_list_header, parent, false);
                view.findViewById(R.id.page_vault_list_header_button).setOnClickListener(onclick);
            } else {
                view = convert;
            }
            Map.Entry<Integer, Vault> entry = getItem(index);

            EnButton2 button = (EnButton2) view.findViewById(R.id.page_vault_list_header_button);
            // Retagged on every bind because a recycled header may have shown another vault.
            button.setTag(new ClickTag("vault-select", entry.getValue().spec));
            // The button appears only when the vault spec has an action field, and it uses that
            // field's value as its label.
            if (entry.getValue().spec.has("action")) {
                button.setVisibility(View.VISIBLE);
                button.setText(entry.getValue().spec.optString("action"));
            } else {
                button.setVisibility(View.GONE);
            }

            ((EnTextView) (view.findViewById(R.id.page_vault_list_header_label)))
                    .setText(entry.getValue().spec.optString("name"));
            return view;
        }

        @Override
        public long getHeaderId(int i) {
            Map.Entry<Integer, Vault> entry = getItem(i);
            // Rows of the same vault share its first-row key, so the sticky list groups them under
            // one header; with start keys 0, 3 and 4, rows 0 to 2 all give 0.
            return entry.getKey();
        }
    }
}
