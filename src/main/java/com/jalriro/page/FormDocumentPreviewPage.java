/*
 * Shows a read-only form document preview as a scrolling list of paragraphs, with an optional row
 * of bottom controls below it, both filled from JSON. The page owns one fragment and hands it data
 * through setPreview and setBottom, each of which wraps its view work in EventLoop.runOnUiThread.
 * Preview rows go to a ListView adapter that picks a plain or an indented row layout for each
 * item. Bottom entries are built as text labels or buttons by the BottomItem enum, and buttons
 * report clicks through the page's trigger method. The fragment binds the list and bottom-bar
 * holders when its view is inflated, and destroys the list holder when the view goes away.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.EnMarkup;
import com.jalriro.util.viewholder.HandleHolder;
import com.jalriro.util.viewholder.ListViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormDocumentPreviewPage extends BasePage {

    /**
     * Created together with the page; its holder fields are initialized at once, so setPreview and
     * setBottom can reference them even before onCreateView runs.
     */
    final FormDocumentPreviewFragment fragment = new FormDocumentPreviewFragment();

    public FormDocumentPreviewPage() {
        // Gives the fragment a reference to its owning page.
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setPreview(final JSONArray preview) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the list's data as a whole; the adapter reads each row from this array
                // through getItem.
                fragment.list.setData(preview);
            }
        });
    }

    public void setBottom(final JSONArray contents) {
        EventLoop.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The separator and the bottom bar arrive together as one pair: first is the
                // separator view and second is the container.
                fragment.bottom.withHandle(new HandleHolder.OnHandleSet<Pair<View, LinearLayout>>() {
                    @Override
                    public void onHandleSet(Pair<View, LinearLayout> handle) {
                        View separator = handle.first;
                        LinearLayout layout = handle.second;

                        // A null array hides both the separator and the bar; an empty array keeps
                        // them visible but adds no children.
                        if (contents == null) {
                            separator.setVisibility(View.GONE);
                            layout.setVisibility(View.GONE);
                        } else {
                            separator.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.VISIBLE);

                            int count = contents.length();

                            // Rebuilding from scratch makes a repeated call replace the earlier
                            // items rather than append to them.
                            layout.removeAllViews();
                            int padding = layout.getResources().getDimensionPixelSize(R.dimen.skipMedium);

                            // Spacers go only between items, so three entries produce five
                            // children (item, spacer, item, spacer, item), and each spacer is
                            // skipMedium pixels wide and full height.
                            for (int i = 0; i < count; ++i) {
                                if (i != 0) {
                                    layout.addView(new View(layout.getContext()), new LinearLayout.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));
                                }

                                JSONObject json = contents.optJSONObject(i);
                                // The JSON type string must exactly match a BottomItem constant
                                // name, text or button; any other value makes valueOf throw
                                // IllegalArgumentException, which stops the rebuild partway.
                                layout.addView(BottomItem.valueOf(json.optString("type")).create(FormDocumentPreviewPage.this, layout, json));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the color names accepted in bottom button JSON to EnButton2 colors; the name black
     * selects the gray button color, and unknown names throw from valueOf.
     */
    enum FormDocumentButtonColor {
        primary {
            @Override
            EnButton2.Button2Color getFormDocumentButtonColor() {
                return EnButton2.Button2Color.primary;
            }
        },
        black {
            @Override
            EnButton2.Button2Color getFormDocumentButtonColor() {
                return EnButton2.Button2Color.gray;
            }
        };

        abstract EnButton2.Button2Color getFormDocumentButtonColor();
    }

    /**
     * Maps a paragraph's align value to horizontal gravity; in RowType.SIMPLE, a paragraph without
     * align defaults to left.
     */
    enum TextAlign {
        left {
            @Override
            int getGravity() {
                return Gravity.LEFT;
            }
        },
        center {
            @Override
            int getGravity() {
                return Gravity.CENTER_HORIZONTAL;
            }
        },
        right {
            @Override
            int getGravity() {
                return Gravity.RIGHT;
            }
        };

        abstract int getGravity();
    }

    /**
     * Factory for bottom-bar entries, keyed by the JSON type field; each constant builds one child
     * view for the horizontal bar.
     */
    enum BottomItem {
        text {
            @Override
            View create(BasePage page, LinearLayout parent, JSONObject json) {
                // A text label wraps its own width and fills the bar's height, centered
                // vertically, so it takes only the space its text needs.
                EnTextView view = new EnTextView(parent.getContext());
                view.setText(json.optString("text"));
                view.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(lp);
                return view;
            }
        },
        button {
            @Override
            View create(final BasePage page, LinearLayout parent, JSONObject json) {
                // Color is resolved first, so a missing or unrecognized color fails before any
                // view is built.
                EnButton2.Button2Color color = FormDocumentButtonColor.valueOf(json.optString("color")).getFormDocumentButtonColor();

                EnButton2 button = new EnButton2(parent.getContext());
                button.setColor(color);
                button.setText(json.optString("text"));
                // Zero width with weight 1 makes all buttons split the width left after labels and
                // spacers equally; two buttons beside one label each get half of the remainder.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                button.setLayoutParams(lp);
                // The event name is read once at build time and captured by the listener, so every
                // click triggers the page with that same name.
                final String event = json.optString("event");

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page.trigger(event);
                    }
                });
                return button;
            }
        };

        abstract View create(BasePage page, LinearLayout parent, JSONObject json);
    }

    /**
     * Adapter behind the preview ListView; each array element is one paragraph object, and its
     * indent decides which row layout it uses.
     */
    static class FormDocumentPreviewAdapter extends EnBaseAdapter<JSONArray> {
        JSONArray data;
        static final int ROW_TYPE_COUNT = RowType.values().length;

        @Override
        public void setData(JSONArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reporting 0 rows for null data keeps getItem from being reached before setData
            // supplies an array.
            return data == null ? 0 : data.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return data.optJSONObject(position);
        }

        @Override
        public int getViewTypeCount() {
            // One view type per RowType constant, so recycling hands a row only a view built by
            // the same RowType.
            return ROW_TYPE_COUNT;
        }

        enum RowType {
            SIMPLE {
                @Override
                View create(JSONObject json, ViewGroup parent) {
                    EnTextView text = new EnTextView(parent.getContext());
                    // Multiplies the line height by 1.25 with no extra spacing added.
                    text.setLineSpacing(0, 1.25f);
                    // Only the top padding is set here; getView later replaces the left and right
                    // padding but keeps this top value, which separates paragraphs.
                    text.setPadding(0, text.getResources().getDimensionPixelSize(R.dimen.previewParagraphMargin), 0, 0);
                    return text;
                }

                @Override
                void convert(JSONObject json, View view) {
                    EnTextView text = (EnTextView) view;
                    // Content is rendered through EnMarkup.build and the alignment is re-applied
                    // on every bind, because a recycled view may still hold another paragraph's
                    // text and gravity.
                    text.setText(EnMarkup.build(view.getContext(), json.optJSONArray("content")));
                    text.setGravity(TextAlign.valueOf(json.optString("align", "left")).getGravity());
                }
            },
            MARKER {
                @Override
                View create(JSONObject json, ViewGroup parent) {
                    LinearLayout layout = new LinearLayout(parent.getContext());
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    // Baseline alignment lines up the marker text with the first line of the
                    // paragraph beside it.
                    layout.setBaselineAligned(true);

                    EnTextView marker = new EnTextView(parent.getContext());
                    marker.setPadding(0, 0, marker.getResources().getDimensionPixelSize(R.dimen.previewIndentMargin), 0);
                    marker.setGravity(Gravity.RIGHT);
                    // The marker starts with zero width; convert sets its real width from the
                    // item's indent.
                    LinearLayout.LayoutParams marker_lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout.addView(marker, marker_lp);

                    layout.addView(RowType.SIMPLE.create(json, layout));
                    return layout;
                }

                @Override
                void convert(JSONObject json, View view) {
                    LinearLayout layout = (LinearLayout) view;
                    EnTextView marker = (EnTextView) layout.getChildAt(0);
                    marker.setText(json.optString("marker"));

                    LinearLayout.LayoutParams marker_lp = (LinearLayout.LayoutParams) marker.getLayoutParams();
                    // Width is previewIndentSize times indent, so indent 2 gives a marker column
                    // two indent units wide, with the text right-aligned and previewIndentMargin
                    // of padding before the paragraph.
                    marker_lp.width = marker.getResources().getDimensionPixelSize(R.dimen.previewIndentSize) * json.optInt("indent", 0);
                    marker.setLayoutParams(marker_lp);

                    // The paragraph child is bound exactly as a SIMPLE row, so both layouts render
                    // text the same way.
                    RowType.SIMPLE.convert(json, layout.getChildAt(1));
                }
            };

            abstract View create(JSONObject json, ViewGroup parent);
            abstract void convert(JSONObject json, View view);
        }

        RowType getRowType(int position) {
            // Only a positive indent selects MARKER; a missing, zero or negative indent gives
            // SIMPLE, and the ordinal of the result serves as the view type.
            return getItem(position).optInt("indent", 0) > 0 ? RowType.MARKER : RowType.SIMPLE;
        }

        @Override
        public int getItemViewType(int position) {
            return getRowType(position).ordinal();
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the rows carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            RowType row_type = getRowType(position);
            JSONObject json = getItem(position);

            // A new view gets skipLarge horizontal padding once, at creation; a recycled view
            // already has it, and the top and bottom padding set in create are kept.
            if (convert == null) {
                convert = row_type.create(json, parent);
                int horiz_padding = convert.getResources().getDimensionPixelSize(R.dimen.skipLarge);
                convert.setPadding(horiz_padding, convert.getPaddingTop(), horiz_padding, convert.getPaddingBottom());
            }

            // Binding runs for new and recycled views alike; the matching view type ensures the
            // casts inside convert succeed.
            row_type.convert(json, convert);

            return convert;
        }
    }

    public static class FormDocumentPreviewFragment extends BaseFragment {
        FormDocumentPreviewPage page;
        ListViewHolder<FormDocumentPreviewAdapter, JSONArray> list = new ListViewHolder<>();
        HandleHolder<Pair<View, LinearLayout>> bottom = new HandleHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            View root = inflater.inflate(R.layout.page_form_document_preview, container, false);

            // Each inflation gives the list holder its progress view, its ListView and a fresh
            // adapter.
            list.setProgress(root.findViewById(R.id.page_form_document_preview_loading));
            list.setList((ListView) root.findViewById(R.id.page_form_document_preview_listview), new FormDocumentPreviewAdapter());

            // The separator and the bottom bar are paired into one handle so that setBottom can
            // show or hide them together.
            bottom.setHandle(new Pair<>((View) root.findViewById(R.id.page_form_document_preview_separator), (LinearLayout) root.findViewById(R.id.page_form_document_preview_bottom)));

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Calls destroy on the list holder when the view is torn down.
            list.destroy();
        }
    }
}
