package com.jalriro.page.internal;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.ui.EnButton2;

/** ModalInterstitial - shows a short modal interstitial screen. Subclass the fragment and implement getPhoto1() and getPhoto2()
 */
public abstract class ModalInterstitial extends BasePage
{
  private ModalInterstitialFragment fragment;

  public ModalInterstitial(ModalInterstitialFragment fragment)
  {
    this.fragment = fragment;
    this.fragment.setParent(this);
  }

  @Override
  public BaseFragment getFragment()
  {
    return fragment;
  }

  public static abstract class ModalInterstitialFragment extends BaseFragment
  {
    private ModalInterstitial parent;
    public void setParent(ModalInterstitial page)
    {
      parent = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View v = inflater.inflate(R.layout.page_modal_interstitial, container, false);
      ImageView photo1view = (ImageView)v.findViewById(R.id.page_modal_interstitial_photo1);
      photo1view.setImageResource(getPhoto1());
      ImageView photo2view = (ImageView)v.findViewById(R.id.page_modal_interstitial_photo2);
      photo2view.setImageResource(getPhoto2());
      TextView textview = (TextView)v.findViewById(R.id.page_modal_interstitial_text);
      textview.setText(getText(v.getContext().getResources()));
      EnButton2 button = (EnButton2)v.findViewById(R.id.page_modal_interstitial_button);
      button.setText(getButtonText());

      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          parent.trigger("proceed-button");
        }
      });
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

    public abstract int getPhoto1();
    public abstract int getPhoto2();

    public CharSequence getText(Resources res)
    {
      return "";
    }

    public int getButtonText()
    {
      return R.string.action_proceed;
    }
  }
}
