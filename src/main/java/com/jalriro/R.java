package com.jalriro;

/**
 * Resource identifier constants for styleable attributes, XML resources,
 * styles and strings.
 */
public final class R {
	public static final class styleable {
		public static final int[] EnAspectLayout = { 0x7f010002 };
		public static final int EnAspectLayout_aspect = 0;

		public static final int[] EnButton = { 0x7f010003 };
		public static final int EnButton_buttoncolor = 0;

		public static final int[] EnButton2 = { 0x7f010000, 0x7f010004 };
		public static final int EnButton2_button2color = 0;
		public static final int EnButton2_depressed = 1;

		public static final int[] EnDrawer = { 0x7f010005, 0x7f010006,
				0x7f010007 };
		public static final int EnDrawer_content = 0;
		public static final int EnDrawer_handle = 1;
		public static final int EnDrawer_position = 2;

		public static final int[] EnEditText = { 0x7f010008 };
		public static final int EnEditText_edit_style = 0;

		public static final int[] EnImageButton = { 0x7f010009 };
		public static final int EnImageButton_imagebuttoncolor = 0;

		public static final int[] EnInterstitialStep = { 0x7f01000a };
		public static final int EnInterstitialStep_steptype = 0;

		public static final int[] EnPicturePagerPlaceholderLayout = {
			0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
			0x7f010010, 0x7f010011, 0x7f010012 };
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_fg = 0;
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_xoffset = 1;
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_yoffset = 2;
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_padding = 3;
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_stroke_width = 4;
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_arrow_width = 5;
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_arrow_height = 6;
		public static final int EnPicturePagerPlaceholderLayout_pic_placeholder_editmode_section = 7;

		public static final int[] EnSketchColorPicker = { 0x7f010013 };
		public static final int EnSketchColorPicker_color_picker_type = 0;

		public static final int[] EnSketchContainer = { 0x7f010014, 0x7f010015 };
		public static final int EnSketchContainer_toolbar_height = 0;
		public static final int EnSketchContainer_button_margin = 1;

		public static final int[] EnSubordinateFrame = { 0x7f010001 };
		public static final int EnSubordinateFrame_color = 0;

		public static final int[] EnSubordinatePlaceholder = { 0x7f010016,
			0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a };
		public static final int EnSubordinatePlaceholder_sub_placeholder_fg = 0;
		public static final int EnSubordinatePlaceholder_sub_placeholder_padding = 1;
		public static final int EnSubordinatePlaceholder_sub_placeholder_stroke_width = 2;
		public static final int EnSubordinatePlaceholder_sub_placeholder_arrow_width = 3;
		public static final int EnSubordinatePlaceholder_sub_placeholder_arrow_height = 4;

		public static final int[] EnTextView = { 0x7f01001b, 0x7f01001c };
		public static final int EnTextView_adaptiveMin = 0;
		public static final int EnTextView_adaptiveMax = 1;

		public static final int[] EnThumbnail = { 0x7f01001d };
		public static final int EnThumbnail_placeholder = 0;

		public static final int[] EnToggleBar = { 0x7f010000 };
		public static final int EnToggleBar_button2color = 0;

		public static final int[] EnToolbarButton = { 0x7f01001e, 0x7f01001f,
			0x7f010020, 0x7f010021 };
		public static final int EnToolbarButton_toolbar_highlight = 0;
		public static final int EnToolbarButton_toolbar_icon = 1;
		public static final int EnToolbarButton_toolbar_label = 2;
		public static final int EnToolbarButton_toolbar_style = 3;

		public static final int[] EnTypeface = { 0x7f010022 };
		public static final int EnTypeface_style = 0;

		public static final int[] SplashView = { 0x7f010023 };
		public static final int SplashView_duration = 0;

