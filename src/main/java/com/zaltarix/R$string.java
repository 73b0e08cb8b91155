/*
 * Maps each string resource name to the int identifier that Android resource lookups take, as one
 * public static final int per entry, with no methods and no mutable state. Every value has the
 * high half 0x7f12, and the low 16 bits count up as the fields go down, with names sorted by
 * character code, so capitals come before lowercase and digits before letters. Callers pass a
 * field such as R$string.app_name to Context.getString or Resources.getString, and the text is
 * read from the resources table at runtime, not from this class.
 */
package com.zaltarix;

/**
 * Final class whose only constructor is private, so it is neither instantiated nor subclassed.
 * Fields are read statically, for example R$string.cancel yields 0x7f120038.
 */
public final class R$string {
  /**
   * First and lowest entry. 0x7f120000 is 2131886080 in decimal, and its high bit is clear, so
   * every id in this class is a positive int. It sorts ahead of SOS and all the abc_ names because
   * uppercase 'L' (0x4C) sits below every lowercase letter (0x61 and up).
   */
  public static final int Late_at_night_riding = 0x7f120000;

  /**
   * At 0x7f120001, this is a separate entry from sos_bg_location, sos_notify and sos_trigger at
   * 0x7f12021b to 0x7f12021d. Field names are case-sensitive, and the all-capital spelling puts
   * this one in the uppercase group at the very top.
   */
  public static final int SOS = 0x7f120001;

  /**
   * Names that share a prefix form one unbroken run because of the sort. The abc_ entries span
   * 0x7f120002 through 0x7f12001c, which is 27 consecutive ids. That holds only for this build:
   * adding any name that sorts inside the run shifts every later value.
   */
  public static final int abc_action_bar_home_description = 0x7f120002;

  public static final int abc_action_bar_up_description = 0x7f120003;

  public static final int abc_action_menu_overflow_description = 0x7f120004;

  public static final int abc_action_mode_done = 0x7f120005;

  public static final int abc_activity_chooser_view_see_all = 0x7f120006;

  public static final int abc_activitychooserview_choose_application = 0x7f120007;

  public static final int abc_capital_off = 0x7f120008;

  public static final int abc_capital_on = 0x7f120009;

  public static final int abc_menu_alt_shortcut_label = 0x7f12000a;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f12000b;

  public static final int abc_menu_delete_shortcut_label = 0x7f12000c;

  public static final int abc_menu_enter_shortcut_label = 0x7f12000d;

  public static final int abc_menu_function_shortcut_label = 0x7f12000e;

  public static final int abc_menu_meta_shortcut_label = 0x7f12000f;

  public static final int abc_menu_shift_shortcut_label = 0x7f120010;

  public static final int abc_menu_space_shortcut_label = 0x7f120011;

  public static final int abc_menu_sym_shortcut_label = 0x7f120012;

  public static final int abc_prepend_shortcut_label = 0x7f120013;

  /**
   * Each field here is a static final int set from a literal, so javac copies the number into
   * every class that reads it. After the resource set changes, classes compiled against an older
   * copy keep using the old numbers until they are recompiled as well.
   */
  public static final int abc_search_hint = 0x7f120014;

  public static final int abc_searchview_description_clear = 0x7f120015;

  public static final int abc_searchview_description_query = 0x7f120016;

  public static final int abc_searchview_description_search = 0x7f120017;

  public static final int abc_searchview_description_submit = 0x7f120018;

  public static final int abc_searchview_description_voice = 0x7f120019;

  public static final int abc_shareactionprovider_share_with = 0x7f12001a;

  public static final int abc_shareactionprovider_share_with_application = 0x7f12001b;

  public static final int abc_toolbar_collapse_description = 0x7f12001c;

  public static final int about_livall = 0x7f12001d;

  public static final int account_empty = 0x7f12001e;

  public static final int acquire_verify_code = 0x7f12001f;

  public static final int acquire_verify_code_fail = 0x7f120020;

  public static final int action_grant = 0x7f120021;

  public static final int action_settings = 0x7f120022;

  /**
   * An id is only a key into the resource table. Passing one to Resources.getString for a table
   * that has no entry under that number throws Resources.NotFoundException, so ids must come from
   * this class and not from literals typed elsewhere.
   */
  public static final int add_channel_hint = 0x7f120023;

  public static final int add_more = 0x7f120024;

  public static final int add_team = 0x7f120025;

  public static final int add_team_hint = 0x7f120026;

  public static final int agree_ski_privacy = 0x7f120027;

  public static final int american = 0x7f120028;

  public static final int analog_signal = 0x7f120029;

  public static final int androidx_startup = 0x7f12002a;

  public static final int app_account_manger = 0x7f12002b;

  public static final int app_cancel_account_tips = 0x7f12002c;

  public static final int app_download_ing = 0x7f12002d;

  /**
   * Index 0x2e means 46 entries come before this one. The run from 0x7f120000 to 0x7f12002d has no
   * holes, so up to this point the low 16 bits equal the field's zero-based position.
   */
  public static final int app_name = 0x7f12002e;

  public static final int app_privacy_policy = 0x7f12002f;

  public static final int app_service_agreement = 0x7f120030;

  public static final int app_service_privacy_agreement = 0x7f120031;

  public static final int app_update_hint = 0x7f120032;

  public static final int appbar_scrolling_view_behavior = 0x7f120033;

  /**
   * The field holds only the lookup number 0x7f120034. Whatever text the key contains lives in the
   * string resources and is fetched at runtime, so editing that text needs no change here unless
   * the entry is renamed, added or removed.
   */
  public static final int baidu_maps_key = 0x7f120034;

  public static final int battery = 0x7f120035;

  public static final int bottom_sheet_behavior = 0x7f120036;

  public static final int bottomsheet_action_expand_halfway = 0x7f120037;

  /**
   * As a constant expression, this field can serve as a case label in a switch over a resource id,
   * alongside confirm, save and the rest. Two labels taken from this class never collide, because
   * the values keep rising down the file.
   */
  public static final int cancel = 0x7f120038;

