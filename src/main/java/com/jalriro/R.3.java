package com.jalriro;

// This file is an excerpt of the R class, holding the nested string resource constants from in_room_at_home through prefix_click_to_. The class's other members are in other excerpts.
public final class R {
  public static final class string {
    public static final int in_room_at_home=0x7f0702c8;
    
    public static final int in_room_of_structure_at_home=0x7f0702c9;
    
    public static final int in_this_room=0x7f0702ca;
    
    public static final int in_vehicle_exterior=0x7f0702cb;
    
    public static final int in_vehicle_interior=0x7f0702cc;
    
    public static final int include_contents=0x7f0702cd;
    
    public static final int include_table_of_contents=0x7f0702ce;
    
    public static final int inspection_identifier_is_required=0x7f0702cf;
    
    public static final int inspection_list=0x7f0702d0;
    
    public static final int internet_failure=0x7f0702d1;
    
    public static final int inventory_list=0x7f0702d2;
    
    public static final int invitations_check_email_single=0x7f0702d3;
    
    public static final int invitations_title=0x7f0702d4;
    
    public static final int item=0x7f0702d5;
    
    public static final int item_is_selected=0x7f070004;
    
    public static final int items_and_notes=0x7f0702d6;
    
    public static final int items_arg0=0x7f0702d7;
    
    public static final int iter_arg0_assets=0x7f0702d8;
    
    public static final int iter_arg0_overview_pictures=0x7f0702d9;
    
    public static final int iter_arg0_picture_notes=0x7f0702da;
    
    public static final int iter_arg0_sketches=0x7f0702db;
    
    public static final int iter_arg0_text_notes=0x7f0702dc;
    
    public static final int iter_arg0_videos=0x7f0702dd;
    
    public static final int iter_asset_arg0=0x7f0702de;
    
    public static final int iter_picture_arg0=0x7f0702df;
    
    public static final int iter_sketch_arg0=0x7f0702e0;
    
    public static final int iter_video_arg0=0x7f0702e1;
    
    public static final int just_the_home=0x7f0702e2;
    
    public static final int label_1_box_attached=0x7f0702e3;
    
    public static final int label_1_document_attached=0x7f0702e4;
    
    public static final int label_1_photo_attached=0x7f0702e5;
    
    public static final int label_actual_repair_cost=0x7f0702e6;
    
    public static final int label_add_boxes=0x7f0702e7;
    
    public static final int label_already_attached=0x7f0702e8;
    
    public static final int label_asset_age=0x7f0702e9;
    
    public static final int label_asset_description=0x7f0702ea;
    
    public static final int label_asset_details_placeholder=0x7f0702eb;
    
    public static final int label_asset_type_placeholder=0x7f0702ec;
    
    public static final int label_asset_value=0x7f0702ed;
    
    public static final int label_attach_document=0x7f0702ee;
    
    public static final int label_attach_documents=0x7f0702ef;
    
    public static final int label_attach_picture=0x7f0702f0;
    
    public static final int label_audio_description=0x7f0702f1;
    
    public static final int label_box_name=0x7f0702f2;
    
    public static final int label_box_type=0x7f0702f3;
    
    public static final int label_building_value=0x7f0702f4;
    
    public static final int label_can_only_attach_pdf=0x7f0702f5;
    
    public static final int label_cash_value=0x7f0702f6;
    
    public static final int label_claim_date=0x7f0702f7;
    
    public static final int label_contents_replacement_value=0x7f0702f8;
    
    public static final int label_contents_value=0x7f0702f9;
    
    public static final int label_damage_description=0x7f0702fa;
    
    public static final int label_default_depreciation=0x7f0702fb;
    
    public static final int label_depreciate=0x7f0702fc;
    
    public static final int label_depreciation_category=0x7f0702fd;
    
    public static final int label_details_filled=0x7f0702fe;
    
