package com.jalriro;

public final class R {
    public static final class string {
        public static final int assign_to_arg0=0x7f07012f;

		public static final int at_home=0x7f070130;

		public static final int attach_to_claim=0x7f070131;

		public static final int audio_player_loading=0x7f070132;

		public static final int audio_player_title=0x7f070133;

		public static final int audio_player_volume=0x7f070134;

		public static final int audio_recording_error_message=0x7f070135;

		public static final int audio_recording_error_title=0x7f070136;

		public static final int audio_recording_title=0x7f070137;

		public static final int authenticating=0x7f070138;

		public static final int back=0x7f070139;

		public static final int background_photo=0x7f07013a;

		public static final int bag=0x7f07013b;

		public static final int big_walls=0x7f07013c;

		public static final int bookmark=0x7f07013d;

		public static final int box_filter_in_room=0x7f07013e;

		public static final int box_no_size=0x7f07013f;

		public static final int boxes=0x7f070140;

		public static final int building_value_plus_contents=0x7f070141;

		public static final int camera_android_zsl=0x7f070142;

		public static final int camera_button_sticky_bottom=0x7f070143;

		public static final int camera_button_sticky_left=0x7f070144;

		public static final int camera_button_sticky_orientation=0x7f070145;

		public static final int camera_button_sticky_right=0x7f070146;

		public static final int camera_save_photos=0x7f070147;

		public static final int cancel=0x7f070148;

		public static final int caps_change_retailer=0x7f070149;

		public static final int caps_click_to_refine_search=0x7f07014a;

		public static final int capture_the_damage=0x7f07014b;

		public static final int capture_the_room_contents=0x7f07014c;

		public static final int card_number=0x7f07014d;

		public static final int card_verification_code=0x7f07014e;

		public static final int carrier_identifier_is_required=0x7f07014f;

		public static final int category_or_details_must_be_filled=0x7f070150;

		public static final int ceiling=0x7f070151;

		public static final int center_asset_photo_pinch_to_zoom=0x7f070152;

		public static final int change_box_arg0=0x7f070153;

		public static final int change_role=0x7f070154;

		public static final int choose_a_product=0x7f070155;

		public static final int choose_claim_type=0x7f070156;

		public static final int choose_inventory_type=0x7f070157;

		public static final int choose_meter_type=0x7f070158;

		public static final int circle_radius_multiplier=0x7f0706c0;

		public static final int circle_radius_multiplier_24HourMode=0x7f0706c1;

		public static final int claim_state_done=0x7f070159;

		public static final int claim_state_pending=0x7f07015a;

		public static final int claim_state_rejected=0x7f07015b;

		public static final int claim_state_working=0x7f07015c;

		public static final int click_on_any_photo_to_enlarge_rotate_or_delete=0x7f07015d;

		public static final int click_to_add=0x7f07015e;

		public static final int click_to_add_photos=0x7f07015f;

		public static final int click_to_start_adding_photos=0x7f070160;

		public static final int com_crashlytics_android_build_id=0x7f0706c2;

		public static final int confirm_bottom_edit=0x7f070161;

		public static final int confirm_bottom_notes=0x7f070162;

		public static final int confirm_password=0x7f070163;

		public static final int confirm_that_this_is_a_readable_photo_of_model_number_and_serial_number=0x7f070164;

		public static final int confirm_that_this_is_a_readable_photo_of_the_receipt=0x7f070165;

		public static final int confirm_this_is_a_good_photo_of_your_arg0=0x7f070166;

		public static final int confirm_this_is_a_good_photo_of_your_asset=0x7f070167;

		public static final int confirm_this_is_a_good_photo_of_your_room=0x7f070168;

		public static final int connection_check_failure_bad_data=0x7f070169;

		public static final int connection_check_failure_error=0x7f07016a;

		public static final int connection_check_message=0x7f07016b;

		public static final int connection_check_success=0x7f07016c;

		public static final int connection_check_title=0x7f07016d;

		public static final int contact_homeowner=0x7f07016e;

		public static final int contact_homeowner_address=0x7f07016f;

		public static final int contact_homeowner_email=0x7f070170;