  public static final int cancel_account = 0x7f120039;

  public static final int cancel_account_1_tips = 0x7f12003a;

  public static final int cancel_account_2_tips = 0x7f12003b;

  public static final int cancel_account_confirm = 0x7f12003c;

  public static final int cancel_account_login_type = 0x7f12003d;

  public static final int cancel_account_submit = 0x7f12003e;

  public static final int cancel_account_third_platform_tips = 0x7f12003f;

  public static final int cancel_account_tips = 0x7f120040;

  public static final int cancel_account_verify = 0x7f120041;

  public static final int channel = 0x7f120042;

  public static final int channel_diff_hint = 0x7f120043;

  public static final int channel_input_hint = 0x7f120044;

  public static final int channel_name = 0x7f120045;

  public static final int channel_setting = 0x7f120046;

  /**
   * This entry (0x7f120047) is separate from channel_setting just above it (0x7f120046). A lookup
   * through one field returns only that entry's text, so the exact field name decides which string
   * is shown.
   */
  public static final int channel_settins = 0x7f120047;

  public static final int character_counter_content_description = 0x7f120048;

  public static final int character_counter_overflowed_content_description = 0x7f120049;

  public static final int character_counter_pattern = 0x7f12004a;

  public static final int chart_dis_des = 0x7f12004b;

  public static final int chart_dis_des_mile = 0x7f12004c;

  public static final int chart_elev_ft = 0x7f12004d;

  public static final int chart_elev_m = 0x7f12004e;

  public static final int chart_speed_km_h = 0x7f12004f;

  /**
   * Metric and _mile variants sit side by side because the suffix only lengthens the name:
   * chart_speed_km_h is 0x7f12004f and this one is 0x7f120050. Nothing in this class links the
   * pair, so callers choose between them.
   */
  public static final int chart_speed_km_h_mile = 0x7f120050;

  public static final int chat_room_not_exist = 0x7f120051;

  public static final int chat_room_num = 0x7f120052;

  public static final int check_esc_activity = 0x7f120053;

  public static final int check_fail = 0x7f120054;

  public static final int china = 0x7f120055;

  public static final int chip_text = 0x7f120056;

  public static final int choose_region = 0x7f120057;

  public static final int choose_sub_audio_hint = 0x7f120058;

  public static final int clear_text_end_icon_content_description = 0x7f120059;

  /**
   * The com_facebook_ names read like a package path but are ordinary fields of this class and
   * share the same 0x7f12 space. They run from 0x7f12005a to 0x7f120070, 23 consecutive ids.
   */
  public static final int com_facebook_device_auth_instructions = 0x7f12005a;

  public static final int com_facebook_image_download_unknown_error = 0x7f12005b;

  public static final int com_facebook_internet_permission_error_message = 0x7f12005c;

  public static final int com_facebook_internet_permission_error_title = 0x7f12005d;

  public static final int com_facebook_like_button_liked = 0x7f12005e;

  public static final int com_facebook_like_button_not_liked = 0x7f12005f;

  public static final int com_facebook_loading = 0x7f120060;

  public static final int com_facebook_loginview_cancel_action = 0x7f120061;

  public static final int com_facebook_loginview_log_in_button = 0x7f120062;

  public static final int com_facebook_loginview_log_in_button_continue = 0x7f120063;

  public static final int com_facebook_loginview_log_in_button_long = 0x7f120064;

  public static final int com_facebook_loginview_log_out_action = 0x7f120065;

  public static final int com_facebook_loginview_log_out_button = 0x7f120066;

  public static final int com_facebook_loginview_logged_in_as = 0x7f120067;

  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f120068;

  public static final int com_facebook_send_button_text = 0x7f120069;

  public static final int com_facebook_share_button_text = 0x7f12006a;

  public static final int com_facebook_smart_device_instructions = 0x7f12006b;

  public static final int com_facebook_smart_device_instructions_or = 0x7f12006c;

  public static final int com_facebook_smart_login_confirmation_cancel = 0x7f12006d;

  public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f12006e;

  public static final int com_facebook_smart_login_confirmation_title = 0x7f12006f;

  public static final int com_facebook_tooltip_default = 0x7f120070;

  public static final int comm_channel = 0x7f120071;

  /**
   * The common_google_play_services_ names form a run of 15 ids, 0x7f120072 to 0x7f120080. The
   * other common_ names follow at 0x7f120081 and above only because "open" and "signin" sort after
   * "google".
   */
  public static final int common_google_play_services_enable_button = 0x7f120072;

  public static final int common_google_play_services_enable_text = 0x7f120073;

  public static final int common_google_play_services_enable_title = 0x7f120074;

  public static final int common_google_play_services_install_button = 0x7f120075;

  public static final int common_google_play_services_install_text = 0x7f120076;

  public static final int common_google_play_services_install_title = 0x7f120077;

  public static final int common_google_play_services_notification_channel_name = 0x7f120078;

  public static final int common_google_play_services_notification_ticker = 0x7f120079;

  public static final int common_google_play_services_unknown_issue = 0x7f12007a;

  public static final int common_google_play_services_unsupported_text = 0x7f12007b;

  public static final int common_google_play_services_update_button = 0x7f12007c;

  public static final int common_google_play_services_update_text = 0x7f12007d;

  public static final int common_google_play_services_update_title = 0x7f12007e;

  public static final int common_google_play_services_updating_text = 0x7f12007f;

  public static final int common_google_play_services_wear_update_text = 0x7f120080;

  public static final int common_open_on_phone = 0x7f120081;

  public static final int common_signin_button_text = 0x7f120082;

  public static final int common_signin_button_text_long = 0x7f120083;

  /**
   * confirm (0x7f120084) and confirm_save (0x7f120085) are adjacent because one name is a prefix
   * of the other. A shorter name always sorts right before its own extensions, ahead of any longer
   * name that differs at the next character.
   */
  public static final int confirm = 0x7f120084;

  public static final int confirm_save = 0x7f120085;

  public static final int connect_permission = 0x7f120086;

  public static final int connected_des = 0x7f120087;

