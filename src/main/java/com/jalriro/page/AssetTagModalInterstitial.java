/*
 * Configures a ModalInterstitial for asset tags. Its nested fragment supplies the explanatory
 * string and two illustration drawables from resources, and the constructor passes that fragment
 * to the base class.
 */
package com.jalriro.page;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;

import com.jalriro.R;
import com.jalriro.page.internal.ModalInterstitial;

public class AssetTagModalInterstitial
    extends ModalInterstitial
{
    public AssetTagModalInterstitial()
    {
        super(new AssetTagModalInterstitialFragment());
    }

    public static class AssetTagModalInterstitialFragment
        extends ModalInterstitial.ModalInterstitialFragment
    {
        public CharSequence getText(Resources res) {
            return res.getText(R.string.page_modal_interstitial_asset_tag);
        }

        public @DrawableRes  int getPhoto1() {
            return R.drawable.interstitial_modal_asset_tag1;
        }

        public @DrawableRes int getPhoto2() {
            return R.drawable.interstitial_modal_asset_tag2;
        }
    }
}