		public static final int[] StickyListHeadersListView = { 0x0101007f,
			0x010100d5, 0x010100d6, 0x010100d7, 0x010100d8, 0x010100d9,
			0x010100de, 0x010100e0, 0x010100eb, 0x010100fb, 0x010100fc,
			0x010100fd, 0x010100fe, 0x01010100, 0x01010101, 0x01010129,
			0x0101012a, 0x0101012b, 0x01010226, 0x010102c1, 0x01010335,
			0x010103a5, 0x7f010024, 0x7f010025, 0x7f010026 };
		public static final int StickyListHeadersListView_android_clipToPadding = 8;
		public static final int StickyListHeadersListView_android_padding = 1;
		public static final int StickyListHeadersListView_android_fadingEdgeLength = 7;
		public static final int StickyListHeadersListView_android_paddingLeft = 2;
		public static final int StickyListHeadersListView_android_paddingTop = 3;
		public static final int StickyListHeadersListView_android_paddingRight = 4;
		public static final int StickyListHeadersListView_android_paddingBottom = 5;
		public static final int StickyListHeadersListView_android_scrollbarStyle = 0;
		public static final int StickyListHeadersListView_android_scrollbars = 6;
		public static final int StickyListHeadersListView_android_listSelector = 9;
		public static final int StickyListHeadersListView_android_drawSelectorOnTop = 10;
		public static final int StickyListHeadersListView_android_stackFromBottom = 11;
		public static final int StickyListHeadersListView_android_scrollingCache = 12;
		public static final int StickyListHeadersListView_android_transcriptMode = 13;
		public static final int StickyListHeadersListView_android_cacheColorHint = 14;
		public static final int StickyListHeadersListView_android_divider = 15;
		public static final int StickyListHeadersListView_android_dividerHeight = 16;
		public static final int StickyListHeadersListView_android_choiceMode = 17;
		public static final int StickyListHeadersListView_android_fastScrollEnabled = 18;
		public static final int StickyListHeadersListView_android_overScrollMode = 19;
		public static final int StickyListHeadersListView_android_fastScrollAlwaysVisible = 20;
		public static final int StickyListHeadersListView_android_requiresFadingEdge = 21;
		public static final int StickyListHeadersListView_stickyListHeadersListViewStyle = 22;
		public static final int StickyListHeadersListView_hasStickyHeaders = 23;
		public static final int StickyListHeadersListView_isDrawingListUnderStickyHeader = 24;

		public static final int[] customAttrs = { 0x7f010027, 0x7f010028,
			0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
			0x7f01002e, 0x7f01002f, 0x7f010030 };
		public static final int customAttrs_efp__selected_item_background = 0;
		public static final int customAttrs_efp__ic_action_cancel = 1;
		public static final int customAttrs_efp__ic_action_deselect = 2;
		public static final int customAttrs_efp__ic_action_grid = 3;
		public static final int customAttrs_efp__ic_action_invert_selection = 4;
		public static final int customAttrs_efp__ic_action_list = 5;
		public static final int customAttrs_efp__ic_action_new_folder = 6;
		public static final int customAttrs_efp__ic_action_ok = 7;
		public static final int customAttrs_efp__ic_action_select_all = 8;
		public static final int customAttrs_efp__ic_action_sort = 9;
	}

	public static final class xml {
		public static final int config = 0x7f050000;
		public static final int filepaths = 0x7f050001;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0000;
		public static final int ExFilePickerThemeDark = 0x7f0a0001;
		public static final int ExFilePickerThemeLight = 0x7f0a0002;
		public static final int AppTheme = 0x7f0a0009;
		public static final int Theme_Jalriro = 0x7f0a0005;
		public static final int _ExFilePickerThemeDark = 0x7f0a0003;
		public static final int _ExFilePickerThemeLight = 0x7f0a0004;
		public static final int done_button_light = 0x7f0a0007;
		public static final int day_of_week_label_condensed = 0x7f0a0006;
		public static final int time_label_thin = 0x7f0a0008;
		public static final int CheckBoxExFilePickerThemeDark = 0x7f0a000a;
		public static final int CheckBoxExFilePickerThemeLight = 0x7f0a000b;
		public static final int EditTextExFilePickerThemeDark = 0x7f0a000c;
		public static final int EditTextExFilePickerThemeLight = 0x7f0a000d;
		public static final int ListViewExFilePickerThemeDark = 0x7f0a000e;
		public static final int ListViewExFilePickerThemeDark_White = 0x7f0a000f;
		public static final int ListViewExFilePickerThemeLight = 0x7f0a0010;
		public static final int ListViewExFilePickerThemeLight_White = 0x7f0a0011;
		public static final int SpinnerItemExFilePickerThemeDark = 0x7f0a0012;
		public static final int SpinnerItemExFilePickerThemeLight = 0x7f0a0013;
		public static final int Theme_Jalriro_OverlayText = 0x7f0a0014;
		public static final int Theme_Jalriro_OverlayText_Base = 0x7f0a0015;
		public static final int Theme_Jalriro_OverlayText_Huge = 0x7f0a0016;
		public static final int time_label = 0x7f0a0018;
		public static final int ampm_label = 0x7f0a0017;
	}

