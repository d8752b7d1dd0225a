package com.jalriro.page.internal;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalriro.R;
import com.jalriro.adapter.PicturePagerAdapter;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.ui.EnLinearLayoutButton;
import com.jalriro.ui.EnSectionPager;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnTypeface;
import com.jalriro.util.viewholder.ListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/** PagerListPage that is a pager at the top and a listview item below it
 */
public abstract class PagerListPage<A extends EnBaseAdapter<JSONArray> & ListAdapter> extends BasePage
{
  Fragment<A, JSONArray> fragment;

  protected PagerListPage(Fragment<A, JSONArray> fragment)
  {
    this.fragment = fragment;
    fragment.page = this;
  }

  @Override
  public BaseFragment getFragment()
  {
    return fragment;
  }

  public void setupPrimaryButtons(final JSONArray buttons)
  {
    EventLoop.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Fragment.configureButton(fragment.button1, buttons.optJSONObject(0));
        Fragment.configureButton(fragment.button2, buttons.optJSONObject(1));
      }
    });
  }

  public void setListData(final JSONObject data)
  {
    EventLoop.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        final JSONArray items = data.optJSONArray("data");
        fragment.list.setData(items);
        fragment.list_header.withView(new ViewHolder.OnViewSet<EnTextView>()
        {
          @Override
          public void onViewSet(EnTextView view)
          {
            if (items.length() > 0)
            {
              view.setVisibility(View.VISIBLE);
              view.setText(data.optString("header"));
            }
            else
            {
              view.setVisibility(View.GONE);
            }
          }
        });

        fragment.empty_title.withView(new ViewHolder.OnViewSet<EnTextView>()
        {
          @Override
          public void onViewSet(EnTextView view)
          {
            if (items.length() == 0)
            {
              view.setVisibility(View.VISIBLE);
              SpannableStringBuilder sb = new SpannableStringBuilder(view.getContext().getResources().getString(R.string.prefix_click_to_));
              int span_start = sb.length();
              sb.append(data.optString("empty"));
              sb.setSpan(new EnTypeface.Span(view.getContext(), "font/proximanova-bold.ttf"), span_start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
              view.setText(sb);
            }
            else
            {
              view.setVisibility(View.GONE);
            }
          }
        });
      }
    });
  }

  public void setPager(final JSONArray sections)
  {
    EventLoop.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        fragment.section_manager.setSectionData(sections);
      }
    });
  }

  public static abstract class Fragment<FA extends EnBaseAdapter<FT> & ListAdapter, FT> extends BaseFragment
  {
    protected PagerListPage page;
    EnSectionPager section_manager = new EnSectionPager(new Trigger()
    {
      @Override
      public void trigger(Object... args)
      {
        page.trigger(args); // re-route to the page
      }
    });

    ViewHolder<EnLinearLayoutButton> button1 = new ViewHolder<>();
    ViewHolder<EnLinearLayoutButton> button2 = new ViewHolder<>();
    ListViewHolder<FA, FT> list = new ListViewHolder<>();
    ViewHolder<EnTextView> list_header = new ViewHolder<>();
    ViewHolder<EnTextView> empty_title = new ViewHolder<>();

    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, FA adapter)
    {
      View root = inflater.inflate(R.layout.page_listview, parent, false);

      // list
      ListView listview = (ListView) root.findViewById(R.id.page_listview);
      listview.setPadding(0, 0, 0, root.getContext().getResources().getDimensionPixelSize(R.dimen.skipMedium));

      // header
      View header = inflater.inflate(R.layout.page_subordinatev3_header, listview, false);
      listview.addHeaderView(header);

      // rows
      {
        section_manager.init(header.findViewById(R.id.section_pager), new PicturePagerAdapter(getChildFragmentManager(), page));

        {
          ClickTag.ClickTagWrapper wrapper = new ClickTag.ClickTagWrapper(page);
          button1.setView((EnLinearLayoutButton) header.findViewById(R.id.page_subordinatev3_header_button1)).setOnClickListener(wrapper);
          button2.setView((EnLinearLayoutButton) header.findViewById(R.id.page_subordinatev3_header_button2)).setOnClickListener(wrapper);
        }

        list_header.setView((EnTextView) header.findViewById(R.id.page_subordinatev3_header_list_header));
        empty_title.setView((EnTextView) header.findViewById(R.id.page_subordinatev3_header_empty));
      }

      list.setProgress(root.findViewById(R.id.page_listview_loading));
      list.setList(listview, adapter);

      return root;
    }

    @Override
    public void onDestroyView()
    {
      super.onDestroyView();
      section_manager.destroy();
      button1.destroy();
      button2.destroy();
      list.destroy();
    }

    static void configureButton(ViewHolder<EnLinearLayoutButton> holder, final JSONObject spec)
    {
      holder.withView(new ViewHolder.OnViewSet<EnLinearLayoutButton>()
      {
        @Override
        public void onViewSet(EnLinearLayoutButton view)
        {
          if (spec == null)
          {
            view.setVisibility(View.GONE);
          }
          else
          {
            view.setVisibility(View.VISIBLE);

            ImageView icon = (ImageView) view.getChildAt(0);
            EnTextView label = (EnTextView) view.getChildAt(1);

            view.setTag(new ClickTag(spec.optString("event"), null));
            try
            {
              icon.setImageResource(ButtonIcon.valueOf(spec.optString("icon")).getResourceID());
            }
            catch (IllegalArgumentException e)
            {
              icon.setImageDrawable(null);
            }
            label.setText(spec.optString("title"));
          }
        }
      });
    }
  }

  enum ButtonIcon
  {
    plus_circle_white
    {
      @Override
      int getResourceID()
      {
        return R.drawable.subordinatev3_plus_white;
      }
    },

    plus_circle_dark
    {
      @Override
      int getResourceID()
      {
        return R.drawable.subordinatev3_plus_black;
      }
    },

    edit_circle
    {
      @Override
      int getResourceID()
      {
        return R.drawable.subordinatev3_edit_white;
      }
    };

    abstract int getResourceID();
  }

}
