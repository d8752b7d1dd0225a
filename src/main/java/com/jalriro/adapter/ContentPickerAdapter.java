/*
 * Shows a JSON array of content sections as one flat list of rows, with a select-all header per
 * section. setData turns each section object into a Section, which records its first absolute row
 * and its row count, and keys it in a TreeMap by that first row. getView finds a row's section
 * with a floor lookup and hands the row to a shared, stateless SectionRow renderer chosen by the
 * section's type, or by the row's own type in photo note sections. Taps flip a "selected" flag on
 * the item's JSONObject and call notifyDataSetChanged, so header labels and overlays are rebuilt
 * from the JSON on the next bind.
 */
package com.jalriro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.drawable.FloorFadeDrawable;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureViewerTask;
import com.jalriro.ui.EnAspectLinearLayout;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.ui.brand.Brand;
import com.jalriro.ui.sketch.EnSketchView;
import com.jalriro.util.viewholder.HandleHolder;
import com.jalriro.util.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentPickerAdapter extends EnBaseAdapter<JSONArray> {
    private static final String TAG = "ContentPickerAdapter";

    /**
     * Maps the "placeholder" name carried in item JSON to a small black placeholder drawable; the
     * constant names must match the JSON text exactly.
     */
    enum SubordinatePlaceholder {
        placeholder_home_black {
            int getResourceId() {
                return R.drawable.placeholder_home_small_black;
            }
        },
        placeholder_room_black {
            int getResourceId() {
                return R.drawable.placeholder_room_small_black;
            }
        },
        placeholder_asset_black {
            int getResourceId() {
                return R.drawable.placeholder_asset_small_black;
            }
        };

        abstract int getResourceId();

        /**
         * valueOf throws IllegalArgumentException when the name matches no constant, so callers
         * check json.has("placeholder") before calling this.
         */
        static SubordinatePlaceholder from(JSONObject json) {
            return valueOf(json.optString("placeholder"));
        }
    }

    /**
     * Renders one kind of list row. Instances are static and shared by every adapter, so they hold
     * only layout and view ids; all per-row data arrives through convertRow's arguments.
     */
    private abstract static class SectionRow {
        /**
         * Grid rows hold two cells, which is why Section divides item counts by two and ItemRow
         * indexes items as (row - startingIndex) * 2 + i.
         */
        protected static final int CELLS_PER_ROW = 2;

        /**
         * setupIds runs inside this constructor, before any subclass field initializers, so
         * subclasses must assign their ids there; an initializer on an id field would overwrite
         * the value afterwards.
         */
        public SectionRow() {
            setupIds();
        }

        protected abstract void setupIds();

        /**
         * Creates a new row view for this row type.
         */
        protected abstract View createRow(ViewGroup parent, float aspect,
                                          int padding);

        /**
         * Binds a row's values and listeners; item rows add any missing cells first.
         */
        protected abstract View convertRow(int row, View convert,
                                           ViewGroup parent, Section rowSection,
                                           ContentPickerAdapter adapter,
                                           BasePage page);
    }

    /**
     * Rows that are a single inflated layout rather than a grid of cells; subclasses set layoutId
     * in setupIds.
     */
    private abstract static class NoteRow extends SectionRow {
        protected int layoutId;

        @Override
        protected View createRow(ViewGroup parent, float aspect,
                                 int padding) {
            return LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        }
    }

    /**
     * Constant names must equal the "render_type" strings in the data, since setData resolves them
     * with valueOf. Ordinals also serve as view types, so getViewTypeCount follows the number of
     * constants.
     */
    static enum SectionType {

        asset {
            @Override
            protected SectionRow getSectionRow() {
                return ContentPickerAdapter.assetRow;
            }
        },
        textnote {
            @Override
            protected SectionRow getSectionRow() {
                return ContentPickerAdapter.textNoteRow;
            }
        },
        picturenote {
            @Override
            protected SectionRow getSectionRow() {
                return ContentPickerAdapter.pictureNoteRow;
            }
        },
        picturenoteheader {
            @Override
            protected SectionRow getSectionRow() {
                return ContentPickerAdapter.pictureNoteHeader;
            }
        },
        picturenotefooter {
            @Override
            protected SectionRow getSectionRow() {
                return ContentPickerAdapter.pictureNoteFooter;
            }
        },
        sketch {
            @Override
            protected SectionRow getSectionRow() {
                return ContentPickerAdapter.sketchRow;
            }
        };

        // Returns the row renderer for this type
        protected abstract SectionRow getSectionRow();

    }

    /**
     * One input section: its items, header text, renderer type and position in the flat row
     * numbering.
     */
    private class Section {

        protected int sectionId;
        protected String headerName;
        protected SectionType type;
        /**
         * Absolute adapter row of this section's first row; renderers subtract it to get a local
         * index.
         */
        protected int startingIndex;
        protected ArrayList<JSONObject> sectionList;
        protected int rowCount;

        public Section(ArrayList<JSONObject> data, String headerName, SectionType type, int startingIndex, int sectionId) {
            this.sectionId = sectionId;
            this.headerName = headerName;
            this.type = type;
            this.startingIndex = startingIndex;
            this.sectionList = data;
            // Text notes take one row each and every other type packs two items per row, rounding
            // up: 5 assets give (5+1)/2 = 3 rows and 4 give 2.
            this.rowCount = type == SectionType.textnote ? data.size() : (data.size()+1)/2;
        }

        public View createRow(ViewGroup parent, float aspect, int padding, int row) {
            return type.getSectionRow().createRow(parent, aspect, padding);
        }

        /**
         * Forwards to the type's shared renderer; the section is passed back in so the renderer
         * can read its list and starting row.
         */
        public View convertRow(int row, View convert, ViewGroup parent, Section rowSection, ContentPickerAdapter adapter, BasePage page) {
            return type.getSectionRow().convertRow(row, convert, parent, rowSection, adapter, page);
        }

    }

    /**
     * Lays out photo notes as a header row, rows of picture pairs and a footer row per note. It
     * rebuilds sectionList as a padded list in which every row, header and footer included, owns
     * exactly two slots, so ItemRow's (row - startingIndex) * 2 index math lands on the right
     * pictures.
     */
    private class PictureNoteSection extends Section {

        private HashSet<Integer> footerIndexes = new HashSet<>();
        private HashMap<Integer, JSONObject> headerData = new HashMap<>();

        public PictureNoteSection(ArrayList<JSONObject> data, String headerName, SectionType type, int startingIndex, int sectionId) {
            super(data, headerName, type, startingIndex, sectionId);
            int rowCounter = 0;
            // Two null slots stand for one header or footer row, which shows no picture cells.
            JSONObject[] gap = {null, null};
            List<JSONObject> listGap = Arrays.asList(gap);
            ArrayList<JSONObject> pictures = new ArrayList<>();

            // For a note with 3 pictures at startingIndex 0: header is row 0 (slots 0-1 null),
            // pictures fill slots 2-4 plus a null at 5 (rows 1-2), footer is row 3 (slots 6-7
            // null); rowCount becomes 4.
            for(JSONObject note : data) {

                int row = rowCounter;
                // Header rows are keyed by absolute row, matching the row numbers getView passes
                // in.
                this.headerData.put(startingIndex+(row), note);
                row += 1;
                pictures.addAll(listGap); // Adds gap before photos

                JSONArray array = note.optJSONArray("pictures");
                for(int i = 0; i < array.length(); i++) {
                    pictures.add(array.optJSONObject(i));
                    // A new row starts on every even picture index, so n pictures add (n+1)/2
                    // rows.
                    if(i%2==0) {
                        row += 1;
                    }
                }
                if(array.length()%2==1) {
                    pictures.add(null); // Keeps the following rows aligned to cell pairs
                }
                // Footer rows are also stored by absolute row; a note with no pictures puts its
                // footer right after its header.
                this.footerIndexes.add(startingIndex+(row));
                row += 1;
                pictures.addAll(listGap); // Adds gap after photos
                rowCounter = row;
            }

            // Replacing the raw note list with the padded picture list also means the section
            // header's select-all scans pictures, skipping the null padding.
            this.sectionList = pictures;
            this.rowCount = rowCounter;

        }

        @Override
        public View createRow(ViewGroup parent, float aspect, int padding, int row) {
            return getRowType(row).getSectionRow().createRow(parent, aspect, padding);
        }

        @Override
        public View convertRow(int row, View convert, ViewGroup parent, Section rowSection, ContentPickerAdapter adapter, BasePage page) {
            return getRowType(row).getSectionRow().convertRow(row, convert, parent, rowSection, adapter, page);
        }

        /**
         * Returns type corresponding to a row.
         */
        public SectionType getRowType(int row) {
            // Takes an absolute row; header rows are checked first, then footers, and any other
            // row is a picture pair.
            return headerData.containsKey(row) ? SectionType.picturenoteheader : footerIndexes.contains(row) ? SectionType.picturenotefooter : SectionType.picturenote;
        }

    }

    /**
     * Grid cell for an asset: overlay from ItemRow, then thumbnail and name.
     */
    private static SectionRow assetRow = new ItemRow() {

        @Override
        protected void setupIds() {
            this.cellLayoutId = R.layout.grid_adapter_cell_subordinate;
            this.cellBackdropId = R.id.grid_adapter_cell_subordinate_backdrop;
            this.cellOverlayId = R.id.grid_adapter_cell_subordinate_overlay;
        }

        @Override
        protected void convertCell(View cell, JSONObject json, BasePage page) {
            super.convertCell(cell, json, page); //Superclass preps overlay
            EnThumbnail thumbnail = (EnThumbnail) cell.findViewById(R.id.grid_adapter_cell_subordinate_thumbnail);
            // The placeholder is set before the picture so the thumbnail has a fallback image.
            if (json.has("placeholder")) {
                thumbnail.setPlaceholder(SubordinatePlaceholder.from(json).getResourceId());
            }

            thumbnail.setPicture(Picture.fromJSON(json.optJSONObject("picture")));
            TextView label = (TextView) cell.findViewById(R.id.grid_adapter_cell_subordinate_label);
            label.setText(json.optString("name"));
        }

    };

    /**
     * Grid cell for a sketch drawn over a background picture. The sketch view stays hidden behind
     * a progress bar until the background loader reports EMPTY or LOADED.
     */
    private static SectionRow sketchRow = new ItemRow() {

        @Override
        protected void setupIds() {
            this.cellLayoutId = R.layout.grid_adapter_cell_sketch;
            this.cellBackdropId = R.id.grid_adapter_cell_sketch_backdrop;
            this.cellOverlayId = R.id.grid_adapter_cell_sketch_overlay;
        }

        @Override
        protected void convertCell(View cell, JSONObject json, BasePage page) {
            super.convertCell(cell, json, page); //Superclass preps overlay
            final JSONObject sketch = json.optJSONObject("sketch");
            final Picture picture = Picture.fromJSON(json.optJSONObject("background"));
            // Holds the sketch view and progress bar pair once it is set below, so the loader
            // callback can recompute their visibility.
            final HandleHolder<Pair<EnSketchView, ProgressBar>> loading = new HandleHolder<>();

            EnSketchView thumbnail = (EnSketchView) cell.findViewById(R.id.grid_adapter_cell_sketch_thumbnail);

            RefBitmap.Unique background = new RefBitmap.Unique();
            ViewHolder<EnSketchView> viewHolder = new ViewHolder<>();

            // Tell this to load and defer showing anything until it loads
            final PictureViewerTask.Loader backgroundLoader = new PictureViewerTask.Loader(new PictureViewerTask.OnLoaderStateChange() {

                @Override
                public void onLoaderStateState(final PictureViewerTask.Loader loader, PictureViewerTask.LoaderState state) {
                    // Only a finished load supplies a bitmap; every state change, loaded or not,
                    // refreshes the loading holder so visibility follows the new state.
                    if(state == PictureViewerTask.LoaderState.LOADED) {
                        background.set(loader.getBitmap());
                        viewHolder.update();
                    }
                    loading.update();
                }

            });
            // Starts loading the background; the callback above may fire for later state changes
            // after this method returns.
            backgroundLoader.setPicture(page.getFragment().getActivity(), 0, picture);
            viewHolder.setView(thumbnail);
            // Hands the loaded background to the sketch view; while the bitmap holder is still
            // empty, nothing is applied.
            viewHolder.withView(new ViewHolder.OnViewSet<EnSketchView>() {

                @Override
                public void onViewSet(EnSketchView view) {
                    if(!background.isEmpty()) {
                        view.takeBackground(background);
                    }
                }

            });

            thumbnail.setParent(page, false);
            thumbnail.setOverlay(sketch.optJSONObject("overlay"));

            final ProgressBar progressBar = (ProgressBar) cell.findViewById(R.id.grid_adapter_cell_sketch_loading);
            loading.setHandle(new Pair<EnSketchView, ProgressBar>(thumbnail, progressBar));
            // Shows the sketch or the spinner, depending on the loader's state at the time this
            // runs.
            loading.withHandle(new HandleHolder.OnHandleSet<Pair<EnSketchView, ProgressBar>>() {

                @Override
                public void onHandleSet(Pair<EnSketchView, ProgressBar> handle) {
                    final PictureViewerTask.LoaderState state = backgroundLoader.getState();
                    if(state == PictureViewerTask.LoaderState.EMPTY || state == PictureViewerTask.LoaderState.LOADED) {
                        // Background is loaded or absent, so show the sketch
                        handle.first.setVisibility(View.VISIBLE);
                        handle.second.setVisibility(View.GONE);
                    } else {
                        handle.first.setVisibility(View.GONE);
                        handle.second.setVisibility(View.VISIBLE);
                    }
                }

            });

            TextView label = (TextView) cell.findViewById(R.id.grid_adapter_cell_sketch_label);
            label.setText(json.optString("title"));
        }

    };

    /**
     * One full-width row per text note, with title, description and a green overlay marking
     * selection.
     */
    private static SectionRow textNoteRow = new NoteRow() {

        @Override
        protected void setupIds() {
            this.layoutId = R.layout.content_picker_textnote_row;
        }

        @Override
        protected View convertRow(int row, View convert, ViewGroup parent, Section rowSection, final ContentPickerAdapter adapter, BasePage page) {
            // Text notes take one row each, so the local row number indexes sectionList directly.
            final JSONObject noteJson = rowSection.sectionList.get(row-rowSection.startingIndex);
            RelativeLayout rowLayout = (RelativeLayout) convert;
            TextView titleText = (TextView) rowLayout.findViewById(R.id.content_picker_textnote_row_title);
            TextView descText = (TextView) rowLayout.findViewById(R.id.content_picker_textnote_row_description);
            final RelativeLayout overlay = (RelativeLayout) rowLayout.findViewById(R.id.content_picker_textnote_row_overlay);

            titleText.setText(noteJson.optString("title"));
            descText.setText(noteJson.optString("description"));
            overlay.setBackgroundColor(fade(parent.getResources().getColor(R.color.enGreen))); // Fade it
            overlay.setVisibility(noteJson.optBoolean("selected") ? View.VISIBLE : View.INVISIBLE);

            // A tap flips the note's "selected" flag and its overlay at once, then notifies so the
            // section header's select-all label is recomputed.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Update notes and dimoverlay
                    try {
                        boolean selected = noteJson.optBoolean("selected");
                        noteJson.put("selected", !selected);
                        overlay.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return rowLayout;
        }

    };

    /**
     * Picture pair rows inside a photo note section, reusing ItemRow's cell filling on a container
     * inside a custom row layout.
     */
    private static SectionRow pictureNoteRow = new ItemRow() {

        @Override
        protected View createRow(final ViewGroup parent, float aspect, int padding) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.content_picker_photonote_row, parent, false);
        }

        @Override
        protected View convertRow(int row, View convert, ViewGroup parent, Section rowSection, ContentPickerAdapter adapter, BasePage page) {
            // Only the thumbnail container goes to ItemRow, which casts it to EnAspectLinearLayout
            // and adds two cells to it if they are missing.
            return super.convertRow(row, convert.findViewById(R.id.content_picker_photonote_row_thumbnail_container), parent, rowSection, adapter, page);
        }

        @Override
        protected void convertCell(View cell, JSONObject json, BasePage page) {
            super.convertCell(cell, json, page);
            JSONObject pictureJson = json.optJSONObject("picture");
            EnThumbnail thumbnail = (EnThumbnail) cell.findViewById(R.id.grid_adapter_cell_photonote_thumbnail);
            // The presence check and the placeholder name both use the nested picture object.
            if (pictureJson != null && pictureJson.has("placeholder")) {
                thumbnail.setPlaceholder(SubordinatePlaceholder.from(pictureJson).getResourceId());
            }
            thumbnail.setPicture(Picture.fromJSON(pictureJson));
        }

        @Override
        protected void setupIds() {
            this.cellLayoutId = R.layout.grid_adapter_cell_photonote;
            this.cellOverlayId = R.id.grid_adapter_cell_photonote_overlay;
            this.cellBackdropId = R.id.grid_adapter_cell_photonote_backdrop;
        }



    };

    /**
     * Header row for one photo note: title, optional description and a select-all button limited
     * to that note's pictures.
     */
    private static SectionRow pictureNoteHeader = new SectionRow() {

        @Override
        protected void setupIds() {}

        @Override
        protected View createRow(final ViewGroup parent, float aspect,
                                 int padding) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.content_picker_photonote_header, parent, false);
        }

        @Override
        protected View convertRow(int row, View convert, ViewGroup parent, Section rowSection, final ContentPickerAdapter adapter, BasePage page) {
            EnTextView textTitle = (EnTextView) convert.findViewById(R.id.content_picker_photonote_header_title);
            EnTextView textDesc = (EnTextView) convert.findViewById(R.id.content_picker_photonote_header_description);
            EnButton2 selectAll = (EnButton2) convert.findViewById(R.id.content_picker_photonote_header_button);

            // headerData is keyed by the absolute row, the same value that getView passes in.
            JSONObject noteJson =    ((PictureNoteSection)rowSection).headerData.get(row);
            textTitle.setText(noteJson.optString("title"));
            // An empty description hides its view so the header takes no space for it.
            if(noteJson.optString("description")==null || noteJson.optString("description").equals("")) {
                textDesc.setVisibility(View.GONE);
            } else {
                textDesc.setVisibility(View.VISIBLE);
                textDesc.setText(noteJson.optString("description"));
            }

            /**
             * Check if all JSONObjects are selected. If not all, then select all. If all, then deselect all.
             */
            boolean allSelected = true;
            final JSONArray pictures = ((PictureNoteSection)rowSection).headerData.get(row).optJSONArray("pictures");
            // allSelected stays true only while every picture read so far is selected, so one
            // unselected picture makes it false for the rest of the loop.
            for (int i = 0; i < pictures.length(); i++) {
                try {
                    JSONObject cell = pictures.getJSONObject(i);
                    if (allSelected && (cell == null || cell.optBoolean("selected"))) {
                        allSelected = true;
                    } else {
                        allSelected = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            selectAll.setText(allSelected ? R.string.action_deselect_all : R.string.action_select_all);

            // The click flips every picture to the opposite of the state found at bind time;
            // notifyDataSetChanged then rebinds, so the label and this captured value are
            // refreshed.
            final boolean finalAllSelected = allSelected;
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i = 0; i < pictures.length(); i++) {
                        JSONObject obj = pictures.optJSONObject(i);
                        if(obj!=null) {
                            try {
                                obj.put("selected", !finalAllSelected);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return convert;
        }

    };

    /**
     * Closing row of a photo note; its layout carries no data, so binding returns the view
     * unchanged.
     */
    private static SectionRow pictureNoteFooter = new SectionRow() {

        @Override
        protected void setupIds() {
        }

        @Override
        protected View createRow(final ViewGroup parent, float aspect,
                                 int padding) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.content_picker_photonote_footer, parent, false);
        }

        @Override
        protected View convertRow(int row, View convert, ViewGroup parent, Section rowSection, final ContentPickerAdapter adapter, BasePage page) {
            return convert;
        }

    };

    /**
     * Rows of two cells. Subclasses give the cell layout and the backdrop and overlay view ids,
     * then fill a cell in convertCell.
     */
    private abstract static class ItemRow extends SectionRow {

        protected int cellLayoutId;
        protected int cellBackdropId;
        protected int cellOverlayId;

        @Override
        protected View createRow(ViewGroup parent, float aspect, int padding) {
            // The aspect ratio is handed to the custom layout, which sizes the row from it;
            // padding is replaced on every bind in convertRow.
            EnAspectLinearLayout layout = new EnAspectLinearLayout(parent.getContext(), aspect);
            layout.setPadding(0, padding, padding, 0);
            return layout;
        }

        /**
         * Each cell gets its own backdrop drawable, built from a one-pixel gray border and the
         * brand's primary color.
         */
        protected View createCell(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext()).inflate(this.cellLayoutId, parent, false);
            Resources res = parent.getResources();
            FloorFadeDrawable backdropNormal = new FloorFadeDrawable(res.getDimensionPixelSize(R.dimen.singlePixel), res.getColor(R.color.enBorderGray), Brand.getPrimary());
            View backdrop = root.findViewById(this.cellBackdropId);
            backdrop.setBackgroundDrawable(backdropNormal);
            return root;
        }

        /**
         * Adds cells only until two exist, so a recycled row keeps its cells and a fresh one gets
         * them on first bind.
         */
        protected void populateRow(EnAspectLinearLayout rowLayout, int padding) {
            rowLayout.setWeightSum(CELLS_PER_ROW);

            while(rowLayout.getChildCount() < CELLS_PER_ROW) {
                View cell = createCell(rowLayout);
                // Width 0 with weight 1 against a weight sum of 2 makes each cell exactly half the
                // row; the left margin spaces the cells.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(padding, 0, 0, 0);
                rowLayout.addView(cell, lp);
            }
        }

        @Override
        protected View convertRow(final int row, final View convert, ViewGroup parent, final Section rowSection, final ContentPickerAdapter adapter, final BasePage page) {

            int startingIndex = rowSection.startingIndex;
            EnAspectLinearLayout rowLayout = (EnAspectLinearLayout) convert;

            populateRow(rowLayout, adapter.padding);

            for(int i = 0; i < CELLS_PER_ROW; i++) {
                View cell = rowLayout.getChildAt(i);
                // For a section starting at row 10, row 12 uses items 4 and 5; the second index
                // can pass the list end when the count is odd, and that cell gets null.
                int objIndex = (row-startingIndex)*2 + i;
                final JSONObject cellJson;
                if (objIndex < rowSection.sectionList.size()) {
                    cellJson = rowSection.sectionList.get(objIndex);
                } else {
                    cellJson = null;
                }

                // An empty slot is made INVISIBLE, not GONE, so a lone last item keeps half width
                // instead of stretching.
                if (cellJson != null) {
                    cell.setVisibility(View.VISIBLE);
                    convertCell(cell, cellJson, page);
                    // A tap flips the item's "selected" flag and overlay, then notifies so headers
                    // recount their selections.
                    cell.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ImageView overlay = (ImageView) cell.findViewById(cellOverlayId);

                            try {
                                boolean selected = cellJson.optBoolean("selected");
                                cellJson.put("selected", !selected);
                                overlay.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    });
                } else {
                    cell.setVisibility(View.INVISIBLE);
                }
            }
            // Only a section's last row gets bottom padding, which separates it from the next
            // section's header.
            int bottomMargin = (row - rowSection.startingIndex + 1) == rowSection.rowCount ? adapter.padding : 0;
            rowLayout.setPadding(0, adapter.padding, adapter.padding, bottomMargin);
            return rowLayout;
        }

        /**
         * Base cell binding: the overlay shows a check on a faded green fill whenever the item's
         * "selected" flag is true.
         */
        protected void convertCell(View cell, JSONObject json, BasePage page) {
            ImageView overlay = (ImageView) cell.findViewById(this.cellOverlayId);
            overlay.setImageResource(R.drawable.box_assign_check);
            overlay.setBackgroundColor(fade(cell.getResources().getColor(R.color.enGreen))); // Fade it
            overlay.setVisibility(json.optBoolean("selected") ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Keeps the color's RGB and sets alpha to Math.round(255 * 0.3f) = 77, about 30% opacity.
     */
    static int fade(int color) {
        return Color.argb(Math.round(255 * 0.3f), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Cached once because values() builds a new array on every call.
     */
    static final SectionType[] SECTION_TYPES = SectionType.values();

    ArrayList<Section> data = null;
    /**
     * Sum of every section's rowCount, rebuilt by setData and returned as the list size.
     */
    int totalRows = 0;
    /**
     * Pixel spacing used for the row padding and the cell margins.
     */
    final int padding;
    /**
     * Passed to each new grid row at creation and never changed by this class.
     */
    float aspect = 0.75f;
    final BasePage page;

    // Maps each section's first row to the section
    TreeMap<Integer, Section> rowSectionMap = new TreeMap<>();

    /**
     * The page goes to cell renderers; the sketch cell uses it to reach the activity and as its
     * sketch view's parent.
     */
    public ContentPickerAdapter(int padding, @NonNull BasePage page) {
        this.padding = padding;
        this.page = page;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per SectionType, so recycled views always come from rows rendered by the
        // same SectionRow.
        return SECTION_TYPES.length;
    }
    /**
     * Returns the section type's ordinal. Photo note sections mix header, footer and picture rows,
     * so their row type decides the view type instead.
     */
    @Override
    public int getItemViewType(int row) {
        Section section = getItem(row);
        // In photo note sections the header, footer and picture rows use different layouts, so
        // each row reports its own type; this keeps getView from handing a header view to the
        // picture renderer.
        return (section instanceof PictureNoteSection) ? ((PictureNoteSection)section).getRowType(row).ordinal() : section.type.ordinal();
    }

    @Override
    public void setData(JSONArray dataJson) {
        // Totals, the section list and rowSectionMap are rebuilt from scratch.
        this.totalRows = 0;
        // Each input object must carry a "content" array and a "render_type" naming a SectionType;
        // a name that matches no constant makes valueOf throw.
        rowSectionMap.clear();
        this.data = new ArrayList<>();
        Section sec;

        for (int i = 0; i < dataJson.length(); i++) {
            JSONObject obj = dataJson.optJSONObject(i);

            ArrayList<JSONObject> list = new ArrayList<>();
            for(int j = 0; j < obj.optJSONArray("content").length(); j++) {
                list.add(obj.optJSONArray("content").optJSONObject(j));
            }

            SectionType type = SectionType.valueOf(obj.optString("render_type"));

            if(type == SectionType.picturenote) {
                // Each section starts at the running row total; for example, sections of 3 and 4
                // rows start at 0 and 3.
                sec = new PictureNoteSection(list, obj.optString("title"), type, this.totalRows, i);
            } else {
                sec = new Section(list, obj.optString("title"), type, this.totalRows, i);
            }
            // A section with no rows shares its start key with the next section, whose put
            // replaces it, so it never shows.
            rowSectionMap.put(totalRows, sec);
            this.totalRows += sec.rowCount;
            data.add(sec);
        }
        // Notifies listeners so the list rebinds every row against the new sections.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.totalRows;
    }

    @Override
    public Section getItem(int row) {
        // Picks the section with the greatest start row not above this one: with keys 0 and 3, row
        // 5 gives the section starting at 3.
        return rowSectionMap.floorEntry(row).getValue();
    }

    @Override
    public long getItemId(int row) {
        // Returns the section's index in the input array, so every row of one section gets the
        // same id.
        return rowSectionMap.floorEntry(row).getValue().sectionId;
    }

    @Override
    public View getView(int row, View convert, ViewGroup parent) {

        Section rowSection = getItem(row);

        // Only a new view is built by the renderer; a recycled view keeps the layout made for the
        // same view type, and convertRow always rebinds it.
        if(convert == null) {
            convert = rowSection.createRow(parent, aspect, padding, row);
        }

        // Picture pair rows return their inner thumbnail container here, not the inflated row that
        // was passed in.
        View displayedView = rowSection.convertRow(row, convert, parent, rowSection, this, page);

        return displayedView;

    }

    /**
     * Builds the header for the section containing this row: its title and a select-all button
     * that toggles every item in the section.
     */
    @Override
    public View getHeaderView(final int index, View convert, ViewGroup parent) {

        if(convert == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convert = inflater.inflate(R.layout.content_picker_list_header, parent, false);
        }

        EnTextView label = (EnTextView) convert.findViewById(R.id.content_picker_list_header_label);
        EnButton2 button = (EnButton2) convert.findViewById(R.id.content_picker_list_header_button);
        label.setText(getItem(index).headerName);

        /**
         * Check if all JSONObjects are selected. If not all, then select all. If all, then deselect all.
         */
        boolean allSelected = true;
        // Scans the section's whole list, which for photo note sections is the padded picture
        // list.
        for(int i = 0; i < getItem(index).sectionList.size(); i++) {
            JSONObject cell = getItem(index).sectionList.get(i);
            // A missing object counts as selected; any unselected one clears allSelected.
            if(cell != null && !cell.optBoolean("selected")) {
                allSelected = false;
            }
        }

        if(allSelected) {
            button.setText(R.string.action_deselect_all);
        } else {
            button.setText(R.string.action_select_all);
        }
        final boolean finalAllSelected = allSelected;
        // Sets every item to the opposite of the state read at bind time, then notifies so rows
        // and this label are rebound.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<JSONObject> sectionList =  getItem(index).sectionList;
                for(int i = 0; i < sectionList.size(); i++) {
                    try {
                        JSONObject obj = sectionList.get(i);
                        if(obj!=null) {
                            obj.put("selected", !finalAllSelected);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                notifyDataSetChanged();
            }
        });

        return convert;
    }

    @Override
    public long getHeaderId(int row) {
        // Rows that share a section share its header, because the header id is the section id.
        return getItemId(row);
    }

}