		public static final int contact_homeowner_hint=0x7f070171;

		public static final int contact_homeowner_name=0x7f070172;

		public static final int contact_homeowner_phone=0x7f070173;

		public static final int contents_value_arg0=0x7f070174;

		public static final int copy_existing_sketch=0x7f070175;

		public static final int copyright=0x7f070176;

		public static final int could_not_download_file_please_check_your_internet_connection=0x7f070177;

		public static final int country_australia=0x7f070178;

		public static final int country_canada=0x7f070179;

		public static final int country_united_kingdom=0x7f07017a;

		public static final int country_united_states_of_america=0x7f07017b;

		public static final int country_usa=0x7f07017c;

		public static final int create_assets_from_this_photo=0x7f07017d;

		public static final int create_damages_from_this_photo=0x7f07017e;

		public static final int create_dry_standard=0x7f07017f;

		public static final int create_features_from_this_photo=0x7f070180;

		public static final int create_reports=0x7f070181;

		public static final int creating_account=0x7f070182;

		public static final int creating_claim=0x7f070183;

		public static final int currency=0x7f070184;

		public static final int currency_baht=0x7f070185;

		public static final int currency_dollar=0x7f070186;

		public static final int currency_euro=0x7f070187;

		public static final int currency_forint=0x7f070188;

		public static final int currency_franc=0x7f070189;

		public static final int currency_generic=0x7f07018a;

		public static final int currency_kroner_krona=0x7f07018b;

		public static final int currency_naira=0x7f07018c;

		public static final int currency_peso=0x7f07018d;

		public static final int currency_pound=0x7f07018e;

		public static final int currency_rand=0x7f07018f;

		public static final int currency_ringgit=0x7f070190;

		public static final int currency_rupee=0x7f070191;

		public static final int currency_shekel=0x7f070192;

		public static final int currency_won=0x7f070193;

		public static final int currency_yen_yuan=0x7f070194;

		public static final int damage=0x7f070195;

		public static final int damage_photo=0x7f070196;

		public static final int damage_type_covered=0x7f070197;

		public static final int damage_type_not_covered=0x7f070198;

		public static final int damage_type_preexisting=0x7f070199;

		public static final int data_tag=0x7f07019a;

		public static final int day_of_week_label_typeface=0x7f0706be;

		public static final int day_picker_description=0x7f070000;

		public static final int dehumidifier_name=0x7f07019b;

		public static final int dehumidifiers=0x7f07019c;

		public static final int delete=0x7f07019d;

		public static final int delete_layer=0x7f07019e;

		public static final int delete_layer_definition=0x7f07019f;

		public static final int delete_point=0x7f0701a0;

		public static final int delete_room=0x7f0701a1;

		public static final int deleted_key=0x7f070001;

		public static final int deleting_this_moisture_layer_definition_is_permanent__proceed=0x7f0701a2;

		public static final int deleting_this_moisture_layer_is_permanent__proceed=0x7f0701a3;

		public static final int deleting_this_moisture_point_is_permanent__proceed=0x7f0701a4;

		public static final int depreciation_name_must_be_picked_from_list=0x7f0701a5;

		public static final int description_claim=0x7f0701a6;

		public static final int description_home=0x7f0701a7;

		public static final int description_inspection=0x7f0701a8;

		public static final int description_is_required=0x7f0701a9;

		public static final int direction_bottom=0x7f0701aa;

		public static final int direction_left=0x7f0701ab;

		public static final int direction_right=0x7f0701ac;

		public static final int direction_top=0x7f0701ad;

		public static final int discard=0x7f0701ae;

		public static final int diskutil_about_message=0x7f0701af;

		public static final int diskutil_bundle_note_arg0_space=0x7f0701b0;

		public static final int diskutil_button_clear=0x7f0701b1;

		public static final int diskutil_cannot_delete_while_syncing=0x7f0701b2;

		public static final int diskutil_clearing_other=0x7f0701b3;

		public static final int diskutil_clearing_photos=0x7f0701b4;

		public static final int diskutil_clearing_videos=0x7f0701b5;

		public static final int diskutil_device_usage_header=0x7f0701b6;