    public static final int label_drawer_interstitial_bullet1=0x7f0702ff;
    
    public static final int label_drawer_interstitial_bullet2=0x7f070300;
    
    public static final int label_drawer_interstitial_bullet3=0x7f070301;
    
    public static final int label_drawer_interstitial_instructions=0x7f070302;
    
    public static final int label_estimated_repair_cost=0x7f070303;
    
    public static final int label_estimated_value=0x7f070304;
    
    public static final int label_exposure=0x7f070305;
    
    public static final int label_extended_warranty_phone_number=0x7f070306;
    
    public static final int label_extended_warranty_policy_number=0x7f070307;
    
    public static final int label_feature_description=0x7f070308;
    
    public static final int label_full_address=0x7f070309;
    
    public static final int label_generate_report=0x7f07030a;
    
    public static final int label_global_depreciation=0x7f07030b;
    
    public static final int label_manufacturer_or_brand=0x7f07030c;
    
    public static final int label_max_depreciation=0x7f07030d;
    
    public static final int label_model_number=0x7f07030e;
    
    public static final int label_model_number_photo=0x7f07030f;
    
    public static final int label_n_boxes_attached=0x7f070310;
    
    public static final int label_n_documents_attached=0x7f070311;
    
    public static final int label_n_photos_attached=0x7f070312;
    
    public static final int label_photo_description=0x7f070313;
    
    public static final int label_previous_box=0x7f070314;
    
    public static final int label_price=0x7f070315;
    
    public static final int label_processing=0x7f070316;
    
    public static final int label_processing_pdf=0x7f070317;
    
    public static final int label_product=0x7f070318;
    
    public static final int label_product_type=0x7f070319;
    
    public static final int label_province=0x7f07031a;
    
    public static final int label_purchase_date=0x7f07031b;
    
    public static final int label_purchase_price=0x7f07031c;
    
    public static final int label_quantity=0x7f07031d;
    
    public static final int label_rcv=0x7f07031e;
    
    public static final int label_receipt_photo=0x7f07031f;
    
    public static final int label_replacement_cost_value=0x7f070320;
    
    public static final int label_replacement_value=0x7f070321;
    
    public static final int label_retailer_city=0x7f070322;
    
    public static final int label_retailer_name=0x7f070323;
    
    public static final int label_role=0x7f070324;
    
    public static final int label_sales_tax=0x7f070325;
    
    public static final int label_search_provider=0x7f070326;
    
    public static final int label_select=0x7f070327;
    
    public static final int label_select_boxes=0x7f070328;
    
    public static final int label_serial_number=0x7f070329;
    
    public static final int label_state=0x7f07032a;
    
    public static final int label_state_province_region=0x7f07032b;
    
    public static final int label_take_background_photo=0x7f07032c;
    
    public static final int label_take_item_photo=0x7f07032d;
    
    public static final int label_take_model_number_photo=0x7f07032e;
    
    public static final int label_take_receipt_photo=0x7f07032f;
    
    public static final int label_upc=0x7f070330;
    
    public static final int label_upload_document=0x7f070331;
    
    public static final int label_value=0x7f070332;
    
    public static final int label_vault=0x7f070333;
    
    public static final int label_vault_name=0x7f070334;
    
    public static final int label_warranty_period=0x7f070335;
    
    public static final int layers=0x7f070336;
    
    public static final int line=0x7f070337;
    
    public static final int line_color_colon=0x7f070338;
    
    public static final int line_tool=0x7f070339;
    
    public static final int loading=0x7f07033a;
    
    public static final int loading_form_definition=0x7f07033b;
    
    public static final int loading_your_account_data=0x7f07033c;
    
    public static final int logout_of_your_account=0x7f07033d;
    
    public static final int low_disk_space_remaining=0x7f07033e;
    
    public static final int marketing_opt_in=0x7f07033f;
    
    public static final int materials_dry_standards=0x7f070340;
    
