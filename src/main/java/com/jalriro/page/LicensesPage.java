/*
 * Displays license text read from the app's assets. The fragment starts an AsyncTask in
 * onCreateView that reads licenses-android.txt off the UI thread, then sets the result into the
 * text view on the UI thread; any exception yields an error message instead. The page registers
 * itself as the fragment's parent so that the fragment's trigger forwards events to it.
 */
package com.jalriro.page;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

import java.io.InputStream;

public class LicensesPage extends BasePage{
	LicensesPageFragment fragment = new LicensesPageFragment();

	public LicensesPage(){
		fragment.setParent(this);
	}

	@Override
	public BaseFragment getFragment(){
		return fragment;
	}

	public static class LicensesPageFragment extends BaseFragment{
		private LicensesPage parent = null;

		public void setParent(LicensesPage parent){
			this.parent = parent;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			View root = inflater.inflate(R.layout.page_licenses, container, false);
			final TextView text = (TextView)root.findViewById(R.id.page_licenses_text);

			AsyncTask<Void, Void, String> loadLicenseTask = new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params){
					String s;
					try{
						InputStream in_s = getActivity().getAssets().open("licenses-android.txt");

						byte[] b = new byte[in_s.available()];
						//noinspection ResultOfMethodCallIgnored
						in_s.read(b);
						// Decodes the bytes with the platform default charset.
						s = new String(b);
					}catch(Exception e){
						e.printStackTrace();
						s = "Error: licenses.txt not found.";
					}
					return s;
				}

				@Override
				protected void onPostExecute(String result){
					text.setText(result);
					super.onPostExecute(result);
				}
			};
			loadLicenseTask.execute();
			return root;
		}

		/**
		 * Forwards to the page passed to setParent in the LicensesPage constructor.
		 */
		public void trigger(String event) {
			parent.trigger(event);
		}
	}
}
