package com.jalriro.page;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.RunningApp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The pages scripts reach as Page.Main, Page.EntitySearch, Page.EndOfLife, Page.NetworkDiagnostics
 * and Page.GetStartedModalInterstitial: a script opens each with data, the user acts on it, and the
 * event comes back to the script. The network diagnostics page has no action of its own, so its test
 * checks the states the script gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingPagesTest {

	private RunningApp app;

	@Before
	public void setUp() {
		app = RunningApp.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Taps the row at position, as a user would. */
	private void tapRow(ListView list, int position) {
		// getChildAt counts on-screen rows, so the first visible position is subtracted: position
		// 5 with row 3 first is child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Lets the posted click handling run before anything is checked.
		app.settle();
	}

	@Test
	public void mainPageSendsTheTappedHome() throws Exception {
		ListView list = app.open("new Page.Main()",
			"page.setHomes([{title: 'Elm Street', id: 1}, {title: 'Oak Lane', id: 2}]);", R.id.page_listview);
		// A home row is a bare TextView.
		assertEquals("Oak Lane", ((TextView) list.getChildAt(1)).getText().toString());

		tapRow(list, 1);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("home", event.getString(0));
		assertEquals(2, event.getJSONObject(1).getInt("id"));
	}

	@Test
	public void entitySearchPageSendsTheRowEvent() throws Exception {
		StickyListHeadersListView list = app.open("new Page.EntitySearch()", "page.setSections([{label: 'Claims', items: ["
			+ "{title: 'Smith', subtitle: '12 Elm Street', event: 'open-claim', id: 7}]}]);", R.id.page_stickylistview);

		// Rows and clicks live on the plain list this view wraps.
		tapRow(list.getWrappedList(), 0);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("open-claim", event.getString(0));
		assertEquals(7, event.getJSONObject(1).getInt("id"));
	}

	@Test
	public void endOfLifePageSendsDownload() throws Exception {
		TextView title = app.open("new Page.EndOfLife()", "page.setData({title: 'Time to update'});", R.id.page_end_of_life_title);
		assertEquals("Time to update", title.getText().toString());

		app.click(R.id.page_end_of_life_download_link);

		assertEquals("download", app.awaitRecorded(1).getJSONArray(0).getString(0));
	}

	@Test
	public void networkDiagnosticsPageShowsEachCheckState() throws Exception {
		ListView list = app.open("new Page.NetworkDiagnostics()",
			"page.setChecks({wifi_data_enabled: 'success', connected_internet: 'fail', connected_jalriro: 'running'});",
			R.id.page_listview);

		// Five rows although the script set only three states.
		assertEquals(5, list.getCount());
		// Rows follow the checks' order: 0 data enabled, 1 internet, 2 the service.
		View internet = list.getChildAt(1);
		assertEquals(app.activity.getString(R.string.page_network_diagnostics_connected_internet),
			((TextView) internet.findViewById(R.id.page_checking_item_text)).getText().toString());
		assertEquals(View.VISIBLE, internet.findViewById(R.id.page_checking_item_fail).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.page_checking_item_success).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.page_checking_item_spinner).getVisibility());
	}

	@Test
	public void getStartedInterstitialSendsProceed() throws Exception {
		// The setup script is empty; the button text comes from resources.
		TextView button = app.open("new Page.GetStartedModalInterstitial()", "", R.id.page_modal_interstitial_button);
		assertEquals(app.activity.getString(R.string.page_modal_interstitial_get_started_button),
			button.getText().toString());

		app.click(R.id.page_modal_interstitial_button);

		assertEquals("proceed-button", app.awaitRecorded(1).getJSONArray(0).getString(0));
	}
}
