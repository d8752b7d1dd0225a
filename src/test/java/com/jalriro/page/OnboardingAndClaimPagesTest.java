package com.jalriro.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.RunningApp;
import com.jalriro.util.FileSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The onboarding, settings and claim pages scripts reach as Page.RolePicker, Signup, Lockout,
 * SettingsAbout, Licenses, SettingsSimpleTable, DiskUtilitySimpleTable, DrawerInterstitial, the
 * hierarchy and modal interstitials, Inbox, Claim, Structures and Room: a script opens each with
 * data of its own, the user acts on it, and the event with its arguments comes back to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingAndClaimPagesTest {

	/** Sends every event of the page to the record. */
	private static final String RECORD_ALL = "function () { rec.apply(null, arguments); }";

	private RunningApp app;

	@Before
	public void setUp() {
		app = RunningApp.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Writes size bytes to a new file. */
	private static File file(File dir, String name, int size) throws Exception {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	@Test
	public void rolePickerSendsThePickedRole() throws Exception {
		app.open("new Page.RolePicker()", RECORD_ALL, "", R.id.page_role_picker_claims);

		app.click(R.id.page_role_picker_homeowner);
		app.click(R.id.page_role_picker_inventory_pro);
		app.click(R.id.page_role_picker_inspections);
		app.click(R.id.page_role_picker_claims);

		// Each role button sends its own event with no argument, in tap order.
		assertEquals("[[\"pick-homeowner\"],[\"pick-inventory-pro\"],[\"pick-inspections\"],[\"pick-claims\"]]",
			app.awaitRecorded(4).toString());
	}

	@Test
	public void signupSendsTheFormAndTheLinkTapped() throws Exception {
		app.open("new Page.Signup()", RECORD_ALL, "", R.id.page_signup_button_signup);
		app.<EditText>view(R.id.page_signup_email).setText("ann@example.test");
		app.<EditText>view(R.id.page_signup_email_confirm).setText("ann@example.test");
		app.<EditText>view(R.id.page_signup_password).setText("s3cret");
		// The confirmations differ on purpose: the page sends both as typed.
		app.<EditText>view(R.id.page_signup_password_confirm).setText("s3cret!");
		// One click turns the opt-in on, sent as the last signup argument.
		app.<CheckBox>view(R.id.marketing_opt_in_checkbox).performClick();

		app.click(R.id.page_signup_button_signup);
		TextView legalese = app.view(R.id.page_signup_legalese);
		ClickableSpan[] links = ((Spanned) legalese.getText()).getSpans(0, legalese.length(), ClickableSpan.class);
		// The second link in the legal text sends "show-tos".
		links[1].onClick(legalese);

		assertEquals("[[\"signup\",\"ann@example.test\",\"ann@example.test\",\"s3cret\",\"s3cret!\",true],[\"show-tos\"]]",
			app.awaitRecorded(2).toString());
	}

	@Test
	public void lockoutShakesAtAWrongTextAndSubmitsTheRightOne() throws Exception {
		// The handler feeds the check back to the page: correct text is marked correct, and wrong
		// text makes it shake.
		app.open("new Page.Lockout()", "function (event, text) { rec(event, text); if (event == 'lockout-text-changed') {"
				+ " page.setTextCorrect(text == 'I agree'); if (text != 'I agree') page.setShake(); } }",
			"page.setTitle('Locked'); page.setMessage('Type the text below'); page.setTextToCopy('I agree');"
				+ " page.setCheckmark('ok');",
			R.id.lockout_input);
		assertEquals("I agree", app.<TextView>view(R.id.lockout_text_to_copy).getText().toString());
		EditText input = app.view(R.id.lockout_input);

		input.setText("I agre");
		// The shake is an animation started on the input; waiting for it shows the wrong text
		// reached the script.
		app.until(() -> !shadowOf(input).getAnimations().isEmpty());
		assertEquals(View.INVISIBLE, app.view(R.id.lockout_view_checkmark).getVisibility());
		input.setText("I agree");

		// "lockout-attempt" is sent by the page itself once the text is marked correct.
		assertEquals("[[\"lockout-text-changed\",\"I agre\"],[\"lockout-text-changed\",\"I agree\"],"
			+ "[\"lockout-attempt\",\"I agree\"]]", app.awaitRecorded(3).toString());
		assertEquals(View.VISIBLE, app.view(R.id.lockout_view_checkmark).getVisibility());
	}

	@Test
	public void aboutShowsTheDataSendsButtonsAndClearsTheCacheOnlyWithAnEmptyQueue() throws Exception {
		// 2048 bytes sit in the upload queue and 4096 in the cache.
		File queued = file(app.activity.getFilesDir(), "queued.jpg", 2048);
		File cached = file(app.activity.getCacheDir(), "cached.bin", 4096);
		app.open("new Page.SettingsAbout()", RECORD_ALL,
			"page.setSoftwareVersionInformation({JALRIRO_BUILD: 'release', JALRIRO_GIT_DESCRIBE: 'v2.1-4-gabc',"
				+ " JALRIRO_TIMESTAMP: '2024-05-06 07:08', JALRIRO_SERVER: 'https://claims.example.test'});"
				+ " page.setUserInformation({email: 'ann@example.test', organization: 'Acme Adjusters'});"
				+ " page.setQueueInformation(['file://" + queued.getPath() + "']);",
			R.id.page_settings_clear_cache);
		assertEquals("v2.1-4-gabc", app.<TextView>view(R.id.page_settings_svi_revision_text).getText().toString());
		assertEquals("Acme Adjusters", app.<TextView>view(R.id.page_settings_svi_org_text).getText().toString());
		// The sync figure is the size of the queued files.
		assertEquals(FileSize.humanReadableByteCount(2048), app.<TextView>view(R.id.page_settings_disk_space_sync).getText().toString());
		// Clearing the cache is off while anything is queued.
		assertFalse(app.view(R.id.page_settings_clear_cache).isEnabled());

		app.click(R.id.page_settings_show_licenses_button);
		app.click(R.id.page_settings_connection_check_button);
		// These buttons send a null argument.
		assertEquals("[[\"settings-show-licenses\",null],[\"settings-check-connection\",null]]", app.awaitRecorded(2).toString());

		// An empty queue turns clearing back on.
		app.run("page.setQueueInformation([]);");
		assertTrue(app.view(R.id.page_settings_clear_cache).isEnabled());
		app.click(R.id.page_settings_clear_cache);
		// The cache file goes and the shown cache size drops to the formatted zero.
		app.until(() -> !cached.exists()
			&& app.<TextView>view(R.id.page_settings_disk_space_cache).getText().toString().equals(FileSize.humanReadableByteCount(0)));
	}

	@Test
	public void licensesShowsTheLicenseAsset() throws Exception {
		app.open("new Page.Licenses()", RECORD_ALL, "", R.id.page_licenses_text);
		String expected;
		try (InputStream in = app.activity.getAssets().open("licenses-android.txt")) {
			byte[] bytes = new byte[in.available()];
			// The one read must fill the buffer, which the assert checks.
			assertEquals(bytes.length, in.read(bytes));
			expected = new String(bytes, "UTF-8");
		}

		// The text may arrive after the page opens, hence the wait.
		app.until(() -> app.<TextView>view(R.id.page_licenses_text).getText().toString().equals(expected));
		assertTrue(expected.startsWith("Open source software"));
	}

	@Test
	public void settingsTableSendsTappedRowsAndChosenOptions() throws Exception {
		// "no-such-icon" is not an icon the table knows; the row shows without one.
		app.open("new Page.SettingsSimpleTable()", RECORD_ALL,
			"page.setItems([{header: 'Support', items: ["
				+ "{type: 'event', title: 'Contact us', icon: 'no-such-icon', event: 'contact-us', topic: 'billing'},"
				+ "{type: 'event_option', title: 'Photo quality', event: 'quality', initial_option: 'hi',"
				+ " options: [{value: 'hi', label: 'High'}, {value: 'lo', label: 'Low'}]}]}]);",
			R.id.page_simple_table_listview);
		app.text("High");

		app.tap("Contact us");
		app.tap("Photo quality");
		// Item 1 is the second option, Low.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		app.settle();

		JSONArray got = app.awaitRecorded(2);
		assertEquals("contact-us", got.getJSONArray(0).getString(0));
		assertEquals("billing", got.getJSONArray(0).getJSONObject(1).getString("topic"));
		// The option event carries the chosen value, not its label.
		assertEquals("[\"quality\",\"lo\"]", got.getJSONArray(1).toString());
		// The row then shows the new option's label.
		app.text("Low");
	}

	@Test
	public void diskUtilityClearsThePhotosAndKeepsTheVideos() throws Exception {
		File photo = file(app.activity.getFilesDir(), "room.jpg", 3000);
		File video = file(app.activity.getFilesDir(), "walk.mp4", 5000);
		app.open("new Page.DiskUtilitySimpleTable()",
			"function (event) { rec(event, page.totalBytesForJalriroPhotos());"
				+ " page.clearPhotos(function () { rec('cleared', page.totalBytesForJalriroPhotos(),"
				+ " page.totalBytesForJalriroVideos()); }); }",
			"page.setItems([{header: 'Storage', items: [{type: 'event_button', title: 'Photos',"
				+ " button_text: 'Clear', event: 'clear-photos'}]}]);",
			R.id.page_simple_table_listview);

		app.tap("Clear");

		// 3000 counts only the jpg; after clearing, photos are 0 and the 5000-byte video is
		// untouched.
		assertEquals("[[\"clear-photos\",3000],[\"cleared\",0,5000]]", app.awaitRecorded(2).toString());
		assertFalse(photo.exists());
		assertTrue(video.exists());
	}

	@Test
	public void drawerInterstitialProceedsOnceTheDrawerHasOpened() throws Exception {
		app.open("new Page.DrawerInterstitial()", RECORD_ALL,
			"page.setDrawerPreview([{header: 'Claims', items: [{event: 'inbox', title: 'Active claims',"
				+ " icon: 'active_claims', active: true}]}]); page.openDrawer();",
			R.id.page_drawer_interstitial_overflow);

		app.tap("Active claims");
		// Tapping a drawer item in the preview sends nothing.
		assertEquals(0, app.recorded().length());
		// Runs four seconds of main-looper time so the delayed proceed button can show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(app.view(R.id.page_drawer_interstitial_button).isShown());
		app.click(R.id.page_drawer_interstitial_button);

		assertEquals("[[\"proceed-page\"]]", app.awaitRecorded(1).toString());
	}

	@Test
	public void hierarchyInterstitialSendsProceedSkipAndPageTaps() throws Exception {
		app.open("new Page.RoomHierarchyInterstitial()", RECORD_ALL, "", R.id.page_hierarchy_interstitial_proceed);

		app.click(R.id.page_hierarchy_interstitial_proceed);
		app.click(R.id.page_hierarchy_interstitial_skip);
		// A tap on the page around the buttons sends "proceed-page".
		app.tap((View) app.view(R.id.page_hierarchy_interstitial_proceed).getParent());

		assertEquals("[[\"proceed-button\"],[\"skip\"],[\"proceed-page\"]]", app.awaitRecorded(3).toString());
	}

	@Test
	public void modalInterstitialShowsItsTextAndSendsButtonAndPageTaps() throws Exception {
		app.open("new Page.TapsModalInterstitial()", RECORD_ALL, "", R.id.page_modal_interstitial_button);
		assertEquals(app.activity.getText(R.string.page_modal_interstitial_taps).toString(),
			app.<TextView>view(R.id.page_modal_interstitial_text).getText().toString());

		app.click(R.id.page_modal_interstitial_button);
		// Tapping the text itself counts as a page tap.
		app.tap(app.activity.getText(R.string.page_modal_interstitial_taps).toString());

		assertEquals("[[\"proceed-button\"],[\"proceed-page\"]]", app.awaitRecorded(2).toString());
	}

	@Test
	public void inboxFiltersAsTheUserTypesAndSendsTheTappedCard() throws Exception {
		app.open("new Page.Inbox()", RECORD_ALL,
			"page.setSections([{label: 'Open claims', claims: ["
				+ "{title: 'Oak Street fire', keywords: 'oak street fire', address: '1 Oak St', event: 'open-claim', id: 11},"
				+ "{title: 'Elm Road flood', keywords: 'elm road flood', address: '2 Elm Rd', event: 'open-claim', id: 12}]}]);"
				+ " page.setLabels({button: 'New claim', hint: 'Search claims'});",
			R.id.page_inbox_button);
		assertEquals("New claim", app.<TextView>view(R.id.page_inbox_button).getText().toString());
		assertEquals("Search claims", app.<EditText>view(R.id.page_inbox_input).getHint().toString());
		app.text("Oak Street fire");

		app.<EditText>view(R.id.page_inbox_input).setText("road");
		// "road" matches only the Elm card. app.text throws AssertionError for absent text, so the
		// caught error means the Oak card is gone.
		app.until(() -> {
			try {
				app.text("Oak Street fire");
				return false;
			} catch (AssertionError gone) {
				return true;
			}
		});
		app.tap("Elm Road flood");
		app.click(R.id.page_inbox_button);

		JSONArray got = app.awaitRecorded(2);
		assertEquals("open-claim", got.getJSONArray(0).getString(0));
		assertEquals(12, got.getJSONArray(0).getJSONObject(1).getInt("id"));
		// The new-claim button sends only its name.
		assertEquals("[\"button\"]", got.getJSONArray(1).toString());
	}

	@Test
	public void claimSendsHeaderButtonContactCallbackAndGridCell() throws Exception {
		app.open("new Page.Claim()", RECORD_ALL,
			"page.setButtons([{icon: 'document_circle', title: 'Documents', badge: '3', event: 'documents'}]);"
				+ " page.setContactButtons([{icon: 'phone', callback: function () { rec('call-adjuster'); }}]);"
				+ " page.setListData([{cell_type: 'subordinate', name: 'Kitchen', event: 'open-room', room: 7}]);",
			R.id.page_claim_header_button_label);
		// The summary comes once the page shows: set before it, setContactButtons would take over
		// the header's one pending view callback and the summary would be lost.
		app.run("page.setSummary({title: 'Claim 4711', subtitle: 'Water damage'});");
		assertEquals("Claim 4711", app.<TextView>view(R.id.page_claim_header_title).getText().toString());
		assertEquals("3", app.<TextView>view(R.id.claim_header_document_count_badge).getText().toString());

		app.tap("Documents");
		// The contact icon runs the script's callback, not a named event.
		app.tap(app.view(R.id.page_claim_header_contact_button_icon));
		app.tap("Kitchen");

		JSONArray got = app.awaitRecorded(3);
		assertEquals("[\"documents\"]", got.getJSONArray(0).toString());
		assertEquals("[\"call-adjuster\"]", got.getJSONArray(1).toString());
		assertEquals("open-room", got.getJSONArray(2).getString(0));
		assertEquals(7, got.getJSONArray(2).getJSONObject(1).getInt("room"));
	}

	@Test
	public void structuresSendsTheTappedStructureAndAdd() throws Exception {
		app.open("new Page.Structures()", RECORD_ALL,
			"page.setHeader({title: 'Smith home', subtitle: '2 structures'});"
				+ " page.setListData({data: [{name: 'Main house', placeholder: 'placeholder_home_black', event: 'open-structure', id: 1},"
				+ " {name: 'Garage', placeholder: 'placeholder_home_black', event: 'open-structure', id: 2}]});",
			R.id.page_claim_header_title);
		assertEquals("2 structures", app.<TextView>view(R.id.page_claim_header_subtitle).getText().toString());

		app.tap("Garage");
		// The add row's text comes from resources, not the script.
		app.tap(app.activity.getString(R.string.page_structures_add));

		JSONArray got = app.awaitRecorded(2);
		assertEquals("open-structure", got.getJSONArray(0).getString(0));
		assertEquals(2, got.getJSONArray(0).getJSONObject(1).getInt("id"));
		assertEquals("[\"add-structure\"]", got.getJSONArray(1).toString());
	}

	@Test
	public void roomSendsPagerPageButtonAndGridCell() throws Exception {
		app.open("new Page.Room()", RECORD_ALL,
			"page.setPager([{type: 'TEXT', title: 'Kitchen', subtitle: '12 photos', event: 'pager-tap', page: 1}]);"
				+ " page.setupPrimaryButtons([{event: 'add-photo', icon: 'plus_circle_white', title: 'Add photo'}]);"
				+ " page.setListData({data: [{cell_type: 'subordinate', name: 'Sofa', event: 'open-asset', asset: 3}],"
				+ " header: 'Assets', empty: 'add an asset'});",
			R.id.page_subordinatev3_header_button1);
		// The pager fills in after the page shows, so this waits for its title.
		app.until(() -> app.activity.findViewById(R.id.picturepager_text_title) != null);
		assertEquals("Assets", app.<TextView>view(R.id.page_subordinatev3_header_list_header).getText().toString());
		// Only one primary button was given, so the second stays gone.
		assertEquals(View.GONE, app.view(R.id.page_subordinatev3_header_button2).getVisibility());

		app.tap("12 photos");
		app.click(R.id.page_subordinatev3_header_button1);
		app.tap("Sofa");

		JSONArray got = app.awaitRecorded(3);
		assertEquals("pager-tap", got.getJSONArray(0).getString(0));
		assertEquals(1, got.getJSONArray(0).getJSONObject(1).getInt("page"));
		// A primary button sends null as its argument.
		assertEquals("[\"add-photo\",null]", got.getJSONArray(1).toString());
		assertEquals("open-asset", got.getJSONArray(2).getString(0));
		assertEquals(3, got.getJSONArray(2).getJSONObject(1).getInt("asset"));
	}
}