  public static final int connecting = 0x7f120088;

  public static final int copyright_livall = 0x7f120089;

  public static final int country_region = 0x7f12008a;

  public static final int create_team = 0x7f12008b;

  public static final int curr_channel = 0x7f12008c;

  public static final int current_account_suffix = 0x7f12008d;

  public static final int custom_channel = 0x7f12008e;

  public static final int de = 0x7f12008f;

  public static final int default_value = 0x7f120090;

  public static final int degree_flag = 0x7f120091;

  public static final int del_channel_title = 0x7f120092;

  public static final int del_emergency_hint = 0x7f120093;

  public static final int del_fail = 0x7f120094;

  public static final int del_record_hint = 0x7f120095;

  public static final int del_success = 0x7f120096;

  public static final int delete = 0x7f120097;

  public static final int device_connect_fail = 0x7f120098;

  public static final int device_connected = 0x7f120099;

  public static final int device_disconnect = 0x7f12009a;

  public static final int device_helmet_scan_hint = 0x7f12009b;

  public static final int device_name = 0x7f12009c;

  public static final int device_unbind = 0x7f12009d;

  /**
   * The dfu_ run spans 0x7f12009e to 0x7f1200b8, 27 consecutive ids. Each status name and its _msg
   * or _part form is a separate entry, so every message variant is fetched through its own field.
   */
  public static final int dfu_action_abort = 0x7f12009e;

  public static final int dfu_channel_description = 0x7f12009f;

  public static final int dfu_channel_name = 0x7f1200a0;

  public static final int dfu_status_aborted = 0x7f1200a1;

  public static final int dfu_status_aborted_msg = 0x7f1200a2;

  public static final int dfu_status_aborting = 0x7f1200a3;

  public static final int dfu_status_completed = 0x7f1200a4;

  public static final int dfu_status_completed_msg = 0x7f1200a5;

  public static final int dfu_status_connecting = 0x7f1200a6;

  public static final int dfu_status_connecting_msg = 0x7f1200a7;

  public static final int dfu_status_disconnecting = 0x7f1200a8;

  public static final int dfu_status_disconnecting_msg = 0x7f1200a9;

  public static final int dfu_status_error = 0x7f1200aa;

  public static final int dfu_status_error_msg = 0x7f1200ab;

  public static final int dfu_status_foreground_content = 0x7f1200ac;

  public static final int dfu_status_foreground_title = 0x7f1200ad;

  public static final int dfu_status_initializing = 0x7f1200ae;

  public static final int dfu_status_starting = 0x7f1200af;

  public static final int dfu_status_starting_msg = 0x7f1200b0;

  public static final int dfu_status_switching_to_dfu = 0x7f1200b1;

  public static final int dfu_status_switching_to_dfu_msg = 0x7f1200b2;

  public static final int dfu_status_uploading = 0x7f1200b3;

  public static final int dfu_status_uploading_msg = 0x7f1200b4;

  public static final int dfu_status_uploading_part = 0x7f1200b5;

  public static final int dfu_status_validating = 0x7f1200b6;

  public static final int dfu_status_validating_msg = 0x7f1200b7;

  public static final int dfu_unknown_name = 0x7f1200b8;

  public static final int digital_signal = 0x7f1200b9;

  public static final int download_fail = 0x7f1200ba;

  public static final int e_mail_login = 0x7f1200bb;

  public static final int edit = 0x7f1200bc;

  public static final int edit_channel = 0x7f1200bd;

  public static final int edit_channel_2_hint = 0x7f1200be;

  public static final int edit_channel_hint = 0x7f1200bf;

  public static final int edit_device_name_hint = 0x7f1200c0;

  public static final int edit_title = 0x7f1200c1;

  public static final int email = 0x7f1200c2;

  public static final int email_find_password = 0x7f1200c3;

  public static final int email_hint = 0x7f1200c4;

  public static final int email_register = 0x7f1200c5;

  public static final int emg = 0x7f1200c6;

  public static final int english = 0x7f1200c7;

  public static final int enter_chat_room_fail = 0x7f1200c8;

  public static final int error_icon_content_description = 0x7f1200c9;

  public static final int es = 0x7f1200ca;

  public static final int exception_login = 0x7f1200cb;

  public static final int exe_continue = 0x7f1200cc;

  public static final int exercise_statistics = 0x7f1200cd;

  public static final int exit = 0x7f1200ce;

  public static final int exit_chat_room = 0x7f1200cf;

  public static final int exit_join_team = 0x7f1200d0;

  /**
   * The exo_ names take 51 consecutive ids, from 0x7f1200d1 to 0x7f120103. Within the run,
   * exo_controls_ precedes exo_download_, exo_item_list and exo_track_, following the letter after
   * "exo_".
   */
  public static final int exo_controls_cc_disabled_description = 0x7f1200d1;

  public static final int exo_controls_cc_enabled_description = 0x7f1200d2;

  public static final int exo_controls_custom_playback_speed = 0x7f1200d3;

  public static final int exo_controls_fastforward_description = 0x7f1200d4;

  public static final int exo_controls_fullscreen_enter_description = 0x7f1200d5;

  public static final int exo_controls_fullscreen_exit_description = 0x7f1200d6;

  public static final int exo_controls_hide = 0x7f1200d7;

  public static final int exo_controls_next_description = 0x7f1200d8;

  public static final int exo_controls_overflow_hide_description = 0x7f1200d9;

  public static final int exo_controls_overflow_show_description = 0x7f1200da;

  public static final int exo_controls_pause_description = 0x7f1200db;

  public static final int exo_controls_play_description = 0x7f1200dc;

  public static final int exo_controls_playback_speed = 0x7f1200dd;

  public static final int exo_controls_playback_speed_normal = 0x7f1200de;

  public static final int exo_controls_previous_description = 0x7f1200df;

  public static final int exo_controls_repeat_all_description = 0x7f1200e0;

  public static final int exo_controls_repeat_off_description = 0x7f1200e1;

  public static final int exo_controls_repeat_one_description = 0x7f1200e2;