    public static final int measure=0x7f070341;
    
    public static final int measure_tool=0x7f070342;
    
    public static final int measurement_arg0_arg1_text=0x7f070343;
    
    public static final int message_add_more_pictures=0x7f070344;
    
    public static final int message_enter_claim_identifier=0x7f070345;
    
    public static final int message_new_version_available=0x7f070346;
    
    public static final int message_user_password_was_changed__for_security_reasons__you_have_been_logged_out=0x7f070347;
    
    public static final int meter_max_value_is_required=0x7f070348;
    
    public static final int meter_symbol_examples=0x7f070349;
    
    public static final int meter_symbol_is_required=0x7f07034a;
    
    public static final int meter_type_is_required=0x7f07034b;
    
    public static final int microphone_disabled=0x7f07034c;
    
    public static final int minute_picker_description=0x7f070005;
    
    public static final int model_number=0x7f07034d;
    
    public static final int model_number_arg0=0x7f07034e;
    
    public static final int model_number_for_asset_type=0x7f07034f;
    
    public static final int modify_your_account=0x7f070350;
    
    public static final int moisture=0x7f070351;
    
    public static final int moisture_content=0x7f070352;
    
    public static final int moisture_content_is_required=0x7f070353;
    
    public static final int moisture_point_arg0=0x7f070354;
    
    public static final int more_info=0x7f070355;
    
    public static final int move_to_box_arg0=0x7f070356;
    
    public static final int multiple_structures=0x7f070357;
    
    public static final int multiple_structures_is_required=0x7f070358;
    
    public static final int n_optional_signatures=0x7f070359;
    
    public static final int n_required_signatures=0x7f07035a;
    
    public static final int name_is_required=0x7f07035b;
    
    public static final int needs_dry_standard=0x7f07035c;
    
    public static final int needs_new_reading=0x7f07035d;
    
    public static final int needs_signature=0x7f07035e;
    
    public static final int network_failure_message=0x7f07035f;
    
    public static final int network_failure_title=0x7f070360;
    
    public static final int network_usage=0x7f070361;
    
    public static final int network_usage_all=0x7f070362;
    
    public static final int network_usage_offline=0x7f070363;
    
    public static final int network_usage_wifi_only=0x7f070364;
    
    public static final int networking_disabled_message=0x7f070365;
    
    public static final int new_email=0x7f070366;
    
    public static final int new_email_confirm=0x7f070367;
    
    public static final int new_empty_home=0x7f070368;
    
    public static final int new_layer=0x7f070369;
    
    public static final int new_meter_type=0x7f07036a;
    
    public static final int new_password=0x7f07036b;
    
    public static final int new_password_confirm=0x7f07036c;
    
    public static final int new_reading=0x7f07036d;
    
    public static final int nice_try=0x7f07036e;
    
    public static final int no_assets=0x7f07036f;
    
    public static final int no_boxes=0x7f070370;
    
    public static final int no_claim=0x7f070371;
    
    public static final int no_layers=0x7f070372;
    
    public static final int no_readings=0x7f070373;
    
    public static final int no_unboxed_items_in_arg0=0x7f070374;
    
    public static final int no_vault=0x7f070375;
    
    public static final int no_walls=0x7f070376;
    
    public static final int note_contact=0x7f070377;
    
    public static final int note_photo=0x7f070378;
    
    public static final int note_photos=0x7f070379;
    
    public static final int note_text=0x7f07037a;
    
    public static final int notice=0x7f07037b;
    
    public static final int number_1_damage=0x7f07037c;
    
    public static final int number_1_feature=0x7f07037d;
    
    public static final int number_1_invite=0x7f07037e;
    
    public static final int number_1_item=0x7f07037f;
    
    public static final int number_1_member=0x7f070380;
    
    public static final int number_1_note=0x7f070381;
    
    public static final int number_1_photo=0x7f070382;
    
