package com.jalriro.ui;

import android.view.View;

import com.jalriro.adapter.PicturePagerAdapter;
import com.jalriro.page.internal.Trigger;

import org.json.JSONArray;

/**
 * Runs a page's section pager: the EnViewPager found in the page's layout, fed with the page's
 * PicturePagerAdapter. Sections set before the view exists are kept and shown once it does; the
 * pager is hidden while there are none.
 */
public class EnSectionPager {
	final Trigger trigger;
	EnViewPager pager = null;
	PicturePagerAdapter adapter = null;
	JSONArray sections = new JSONArray();

	public EnSectionPager(Trigger trigger) {
		this.trigger = trigger;
	}

	public void init(View section_pager, PicturePagerAdapter adapter) {
		this.pager = (EnViewPager) section_pager;
		this.adapter = adapter;
		pager.setAdapter(adapter);
		show();
	}

	public void setSectionData(JSONArray sections) {
		// The array is kept as given, not copied, and shown again on the next init.
		this.sections = sections;
		show();
	}

	public void destroy() {
		// After destroy, setSectionData only stores the sections until init is called again.
		pager = null;
		adapter = null;
	}

	private void show() {
		if (pager != null) {
			adapter.setData(sections);
			// The pager is GONE, not INVISIBLE, so it takes no room while empty.
			pager.setVisibility(sections.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}
}