  public static final int exo_controls_rewind_description = 0x7f1200e3;

  public static final int exo_controls_seek_bar_description = 0x7f1200e4;

  public static final int exo_controls_settings_description = 0x7f1200e5;

  public static final int exo_controls_show = 0x7f1200e6;

  public static final int exo_controls_shuffle_off_description = 0x7f1200e7;

  public static final int exo_controls_shuffle_on_description = 0x7f1200e8;

  public static final int exo_controls_stop_description = 0x7f1200e9;

  public static final int exo_controls_time_placeholder = 0x7f1200ea;

  public static final int exo_controls_vr_description = 0x7f1200eb;

  public static final int exo_download_completed = 0x7f1200ec;

  public static final int exo_download_description = 0x7f1200ed;

  public static final int exo_download_downloading = 0x7f1200ee;

  public static final int exo_download_failed = 0x7f1200ef;

  public static final int exo_download_notification_channel_name = 0x7f1200f0;

  public static final int exo_download_removing = 0x7f1200f1;

  public static final int exo_item_list = 0x7f1200f2;

  public static final int exo_track_bitrate = 0x7f1200f3;

  public static final int exo_track_mono = 0x7f1200f4;

  public static final int exo_track_resolution = 0x7f1200f5;

  public static final int exo_track_role_alternate = 0x7f1200f6;

  public static final int exo_track_role_closed_captions = 0x7f1200f7;

  public static final int exo_track_role_commentary = 0x7f1200f8;

  public static final int exo_track_role_supplementary = 0x7f1200f9;

  public static final int exo_track_selection_auto = 0x7f1200fa;

  public static final int exo_track_selection_none = 0x7f1200fb;

  public static final int exo_track_selection_title_audio = 0x7f1200fc;

  public static final int exo_track_selection_title_text = 0x7f1200fd;

  public static final int exo_track_selection_title_video = 0x7f1200fe;

  public static final int exo_track_stereo = 0x7f1200ff;

  public static final int exo_track_surround = 0x7f120100;

  /**
   * Digits in a name sort as ordinary characters. The plain exo_track_surround (0x7f120100) comes
   * first as the shorter prefix, then _5_point_1 (0x7f120101), then _7_point_1 (0x7f120102),
   * because '5' is below '7'.
   */
  public static final int exo_track_surround_5_point_1 = 0x7f120101;

  public static final int exo_track_surround_7_point_1 = 0x7f120102;

  public static final int exo_track_unknown = 0x7f120103;

  public static final int exposed_dropdown_menu_content_description = 0x7f120104;

  public static final int fab_transformation_scrim_behavior = 0x7f120105;

  public static final int fab_transformation_sheet_behavior = 0x7f120106;

  public static final int facebook = 0x7f120107;

  /**
   * Like the other fields ending in _key or _id, this is just the resource number 0x7f120108. The
   * value the name refers to is stored in the string resources and read at runtime through this
   * id.
   */
  public static final int facebook_app_id = 0x7f120108;

  public static final int female = 0x7f120109;

  public static final int find_password_hint = 0x7f12010a;

  public static final int finish = 0x7f12010b;

  public static final int forenoon_riding = 0x7f12010c;

  public static final int forget_password = 0x7f12010d;

  public static final int fq = 0x7f12010e;

  public static final int fq_feedback = 0x7f12010f;

  public static final int fr = 0x7f120110;

  public static final int gallery = 0x7f120111;

  public static final int gaode = 0x7f120112;

  public static final int gaode_maps_key = 0x7f120113;

  public static final int google = 0x7f120114;

  /**
   * 0x7f120115, looked up the same way as baidu_maps_key and gaode_maps_key. The three sit far
   * apart only because of alphabetical placement; this class does not group them.
   */
  public static final int google_maps_key = 0x7f120115;

  public static final int gps_state_hint = 0x7f120116;

  public static final int headset_not_connect = 0x7f120117;

  public static final int helmet_disconnect_hint = 0x7f120118;

  public static final int helmet_skiing = 0x7f120119;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f12011a;

  public static final int icon_content_description = 0x7f12011b;

  public static final int input_nick_hint = 0x7f12011c;

  public static final int input_password_hint = 0x7f12011d;

  public static final int input_verify_code = 0x7f12011e;

  public static final int input_verify_hint = 0x7f12011f;

  public static final int invite = 0x7f120120;

  public static final int invite_content = 0x7f120121;

  public static final int invite_msg = 0x7f120122;

  public static final int invite_order = 0x7f120123;

  public static final int is_newest_version = 0x7f120124;

  public static final int ita = 0x7f120125;

  public static final int item_view_role_description = 0x7f120126;

  public static final int join_room_fail = 0x7f120127;

  public static final int join_team = 0x7f120128;

  public static final int join_team_label1 = 0x7f120129;

  public static final int kick_out_chat_room = 0x7f12012a;

  public static final int kick_out_hint = 0x7f12012b;

  public static final int ko = 0x7f12012c;

  public static final int language = 0x7f12012d;

  public static final int last_version_hint = 0x7f12012e;

  public static final int livall_cancellation = 0x7f12012f;

  public static final int livall_current_firmware_version = 0x7f120130;

  public static final int livall_customer_service = 0x7f120131;

  public static final int livall_download_firmware_fail = 0x7f120132;

  public static final int livall_new_version = 0x7f120133;

  public static final int livall_ota_init = 0x7f120134;

  public static final int livall_ota_tips = 0x7f120135;

  public static final int livall_try_again = 0x7f120136;

  public static final int livall_upgrade_fail = 0x7f120137;

  public static final int livall_upgrading = 0x7f120138;

  public static final int loc_title = 0x7f120139;

  public static final int login = 0x7f12013a;

  public static final int login_fail = 0x7f12013b;

  public static final int login_success = 0x7f12013c;

  public static final int logout = 0x7f12013d;

  public static final int logout_hint = 0x7f12013e;

  /**
   * Placement follows the exact spelling. This entry lands at 0x7f12013f, after login and logout,
   * and not among the livall_ entries at 0x7f12012f to 0x7f120138.
   */
  public static final int lvaill_ota_complete = 0x7f12013f;

