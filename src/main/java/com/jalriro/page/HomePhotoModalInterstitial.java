/*
 * Configures the modal interstitial for home by giving its base class a fragment that returns the
 * home text and two home photo drawables.
 */
package com.jalriro.page;

import android.content.res.Resources;

import com.jalriro.R;
import com.jalriro.page.internal.ModalInterstitial;

public class HomePhotoModalInterstitial extends ModalInterstitial{
    public HomePhotoModalInterstitial() {
        // A new fragment is made for each page instance and handed to the ModalInterstitial
        // constructor.
        super(new HomePhotoModalInterstitialFragment());
    }

    public static class HomePhotoModalInterstitialFragment extends ModalInterstitial.ModalInterstitialFragment {
        @Override
        public CharSequence getText(Resources res) {
            return res.getText(R.string.page_modal_interstitial_home);
        }

        @Override
        public int getPhoto1() {
            return R.drawable.interstitial_modal_home_photo1;
        }

        @Override
        public int getPhoto2() {
            return R.drawable.interstitial_modal_home_photo2;
        }
    }
}
