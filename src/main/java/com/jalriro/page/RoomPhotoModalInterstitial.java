/*
 * Room-specific modal interstitial: the fragment supplies the message text and two drawable
 * resources, and ModalInterstitial does the rest.
 */
package com.jalriro.page;

import android.content.res.Resources;

import com.jalriro.R;
import com.jalriro.page.internal.ModalInterstitial;

public class RoomPhotoModalInterstitial extends ModalInterstitial {

    public RoomPhotoModalInterstitial() {
        super(new RoomPhotoModalInterstitialFragment());
    }

    public static class RoomPhotoModalInterstitialFragment extends ModalInterstitial.ModalInterstitialFragment {

        @Override
        public CharSequence getText(Resources res) {
            // getText keeps any styling in the string resource, unlike getString.
            return res.getText(R.string.page_modal_interstitial_room);
        }

        @Override
        public int getPhoto1() {
            return R.drawable.interstitial_modal_room_photo1;
        }

        @Override
        public int getPhoto2() {
            return R.drawable.interstitial_modal_room_photo2;
        }
    }

}