  /**
   * The digit '3' (0x33) is below every letter, so the m3_ names (0x7f120140 to 0x7f120158, 25
   * ids) all come before male at 0x7f120159.
   */
  public static final int m3_ref_typeface_brand_display_regular = 0x7f120140;

  public static final int m3_ref_typeface_brand_medium = 0x7f120141;

  public static final int m3_ref_typeface_brand_regular = 0x7f120142;

  public static final int m3_ref_typeface_plain_medium = 0x7f120143;

  public static final int m3_ref_typeface_plain_regular = 0x7f120144;

  public static final int m3_sys_motion_easing_accelerated = 0x7f120145;

  public static final int m3_sys_motion_easing_decelerated = 0x7f120146;

  public static final int m3_sys_motion_easing_emphasized = 0x7f120147;

  public static final int m3_sys_motion_easing_linear = 0x7f120148;

  public static final int m3_sys_motion_easing_standard = 0x7f120149;

  public static final int m3_sys_typescale_body_large_font = 0x7f12014a;

  public static final int m3_sys_typescale_body_medium_font = 0x7f12014b;

  public static final int m3_sys_typescale_body_small_font = 0x7f12014c;

  public static final int m3_sys_typescale_display_large_font = 0x7f12014d;

  public static final int m3_sys_typescale_display_medium_font = 0x7f12014e;

  public static final int m3_sys_typescale_display_small_font = 0x7f12014f;

  public static final int m3_sys_typescale_headline_large_font = 0x7f120150;

  public static final int m3_sys_typescale_headline_medium_font = 0x7f120151;

  public static final int m3_sys_typescale_headline_small_font = 0x7f120152;

  public static final int m3_sys_typescale_label_large_font = 0x7f120153;

  public static final int m3_sys_typescale_label_medium_font = 0x7f120154;

  public static final int m3_sys_typescale_label_small_font = 0x7f120155;

  public static final int m3_sys_typescale_title_large_font = 0x7f120156;

  public static final int m3_sys_typescale_title_medium_font = 0x7f120157;

  public static final int m3_sys_typescale_title_small_font = 0x7f120158;

  public static final int male = 0x7f120159;

  public static final int map = 0x7f12015a;

  /**
   * Another id-only field at 0x7f12015b. Reading the token means resolving this number through the
   * app's Resources at runtime.
   */
  public static final int mapbox_access_token = 0x7f12015b;

  public static final int material_clock_display_divider = 0x7f12015c;

  public static final int material_clock_toggle_content_description = 0x7f12015d;

  public static final int material_hour_selection = 0x7f12015e;

  public static final int material_hour_suffix = 0x7f12015f;

  public static final int material_minute_selection = 0x7f120160;

  public static final int material_minute_suffix = 0x7f120161;

  /**
   * material_motion_easing_accelerated (0x7f120162) and m3_sys_motion_easing_accelerated
   * (0x7f120145) are separate entries. Each has its own id and is fetched only through its own
   * field.
   */
  public static final int material_motion_easing_accelerated = 0x7f120162;

  public static final int material_motion_easing_decelerated = 0x7f120163;

  public static final int material_motion_easing_emphasized = 0x7f120164;

  public static final int material_motion_easing_linear = 0x7f120165;

  public static final int material_motion_easing_standard = 0x7f120166;

  public static final int material_slider_range_end = 0x7f120167;

  public static final int material_slider_range_start = 0x7f120168;

  public static final int material_timepicker_am = 0x7f120169;

  public static final int material_timepicker_clock_mode_description = 0x7f12016a;

  public static final int material_timepicker_hour = 0x7f12016b;

  public static final int material_timepicker_minute = 0x7f12016c;

  public static final int material_timepicker_pm = 0x7f12016d;

  public static final int material_timepicker_select_time = 0x7f12016e;

  public static final int material_timepicker_text_input_mode_description = 0x7f12016f;

  public static final int me_user_value_user_birthday = 0x7f120170;

  public static final int measure = 0x7f120171;

  public static final int member_numbers = 0x7f120172;

  public static final int messenger_send_button_text = 0x7f120173;

  public static final int mhz = 0x7f120174;

  public static final int modify_fail = 0x7f120175;

  public static final int more_data = 0x7f120176;

  public static final int more_than_three_emergency = 0x7f120177;

  /**
   * Names built on a shared word are scattered when their prefixes differ: Late_at_night_riding is
   * 0x7f120000, forenoon_riding 0x7f12010c, this one 0x7f120178, and nooning_riding 0x7f1201b7.
   * Code choosing among them has to list the fields rather than use a range.
   */
  public static final int morning_riding = 0x7f120178;

  /**
   * A number in a name is not an id offset. msg_http_error_100 is 0x7f120179 and
   * msg_http_error_110 is 0x7f120182, only 9 apart, because this class has no msg_http_error_109
   * field and ids are packed. Computing 0x7f120179 + (110 - 100) gives 0x7f120183, which is
   * msg_http_error_111.
   */
  public static final int msg_http_error_100 = 0x7f120179;

  public static final int msg_http_error_101 = 0x7f12017a;

  public static final int msg_http_error_102 = 0x7f12017b;

  public static final int msg_http_error_103 = 0x7f12017c;

  public static final int msg_http_error_104 = 0x7f12017d;

  public static final int msg_http_error_105 = 0x7f12017e;

  public static final int msg_http_error_106 = 0x7f12017f;

  public static final int msg_http_error_107 = 0x7f120180;

  public static final int msg_http_error_108 = 0x7f120181;

  public static final int msg_http_error_110 = 0x7f120182;

  public static final int msg_http_error_111 = 0x7f120183;

  public static final int msg_http_error_112 = 0x7f120184;

  public static final int msg_http_error_113 = 0x7f120185;

  public static final int msg_http_error_114 = 0x7f120186;

  public static final int msg_http_error_115 = 0x7f120187;

  public static final int msg_http_error_116 = 0x7f120188;

  public static final int msg_http_error_117 = 0x7f120189;