	public static final class string {
		public static final int account_information_needed = 0x7f060018;
		public static final int action_accept = 0x7f060019;
		public static final int action_add = 0x7f06001a;
		public static final int action_add_arg0_photos = 0x7f06001b;
		public static final int action_add_arg0_video = 0x7f06001c;
		public static final int action_add_exterior_photos = 0x7f06001d;
		public static final int action_add_exterior_video = 0x7f06001e;
		public static final int action_add_node = 0x7f06001f;
		public static final int action_add_photo = 0x7f060020;
		public static final int action_add_photos = 0x7f060021;
		public static final int action_add_picture = 0x7f060022;
		public static final int action_add_reading = 0x7f060023;
		public static final int action_add_remove_assets = 0x7f060024;
		public static final int action_add_to_box = 0x7f060025;
		public static final int action_add_to_box_arg0 = 0x7f060026;
		public static final int action_add_video = 0x7f060027;
		public static final int action_archive = 0x7f060028;
		public static final int action_archive_claim = 0x7f060029;
		public static final int action_archive_home = 0x7f06002a;
		public static final int action_archive_vehicle = 0x7f06002b;
		public static final int action_back = 0x7f06002c;
		public static final int action_cancel = 0x7f06002d;
		public static final int action_change = 0x7f06002e;
		public static final int action_change_box = 0x7f06002f;
		public static final int action_change_condition = 0x7f060030;
		public static final int action_change_currency = 0x7f060031;
		public static final int action_change_disposition = 0x7f060032;
		public static final int action_change_uppercase = 0x7f060033;
		public static final int action_change_value = 0x7f060034;
		public static final int action_checklist = 0x7f060035;
		public static final int action_clear = 0x7f060036;
		public static final int action_close = 0x7f060037;
		public static final int action_close_browser = 0x7f060038;
		public static final int action_collapse = 0x7f060039;
		public static final int action_contact_us = 0x7f06003a;
		public static final int action_continue = 0x7f06003b;
		public static final int action_create_box = 0x7f06003c;
		public static final int action_create_document = 0x7f06003d;
		public static final int action_create_from_existing_sketch = 0x7f06003e;
		public static final int action_create_new_sketch = 0x7f06003f;
		public static final int action_create_sketch = 0x7f060040;
		public static final int action_create_vault = 0x7f060041;
		public static final int action_delete = 0x7f060042;
		public static final int action_delete_asset = 0x7f060043;
		public static final int action_delete_auto = 0x7f060044;
		public static final int action_delete_bookmark = 0x7f060045;
		public static final int action_delete_box = 0x7f060046;
		public static final int action_delete_claim = 0x7f060047;
		public static final int action_delete_contact_note = 0x7f060048;
		public static final int action_delete_damage = 0x7f060049;
		public static final int action_delete_document = 0x7f06004a;
		public static final int action_delete_feature = 0x7f06004b;
		public static final int action_delete_home = 0x7f06004c;
		public static final int action_delete_photo = 0x7f06004d;
		public static final int action_delete_photo_note = 0x7f06004e;
		public static final int action_delete_room = 0x7f06004f;
		public static final int action_delete_sketch = 0x7f060050;
		public static final int action_delete_structure = 0x7f060051;
		public static final int action_delete_text = 0x7f060052;
		public static final int action_delete_text_note = 0x7f060053;
		public static final int action_delete_vault = 0x7f060054;
		public static final int action_delete_video = 0x7f060055;
		public static final int action_deselect_all = 0x7f060056;
		public static final int action_discard = 0x7f060057;
		public static final int action_dismiss = 0x7f060058;
		public static final int action_document = 0x7f060059;
		public static final int action_done = 0x7f06005a;
		public static final int action_edit = 0x7f06005b;
		public static final int action_edit_archive = 0x7f06005c;
		public static final int action_edit_asset = 0x7f06005d;
		public static final int action_edit_auto = 0x7f06005e;
		public static final int action_edit_box = 0x7f06005f;
		public static final int action_edit_claim = 0x7f060060;
		public static final int action_edit_damage = 0x7f060061;
		public static final int action_edit_delete = 0x7f060062;
		public static final int action_edit_description = 0x7f060063;
		public static final int action_edit_document = 0x7f060064;
		public static final int action_edit_document_title = 0x7f060065;
		public static final int action_edit_feature = 0x7f060066;
		public static final int action_edit_fields = 0x7f060067;
		public static final int action_edit_floorplan = 0x7f060068;
		public static final int action_edit_home = 0x7f060069;
		public static final int action_edit_or_sign_document = 0x7f06006a;
		public static final int action_edit_room = 0x7f06006b;
		public static final int action_edit_signature = 0x7f06006c;
		public static final int action_edit_sketch = 0x7f06006d;
		public static final int action_edit_sketch_pictures = 0x7f06006e;
		public static final int action_edit_structure = 0x7f06006f;
		public static final int action_edit_text = 0x7f060070;
		public static final int action_edit_title = 0x7f060071;
		public static final int action_edit_vault = 0x7f060072;
		public static final int action_edit_video = 0x7f060073;
		public static final int action_exit_browser = 0x7f060074;
		public static final int action_expand = 0x7f060075;
		public static final int action_export = 0x7f060076;
		public static final int action_export_custom = 0x7f060077;
		public static final int action_export_everything = 0x7f060078;
		public static final int action_filter = 0x7f060079;
		public static final int action_filter_by_room = 0x7f06007a;
		public static final int action_find_claim = 0x7f06007b;
		public static final int action_flip = 0x7f06007c;
		public static final int action_ignore = 0x7f06007d;
		public static final int action_install_viewer = 0x7f06007e;
		public static final int action_jump_to_box = 0x7f06007f;
		public static final int action_launch = 0x7f060080;
		public static final int action_leave = 0x7f060081;
		public static final int action_leave_auto = 0x7f060082;
		public static final int action_leave_claim = 0x7f060083;
		public static final int action_leave_home = 0x7f060084;
		public static final int action_literally_dismiss = 0x7f060085;
		public static final int action_log_out = 0x7f060086;
		public static final int action_mark_as_done = 0x7f060087;
		public static final int action_move = 0x7f060088;
		public static final int action_move_asset = 0x7f060089;
		public static final int action_move_box = 0x7f06008a;
		public static final int action_next = 0x7f06008b;
		public static final int action_no_thanks = 0x7f06008c;
		public static final int action_okay = 0x7f06008d;
		public static final int action_pick_contact = 0x7f06008e;
		public static final int action_pick_picture = 0x7f06008f;
		public static final int action_pick_video = 0x7f060090;
		public static final int action_play = 0x7f060091;
		public static final int action_preview_and_sign = 0x7f060092;
		public static final int action_preview_document = 0x7f060093;
		public static final int action_previous = 0x7f060094;
		public static final int action_proceed = 0x7f060095;
		public static final int action_quick_edit = 0x7f060096;
		public static final int action_quit = 0x7f060097;
		public static final int action_rate = 0x7f060098;
		public static final int action_rate_jalriro = 0x7f060099;
		public static final int action_record = 0x7f06009a;
		public static final int action_recrop = 0x7f06009b;
		public static final int action_remind_me_later = 0x7f06009c;
		public static final int action_remove = 0x7f06009d;
		public static final int action_remove_from_selection = 0x7f06009e;
		public static final int action_reorder_rooms = 0x7f06009f;
		public static final int action_report_all_items = 0x7f0600a0;
		public static final int action_report_everything = 0x7f0600a1;
		public static final int action_report_items_by_disposition = 0x7f0600a2;
		public static final int action_report_items_only = 0x7f0600a3;
		public static final int action_report_nothing_selected = 0x7f0600a4;
		public static final int action_report_specific_rooms = 0x7f0600a5;
		public static final int action_report_specific_structures = 0x7f0600a6;
		public static final int action_report_structure_only = 0x7f0600a7;
		public static final int action_resend = 0x7f0600a8;
		public static final int action_retake = 0x7f0600a9;
		public static final int action_retrieve_credentials = 0x7f0600aa;
		public static final int action_retry = 0x7f0600ab;
		public static final int action_review = 0x7f0600ac;
		public static final int action_save = 0x7f0600ad;
		public static final int action_save_and_finalize = 0x7f0600ae;
		public static final int action_save_draft = 0x7f0600af;
		public static final int action_scan_document = 0x7f0600b0;
		public static final int action_search = 0x7f0600b1;
		public static final int action_select = 0x7f0600b2;
		public static final int action_select_all = 0x7f0600b3;
		public static final int action_set_as_price = 0x7f0600b4;
		public static final int action_set_box_name = 0x7f0600b5;
		public static final int action_share = 0x7f0600b6;
		public static final int action_share_arg0 = 0x7f0600b7;
		public static final int action_share_auto = 0x7f0600b8;
		public static final int action_share_claim = 0x7f0600b9;
		public static final int action_share_home = 0x7f0600ba;
		public static final int action_share_lowercase = 0x7f0600bb;
		public static final int action_share_via_email = 0x7f0600bc;
		public static final int action_sign_document = 0x7f0600bd;
		public static final int action_skip = 0x7f0600be;
		public static final int action_spreadsheet = 0x7f0600bf;
		public static final int action_stop = 0x7f0600c0;
		public static final int action_submit = 0x7f0600c1;
		public static final int action_take_photos = 0x7f0600c2;
		public static final int action_tap_to_open = 0x7f0600c3;
		public static final int action_try_again = 0x7f0600c4;
		public static final int action_unarchive_claim = 0x7f0600c5;
		public static final int action_unarchive_home = 0x7f0600c6;
		public static final int action_unarchive_vehicle = 0x7f0600c7;
		public static final int action_view = 0x7f0600c8;
		public static final int action_view_all_photos = 0x7f0600c9;
		public static final int action_view_asset = 0x7f0600ca;
		public static final int action_view_asset_picture = 0x7f0600cb;
		public static final int action_view_auto = 0x7f0600cc;
		public static final int action_view_bookmark = 0x7f0600cd;
		public static final int action_view_claim = 0x7f0600ce;
		public static final int action_view_contact_note = 0x7f0600cf;
		public static final int action_view_damage = 0x7f0600d0;
		public static final int action_view_document = 0x7f0600d1;
		public static final int action_view_feature = 0x7f0600d2;
		public static final int action_view_home = 0x7f0600d3;
		public static final int action_view_pdf = 0x7f0600d4;
		public static final int action_view_photo = 0x7f0600d5;
		public static final int action_view_photo_note = 0x7f0600d6;
		public static final int action_view_photos = 0x7f0600d7;
		public static final int action_view_room = 0x7f0600d8;
		public static final int action_view_structure = 0x7f0600d9;
		public static final int action_view_text_note = 0x7f0600da;
		public static final int action_view_video = 0x7f0600db;
		public static final int active_inspection_list = 0x7f0600dc;
		public static final int active_inventory_list = 0x7f0600dd;
		public static final int add_a_claim = 0x7f0600de;
		public static final int add_a_home = 0x7f0600df;
		public static final int add_another_arg0_photo = 0x7f0600e0;
		public static final int add_another_room = 0x7f0600e1;
		public static final int add_arg0_photo = 0x7f0600e2;
		public static final int add_damage_without_picture = 0x7f0600e3;
		public static final int add_damages = 0x7f0600e4;
		public static final int add_data_tag_photo = 0x7f0600e5;
		public static final int add_details = 0x7f0600e6;
		public static final int add_exterior_overview_photo = 0x7f0600e7;
		public static final int add_exterior_overview_pictures = 0x7f0600e8;
		public static final int add_exterior_photo_note = 0x7f0600e9;
		public static final int add_exterior_text_note = 0x7f0600ea;
		public static final int add_feature_without_picture = 0x7f0600eb;
		public static final int add_features = 0x7f0600ec;
		public static final int add_inspection = 0x7f0600ed;
		public static final int add_item_without_picture = 0x7f0600ee;
		public static final int add_items = 0x7f0600ef;
		public static final int add_items_to_this_room = 0x7f0600f0;
		public static final int add_new = 0x7f0600f1;
		public static final int add_note = 0x7f0600f2;
		public static final int add_overview_photo = 0x7f0600f3;
		public static final int add_photo_video = 0x7f0600f4;
		public static final int add_picture_note = 0x7f0600f5;
		public static final int add_reading = 0x7f0600f6;
		public static final int add_receipt_photo = 0x7f0600f7;
		public static final int add_room_overview_photo = 0x7f0600f8;
		public static final int add_room_overview_pictures = 0x7f0600f9;
		public static final int add_room_photo_note = 0x7f0600fa;
		public static final int add_room_text_note = 0x7f0600fb;
		public static final int add_signature = 0x7f0600fc;
		public static final int add_sketch = 0x7f0600fd;
		public static final int add_text_note = 0x7f0600fe;
		public static final int add_which_kind_of_note = 0x7f0600ff;
		public static final int add_which_kind_of_photo = 0x7f060100;
		public static final int adding_1_asset = 0x7f060101;
		public static final int adding_n_assets = 0x7f060102;
		public static final int address_postal_code = 0x7f060103;
		public static final int address_zip_code = 0x7f060104;
		public static final int affected_area_readings = 0x7f060105;
		public static final int affected_below_crit = 0x7f060106;
		public static final int all_contents = 0x7f060107;
		public static final int all_rooms = 0x7f060108;
		public static final int ampm_circle_radius_multiplier = 0x7f0606bf;
		public static final int answer_accept = 0x7f060109;
		public static final int answer_all_contents = 0x7f06010a;
		public static final int answer_just_the_rooms = 0x7f06010b;
		public static final int answer_no = 0x7f06010c;
		public static final int answer_other = 0x7f06010d;
		public static final int answer_reject = 0x7f06010e;
		public static final int answer_yes = 0x7f06010f;
		public static final int api_upgrade_syncing_1_change = 0x7f060110;
		public static final int api_upgrade_syncing_n_changes = 0x7f060111;
		public static final int app_version = 0x7f060112;
		public static final int appname_consumer = 0x7f060113;
		public static final int appname_enterprise = 0x7f060114;
		public static final int appname_fnol = 0x7f060115;
		public static final int archived_inspection_list = 0x7f060116;
		public static final int archived_inventory_list = 0x7f060117;
		public static final int are_you_done_working_on_this = 0x7f060118;
		public static final int are_you_done_working_on_this_claim = 0x7f060119;
		public static final int arg0_dehumidifiers = 0x7f06011a;
		public static final int arg0_drying_chambers = 0x7f06011b;
		public static final int arg0_notes = 0x7f06011c;
		public static final int arg0_photo = 0x7f06011d;
		public static final int arg0_photos = 0x7f06011e;
		public static final int arg0_points = 0x7f06011f;
		public static final int arg0_reference_areas = 0x7f060120;
		public static final int arg0_sketches = 0x7f060121;
		public static final int arg0_videos = 0x7f060122;
		public static final int arg0_was_assigned_to_you_by_arg1 = 0x7f060123;
		public static final int arg0_will_be_deleted_forever__are_you_sure_you_want_to_delete_this_contact_note = 0x7f060124;
		public static final int arrow = 0x7f060125;
		public static final int arrow_arg0 = 0x7f060126;
		public static final int arrow_tool = 0x7f060127;
		public static final int asset = 0x7f060128;
		public static final int asset_age = 0x7f060129;
		public static final int asset_create_has_model_number = 0x7f06012a;
		public static final int asset_create_more_details = 0x7f06012b;
		public static final int asset_photo = 0x7f06012c;
		public static final int asset_value = 0x7f06012d;
		public static final int assets_lowercase = 0x7f06012e;
	}

}