		public static final int diskutil_en_other=0x7f0701b7;

		public static final int diskutil_en_photos=0x7f0701b8;

		public static final int diskutil_en_total=0x7f0701b9;

		public static final int diskutil_en_videos=0x7f0701ba;

		public static final int diskutil_jalriro_usage=0x7f0701bb;

		public static final int diskutil_free=0x7f0701bc;

		public static final int diskutil_free_space=0x7f0701bd;

		public static final int diskutil_header_jalriro_usage=0x7f0701be;

		public static final int diskutil_header_free=0x7f0701bf;

		public static final int diskutil_header_used=0x7f0701c0;

		public static final int diskutil_other=0x7f0701c1;

		public static final int diskutil_other_apps_usage=0x7f0701c2;

		public static final int diskutil_sync_complete=0x7f0701c3;

		public static final int diskutil_syncing=0x7f0701c4;

		public static final int diskutil_syncing_done_safe_to_delete=0x7f0701c5;

		public static final int diskutil_title=0x7f0701c6;

		public static final int diskutil_total_device_storage=0x7f0701c7;

		public static final int diskutil_unsafe_delete_message=0x7f0701c8;

		public static final int dismiss=0x7f0701c9;

		public static final int disposition=0x7f0701ca;

		public static final int document_title=0x7f0701cb;

		public static final int done_label=0x7f070002;

		public static final int download=0x7f0701cc;

		public static final int downloading_1_picture_offline=0x7f0701cd;

		public static final int downloading_1_picture_over_wifi_and_data=0x7f0701ce;

		public static final int downloading_1_picture_over_wifi_only=0x7f0701cf;

		public static final int downloading_arg0_pictures_offline=0x7f0701d0;

		public static final int downloading_arg0_pictures_over_wifi_and_data=0x7f0701d1;

		public static final int downloading_arg0_pictures_over_wifi_only=0x7f0701d2;

		public static final int drag_a_midpoint_to_create_a_new_corner=0x7f0701d3;

		public static final int drag_an_existing_point_to_reposition_it=0x7f0701d4;

		public static final int drag_it_to_a_garbage_can_to_delete_it=0x7f0701d5;

		public static final int drag_object_to_reposition=0x7f0701d6;

		public static final int drawer_interstitial_got_it=0x7f0701d7;

		public static final int dry_standard_achieved=0x7f0701d8;

		public static final int drying=0x7f0701d9;

		public static final int drying_chamber=0x7f0701da;

		public static final int drying_chamber_name=0x7f0701db;

		public static final int drying_chambers=0x7f0701dc;

		public static final int duration_day=0x7f0701dd;

		public static final int duration_days=0x7f0701de;

		public static final int duration_month=0x7f0701df;

		public static final int duration_months=0x7f0701e0;

		public static final int duration_year=0x7f0701e1;

		public static final int duration_years=0x7f0701e2;

		public static final int edit_dehumidifier=0x7f0701e3;

		public static final int edit_details=0x7f0701e4;

		public static final int edit_drying_chamber=0x7f0701e5;

		public static final int edit_materials_dry_standards=0x7f0701e6;

		public static final int edit_reading=0x7f0701e7;

		public static final int edit_reference_area=0x7f0701e8;

		public static final int edit_report_contents=0x7f0701e9;

		public static final int edit_signature=0x7f0701ea;

		public static final int edit_sketch=0x7f0701eb;

		public static final int edit_text_note=0x7f0701ec;

		public static final int efp__action_deselect=0x7f07000b;

		public static final int efp__action_grid=0x7f07000c;

		public static final int efp__action_invert_selection=0x7f07000d;

		public static final int efp__action_list=0x7f07000e;

		public static final int efp__action_select_all=0x7f07000f;

		public static final int efp__app_name=0x7f070010;

		public static final int efp__empty_directory=0x7f070011;

		public static final int efp__folder_already_exists=0x7f070012;

		public static final int efp__folder_created=0x7f070013;

		public static final int efp__folder_name_hint=0x7f070014;

		public static final int efp__folder_not_created=0x7f070015;

		public static final int efp__new_folder=0x7f070016;

		public static final int efp__sort=0x7f070017;