  public static final int msg_http_error_118 = 0x7f12018a;

  public static final int msg_http_error_119 = 0x7f12018b;

  /**
   * The mtrl_ names fill 36 consecutive ids, 0x7f12018c to 0x7f1201af. The picker entries within
   * the run are ordered by their full suffixes, not by any on-screen sequence.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f12018c;

  public static final int mtrl_chip_close_icon_content_description = 0x7f12018d;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f12018e;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f12018f;

  public static final int mtrl_picker_a11y_next_month = 0x7f120190;

  public static final int mtrl_picker_a11y_prev_month = 0x7f120191;

  public static final int mtrl_picker_announce_current_selection = 0x7f120192;

  public static final int mtrl_picker_cancel = 0x7f120193;

  public static final int mtrl_picker_confirm = 0x7f120194;

  public static final int mtrl_picker_date_header_selected = 0x7f120195;

  public static final int mtrl_picker_date_header_title = 0x7f120196;

  public static final int mtrl_picker_date_header_unselected = 0x7f120197;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f120198;

  public static final int mtrl_picker_invalid_format = 0x7f120199;

  public static final int mtrl_picker_invalid_format_example = 0x7f12019a;

  public static final int mtrl_picker_invalid_format_use = 0x7f12019b;

  public static final int mtrl_picker_invalid_range = 0x7f12019c;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f12019d;

  public static final int mtrl_picker_out_of_range = 0x7f12019e;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f12019f;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1201a0;

  public static final int mtrl_picker_range_header_selected = 0x7f1201a1;

  public static final int mtrl_picker_range_header_title = 0x7f1201a2;

  public static final int mtrl_picker_range_header_unselected = 0x7f1201a3;

  public static final int mtrl_picker_save = 0x7f1201a4;

  public static final int mtrl_picker_text_input_date_hint = 0x7f1201a5;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1201a6;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1201a7;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f1201a8;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f1201a9;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f1201aa;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1201ab;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1201ac;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1201ad;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1201ae;

  public static final int mtrl_timepicker_confirm = 0x7f1201af;

  public static final int music_mode_hint = 0x7f1201b0;

  public static final int my_group = 0x7f1201b1;

  public static final int net_is_not_open = 0x7f1201b2;

  public static final int new_version_hint = 0x7f1201b3;

  public static final int no_emergency_hint = 0x7f1201b4;

  public static final int no_talk = 0x7f1201b5;

  /**
   * A normal string entry with the nonzero id 0x7f1201b6. Because it is a real resource, it cannot
   * stand for "no resource" the way a zero id would.
   */
  public static final int none = 0x7f1201b6;

  public static final int nooning_riding = 0x7f1201b7;

  public static final int not_alter = 0x7f1201b8;

  public static final int not_conn_device_hint = 0x7f1201b9;

  public static final int not_connect = 0x7f1201ba;

  public static final int not_data = 0x7f1201bb;

  public static final int not_find_device = 0x7f1201bc;

  public static final int not_find_headset = 0x7f1201bd;

  public static final int not_installat_facebook = 0x7f1201be;

  public static final int not_installat_twitter = 0x7f1201bf;

  public static final int not_login = 0x7f1201c0;

  public static final int not_setup = 0x7f1201c1;

  public static final int open_from_webview = 0x7f1201c2;

  public static final int options = 0x7f1201c3;

  public static final int other_login = 0x7f1201c4;

  public static final int password_empty = 0x7f1201c5;

  public static final int password_error = 0x7f1201c6;

  public static final int password_toggle_content_description = 0x7f1201c7;

  public static final int path_password_eye = 0x7f1201c8;

  public static final int path_password_eye_mask_strike_through = 0x7f1201c9;

  public static final int path_password_eye_mask_visible = 0x7f1201ca;

  public static final int path_password_strike_through = 0x7f1201cb;

  public static final int pause = 0x7f1201cc;

  public static final int permissions_denied = 0x7f1201cd;

  public static final int phone = 0x7f1201ce;

  public static final int phone_find_password = 0x7f1201cf;

  public static final int phone_hint = 0x7f1201d0;

  public static final int phone_login = 0x7f1201d1;

  public static final int phone_register = 0x7f1201d2;

  public static final int please_agree_server_pirvacy = 0x7f1201d3;

  public static final int positive = 0x7f1201d4;

  public static final int privacy_agreement = 0x7f1201d5;

  public static final int privacy_agreement_content = 0x7f1201d6;

  public static final int privacy_agreement_tips = 0x7f1201d7;

  public static final int privacy_policy = 0x7f1201d8;

  public static final int pv_agress = 0x7f1201d9;

  public static final int qq = 0x7f1201da;

  public static final int qq_zone = 0x7f1201db;

  public static final int record = 0x7f1201dc;

  public static final int record_data_dis = 0x7f1201dd;

  public static final int record_data_max_speed = 0x7f1201de;

  public static final int record_data_runs = 0x7f1201df;

  public static final int record_data_ver_drop = 0x7f1201e0;

  public static final int record_invalid_hint = 0x7f1201e1;

  public static final int record_list = 0x7f1201e2;

  public static final int register = 0x7f1201e3;

  public static final int register_fail = 0x7f1201e4;

  public static final int register_success = 0x7f1201e5;

  public static final int relevance_account = 0x7f1201e6;

  public static final int remark_hint = 0x7f1201e7;

  public static final int remark_name = 0x7f1201e8;

  public static final int req_fail = 0x7f1201e9;

  public static final int req_success = 0x7f1201ea;

  public static final int request_location_permission_hint = 0x7f1201eb;

  public static final int resend_verify_code = 0x7f1201ec;

  public static final int restart = 0x7f1201ed;

  public static final int reverse = 0x7f1201ee;

  public static final int riding_bg_location = 0x7f1201ef;

  public static final int room_num = 0x7f1201f0;

  public static final int ru = 0x7f1201f1;

  public static final int rx = 0x7f1201f2;

  public static final int save = 0x7f1201f3;

  public static final int sdk_mounted = 0x7f1201f4;

