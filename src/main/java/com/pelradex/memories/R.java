package com.pelradex.memories;

/**
 * Wrapper class for all application resource identifiers.
 */
public final class R {

    public static final class attr {
        public static final int compose_button = 0x7f010003;
        public static final int heightDivisor = 0x7f010001;
        public static final int members_button = 0x7f010006;
        public static final int menu_button = 0x7f010005;
        public static final int nav_button = 0x7f010002;
        public static final int settings_button = 0x7f010004;
        public static final int widthDivisor = 0x7f010000;
    }
    public static final class color {
        public static final int blue_button_color = 0x7f080000;
        public static final int contact_letter_color_foreground = 0x7f080001;
        public static final int dialpad_seperator_color = 0x7f080002;
        public static final int fennebex_holo_color = 0x7f080003;
        public static final int fennebex_info_background_color = 0x7f080004;
        public static final int fennebex_info_background_color_alternate_translucent = 0x7f080005;
        public static final int fennebex_list_item_divider = 0x7f080006;
        public static final int fennebex_popup_background = 0x7f080007;
        public static final int fennebex_white_body = 0x7f080008;
        public static final int fennebex_white_body_faded = 0x7f080009;
        public static final int green_button_color = 0x7f08000a;
        public static final int list_section_selector_background_light = 0x7f08000b;
        public static final int navigation_bar_default = 0x7f08000c;
        public static final int orange_button_color = 0x7f08000d;
        public static final int purple_button_color = 0x7f08000e;
        public static final int red_button_color = 0x7f08000f;
        public static final int button_text_colour =  0x7f080011;
        public static final int button_dark_text_colour =  0x7f080010;
    }
    public static final class dimen {
        public static final int call_button_height = 0x7f060000;
        public static final int cell_primary_text_size = 0x7f060015;
        public static final int list_divider_height = 0x7f060016;
        public static final int list_item_row_height = 0x7f060001;
        public static final int main_ui_tile_caption_text_size = 0x7f060014;
        public static final int nav_bar_messaging_title_text_size = 0x7f060006;
        public static final int navigation_bar_height = 0x7f060002;
        public static final int popup_contact_details_infopane_name_text_size = 0x7f060007;
        public static final int popup_dial_number_html_size = 0x7f060008;
        public static final int popup_dial_number_main_size = 0x7f060009;
        public static final int popup_dial_number_normal_size = 0x7f06000a;
        public static final int popup_dial_number_pound_size = 0x7f06000b;
        public static final int popup_dial_number_star_toppad = 0x7f06000c;
        public static final int popup_dial_number_subtext_size = 0x7f06000d;
        public static final int popup_dial_phone_number_size = 0x7f06000e;
        public static final int popup_incall_output_name_pad_size = 0x7f06000f;
        public static final int popup_incall_output_name_text_size = 0x7f060010;
        public static final int popup_incall_output_time_text_size = 0x7f060011;
        public static final int popup_incall_timeinfo_text_size = 0x7f060012;
        public static final int preview_height = 0x7f060003;
        public static final int preview_width = 0x7f060004;
        public static final int search_bar_height = 0x7f060017;
        public static final int section_selector_right_left_padding = 0x7f060013;
        public static final int small_info_area_height = 0x7f060005;
    }
    public static final class drawable {
        public static final int asterisk_in_call_android = 0x7f020000;
        public static final int asterisk_in_call_android_depressed = 0x7f020001;
        public static final int asterisk_in_call_android_pressed = 0x7f020002;
        public static final int call_screen_frame_background = 0x7f020003;
        public static final int header_logo = 0x7f020004;
        public static final int ic_action_next_item = 0x7f020005;
        public static final int ic_action_previous_item = 0x7f020006;
        public static final int ic_action_remove = 0x7f020007;
        public static final int ic_launcher = 0x7f020008;
        public static final int icon = 0x7f020009;
        public static final int incall_button_background = 0x7f02000a;
        public static final int incall_button_background_normal = 0x7f02000b;
        public static final int incall_button_background_selected = 0x7f02000c;
        public static final int incall_button_bluetooth = 0x7f02000d;
        public static final int incall_button_bluetooth_normal = 0x7f02000e;
        public static final int incall_button_bluetooth_pressed = 0x7f02000f;
        public static final int incall_button_clear = 0x7f020010;
        public static final int incall_button_dialpad = 0x7f020011;
        public static final int incall_button_dialpad_normal = 0x7f020012;
        public static final int incall_button_dialpad_pressed = 0x7f020013;
        public static final int incall_button_hold = 0x7f020014;
        public static final int incall_button_hold_normal = 0x7f020015;
        public static final int incall_button_hold_pressed = 0x7f020016;
        public static final int incall_button_mute = 0x7f020017;
        public static final int incall_button_mute_normal = 0x7f020018;
        public static final int incall_button_mute_pressed = 0x7f020019;
        public static final int incall_button_speaker = 0x7f02001a;
        public static final int incall_button_speaker_normal = 0x7f02001b;
        public static final int incall_button_speaker_pressed = 0x7f02001c;
        public static final int info_pane_background_drawable = 0x7f02001d;
        public static final int input_box_background = 0x7f02001e;
        public static final int input_box_selected = 0x7f02001f;
        public static final int input_box_unselected = 0x7f020020;
        public static final int navigation_bar_background = 0x7f020021;
        public static final int popover_back_arrow = 0x7f020022;
        public static final int popup_dial_background_button = 0x7f020023;
        public static final int popup_dial_background_call_button = 0x7f020024;
        public static final int popup_dial_call_button_normal = 0x7f020025;
        public static final int popup_dial_contacts_button = 0x7f020026;
        public static final int popup_dial_contacts_button_normal = 0x7f020027;
        public static final int popup_dial_contacts_button_pressed = 0x7f020028;
        public static final int popup_dial_erase_button = 0x7f020029;
        public static final int popup_dial_erase_button_normal = 0x7f02002a;
        public static final int popup_dial_erase_button_pressed = 0x7f02002b;
        public static final int popup_dial_text_color_button = 0x7f02002c;
        public static final int screen = 0x7f02002d;
    }
    public static final class id {
        public static final int ContactDetailPopupInfoList = 0x7f09002f;
        public static final int ContactDetailPopupInfoListLayout = 0x7f09002e;
        public static final int ContactsPopupContactsList = 0x7f090029;
        public static final int ContactsPopupContactsListLayout = 0x7f090028;
        public static final int ContactsPopupIndexBar = 0x7f09002b;
        public static final int ContactsPopupProgressBar = 0x7f09002a;
        public static final int ContactsPopupSearchBox = 0x7f090026;
        public static final int DialPopupCallCaption = 0x7f090042;
        public static final int DialPopupCallImage = 0x7f090041;
        public static final int DialPopupCallView = 0x7f090040;
        public static final int DialPopupContactButton = 0x7f09003f;
        public static final int DialPopupDialNumberEight = 0x7f09003a;
        public static final int DialPopupDialNumberFive = 0x7f090037;
        public static final int DialPopupDialNumberFour = 0x7f090036;
        public static final int DialPopupDialNumberNine = 0x7f09003b;
        public static final int DialPopupDialNumberOne = 0x7f090033;
        public static final int DialPopupDialNumberPound = 0x7f09003e;
        public static final int DialPopupDialNumberSeven = 0x7f090039;
        public static final int DialPopupDialNumberSix = 0x7f090038;
        public static final int DialPopupDialNumberStar = 0x7f09003c;
        public static final int DialPopupDialNumberThree = 0x7f090035;
        public static final int DialPopupDialNumberTwo = 0x7f090034;
        public static final int DialPopupDialNumberZero = 0x7f09003d;
        public static final int DialPopupDialPad = 0x7f090032;
        public static final int DialPopupEraseButton = 0x7f090043;
        public static final int InCallInfoPanelCall0Panel = 0x7f090007;
        public static final int IncallInfoPanelCall0Name = 0x7f090008;
        public static final int IncallInfoPanelCall0Time = 0x7f09000a;
        public static final int IncallInfoPanelCall0Type = 0x7f090009;
        public static final int IncallPopupDialNumberEight = 0x7f09001d;
        public static final int IncallPopupDialNumberFive = 0x7f09001a;
        public static final int IncallPopupDialNumberFour = 0x7f090019;
        public static final int IncallPopupDialNumberNine = 0x7f09001e;
        public static final int IncallPopupDialNumberOne = 0x7f090016;
        public static final int IncallPopupDialNumberPound = 0x7f090021;
        public static final int IncallPopupDialNumberSeven = 0x7f09001c;
        public static final int IncallPopupDialNumberSix = 0x7f09001b;
        public static final int IncallPopupDialNumberStar = 0x7f09001f;
        public static final int IncallPopupDialNumberThree = 0x7f090018;
        public static final int IncallPopupDialNumberTwo = 0x7f090017;
        public static final int IncallPopupDialNumberZero = 0x7f090020;
        public static final int InCallPopupDialPopupTextClear = 0x7f090014;
        public static final int IncallPopupDialPopupText = 0x7f090015;
        public static final int ListContactAdapterTextview = 0x7f090049;
        public static final int active_call_layout = 0x7f090003;
        public static final int call_control_dial_button = 0x7f09000e;
        public static final int call_control_hold_button = 0x7f090011;
        public static final int call_control_mute_button = 0x7f09000f;
        public static final int call_control_speaker_button = 0x7f090010;
        public static final int call_dialpad = 0x7f090012;
        public static final int call_dialpad_text = 0x7f090013;
        public static final int call_display_image = 0x7f090004;
        public static final int call_end_row = 0x7f09000b;
        public static final int call_info_area = 0x7f090005;
        public static final int call_info_area_border = 0x7f090006;
        public static final int contact_cell_divider = 0x7f09004e;
        public static final int contact_cell_headerText = 0x7f09004b;
        public static final int contact_cell_headerView = 0x7f09004a;
        public static final int contact_cell_header_divider = 0x7f09004c;
        public static final int contact_cell_root = 0x7f090048;
        public static final int contact_cell_titleText = 0x7f09004d;
        public static final int contact_detail_info = 0x7f09002c;
        public static final int contact_details_cell_header = 0x7f09004f;
        public static final int contact_details_cell_headerText = 0x7f090050;
        public static final int contact_details_cell_header_divider = 0x7f090051;
        public static final int contact_details_cell_number_details = 0x7f090052;
        public static final int contact_details_cell_phone_number = 0x7f090053;
        public static final int contact_details_cell_phone_number_type = 0x7f090054;
        public static final int contact_info = 0x7f090025;
        public static final int contact_stats_view_contact_name = 0x7f09002d;
        public static final int dial_pad_info = 0x7f090030;
        public static final int dial_pad_phone_number_text = 0x7f090031;
        public static final int framelayoutForCall = 0x7f090002;
        public static final int in_call_end_button = 0x7f09000c;
        public static final int in_call_screenlock = 0x7f090022;
        public static final int incall_control_pad = 0x7f09000d;
        public static final int info_priority_queue_tag_extras = 0x7f090000;
        public static final int layout_contacts_popup = 0x7f090023;
        public static final int nav_bar_left_button = 0x7f090057;
        public static final int nav_bar_logo_image = 0x7f090056;
        public static final int nav_bar_right_button = 0x7f090058;
        public static final int nav_bar_root = 0x7f090055;
        public static final int nav_bar_title_text = 0x7f090059;
        public static final int popup_navigation_bar = 0x7f090024;
        public static final int sample_call_button = 0x7f090046;
        public static final int sample_call_with_call_display_button = 0x7f090047;
        public static final int sample_dialpad_button = 0x7f090044;
        public static final int sample_dialpad_withback_button = 0x7f090045;
        public static final int scrollview = 0x7f090001;
        public static final int search_cancel_button = 0x7f090027;
    }

