package com.jalriro.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.RunningApp;
import com.jalriro.adapter.DocumentListAdapter;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The navigator's own jobs, through the running app: a script calls Page.navigator, the user acts on
 * the page shell, the drawer, the header, the sync bar or a dialog, and the callback or navigator
 * event reaches the script. The last test presses Back and lets jalriro.js go back a page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorJobsTest {

	/** Records every navigator event, in place of jalriro.js's own handler. */
	private static final String RECORD_EVENTS =
		"Page.navigator.setEventTrigger(function () { rec.apply(null, arguments); });";

	/** Shows a login page under a header titled "Claim 12". */
	private static final String SHOW_HEADER =
		"Page.navigator.setChild(new Page.Login(), 'none', {title: 'Claim 12'}, null, 'claim');";

	private RunningApp app;

	@Before
	public void setUp() {
		app = RunningApp.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Waits until a dialog other than previous shows, and returns it. */
	@SuppressWarnings("unchecked")
	private <T extends Dialog> T awaitDialog(Dialog previous) {
		// previous is excluded because the latest dialog can still be the one already handled.
		app.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d != previous && d.isShowing();
		});
		app.settle();
		return (T) ShadowDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		app.settle();
	}

	private void tapRow(ListView list, int position) {
		// performItemClick needs the row view, its position and its id, as the list itself would
		// pass them.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		app.settle();
	}

	/**
	 * Depth-first search. Returns the first view of the type, or null if there is none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void setChildSwapsThePageShowsTheHeaderAndRunsTheCompletion() throws Exception {
		// The completion runs once the new page shows, and the page it replaced is gone.
		app.run("Page.navigator.setChild(new Page.Login(), 'slideleft', {title: 'Log in'},"
			+ " function () { rec('shown'); }, 'great-hall/login');");
		app.until(() -> app.activity.findViewById(R.id.page_login_email) != null);

		assertEquals("shown", app.awaitRecorded(1).getJSONArray(0).getString(0));
		assertNull(app.activity.findViewById(R.id.page_great_hall_button_login));
		assertEquals(View.VISIBLE, app.view(R.id.navigator_header).getVisibility());
		assertEquals("Log in", ((TextView) app.view(R.id.navigator_header_title)).getText().toString());
	}

	@Test
	public void drawerItemSendsTheDrawerEvent() throws Exception {
		app.run(RECORD_EVENTS
			+ "Page.navigator.setDrawer({items: [{header: 'Claims', items: ["
			+ " {event: 'show-active', title: 'Active claims', icon: 'active_claims', active: true},"
			+ " {event: 'show-archived', title: 'Archived claims', icon: 'archived_claims'}]}]});"
			+ "Page.navigator.showDrawer();");
		DrawerLayout drawer = app.view(R.id.navigator_drawer);
		// Robolectric draws no frames, and the drawer slides in as frames are drawn: draw them.
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		app.until(() -> {
			app.activity.getWindow().getDecorView().draw(screen);
			return drawer.isDrawerOpen(Gravity.LEFT);
		});

		ViewGroup pullout = app.view(R.id.navigator_drawer_pullout);
		// Three children: the "Claims" header row, then the two items.
		assertEquals(3, pullout.getChildCount());
		View archived = pullout.getChildAt(2);
		assertEquals("Archived claims",
			((TextView) archived.findViewById(R.id.navigator_drawer_item_title)).getText().toString());
		archived.performClick();

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("drawer", event.getString(0));
		assertEquals("show-archived", event.getString(1));
	}

	@Test
	public void headerButtonRunsItsCallback() throws Exception {
		app.run(SHOW_HEADER + "Page.navigator.setHeaderButtons([{icon: 'refresh',"
			+ " callback: function () { rec('refresh'); }}]);");
		app.until(() -> app.activity.findViewById(R.id.page_login_email) != null);
		ViewGroup header = app.view(R.id.navigator_header);
		View button = null;
		// The header button is found as a tagged child. If several are tagged, the last one wins.
		for (int i = 0; i < header.getChildCount(); i++) {
			if (header.getChildAt(i).getTag() != null) {
				button = header.getChildAt(i);
			}
		}

		button.performClick();

		assertEquals("refresh", app.awaitRecorded(1).getJSONArray(0).getString(0));
	}

	@Test
	public void syncBarShowsTheTextAndItsButtonSendsSyncingTap() throws Exception {
		app.run(RECORD_EVENTS + SHOW_HEADER
			+ "Page.navigator.updateSyncNotification('3 photos to upload', true);");
		app.until(() -> app.activity.findViewById(R.id.page_login_email) != null);

		assertEquals(View.VISIBLE, app.view(R.id.navigator_syncbar).getVisibility());
		assertEquals("3 photos to upload",
			((TextView) app.view(R.id.navigator_syncbar_text)).getText().toString());
		assertEquals(View.VISIBLE, app.view(R.id.navigator_syncbar_loading).getVisibility());
		// the white text is drawn over the dark bar, not hidden under its button
		View text = app.view(R.id.navigator_syncbar_text);
		Bitmap screen = app.screen();
		int[] at = new int[2];
		text.getLocationInWindow(at);
		int white = 0;
		for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
			for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
				// Counts pixels whose red and blue are both above 200. More than 20 of them means
				// light text shows over the dark bar.
				white += Color.red(screen.getPixel(x, y)) > 200 && Color.blue(screen.getPixel(x, y)) > 200 ? 1 : 0;
			}
		}
		assertTrue(white > 20);
		app.touch(text);

		assertEquals("syncing-tap", app.awaitRecorded(1).getJSONArray(0).getString(0));
	}

	@Test
	public void alertDialogButtonRunsItsCallbackAndCancelRunsTheNegativeOne() throws Exception {
		// The first label and callback belong to the negative button, the last to the positive. A
		// null neutral hides that button.
		String show = "Page.navigator.showDialog('Delete room', 'Delete the kitchen?',"
			+ " 'Keep', function () { rec('keep'); }, null, null, 'Delete', function () { rec('delete'); });";
		app.run(show);
		AlertDialog first = awaitDialog(null);
		assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		press(first, AlertDialog.BUTTON_POSITIVE);

		app.run(show);
		// Passing first keeps the wait from returning the dialog just handled.
		AlertDialog second = awaitDialog(first);
		// Back cancels the dialog, and cancelling runs the negative callback, "keep".
		second.onBackPressed();

		JSONArray got = app.awaitRecorded(2);
		assertEquals("delete", got.getJSONArray(0).getString(0));
		assertEquals("keep", got.getJSONArray(1).getString(0));
	}

	@Test
	public void singleInputDialogPassesTheTypedTextToThePositiveCallback() throws Exception {
		app.run("Page.navigator.showSingleInputDialog('Room name',"
			+ " {content_type: 'TEXT', value: 'Kitchen', label: 'Name'},"
			+ " {negative: {label: 'Cancel', callback: function () { rec('cancel'); }},"
			+ "  positive: {label: 'Save', callback: function (text) { rec('save', text); }}});");
		AlertDialog dialog = awaitDialog(null);
		EditText input = find(dialog.findViewById(R.id.dialog_single_input_body), EditText.class);
		assertEquals("Kitchen", input.getText().toString());
		input.setText("Back kitchen");

		press(dialog, AlertDialog.BUTTON_POSITIVE);

		JSONArray got = app.awaitRecorded(1);
		assertEquals(1, got.length());
		assertEquals("save", got.getJSONArray(0).getString(0));
		assertEquals("Back kitchen", got.getJSONArray(0).getString(1));
	}

	@Test
	public void listChoiceSendsTheTappedIndex() throws Exception {
		app.run("Page.navigator.showMultipleChoiceDialog('Move to', ['Kitchen', 'Garage', 'Attic'],"
			+ " function (index) { rec('chosen', index); }, null);");
		AlertDialog dialog = awaitDialog(null);
		assertEquals("Garage", ((TextView) dialog.getListView().getChildAt(1)).getText().toString());

		// The index is zero-based: the third row sends 2, and the dialog closes.
		tapRow(dialog.getListView(), 2);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("chosen", event.getString(0));
		assertEquals(2, event.getInt(1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void radioChoiceSendsTheTapOrTheConfirmedChoice() throws Exception {
		app.run("Page.navigator.showMultipleChoiceRadioDialog('Sort by', ['Name', 'Date', 'Size'],"
			+ " function (index) { rec('confirmed', index); }, {selected: 1, confirm: true});");
		AlertDialog confirm = awaitDialog(null);
		assertEquals(1, confirm.getListView().getCheckedItemPosition());
		// With confirm, a tap only checks the row and nothing is recorded. Positive then sends the
		// checked index, 2.
		tapRow(confirm.getListView(), 2);
		assertEquals(0, app.recorded().length());
		press(confirm, AlertDialog.BUTTON_POSITIVE);

		app.run("Page.navigator.showMultipleChoiceRadioDialog('Sort by', ['Name', 'Date', 'Size'],"
			+ " function (index) { rec('tapped', index); }, {});");
		AlertDialog tap = awaitDialog(confirm);
		// Without confirm, the tap itself sends the index and closes the dialog.
		tapRow(tap.getListView(), 1);

		JSONArray got = app.awaitRecorded(2);
		assertEquals("confirmed", got.getJSONArray(0).getString(0));
		assertEquals(2, got.getJSONArray(0).getInt(1));
		assertEquals("tapped", got.getJSONArray(1).getString(0));
		assertEquals(1, got.getJSONArray(1).getInt(1));
		assertFalse(tap.isShowing());
	}

	@Test
	public void multiSelectCallbackGetsTheItemsWithTheirSelectionToggled() throws Exception {
		app.run("Page.navigator.showMultipleSelectDialog('Attach documents', ["
			+ " {title: 'Policy', selected: false},"
			+ " {title: 'Estimate', subtitle: 'PDF', selected: true},"
			+ " {title: 'Signed form', selected: false, disabled: true}],"
			+ " {positive: {label: 'Attach', callback: function (items) { rec('attach', items); }}});");
		AlertDialog dialog = awaitDialog(null);
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		assertTrue(list.getAdapter() instanceof DocumentListAdapter);

		// Each row click toggles selection: Policy becomes true and Estimate false. Signed form is
		// disabled and stays false.
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		list.getChildAt(2).performClick();
		app.settle();
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("attach", event.getString(0));
		JSONArray items = event.getJSONArray(1);
		assertTrue(items.getJSONObject(0).getBoolean("selected"));
		assertFalse(items.getJSONObject(1).getBoolean("selected"));
		assertFalse(items.getJSONObject(2).getBoolean("selected"));
	}

	@Test
	public void recordAudioGivesTheRecordingsFileUri() throws Exception {
		// Declares a microphone, so the recorder has a feature to record with.
		shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		// The recorder's pulse animates without end; unpaused, Robolectric's frames move the clock
		// on by themselves and idling never ends.
		ShadowChoreographer.setPaused(true);
		app.run("Page.navigator.recordAudio(function (uri) { rec('done', uri); },"
			+ " function () { rec('cancel'); }, function () { rec('error'); });");
		AlertDialog dialog = awaitDialog(null);
		AudioRecorderDialog.RecorderHandle recorder =
			(AudioRecorderDialog.RecorderHandle) dialog.findViewById(R.id.dialog_recorder_body).getTag();
		// Stop only once recording has begun, so the file exists when positive is pressed.
		app.until(() -> recorder.state == AudioRecorderDialog.RecorderState.RECORDING);

		press(dialog, AlertDialog.BUTTON_POSITIVE);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("done", event.getString(0));
		File file = new File(Uri.parse(event.getString(1)).getPath());
		assertEquals(app.activity.getFilesDir(), file.getParentFile());
		assertTrue(file.getName().endsWith(".3gpp"));
		assertTrue(file.exists());
	}

	@Test
	public void playAudioPlaysTheMemoUntilTheButtonRunsItsCallback() throws Exception {
		File memo = new File(app.activity.getFilesDir(), "memo.3gpp");
		memo.createNewFile();
		// 65000 ms is 65 seconds, shown as "1:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getPath()),
			new ShadowMediaPlayer.MediaInfo(65000, 0));
		app.run("Page.navigator.playAudio({id: 'memo-1', local_uri: '" + Uri.fromFile(memo) + "'},"
			+ " {label: 'Record again', callback: function () { rec('again'); }});");
		AlertDialog dialog = awaitDialog(null);
		TextView duration = (TextView) dialog.findViewById(R.id.dialog_audio_player_duration);
		app.until(() -> duration.getVisibility() == View.VISIBLE);
		assertEquals("1:05", duration.getText().toString());

		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertEquals("again", app.awaitRecorded(1).getJSONArray(0).getString(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressDialogRunsOnDismissWhenSkippedOrHidden() throws Exception {
		app.run("Page.navigator.showProgressDialog('Uploading', '3 photos left',"
			+ " function () { rec('skipped'); }, true);");
		AlertDialog skip = awaitDialog(null);
		// Negative ("skip") dismisses the first dialog and runs its callback.
		press(skip, AlertDialog.BUTTON_NEGATIVE);

		app.run("Page.navigator.showProgressDialog('Uploading', 'Almost done',"
			+ " function () { rec('hidden'); }, false);");
		AlertDialog hide = awaitDialog(skip);
		// When the last argument is false, there is no skip button, and hideProgressDialog is what
		// runs the callback.
		assertEquals(View.GONE, hide.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		app.run("Page.navigator.hideProgressDialog();");

		JSONArray got = app.awaitRecorded(2);
		assertEquals("skipped", got.getJSONArray(0).getString(0));
		assertEquals("hidden", got.getJSONArray(1).getString(0));
		assertFalse(hide.isShowing());
	}

	@Test
	public void backKeyGoesBackAPage() throws Exception {
		app.click(R.id.page_great_hall_button_login);
		app.until(() -> app.activity.findViewById(R.id.page_login_email) != null);

		// Back is handed to jalriro.js, which returns to the great hall page.
		app.activity.onBackPressed();

		app.until(() -> app.activity.findViewById(R.id.page_great_hall_button_login) != null
			&& app.activity.findViewById(R.id.page_login_email) == null);
	}
}