		public static final int jalriro=0x7f0701ed;

		public static final int jalriro_claims=0x7f0701ee;

		public static final int jalriro_detailed_spreadsheet=0x7f0701ef;

		public static final int jalriro_detailed_spreadsheet_suffix=0x7f0701f0;

		public static final int jalriro_inventory=0x7f0701f1;

		public static final int jalriro_inventory_pro=0x7f0701f2;

		public static final int jalriro_needs_the_camera_to_be_enabled=0x7f0701f3;

		public static final int jalriro_needs_the_microphone_to_be_enabled=0x7f0701f4;

		public static final int jalriro_pdf_report=0x7f0701f5;

		public static final int jalriro_schedule_of_loss=0x7f0701f6;

		public static final int jalriro_schedule_of_loss_suffix=0x7f0701f7;

		public static final int jalriro_underwriting_inspections=0x7f0701f8;

		public static final int end_of_life_message=0x7f0701f9;

		public static final int enter_chamber_name=0x7f0701fa;

		public static final int enter_dehumidifier_name=0x7f0701fb;

		public static final int enter_material_name=0x7f0701fc;

		public static final int enter_reference_area_name=0x7f0701fd;

		public static final int error_generic=0x7f0701fe;

		public static final int error_picture_save_message=0x7f0701ff;

		public static final int error_picture_save_title=0x7f070200;

		public static final int error_share_via_email_failed=0x7f070201;

		public static final int error_video_save_message=0x7f070202;

		public static final int error_video_save_title=0x7f070203;

		public static final int estimated_asset_value=0x7f070204;

		public static final int estimated_lowercase=0x7f070205;

		public static final int estimated_value_lowercase=0x7f070206;

		public static final int excel_report=0x7f070207;

		public static final int expiration=0x7f070208;

		public static final int export=0x7f070209;

		public static final int export_to_pdf_and_excel=0x7f07020a;

		public static final int exporting=0x7f07020b;

		public static final int exterior=0x7f07020c;

		public static final int exterior_photo=0x7f07020d;

		public static final int exterior_property_damage=0x7f07020e;

		public static final int failed_to_load_definition=0x7f07020f;

		public static final int feature=0x7f070210;

		public static final int feature_photo=0x7f070211;

		public static final int feedback_for_arg0=0x7f070212;

		public static final int fetching_document_templates=0x7f070213;

		public static final int field_address=0x7f070214;

		public static final int field_address_line_1=0x7f070215;

		public static final int field_address_line_2=0x7f070216;

		public static final int field_adjuster=0x7f070217;

		public static final int field_asset_value_item_value=0x7f070218;

		public static final int field_asset_value_quantity=0x7f070219;

		public static final int field_asset_value_tax=0x7f07021a;

		public static final int field_asset_value_total_value=0x7f07021b;

		public static final int field_assignment_identifier=0x7f07021c;

		public static final int field_brand=0x7f07021d;

		public static final int field_broker_contact_name=0x7f07021e;

		public static final int field_broker_email=0x7f07021f;

		public static final int field_broker_name=0x7f070220;

		public static final int field_broker_or_agent=0x7f070221;

		public static final int field_broker_phone_number=0x7f070222;

		public static final int field_carrier_identifier=0x7f070223;

		public static final int field_city=0x7f070224;

		public static final int field_claim_details=0x7f070225;

		public static final int field_claim_identifier=0x7f070226;

		public static final int field_company_name_optional=0x7f070227;

		public static final int field_condition=0x7f070228;

		public static final int field_condition_excellent=0x7f070229;

		public static final int field_condition_good=0x7f07022a;

		public static final int field_condition_used=0x7f07022b;

		public static final int field_condition_worn=0x7f07022c;

		public static final int field_contents_estimate=0x7f07022d;

		public static final int field_contractor_identifier=0x7f07022e;

		public static final int field_country=0x7f07022f;

		public static final int field_damage_type=0x7f070230;

		public static final int field_description=0x7f070231;

		public static final int field_disposition=0x7f070232;

		public static final int field_disposition_buyback=0x7f070233;

		public static final int field_disposition_clean_or_repair=0x7f070234;