    public static final int number_1_replacement=0x7f070383;
    
    public static final int number_1_sketch=0x7f070384;
    
    public static final int number_1_video=0x7f070385;
    
    public static final int number_arg0_damages=0x7f070386;
    
    public static final int number_arg0_features=0x7f070387;
    
    public static final int number_arg0_invites=0x7f070388;
    
    public static final int number_arg0_items=0x7f070389;
    
    public static final int number_arg0_members=0x7f07038a;
    
    public static final int number_arg0_notes=0x7f07038b;
    
    public static final int number_arg0_photos=0x7f07038c;
    
    public static final int number_arg0_replacements=0x7f07038d;
    
    public static final int number_arg0_sketches=0x7f07038e;
    
    public static final int number_arg0_videos=0x7f07038f;
    
    public static final int numbers_radius_multiplier_inner=0x7f0706c3;
    
    public static final int numbers_radius_multiplier_normal=0x7f0706c4;
    
    public static final int numbers_radius_multiplier_outer=0x7f0706c5;
    
    public static final int of_structure_at_home=0x7f070390;
    
    public static final int old_password=0x7f070391;
    
    public static final int one_of_the_three_identifiers_is_required=0x7f070392;
    
    public static final int one_optional_signature=0x7f070393;
    
    public static final int one_required_signature=0x7f070394;
    
    public static final int one_structure_only=0x7f070395;
    
    public static final int opening=0x7f070396;
    
    public static final int option_no_box=0x7f070397;
    
    public static final int other=0x7f070398;
    
    public static final int other_information=0x7f070399;
    
    public static final int other_three_dots=0x7f07039a;
    
    public static final int page_asset_bookmarks_nothing=0x7f07039b;
    
    public static final int page_asset_buttons=0x7f07039c;
    
    public static final int page_asset_buttons_google_search=0x7f07039d;
    
    public static final int page_asset_buttons_search=0x7f07039e;
    
    public static final int page_asset_buttons_service=0x7f07039f;
    
    public static final int page_asset_contactnote_company_placeholder=0x7f0703a0;
    
    public static final int page_asset_documents=0x7f0703a1;
    
    public static final int page_asset_notes=0x7f0703a2;
    
    public static final int page_asset_notes_addnote=0x7f0703a3;
    
    public static final int page_asset_notes_nothing=0x7f0703a4;
    
    public static final int page_asset_videos=0x7f0703a5;
    
    public static final int page_browser_bookmark_removed=0x7f0703a6;
    
    public static final int page_browser_bookmark_saved=0x7f0703a7;
    
    public static final int page_camera_error_message_filenotfoundexception=0x7f0703a8;
    
    public static final int page_camera_error_message_ioexception=0x7f0703a9;
    
    public static final int page_camera_error_title=0x7f0703aa;
    
    public static final int page_camera_facing_front=0x7f0703ab;
    
    public static final int page_camera_facing_rear=0x7f0703ac;
    
    public static final int page_camera_flash_auto=0x7f0703ad;
    
    public static final int page_camera_flash_current=0x7f0703ae;
    
    public static final int page_camera_flash_none=0x7f0703af;
    
    public static final int page_camera_flash_off=0x7f0703b0;
    
    public static final int page_camera_flash_on=0x7f0703b1;
    
    public static final int page_camera_flash_title=0x7f0703b2;
    
    public static final int page_camera_flash_torch=0x7f0703b3;
    
    public static final int page_camera_frame_text=0x7f0703b4;
    
    public static final int page_camera_gallery_button=0x7f0703b5;
    
    public static final int page_camera_gallery_button_content_description=0x7f0703b6;
    
    public static final int page_camera_progress_message=0x7f0703b7;
    
    public static final int page_camera_progress_title=0x7f0703b8;
    
    public static final int page_checklist_row_button=0x7f0703b9;
    
    public static final int page_damage_notes=0x7f0703ba;
    
