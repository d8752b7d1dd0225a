package com.jalriro.page.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;

/** HierarchyInterstitial - shows a short interstitial screen using the layout from getLayout()
 */
public abstract class HierarchyInterstitial extends BasePage
{
  private HierarchyInterstitialFragment fragment = new HierarchyInterstitialFragment();

  public HierarchyInterstitial()
  {
    fragment.setParent(this, getLayout());
  }

  @Override
  public BaseFragment getFragment()
  {
    return fragment;
  }

  public abstract int getLayout();

  public static class HierarchyInterstitialFragment extends BaseFragment
  {
    private int layout;
    private HierarchyInterstitial parent;

    public void setParent(HierarchyInterstitial parent, int layout)
    {
      this.parent = parent;
      this.layout = layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      if (savedInstanceState != null)
        layout = savedInstanceState.getInt("HierarchyInterstitialFragment_layout", 0);

      View v = inflater.inflate(layout, container, false);
      v.findViewById(R.id.page_hierarchy_interstitial_proceed).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          parent.trigger("proceed-button");
        }
      });
      View skip = v.findViewById(R.id.page_hierarchy_interstitial_skip);
      if (skip != null)
      {
        skip.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            parent.trigger("skip");
          }
        });
      }
      v.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          parent.trigger("proceed-page");
        }
      });

      return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
      outState.putInt("HierarchyInterstitialFragment_layout", layout);
      super.onSaveInstanceState(outState);
    }
  }
}
