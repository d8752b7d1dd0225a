/*
 * Shows a sticky-header list with an optional row of bottom buttons, both filled from JSON
 * supplied by page callers. setListItems and setBottomButtons post their work to the UI thread and
 * hand it to the fragment's view holders. The adapter reads the items and header from the first
 * object of the given array and draws each item as a row of equal-width text columns. It also tags
 * each clickable row so the shared click listener built around the page can fire the row's event.
 * Bottom buttons fire their own "event" with their JSON object.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.StickyListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SimpleListPage extends BasePage{

    SimpleListFragment fragment=new SimpleListFragment();

    public SimpleListPage(){
        fragment.parent=this;
    }

    @Override
    public BaseFragment getFragment(){
        return fragment;
    }

    public void setListItems(final JSONArray data){
        EventLoop.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Passed to the list holder that onCreateView binds to the list view and its
                // adapter.
                fragment.list.setData(data);
            }
        });
    }

    public void setBottomButtons(final JSONArray buttons){
        EventLoop.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                fragment.buttons.withView(new ViewHolder.OnViewSet<LinearLayout>(){
                    @Override
                    public void onViewSet(LinearLayout view){
                        // Old buttons are removed first, so each call replaces the whole row
                        // rather than appending to it.
                        view.removeAllViews();
                        int margin=view.getResources().getDimensionPixelSize(R.dimen.skipMedium);
                        for(int i=0;i<buttons.length();++i){
                            EnButton2 btn=new EnButton2(view.getContext());
                            btn.setColor(EnButton2.Button2Color.gray);
                            btn.setMinHeight(0);
                            btn.setText(buttons.optJSONObject(i).optString("text"));

                            final int index=i;
                            btn.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                    // The button's JSON object is read again at click time from
                                    // the array captured for this call, using the loop index held
                                    // in a final copy.
                                    trigger(buttons.optJSONObject(index).optString("event"),
                                            buttons.optJSONObject(index));
                                }
                            });

                            // Zero width with weight 1 gives every button an equal share; three
                            // buttons each get a third of the row, less margins.
                            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
                            lp.setMargins(margin,margin,margin,margin);
                            view.addView(btn,lp);
                        }
                    }
                });
            }
        });
    }

    public static class SimpleListFragment extends BaseFragment{
        SimpleListPage parent=null;

        StickyListViewHolder<SimpleListAdapter,JSONArray> list=new StickyListViewHolder<SimpleListAdapter,JSONArray>();
        ViewHolder<LinearLayout> buttons=new ViewHolder<LinearLayout>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View root=inflater.inflate(R.layout.page_simple_list_view,container,false);

            list.setProgress(root.findViewById(R.id.page_simple_list_loading));
            // Every row shares one click listener built around the page; clickable rows carry a
            // ClickTag with their event and item for it.
            list.setList((StickyListHeadersListView)root.findViewById(R.id.page_simple_list_listview),new SimpleListAdapter(new ClickTag.ClickTagWrapper(parent)));

            buttons.setView((LinearLayout)root.findViewById(R.id.page_simple_list_buttons));
            return root;
        }
    }

    public static class SimpleListAdapter extends EnBaseAdapter<JSONArray> implements StickyListHeadersAdapter{
        JSONArray items;
        JSONObject header;
        View.OnClickListener onclick;
        /**
         * Row count reported to the list; setData sets it to the item count, which is at least
         * one.
         */
        int indexCount=1;

        public SimpleListAdapter(View.OnClickListener onclick){
            this.onclick=onclick;
        }

        @Override
        public void setData(JSONArray data){
            // Only the first element of the array is read, as an object with "items" and an
            // optional "header"; if it is missing, the earlier items and header stay.
            if(data.optJSONObject(0) != null){
                items=data.optJSONObject(0).optJSONArray("items");
                header=data.optJSONObject(0).optJSONObject("header");
            }

            // An empty or absent item list becomes one placeholder of type no_items, so for an
            // empty list getCount returns 1 and one zero-height row is drawn.
            if(items == null || items.length() == 0){
                try{
                    items = new JSONArray().put(0,new JSONObject().put("type","no_items"));
                }catch(Exception e){
                    Log.e("JSON Exception",e.toString());
                }
            }

            indexCount=items.length();

            notifyDataSetChanged();
        }

        @Override
        public int getCount(){
            return indexCount;
        }

        @Override
        public Object getItem(int position){
            return items.optJSONObject(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            LayoutInflater inflater=(LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not used, so columns from
            // another position never carry over into this row.
            View view=inflater.inflate(R.layout.page_simple_list_item_row,parent,false);

            if(items.optJSONObject(position).optString("type").equals("no_items")){
                // The placeholder row is collapsed to zero height and gets no click listener,
                // leaving the list visually empty.
                view.getLayoutParams().height = 0;
            }
            // if list item contains an actual item
            else{
                // Each entry of "strings" becomes one column; an item must carry this array, since
                // its length is read without a null check.
                JSONArray valueStrings=items.optJSONObject(position).optJSONArray("strings");

                for(int i=0;i<valueStrings.length();i++){
                    LinearLayout viewLayout=(LinearLayout)view.findViewById(R.id.page_simple_list_item_row_wrapper_layout);
                    addEnTextView(view.getContext(),viewLayout,valueStrings.optString(i),view.getResources().getColor(R.color.enBlack));
                }

                view.setTag(new ClickTag(items.optJSONObject(position).optString("event"),
                        items.optJSONObject(position)));
                view.setOnClickListener(onclick);

            }
            return view;
        }

        @Override
        public View getHeaderView(int index, View convert, ViewGroup parent){
            LayoutInflater inflater=(LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With no header, a view from the no_data_view layout is inflated on each call and
            // shown in place of titles.
            if(header==null){
                return inflater.inflate(R.layout.no_data_view,parent,false);
            }

            if(convert == null){
                convert = inflater.inflate(R.layout.page_simple_list_item_row,parent,false);
            }
            LinearLayout viewLayout=(LinearLayout)convert.findViewById(R.id.page_simple_list_item_row_wrapper_layout);
            viewLayout.setBackgroundColor(convert.getResources().getColor(R.color.enBlack));
            // A recycled header may still hold the previous titles, so they are removed before the
            // current ones are added.
            viewLayout.removeAllViewsInLayout();

            JSONArray titles=header.optJSONArray("titles");

            for(int i=0;i<titles.length();i++){
                addEnTextView(convert.getContext(),viewLayout,titles.optString(i),convert.getResources().getColor(R.color.enWhite));
            }

            return convert;
        }

        private void addEnTextView(Context context,LinearLayout viewLayout,String text,int color){
            EnTextView tv=new EnTextView(context,"font/proximanova-bold.ttf");
            tv.setText(text);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(color);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            // text without spaces is kept on a single line and ellipsized
            if(!text.contains(" ")){
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
            // Zero width and weight 1 split the row equally; four strings give four quarter-width
            // columns.
            viewLayout.addView(tv,new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
        }
    }
}