    public static final int page_export_asset=0x7f0703bb;
    
    public static final int page_export_confirmation_required_button=0x7f0703bc;
    
    public static final int page_export_confirmation_required_text=0x7f0703bd;
    
    public static final int page_export_confirmation_sent_contact=0x7f0703be;
    
    public static final int page_export_confirmation_sent_contact_link=0x7f0703bf;
    
    public static final int page_export_confirmation_sent_text=0x7f0703c0;
    
    public static final int page_export_everything=0x7f0703c1;
    
    public static final int page_export_instructions=0x7f0703c2;
    
    public static final int page_export_picker_button=0x7f0703c3;
    
    public static final int page_export_property=0x7f0703c4;
    
    public static final int page_export_room=0x7f0703c5;
    
    public static final int page_export_this_property=0x7f0703c6;
    
    public static final int page_feature_notes=0x7f0703c7;
    
    public static final int page_form_notapplicable=0x7f0703c8;
    
    public static final int page_gallery_overview_pictures_in_arg0=0x7f0703c9;
    
    public static final int page_great_hall_button_login=0x7f0703ca;
    
    public static final int page_great_hall_button_signup=0x7f0703cb;
    
    public static final int page_hierarchy_interstitial_asset_large=0x7f0703cc;
    
    public static final int page_hierarchy_interstitial_asset_small=0x7f0703cd;
    
    public static final int page_hierarchy_interstitial_home_large=0x7f0703ce;
    
    public static final int page_hierarchy_interstitial_home_small=0x7f0703cf;
    
    public static final int page_hierarchy_interstitial_room_large=0x7f0703d0;
    
    public static final int page_hierarchy_interstitial_room_small=0x7f0703d1;
    
    public static final int page_hierarchy_interstitial_step1=0x7f0703d2;
    
    public static final int page_hierarchy_interstitial_step2=0x7f0703d3;
    
    public static final int page_hierarchy_interstitial_step3=0x7f0703d4;
    
    public static final int page_login_button_login=0x7f0703d5;
    
    public static final int page_login_email=0x7f0703d6;
    
    public static final int page_login_forgot_password=0x7f0703d7;
    
    public static final int page_login_password=0x7f0703d8;
    
    public static final int page_modal_interstitial_asset_photo=0x7f0703d9;
    
    public static final int page_modal_interstitial_asset_tag=0x7f0703da;
    
    public static final int page_modal_interstitial_get_started=0x7f0703db;
    
    public static final int page_modal_interstitial_get_started_button=0x7f0703dc;
    
    public static final int page_modal_interstitial_home=0x7f0703dd;
    
    public static final int page_modal_interstitial_room=0x7f0703de;
    
    public static final int page_modal_interstitial_taps=0x7f0703df;
    
    public static final int page_network_diagnostics_connected_jalriro=0x7f0703e0;
    
    public static final int page_network_diagnostics_connected_internet=0x7f0703e1;
    
    public static final int page_network_diagnostics_test_download=0x7f0703e2;
    
    public static final int page_network_diagnostics_test_upload=0x7f0703e3;
    
    public static final int page_network_diagnostics_wifi_data_enabled=0x7f0703e4;
    
    public static final int page_photo=0x7f0703e5;
    
    public static final int page_picture_loss_message=0x7f0703e6;
    
    public static final int page_picture_loss_title=0x7f0703e7;
    
    public static final int page_picture_rotate=0x7f0703e8;
    
    public static final int page_recovery_current_file=0x7f0703e9;
    
    public static final int page_recovery_failed=0x7f0703ea;
    
    public static final int page_recovery_finished=0x7f0703eb;
    
    public static final int page_recovery_message_file_unreadable=0x7f0703ec;
    
    public static final int page_recovery_message_files_found=0x7f0703ed;
    
    public static final int page_recovery_message_no_internet=0x7f0703ee;
    
