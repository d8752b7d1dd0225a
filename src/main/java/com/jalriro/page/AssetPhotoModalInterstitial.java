/*
 * Configures a ModalInterstitial for asset photos. Its nested fragment supplies the explanatory
 * string and two illustration drawables from resources, and the constructor passes that fragment
 * to the base class.
 */
package com.jalriro.page;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;

import com.jalriro.R;
import com.jalriro.page.internal.ModalInterstitial;

public class AssetPhotoModalInterstitial
    extends ModalInterstitial
{
    public AssetPhotoModalInterstitial()
    {
        super(new AssetPhotoModalInterstitialFragment());
    }

    public static class AssetPhotoModalInterstitialFragment
        extends ModalInterstitial.ModalInterstitialFragment
    {
        public CharSequence getText(Resources res)
        {
            return res.getText(R.string.page_modal_interstitial_asset_photo);
        }

        public @DrawableRes  int getPhoto1()
        {
            return R.drawable.interstitial_modal_asset_photo1;
        }

        public @DrawableRes int getPhoto2()
        {
            return R.drawable.interstitial_modal_asset_photo2;
        }
    }
}