  public static final int search_device_des_hint = 0x7f1201f5;

  public static final int search_device_hint = 0x7f1201f6;

  public static final int search_menu_title = 0x7f1201f7;

  public static final int setting = 0x7f1201f8;

  public static final int setup_feedback_content_hint_msg = 0x7f1201f9;

  public static final int setup_feedback_device_label = 0x7f1201fa;

  public static final int setup_feedback_mail_hint_msg = 0x7f1201fb;

  public static final int setup_hint = 0x7f1201fc;

  public static final int share_failure_label = 0x7f1201fd;

  public static final int share_sucess_label = 0x7f1201fe;

  public static final int sina = 0x7f1201ff;

  /**
   * The bare ski entry (0x7f120200) precedes ski_data_degree and the other ski_ names because it
   * is their shared prefix. ski_skateboard closes the group at 0x7f120210.
   */
  public static final int ski = 0x7f120200;

  public static final int ski_data_degree = 0x7f120201;

  public static final int ski_data_dis = 0x7f120202;

  public static final int ski_data_elev = 0x7f120203;

  public static final int ski_data_max_degree = 0x7f120204;

  public static final int ski_data_max_speed = 0x7f120205;

  public static final int ski_data_max_vertical_drop = 0x7f120206;

  public static final int ski_data_speed = 0x7f120207;

  public static final int ski_data_time = 0x7f120208;

  public static final int ski_data_vertical_drop = 0x7f120209;

  public static final int ski_feelings = 0x7f12020a;

  public static final int ski_feelings_hint = 0x7f12020b;

  public static final int ski_helmet = 0x7f12020c;

  public static final int ski_record = 0x7f12020d;

  public static final int ski_run = 0x7f12020e;

  public static final int ski_setting_hint = 0x7f12020f;

  public static final int ski_skateboard = 0x7f120210;

  public static final int slide_unlock_alarm = 0x7f120211;

  public static final int sms = 0x7f120212;

  /**
   * The same packing shows here: smssdk_error_desc_457 is 0x7f120213 and smssdk_error_desc_467 is
   * 0x7f120219, 6 ids apart for a suffix gap of 10. smssdk_error_desc_server_busy follows at
   * 0x7f12021a because 's' sorts above the digits.
   */
  public static final int smssdk_error_desc_457 = 0x7f120213;

  public static final int smssdk_error_desc_458 = 0x7f120214;

  public static final int smssdk_error_desc_460 = 0x7f120215;

  public static final int smssdk_error_desc_464 = 0x7f120216;

  public static final int smssdk_error_desc_465 = 0x7f120217;

  public static final int smssdk_error_desc_466 = 0x7f120218;

  public static final int smssdk_error_desc_467 = 0x7f120219;

  public static final int smssdk_error_desc_server_busy = 0x7f12021a;

  public static final int sos_bg_location = 0x7f12021b;

  public static final int sos_notify = 0x7f12021c;

  public static final int sos_trigger = 0x7f12021d;

  public static final int start = 0x7f12021e;

  public static final int status_bar_notification_info_overflow = 0x7f12021f;

  public static final int stop_workout_hint = 0x7f120220;

  public static final int subaudio_f = 0x7f120221;

  public static final int submit_label = 0x7f120222;

  public static final int success = 0x7f120223;

  public static final int sync = 0x7f120224;

  public static final int sync_channel_hint = 0x7f120225;

  public static final int take_picture = 0x7f120226;

  public static final int talk_channel_is_busy = 0x7f120227;

  public static final int talk_hint = 0x7f120228;

  public static final int team = 0x7f120229;

  public static final int temperature_unit = 0x7f12022a;

  /**
   * The digits and underscores belong only to the identifier. The value 0x7f12022b gives no hint
   * of the text it resolves to, which must be read through Resources.
   */
  public static final int time_00_00_00 = 0x7f12022b;

  public static final int toast_msg_not_install_qq = 0x7f12022c;

  public static final int toast_msg_not_install_sina = 0x7f12022d;

  public static final int toast_msg_not_install_wechat = 0x7f12022e;

  public static final int toast_msg_restart_to_take_effect = 0x7f12022f;

  public static final int tw = 0x7f120230;

  /**
   * The double underscore is part of the name and has to be written exactly. The tw__ names run
   * from 0x7f120231 to 0x7f120242, 18 ids, ending just before twitter at 0x7f120243.
   */
  public static final int tw__composer_hint = 0x7f120231;

  public static final int tw__like_tweet = 0x7f120232;

  public static final int tw__liked_tweet = 0x7f120233;

  public static final int tw__loading_tweet = 0x7f120234;

  public static final int tw__login_btn_txt = 0x7f120235;

  public static final int tw__max_tweet_chars = 0x7f120236;

  public static final int tw__pause = 0x7f120237;

  public static final int tw__play = 0x7f120238;

  public static final int tw__post_tweet = 0x7f120239;

  public static final int tw__relative_date_format_long = 0x7f12023a;

  public static final int tw__relative_date_format_short = 0x7f12023b;

  public static final int tw__replay = 0x7f12023c;

  public static final int tw__retweeted_by_format = 0x7f12023d;

  public static final int tw__share_content_format = 0x7f12023e;

  public static final int tw__share_subject_format = 0x7f12023f;

  public static final int tw__share_tweet = 0x7f120240;

  public static final int tw__tweet_content_description = 0x7f120241;

  public static final int tw__tweet_media = 0x7f120242;

  public static final int twitter = 0x7f120243;

  public static final int tx = 0x7f120244;

  /**
   * The umeng_ names take 52 consecutive ids, 0x7f120245 to 0x7f120278.
   * umeng_example_home_btn_plus comes first because "example" sorts before "socialize".
   */
  public static final int umeng_example_home_btn_plus = 0x7f120245;

  public static final int umeng_socialize_cancel_btn_str = 0x7f120246;

  public static final int umeng_socialize_content_hint = 0x7f120247;

  public static final int umeng_socialize_female = 0x7f120248;

  public static final int umeng_socialize_mail = 0x7f120249;