    public static final int page_recovery_message_read_failed=0x7f0703ef;
    
    public static final int page_recovery_message_scanning=0x7f0703f0;
    
    public static final int page_recovery_message_unknown_error=0x7f0703f1;
    
    public static final int page_recovery_message_upload_failed=0x7f0703f2;
    
    public static final int page_recovery_remaining=0x7f0703f3;
    
    public static final int page_recovery_successes=0x7f0703f4;
    
    public static final int page_recovery_title=0x7f0703f5;
    
    public static final int page_search_include_extra=0x7f0703f6;
    
    public static final int page_search_model_number=0x7f0703f7;
    
    public static final int page_search_product_type=0x7f0703f8;
    
    public static final int page_search_query_hint=0x7f0703f9;
    
    public static final int page_search_upc=0x7f0703fa;
    
    public static final int page_settings_cache_size=0x7f0703fb;
    
    public static final int page_settings_change_password_button_label=0x7f0703fc;
    
    public static final int page_settings_change_password_header=0x7f0703fd;
    
    public static final int page_settings_clear_cache=0x7f0703fe;
    
    public static final int page_settings_confirm_new_password=0x7f0703ff;
    
    public static final int page_settings_connection_check_button_label=0x7f070400;
    
    public static final int page_settings_contact_us=0x7f070401;
    
    public static final int page_settings_knowledge_base=0x7f070402;
    
    public static final int page_settings_new_password=0x7f070403;
    
    public static final int page_settings_old_password=0x7f070404;
    
    public static final int page_settings_recovery_mode_button_label=0x7f070405;
    
    public static final int page_settings_show_licenses_button_label=0x7f070406;
    
    public static final int page_settings_svi_build_time=0x7f070407;
    
    public static final int page_settings_svi_email=0x7f070408;
    
    public static final int page_settings_svi_organization=0x7f070409;
    
    public static final int page_settings_svi_organization_no_name=0x7f07040a;
    
    public static final int page_settings_svi_package_version=0x7f07040b;
    
    public static final int page_settings_svi_revision=0x7f07040c;
    
    public static final int page_settings_svi_server_url=0x7f07040d;
    
    public static final int page_settings_svi_type=0x7f07040e;
    
    public static final int page_settings_sync_queue_size=0x7f07040f;
    
    public static final int page_settings_total_size_available=0x7f070410;
    
    public static final int page_signup_aup=0x7f070411;
    
    public static final int page_signup_button_signup=0x7f070412;
    
    public static final int page_signup_email=0x7f070413;
    
    public static final int page_signup_email_confirm=0x7f070414;
    
    public static final int page_signup_legalese=0x7f070415;
    
    public static final int page_signup_password=0x7f070416;
    
    public static final int page_signup_password_confirm=0x7f070417;
    
    public static final int page_signup_privacy=0x7f070418;
    
    public static final int page_signup_tos=0x7f070419;
    
    public static final int page_structures_add=0x7f07041a;
    
    public static final int page_structures_title=0x7f07041b;
    
    public static final int password=0x7f07041c;
    
    public static final int past_warranty=0x7f07041d;
    
    public static final int pdf_report=0x7f07041e;
    
    public static final int phone_number_or_email_is_required=0x7f07041f;
    
    public static final int photo_of_asset_in_context=0x7f070420;
    
    public static final int photos_1_total_allcaps=0x7f070421;
    
    public static final int photos_n_total_allcaps=0x7f070422;
    
    public static final int pick_a_room_to_move_asset=0x7f070423;
    
    public static final int pick_a_structure_to_move_asset=0x7f070424;
    
    public static final int pick_category_from_list=0x7f070425;
    
    public static final int pick_existing_picture=0x7f070426;
    
    public static final int pick_existing_video=0x7f070427;
    
    public static final int pick_from_gallery=0x7f070428;
    
    public static final int picture_loss_message=0x7f070429;
    