    public static final class integer {
        public static final int fennebex_item_click_delay = 0x7f0a0000;
        public static final int fennebex_row_highlight_interval = 0x7f0a0001;
    }

    public static final class layout {
        public static final int activity_call = 0x7f030000;
        public static final int activity_contact = 0x7f030001;
        public static final int activity_contact_detail = 0x7f030002;
        public static final int activity_dial = 0x7f030003;
        public static final int activity_sample = 0x7f030004;
        public static final int list_item_contact = 0x7f030005;
        public static final int list_item_contact_detail = 0x7f030006;
        public static final int navigation_bar = 0x7f030007;
    }

    public static final class string {
        public static final int action_back = 0x7f050000;
        public static final int action_call = 0x7f050001;
        public static final int action_cancel = 0x7f050002;
        public static final int action_delete = 0x7f050003;
        public static final int action_end = 0x7f050004;
        public static final int action_ok = 0x7f050005;
        public static final int action_search = 0x7f050006;
        public static final int audio_source_phone = 0x7f050007;
        public static final int bluetooth_connected = 0x7f050008;
        public static final int bluetooth_disconnected = 0x7f050009;
        public static final int error_anonymous_call_back = 0x7f05000a;
        public static final int error_call_failed = 0x7f05000b;
        public static final int error_invalid_number = 0x7f05000c;
        public static final int error_invalid_number_body = 0x7f05000d;
        public static final int in_call_hold_button_text = 0x7f05000e;
        public static final int in_call_mute_button_text = 0x7f05000f;
        public static final int in_call_no_sip_dialog_body = 0x7f050010;
        public static final int label_connecting = 0x7f050011;
        public static final int label_dialpad = 0x7f050012;
        public static final int label_picture = 0x7f050013;
        public static final int label_speaker = 0x7f050014;
        public static final int message_apologies = 0x7f050015;
        public static final int message_emergency_calling_not_supported = 0x7f050016;
        public static final int name_anonymous = 0x7f050017;
        public static final int name_unknown = 0x7f050018;
        public static final int status_busy = 0x7f050019;
        public static final int title_audio_source = 0x7f05001a;
        public static final int title_bluetooth = 0x7f05001b;
        public static final int title_contacts = 0x7f05001c;
        public static final int title_sorry = 0x7f05001d;
        public static final int title_uh_oh = 0x7f05001e;
        public static final int app_name = 0x7f05001f;
    }

    public static final class style {
        public static final int Theme_Black_Fennebex = 0x7f070000;
    }

    public static final class styleable {
        public static final int[] AutoExtendView = { 0x7f010000, 0x7f010001 };
        public static final int AutoExtendView_heightDivisor = 1;
        public static final int AutoExtendView_widthDivisor = 0;
        public static final int[] nav_button_style = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006 };
        public static final int nav_button_style_compose_button = 1;
        public static final int nav_button_style_members_button = 4;
        public static final int nav_button_style_menu_button = 3;
        public static final int nav_button_style_nav_button = 0;
        public static final int nav_button_style_settings_button = 2;
    }
    public static final class xml {
        public static final int config = 0x7f040000;
    }
}
