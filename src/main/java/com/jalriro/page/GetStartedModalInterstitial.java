package com.jalriro.page;

import android.content.res.Resources;

import com.jalriro.R;
import com.jalriro.page.internal.ModalInterstitial;

/**
 * Modal interstitial shown to a new user: how to get started, with the home photos and its own
 * button label.
 */
public class GetStartedModalInterstitial extends ModalInterstitial {

    public GetStartedModalInterstitial() {
        // The fragment supplies only the text, button label and photos; the base class builds the
        // page from them.
        super(new GetStartedModalInterstitialFragment());
    }

    public static class GetStartedModalInterstitialFragment extends ModalInterstitial.ModalInterstitialFragment {

        @Override
        public CharSequence getText(Resources res) {
            // getText keeps any styling in the string resource, which getString would drop.
            return res.getText(R.string.page_modal_interstitial_get_started);
        }

        @Override
        public int getButtonText() {
            return R.string.page_modal_interstitial_get_started_button;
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