  public static final int umeng_socialize_male = 0x7f12024a;

  public static final int umeng_socialize_send_btn_str = 0x7f12024b;

  public static final int umeng_socialize_share = 0x7f12024c;

  public static final int umeng_socialize_sharetodouban = 0x7f12024d;

  public static final int umeng_socialize_sharetolinkin = 0x7f12024e;

  public static final int umeng_socialize_sharetorenren = 0x7f12024f;

  public static final int umeng_socialize_sharetosina = 0x7f120250;

  public static final int umeng_socialize_sharetotencent = 0x7f120251;

  public static final int umeng_socialize_sharetotwitter = 0x7f120252;

  public static final int umeng_socialize_sina = 0x7f120253;

  public static final int umeng_socialize_sms = 0x7f120254;

  public static final int umeng_socialize_text_add_custom_platform = 0x7f120255;

  public static final int umeng_socialize_text_alipay_key = 0x7f120256;

  public static final int umeng_socialize_text_dingding_key = 0x7f120257;

  public static final int umeng_socialize_text_douban_key = 0x7f120258;

  public static final int umeng_socialize_text_dropbox_key = 0x7f120259;

  public static final int umeng_socialize_text_evernote_key = 0x7f12025a;

  public static final int umeng_socialize_text_facebook_key = 0x7f12025b;

  public static final int umeng_socialize_text_facebookmessager_key = 0x7f12025c;

  public static final int umeng_socialize_text_flickr_key = 0x7f12025d;

  public static final int umeng_socialize_text_foursquare_key = 0x7f12025e;

  public static final int umeng_socialize_text_googleplus_key = 0x7f12025f;

  public static final int umeng_socialize_text_instagram_key = 0x7f120260;

  public static final int umeng_socialize_text_kakao_key = 0x7f120261;

  public static final int umeng_socialize_text_laiwangdynamic_key = 0x7f120262;

  public static final int umeng_socialize_text_line_key = 0x7f120263;

  public static final int umeng_socialize_text_linkedin_key = 0x7f120264;

  public static final int umeng_socialize_text_more_key = 0x7f120265;

  public static final int umeng_socialize_text_pinterest_key = 0x7f120266;

  public static final int umeng_socialize_text_pocket_key = 0x7f120267;

  public static final int umeng_socialize_text_qq_key = 0x7f120268;

  public static final int umeng_socialize_text_qq_zone_key = 0x7f120269;

  public static final int umeng_socialize_text_renren_key = 0x7f12026a;

  public static final int umeng_socialize_text_sina_key = 0x7f12026b;

  public static final int umeng_socialize_text_tencent_key = 0x7f12026c;

  public static final int umeng_socialize_text_tumblr_key = 0x7f12026d;

  public static final int umeng_socialize_text_twitter_key = 0x7f12026e;

  public static final int umeng_socialize_text_vkontakte_key = 0x7f12026f;

  public static final int umeng_socialize_text_waitting_share = 0x7f120270;

  public static final int umeng_socialize_text_weixin_circle_key = 0x7f120271;

  public static final int umeng_socialize_text_weixin_fav_key = 0x7f120272;

  public static final int umeng_socialize_text_weixin_key = 0x7f120273;

  public static final int umeng_socialize_text_wenxin_fav = 0x7f120274;

  public static final int umeng_socialize_text_whatsapp_key = 0x7f120275;

  public static final int umeng_socialize_text_ydnote_key = 0x7f120276;

  public static final int umeng_socialize_text_yixin_key = 0x7f120277;

  public static final int umeng_socialize_text_yixincircle_key = 0x7f120278;

  public static final int unbind = 0x7f120279;

  public static final int unfinished_hint = 0x7f12027a;

  public static final int unit_km = 0x7f12027b;

  /**
   * Same pairing as the chart_ entries: unit_km is 0x7f12027b and this _mile form is 0x7f12027c.
   * unit_m and unit_speed follow with their own _mile partners.
   */
  public static final int unit_km_mile = 0x7f12027c;

  public static final int unit_m = 0x7f12027d;

  public static final int unit_m_mile = 0x7f12027e;

  public static final int unit_speed = 0x7f12027f;

  public static final int unit_speed_mile = 0x7f120280;

  public static final int update = 0x7f120281;

  public static final int update_channel_hint = 0x7f120282;

  public static final int update_emergency_error_msg = 0x7f120283;

  public static final int update_fail = 0x7f120284;

  public static final int update_password = 0x7f120285;

  /**
   * Last value before a hole. The next field, user_account, is 0x7f120288, so no field here has
   * 0x7f120287. Code that derives an id from a field's position or from a count of entries goes
   * wrong past this point.
   */
  public static final int update_version_title = 0x7f120286;

  public static final int user_account = 0x7f120288;

  public static final int user_avatar = 0x7f120289;

  public static final int user_birthday = 0x7f12028a;

  public static final int user_gender = 0x7f12028b;

  public static final int user_height = 0x7f12028c;

  public static final int user_info = 0x7f12028d;

  public static final int user_nick = 0x7f12028e;

  public static final int user_weight = 0x7f12028f;

  public static final int value_0_0 = 0x7f120290;

  public static final int veneer = 0x7f120291;

  public static final int verify_code = 0x7f120292;

  public static final int verify_code_receiver = 0x7f120293;

  public static final int vierfy_code_result = 0x7f120294;

  public static final int wchat_circle = 0x7f120295;

  public static final int wechat = 0x7f120296;

  public static final int zero_0 = 0x7f120297;

  public static final int zh_area = 0x7f120298;

  public static final int zh_hant = 0x7f120299;

  /**
   * Last and highest entry, 0x7f12029a, which is 2131886746 in decimal. Every id in this class
   * therefore lies between 2131886080 and 2131886746 inclusive, and all share the 0x7f12 upper
   * half.
   */
  public static final int zh_lang = 0x7f12029a;

  /**
   * This private no-argument constructor replaces the implicit public one, so new R$string() does
   * not compile outside the class. Together with the final modifier, this leaves the static fields
   * as the class's whole interface.
   */
  private R$string() {}
}
