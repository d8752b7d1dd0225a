/*
 * Shows one pager page for each entry of a JSON array, choosing the page's fragment class by
 * matching the entry's "type" string against the PicturePageType constant names. setData swaps the
 * array and notifies. getItemId hands out a new number on each call, and getItemPosition reports
 * every page as gone, so any data change makes the pager ask getItem for fresh fragments. Every
 * page fragment shares a base that forwards taps and long presses to the owning page as named
 * events. Title bars on several pages get a GradientDrawable background, which fades from
 * translucent black at the top to transparent at the bottom.
 */
package com.jalriro.adapter;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalriro.R;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureViewerTask;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.ui.EnViewPager;
import com.jalriro.ui.sketch.EnSketchView;
import com.jalriro.util.EnMarkup;
import com.jalriro.util.viewholder.HandleHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicturePagerAdapter extends EnViewPager.Adapter {
    /**
     * Page that receives every click event; it is also handed to each fragment this adapter
     * creates.
     */
    BasePage parent;
    /**
     * Held as given, not copied, so getCount follows later changes to the same array; while null
     * the pager is empty.
     */
    JSONArray data = null;
    /**
     * Running counter behind getItemId; it only ever grows.
     */
    long itemid = 0;
    /**
     * Number of pages visible side by side, read by getPageWidth and getNup.
     */
    int nup = 1;

    public PicturePagerAdapter(FragmentManager fm, BasePage parent) {
        super(fm);
        this.parent = parent;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes an equal share of the pager width, e.g. nup of 2 gives 0.5 and nup of 3
        // gives about 0.333.
        return 1f / nup;
    }

    @Override
    public int getNup() {
        return nup;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length();
    }

    @Override
    public Fragment getItem(int i) {
        PicturePageType type = getPageType(i);
        // getPageType answers null for a missing array or an out-of-range index, so no fragment is
        // made then.
        if (type == null) {
            return null;
        }
        // The fragment keeps this entry object for its whole life and reads its title, event and
        // media fields from it.
        return type.instantiateFragment(parent, data.optJSONObject(i));
    }

    // A fresh id on every call so the pager never reuses a stale fragment
    @Override
    public long getItemId(int position) {
        return itemid++;
    }

    @Override
    public int getItemPosition(Object object){
        // Reporting POSITION_NONE for every object makes notifyDataSetChanged drop all current
        // pages, not just the changed ones.
        return PagerAdapter.POSITION_NONE;
    }

    public PicturePageType getPageType(int i) {
        if (data == null || i < 0 || i >= data.length()) {
            return null;
        }
        // The "type" value must spell a constant name exactly, e.g. "PICTURE_AND_TEXT";
        // Enum.valueOf throws IllegalArgumentException for any other string.
        return PicturePageType.valueOf(data.optJSONObject(i).optString("type"));
    }

    public void setData(JSONArray data) {
        this.data = data;
        // Always notifies, even when the same array is passed again, which together with
        // POSITION_NONE rebuilds every page.
        notifyDataSetChanged();
    }

    @SuppressLint("ValidFragment")
    static class PicturePagerFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {
        final JSONObject json;
        final BasePage page;

        PicturePagerFragment(BasePage page, JSONObject json) {
            this.page = page;
            this.json = json;
        }

        @Override
        public void onClick(View v) {
            // The event name comes from the entry's "event" field, and the whole entry is passed
            // along as the event's data.
            page.trigger(json.optString("event"), json);
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press sends the same event name with ":longpress" appended; returning true
            // marks the long press as consumed.
            page.trigger(json.optString("event") + ":longpress", json);
            return true;
        }
    }

    /**
     * The constant names double as the accepted "type" values, and each constant overrides
     * instantiateFragment to build its own fragment class.
     */
    enum PicturePageType {
        PICTURE {
            @Override
            PicturePagerFragment instantiateFragment(BasePage page, JSONObject json) {
                return new PictureFragment(page, json);
            }
        },
        PICTURE_AND_TEXT {
            @Override
            PicturePagerFragment instantiateFragment(BasePage page, JSONObject json) {
                return new PictureAndTextFragment(page, json);
            }
        },
        VIDEO {
            @Override
            PicturePagerFragment instantiateFragment(BasePage page, JSONObject json) {
                return new VideoFragment(page, json);
            }
        },
        SKETCH {
            @Override
            PicturePagerFragment instantiateFragment(BasePage page, JSONObject json) {
                return new SketchFragment(page, json);
            }
        },
        TEXT {
            @Override
            PicturePagerFragment instantiateFragment(BasePage page, JSONObject json) {
                return new TextFragment(page, json);
            }
        },
        ASSET_INFO {
            @Override
            PicturePagerFragment instantiateFragment(BasePage page, JSONObject json) {
                return new AssetInfoFragment(page, json);
            }
        };

        abstract PicturePagerFragment instantiateFragment(BasePage page, JSONObject json);
    }

    @SuppressLint("ValidFragment")
    public static class PictureFragment extends PicturePagerFragment {
        final Picture picture;

        PictureFragment(BasePage page, JSONObject json) {
            super(page, json);
            picture = new Picture(json.optJSONObject("picture"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout's root is cast to EnThumbnail, so picturepager_picture must have that
            // view as its root.
            EnThumbnail thumbnail = (EnThumbnail)inflater.inflate(R.layout.picturepager_picture, container, false);
            thumbnail.setPicture(picture);

            thumbnail.setOnClickListener(this);
            thumbnail.setOnLongClickListener(this);

            return thumbnail;
        }
    }

    @SuppressLint("ValidFragment")
    public static class PictureAndTextFragment extends PicturePagerFragment {
        final Picture picture;

        PictureAndTextFragment(BasePage page, JSONObject json) {
            super(page, json);
            picture = new Picture(json.optJSONObject("picture"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.picturepager_picture_and_text, container, false);

            EnThumbnail thumbnail = (EnThumbnail)root.findViewById(R.id.picturepager_picture_and_text_thumbnail);
            thumbnail.setPicture(picture);

            EnTextView title = (EnTextView)root.findViewById(R.id.picturepager_picture_and_text_title);
            // Gives the title a vertical fade so the text stays readable over the picture.
            title.setBackgroundDrawable(new GradientDrawable());
            title.setText(json.optString("title"));

            root.setOnClickListener(this);
            root.setOnLongClickListener(this);

            return root;
        }
    }

    @SuppressLint("ValidFragment")
    public static class SketchFragment extends PicturePagerFragment {
        /**
         * Applies the overlay and the nodes to the sketch view.
         */
        ViewHolder<EnSketchView> sketch_view = new ViewHolder<>();
        /**
         * Same view as sketch_view, set at the same point, but kept in its own holder so a
         * finished load can refresh only the background.
         */
        ViewHolder<EnSketchView> sketch_view_background = new ViewHolder<>();
        /**
         * Pairs the sketch view with its progress bar so the loader state can switch which one is
         * visible.
         */
        HandleHolder<Pair<EnSketchView, ProgressBar>> loading = new HandleHolder<>();
        /**
         * Bitmap from the loader; empty until loading succeeds, and cleared again in
         * onDestroyView.
         */
        RefBitmap.Unique background = new RefBitmap.Unique();
        PictureViewerTask.Loader background_loader;
        BasePage parent;

        SketchFragment(BasePage page, final JSONObject json) {
            super(page, json);

            parent = page;
            final JSONObject overlay = json.optJSONObject("overlay");
            final JSONArray nodes = json.optJSONArray("nodes");
            Picture background_picture = Picture.fromJSON(json.optJSONObject("background"));
            background_loader = new PictureViewerTask.Loader(new PictureViewerTask.OnLoaderStateChange() {
                @Override
                public void onLoaderStateState(PictureViewerTask.Loader loader, PictureViewerTask.LoaderState state) {
                    // Only a LOADED state stores the bitmap and refreshes the background, but
                    // every state change refreshes the loading indicator.
                    if (state == PictureViewerTask.LoaderState.LOADED) {
                        background.set(loader.getBitmap());
                        sketch_view_background.update();
                    }
                    loading.update();
                }
            });
            // The activity comes from the page's fragment, so the page needs an activity at the
            // time this fragment is built.
            background_loader.setPicture(page.getFragment().getActivity(), 0, background_picture);

            sketch_view.withView(new ViewHolder.OnViewSet<EnSketchView>() {
                @Override
                public void onViewSet(EnSketchView view) {
                    // Both overlay and nodes are optional in the entry and are skipped when
                    // absent.
                    if(overlay != null){
                        view.setOverlay(overlay);
                    }
                    if(nodes != null){
                        view.getDrawable().setNodes(nodes);
                    }
                }
            });

            sketch_view_background.withView(new ViewHolder.OnViewSet<EnSketchView>() {
                @Override
                public void onViewSet(EnSketchView view) {
                    // Skipped until a bitmap has arrived, so a view attached before loading ends
                    // shows no background yet.
                    if (!background.isEmpty()) {
                        view.takeBackground(background);
                    }
                }
            });

            loading.withHandle(new HandleHolder.OnHandleSet<Pair<EnSketchView, ProgressBar>>() {
                @Override
                public void onHandleSet(Pair<EnSketchView, ProgressBar> handle) {
                    PictureViewerTask.LoaderState state = background_loader.getState();
                    // EMPTY and LOADED both show the sketch and hide the spinner; any other loader
                    // state hides the sketch and shows the spinner.
                    if (state == PictureViewerTask.LoaderState.EMPTY || state == PictureViewerTask.LoaderState.LOADED) {
                        handle.first.setVisibility(View.VISIBLE);
                        handle.second.setVisibility(View.GONE);
                    } else {
                        handle.first.setVisibility(View.GONE);
                        handle.second.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.picturepager_sketch, container, false);

            final EnSketchView view = (EnSketchView)root.findViewById(R.id.picturepager_sketch_sketchview);
            view.setParent(parent, false);
            // This listener stays registered, so the sketch is re-centred on every layout pass,
            // e.g. after a size change, not just the first one.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.centre();
                }
            });

            // Giving the view to the holders here is the point where state gathered before the
            // view existed, such as a background loaded earlier, can reach it.
            sketch_view.setView(view);
            sketch_view_background.setView(view);
            loading.setHandle(new Pair<EnSketchView, ProgressBar>(view, (ProgressBar)root.findViewById(R.id.picturepager_sketch_loading)));

            EnTextView title = (EnTextView)root.findViewById(R.id.picturepager_sketch_title);
            title.setBackgroundDrawable(new GradientDrawable());
            title.setText(json.optString("title"));

            root.setOnClickListener(this);
            root.setOnLongClickListener(this);

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Both holders are released along with the view, and the bitmap is dropped so it is
            // not kept alive while no view exists.
            sketch_view.destroy();
            sketch_view_background.destroy();
            background.set(null);
        }
    }

    @SuppressLint("ValidFragment")
    public static class VideoFragment extends PicturePagerFragment {
        final Picture picture;

        VideoFragment(BasePage page, JSONObject json) {
            super(page, json);
            picture = Picture.fromVideo(json.optJSONObject("video"));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.picturepager_video, container, false);

            EnThumbnail thumbnail = (EnThumbnail)root.findViewById(R.id.picturepager_video_thumbnail);
            thumbnail.setPicture(picture);

            EnTextView title = (EnTextView)root.findViewById(R.id.picturepager_video_title);
            title.setBackgroundDrawable(new GradientDrawable());
            title.setText(json.optString("title"));

            root.setOnClickListener(this);
            root.setOnLongClickListener(this);

            return root;
        }
    }

    @SuppressLint("ValidFragment")
    public static class TextFragment extends PicturePagerFragment {
        TextFragment(BasePage page, JSONObject json) {
            super(page, json);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.picturepager_text, container, false);

            EnTextView title = (EnTextView)root.findViewById(R.id.picturepager_text_title);
            title.setText(json.optString("title"));

            EnTextView text = (EnTextView)root.findViewById(R.id.picturepager_text_text);
            text.setText(json.optString("subtitle"));

            root.setOnClickListener(this);
            root.setOnLongClickListener(this);

            return root;
        }
    }

    @SuppressLint("ValidFragment")
    public static class AssetInfoFragment extends PicturePagerFragment {
        AssetInfoFragment(BasePage page, JSONObject json) {
            super(page, json);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = (LinearLayout)inflater.inflate(R.layout.picturepager_asset_info, container, false);

            JSONArray rows_json = json.optJSONArray("rows");

            EnTextView hero = createHero(root, json.optJSONArray("hero"));
            // The large bottom gap under the hero is added only when at least one row follows it.
            if(rows_json != null && rows_json.length() > 0) {
                hero.setPadding(0, 0, 0, root.getContext().getResources().getDimensionPixelSize(R.dimen.skipLarge));
            }
            root.addView(hero);

            // The null check sits in the loop condition, so a missing "rows" array adds no rows.
            for(int i = 0; rows_json != null && i < rows_json.length(); ++i) {
                root.addView(createRow(root, rows_json.optJSONObject(i)));
            }

            root.setOnClickListener(this);
            return root;
        }

        EnTextView createHero(ViewGroup parent, JSONArray parts) {
            EnTextView hero = new EnTextView(parent.getContext());

            hero.setGravity(Gravity.CENTER);
            // getDimension already returns pixels, so the size is given in PX units to keep it
            // from being scaled a second time.
            hero.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.textLarge));
            hero.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.enWhite));
            // The hero text is built by EnMarkup from the JSON parts array, not read as one plain
            // string.
            hero.setText(EnMarkup.build(parent.getContext(), parts));

            return hero;
        }

        LinearLayout createRow(ViewGroup parent, JSONObject row_json) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);

            EnTextView value = new EnTextView(parent.getContext());
            value.setGravity(Gravity.RIGHT);
            value.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.enWhite));
            value.setText(row_json.optString("value"));

            // With a label, the label takes all leftover width (width 0, weight 1) and the value
            // wraps to its own width on the right. Without a label, the value spans the whole row,
            // and its right gravity keeps it right-aligned.
            if(row_json.has("label")) {
                EnTextView label = new EnTextView(parent.getContext(), "font/proximanova-bold.ttf");
                label.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.enWhite));
                label.setText(row_json.optString("label"));

                row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                row.addView(value, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            else {
                row.addView(value, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            return row;
        }
    }

    /**
     * Vertical gradient over the drawable's bounds: black at alpha 153 at the top, alpha 51 at a
     * quarter of the height, and fully transparent at the bottom.
     */
    static class GradientDrawable extends Drawable {
        static final int colours[] = new int[] { Color.argb(153, 0, 0, 0), Color.argb(51, 0, 0, 0), Color.argb(0, 0, 0, 1) };
        static final float stops[] = new float[] { 0, 0.25f, 1 };

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();

            // The shader is rebuilt from the current bounds on each draw, so the fade always spans
            // the view's current height.
            Shader gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                    colours, stops, Shader.TileMode.CLAMP);

            Paint gradient_paint = new Paint();
            gradient_paint.setShader(gradient);

            canvas.drawRect(bounds, gradient_paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Do nothing
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // Do nothing
        }

        @Override
        public int getOpacity() {
            return -3;
        }
    };
}