		public static final int field_disposition_discard=0x7f070235;

		public static final int field_disposition_nonrestorable=0x7f070236;

		public static final int field_disposition_replace=0x7f070237;

		public static final int field_disposition_return=0x7f070238;

		public static final int field_disposition_unaffected=0x7f070239;

		public static final int field_email_address=0x7f07023a;

		public static final int field_emergency_estimate=0x7f07023b;

		public static final int field_estimated_building_value=0x7f07023c;

		public static final int field_estimated_value=0x7f07023d;

		public static final int field_extended_warranty_phone_number=0x7f07023e;

		public static final int field_extended_warranty_policy=0x7f07023f;

		public static final int field_has_multiple_structures=0x7f070240;

		public static final int field_inspection_date=0x7f070241;

		public static final int field_inspection_details=0x7f070242;

		public static final int field_inspection_identifier=0x7f070243;

		public static final int field_inspector=0x7f070244;

		public static final int field_insurance_broker_contact=0x7f070245;

		public static final int field_insurance_company=0x7f070246;

		public static final int field_insurance_contact=0x7f070247;

		public static final int field_insurance_contents_coverage=0x7f070248;

		public static final int field_insurance_name=0x7f070249;

		public static final int field_insurance_phone_number=0x7f07024a;

		public static final int field_insurance_policy=0x7f07024b;

		public static final int field_insurance_policy_number=0x7f07024c;

		public static final int field_insurance_renewal_date=0x7f07024d;

		public static final int field_insurance_structure_coverage=0x7f07024e;

		public static final int field_insurer_contact_name=0x7f07024f;

		public static final int field_insurer_email=0x7f070250;

		public static final int field_insurer_name=0x7f070251;

		public static final int field_insurer_phone_number=0x7f070252;

		public static final int field_inventory_creator=0x7f070253;

		public static final int field_inventory_date=0x7f070254;

		public static final int field_inventory_identifier=0x7f070255;

		public static final int field_is_required=0x7f070256;

		public static final int field_layer_name=0x7f070257;

		public static final int field_manufacturer_or_brand=0x7f070258;

		public static final int field_meter_max_value=0x7f070259;

		public static final int field_meter_symbol=0x7f07025a;

		public static final int field_meter_type=0x7f07025b;

		public static final int field_model_number=0x7f07025c;

		public static final int field_moisture_content=0x7f07025d;

		public static final int field_name=0x7f07025e;

		public static final int field_notes=0x7f07025f;

		public static final int field_phone_number=0x7f070260;

		public static final int field_policy_number=0x7f070261;

		public static final int field_policy_renewal_date=0x7f070262;

		public static final int field_policyholder_email=0x7f070263;

		public static final int field_policyholder_name=0x7f070264;

		public static final int field_policyholder_phone_number=0x7f070265;

		public static final int field_postal_code=0x7f070266;

		public static final int field_property_name=0x7f070267;

		public static final int field_province=0x7f070268;

		public static final int field_purchase_date=0x7f070269;

		public static final int field_purchase_information=0x7f07026a;

		public static final int field_relative_humidity=0x7f07026b;

		public static final int field_repair_estimate=0x7f07026c;

		public static final int field_retailer_information=0x7f07026d;

		public static final int field_room_name=0x7f07026e;

		public static final int field_room_value=0x7f07026f;

		public static final int field_serial_number=0x7f070270;

		public static final int field_specific_humidity=0x7f070271;

		public static final int field_state=0x7f070272;

		public static final int field_structure_details=0x7f070273;

		public static final int field_structure_name=0x7f070274;

		public static final int field_surface_temperature=0x7f070275;

		public static final int field_temperature=0x7f070276;

		public static final int field_text=0x7f070277;

		public static final int field_time_measurement_taken=0x7f070278;

		public static final int field_title=0x7f070279;

		public static final int field_warranty_duration=0x7f07027a;

		public static final int field_warranty_information=0x7f07027b;

		public static final int filter_claims=0x7f07027c;

		public static final int filter_homes=0x7f07027d;

		public static final int find_replacements=0x7f07027e;

		public static final int flash_auto=0x7f07027f;

