/*
 * Supplies the taps variant of the modal interstitial: its fragment returns the string resource
 * for the message and two drawable resources for the photos, and is passed to the
 * ModalInterstitial constructor.
 */
package com.jalriro.page;

import android.content.res.Resources;

import com.jalriro.R;
import com.jalriro.page.internal.ModalInterstitial;

public class TapsModalInterstitial extends ModalInterstitial
{
	public TapsModalInterstitial()
	{
		super(new TapsModalInterstitialFragment());
	}
	
	public static class TapsModalInterstitialFragment extends ModalInterstitialFragment
	{
		@Override
		public CharSequence getText(Resources res)
		{
			return res.getText(R.string.page_modal_interstitial_taps);
		}

		@Override
		public int getPhoto1()
		{
			return R.drawable.interstitial_modal_taps_photo1;
		}

		@Override
		public int getPhoto2()
		{
			return R.drawable.interstitial_modal_taps_photo2;
		}
	}
}