    public static final int picture_loss_title=0x7f07042a;
    
    public static final int picturepager_add=0x7f07042b;
    
    public static final int picturepager_info_delete=0x7f07042c;
    
    public static final int picturepager_info_edit=0x7f07042d;
    
    public static final int picturepager_info_notapplicable=0x7f07042e;
    
    public static final int picturepager_info_pagedescription=0x7f07042f;
    
    public static final int placeholder_enter_carrier_identifier=0x7f070430;
    
    public static final int placeholder_enter_product_type=0x7f070431;
    
    public static final int placeholder_enter_property_name=0x7f070432;
    
    public static final int placeholder_enter_room_name=0x7f070433;
    
    public static final int placeholder_enter_structure_name=0x7f070434;
    
    public static final int placeholder_manufacturer_or_brand=0x7f070435;
    
    public static final int placeholder_photo_note_title=0x7f070436;
    
    public static final int placeholder_text=0x7f070437;
    
    public static final int placeholder_type_a_box_name=0x7f070438;
    
    public static final int placeholder_type_model_number_from_photo=0x7f070439;
    
    public static final int placeholder_type_serial_number_from_photo=0x7f07043a;
    
    public static final int placeholder_type_to_filter_items=0x7f07043b;
    
    public static final int plan_type=0x7f07043c;
    
    public static final int play=0x7f07043d;
    
    public static final int please_check_your_internet_connection=0x7f07043e;
    
    public static final int please_click_the_installation_link_sent_to_you=0x7f07043f;
    
    public static final int please_confirm_your_new_password=0x7f070440;
    
    public static final int please_connect_to_the_internet=0x7f070441;
    
    public static final int please_connect_to_the_internet_to_change_your_email=0x7f070442;
    
    public static final int please_connect_to_the_internet_to_change_your_password=0x7f070443;
    
    public static final int please_connect_to_the_internet_to_continue=0x7f070444;
    
    public static final int please_connect_to_the_internet_to_export_your_inventory=0x7f070445;
    
    public static final int please_connect_to_the_internet_to_find_assets=0x7f070446;
    
    public static final int please_connect_to_the_internet_to_log_in=0x7f070447;
    
    public static final int please_enable_camera=0x7f070448;
    
    public static final int please_enable_microphone=0x7f070449;
    
    public static final int please_enter_something_for_arg0=0x7f07044a;
    
    public static final int please_enter_your_email=0x7f07044b;
    
    public static final int please_enter_your_new_password=0x7f07044c;
    
    public static final int please_enter_your_password=0x7f07044d;
    
    public static final int please_install_app_for_file=0x7f07044e;
    
    public static final int please_install_pdf_viewer=0x7f07044f;
    
    public static final int please_pick_a_property_with_at_least_one_room_to_move_this_asset_to=0x7f070450;
    
    public static final int please_pick_at_least_1_asset=0x7f070451;
    
    public static final int please_pick_at_least_1_room=0x7f070452;
    
    public static final int please_select_at_least_one_asset_to_export=0x7f070453;
    
    public static final int please_select_at_least_one_room_to_export=0x7f070454;
    
    public static final int please_take_a_moment_to_rate_jalriro=0x7f070455;
    
    public static final int please_take_a_moment_to_rate_this_app=0x7f070456;
    
    public static final int please_type_a_name=0x7f070457;
    
    public static final int please_use_the_website_to_enter_your_payment_information=0x7f070458;
    
    public static final int point_arg0=0x7f070459;
    
    public static final int powered_by=0x7f07045a;
    
    public static final int preferred_specific_humidity_scale=0x7f07045b;
    
    public static final int preferred_temperature_scale=0x7f07045c;
    
    public static final int prefetch_1_picture=0x7f07045d;
    
    public static final int prefetch_n_picture=0x7f07045e;
    
    public static final int prefix_click_to_=0x7f07045f;
    
  }
}