		public static final int flash_auto_labelled=0x7f070280;

		public static final int flash_flashlight=0x7f070281;

		public static final int flash_off=0x7f070282;

		public static final int flash_off_labelled=0x7f070283;

		public static final int flash_on=0x7f070284;

		public static final int flash_on_labelled=0x7f070285;

		public static final int flash_redeye=0x7f070286;

		public static final int for_businesses=0x7f070287;

		public static final int for_claims_professionals=0x7f070288;

		public static final int for_homeowners=0x7f070289;

		public static final int for_insurers=0x7f07028a;

		public static final int for_offline_use=0x7f07028b;

		public static final int force_email_size=0x7f07028c;

		public static final int freehand=0x7f07028d;

		public static final int freehand_tool=0x7f07028e;

		public static final int generic_network_failure_message=0x7f07028f;

		public static final int generic_page_modal_interstitial_get_started=0x7f070290;

		public static final int generic_page_signup_legalese=0x7f070291;

		public static final int generic_refresh_data_loading=0x7f070292;

		public static final int go_to_your_inbox_and_confirm_your_email_address_to_enable_sharing_and_exporting=0x7f070293;

		public static final int grain_depression=0x7f070294;

		public static final int header_active_claims=0x7f070295;

		public static final int header_active_inspections=0x7f070296;

		public static final int header_active_inventories=0x7f070297;

		public static final int header_add_a_new_box=0x7f070298;

		public static final int header_additional_details=0x7f070299;

		public static final int header_address=0x7f07029a;

		public static final int header_archived_claims=0x7f07029b;

		public static final int header_archived_inspections=0x7f07029c;

		public static final int header_archived_inventories=0x7f07029d;

		public static final int header_bookmarks=0x7f07029e;

		public static final int header_claim_inbox=0x7f07029f;

		public static final int header_claims=0x7f0702a0;

		public static final int header_done_claims=0x7f0702a1;

		public static final int header_done_inspections=0x7f0702a2;

		public static final int header_done_inventories=0x7f0702a3;

		public static final int header_existing_boxes=0x7f0702a4;

		public static final int header_insurance_policy=0x7f0702a5;

		public static final int header_pending_claims=0x7f0702a6;

		public static final int header_pending_inspections=0x7f0702a7;

		public static final int header_pending_inventories=0x7f0702a8;

		public static final int header_rejected_claims=0x7f0702a9;

		public static final int header_rejected_inspections=0x7f0702aa;

		public static final int header_rejected_inventories=0x7f0702ab;

		public static final int header_retailer=0x7f0702ac;

		public static final int header_self_assign=0x7f0702ad;

		public static final int header_warranty=0x7f0702ae;

		public static final int help_and_troubleshooting=0x7f0702af;

		public static final int hint_full_address=0x7f0702b0;

		public static final int hold_and_drag_to_reorder=0x7f0702b1;

		public static final int hour_picker_description=0x7f070003;

		public static final int img_add=0x7f0702b2;

		public static final int img_add_asset=0x7f0702b3;

		public static final int img_add_claim=0x7f0702b4;

		public static final int img_add_exterior_property_damages=0x7f0702b5;

		public static final int img_add_home=0x7f0702b6;

		public static final int img_add_picture=0x7f0702b7;

		public static final int img_add_room=0x7f0702b8;

		public static final int img_add_room_damages=0x7f0702b9;

		public static final int img_browser_back=0x7f0702ba;

		public static final int img_browser_exit=0x7f0702bb;

		public static final int img_browser_refine=0x7f0702bc;

		public static final int img_camera_button=0x7f0702bd;

		public static final int img_document=0x7f0702be;

		public static final int img_export_checkmark=0x7f0702bf;

		public static final int img_note_contact=0x7f0702c0;

		public static final int img_note_picture=0x7f0702c1;

		public static final int img_note_text=0x7f0702c2;

		public static final int img_search_bookmark_delete=0x7f0702c3;

		public static final int img_splash_e=0x7f0702c4;

		public static final int img_splash_jalriro=0x7f0702c5;

		public static final int in_box=0x7f0702c6;

		public static final int in_box_arg0=0x7f0702c7;

    }
}
