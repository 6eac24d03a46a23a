package com.fennebex.api;

public final class R {
    public static final class attr {
        public static final int compose_button = 2130771971;
        public static final int heightDivisor = 2130771969;
        public static final int nav_button = 2130771970;
        public static final int settings_button = 2130771972;
        public static final int widthDivisor = 2130771968;
        public static final int menu_button = 2130771973;
        public static final int members_button = 2130771974;
    }
    public static final class id {
        public static final int contact_cell_headerText = 2131296331;
        public static final int contact_details_cell_headerText = 2131296336;
        public static final int contact_cell_root = 2131296328;
        public static final int contact_cell_header_divider = 2131296332;
        public static final int contact_stats_view_contact_name = 2131296301;
        public static final int contact_info = 2131296293;
        public static final int incall_control_pad = 2131296269;
        public static final int framelayoutForCall = 2131296258;
        public static final int sample_call_button = 2131296326;
        public static final int call_display_image = 2131296260;
        public static final int ContactDetailPopupInfoList = 2131296303;
        public static final int search_cancel_button = 2131296295;
        public static final int contact_details_cell_phone_number_type = 2131296340;
        public static final int call_control_dial_button = 2131296270;
        public static final int call_end_row = 2131296267;
        public static final int active_call_layout = 2131296259;
        public static final int IncallInfoPanelCall0Type = 2131296265;
        public static final int call_control_hold_button = 2131296273;
        public static final int info_priority_queue_tag_extras = 2131296256;
        public static final int ContactDetailPopupInfoListLayout = 2131296302;
        public static final int in_call_screenlock = 2131296290;
        public static final int IncallInfoPanelCall0Time = 2131296266;
        public static final int DialPopupContactButton = 2131296319;
        public static final int contact_cell_divider = 2131296334;
        public static final int nav_bar_title_text = 2131296345;
        public static final int ListContactAdapterTextview = 2131296329;
        public static final int call_info_area_border = 2131296262;
        public static final int DialPopupCallCaption = 2131296322;
        public static final int ContactsPopupProgressBar = 2131296298;
        public static final int ContactsPopupIndexBar = 2131296299;
        public static final int dial_pad_info = 2131296304;
        public static final int IncallPopupDialNumberSeven = 2131296284;
        public static final int call_control_mute_button = 2131296271;
        public static final int scrollview = 2131296257;
        public static final int contact_cell_titleText = 2131296333;
        public static final int call_dialpad_text = 2131296275;
        public static final int call_dialpad = 2131296274;
        public static final int layout_contacts_popup = 2131296291;
        public static final int contact_details_cell_header = 2131296335;
        public static final int call_control_speaker_button = 2131296272;
        public static final int nav_bar_root = 2131296341;
        public static final int IncallInfoPanelCall0Name = 2131296264;
        public static final int InCallInfoPanelCall0Panel = 2131296263;
        public static final int contact_details_cell_phone_number = 2131296339;
        public static final int ContactsPopupContactsListLayout = 2131296296;
        public static final int in_call_end_button = 2131296268;
        public static final int ContactsPopupContactsList = 2131296297;
        public static final int ContactsPopupSearchBox = 2131296294;
        public static final int DialPopupCallImage = 2131296321;
        public static final int DialPopupCallView = 2131296320;
        public static final int DialPopupDialNumberEight = 2131296314;
        public static final int DialPopupDialNumberFive = 2131296311;
        public static final int DialPopupDialNumberFour = 2131296310;
        public static final int DialPopupDialNumberNine = 2131296315;
        public static final int DialPopupDialNumberOne = 2131296307;
        public static final int DialPopupDialNumberPound = 2131296318;
        public static final int DialPopupDialNumberSeven = 2131296313;
        public static final int DialPopupDialNumberSix = 2131296312;
        public static final int DialPopupDialNumberStar = 2131296316;
        public static final int DialPopupDialNumberThree = 2131296309;
        public static final int DialPopupDialNumberTwo = 2131296308;
        public static final int DialPopupDialNumberZero = 2131296317;
        public static final int DialPopupDialPad = 2131296306;
        public static final int DialPopupEraseButton = 2131296323;
        public static final int InCallPopupDialPopupTextClear = 2131296276;
        public static final int IncallPopupDialNumberEight = 2131296285;
        public static final int IncallPopupDialNumberFive = 2131296282;
        public static final int IncallPopupDialNumberFour = 2131296281;
        public static final int IncallPopupDialNumberNine = 2131296286;
        public static final int IncallPopupDialNumberOne = 2131296278;
        public static final int IncallPopupDialNumberPound = 2131296289;
        public static final int IncallPopupDialNumberSix = 2131296283;
        public static final int IncallPopupDialNumberStar = 2131296287;
        public static final int IncallPopupDialNumberThree = 2131296280;
        public static final int IncallPopupDialNumberTwo = 2131296279;
        public static final int IncallPopupDialNumberZero = 2131296288;
        public static final int IncallPopupDialPopupText = 2131296277;
        public static final int call_info_area = 2131296261;
        public static final int contact_cell_headerView = 2131296330;
        public static final int contact_detail_info = 2131296300;
        public static final int contact_details_cell_header_divider = 2131296337;
        public static final int contact_details_cell_number_details = 2131296338;
        public static final int dial_pad_phone_number_text = 2131296305;
        public static final int nav_bar_left_button = 2131296343;
        public static final int nav_bar_logo_image = 2131296342;
        public static final int nav_bar_right_button = 2131296344;
        public static final int popup_navigation_bar = 2131296292;
        public static final int sample_call_with_call_display_button = 2131296327;
        public static final int sample_dialpad_button = 2131296324;
        public static final int sample_dialpad_withback_button = 2131296325;
    }
    public static final class styleable {
        public static final int AutoExtendView[] = {
            0x7f010000, 0x7f010001
        };
        public static final int AutoExtendView_widthDivisor = 0;
        public static final int AutoExtendView_heightDivisor = 1;
        public static final int nav_button_style[] = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006
        };
        public static final int nav_button_style_nav_button = 0;
        public static final int nav_button_style_compose_button = 1;
        public static final int nav_button_style_settings_button = 2;
        public static final int nav_button_style_menu_button = 3;
        public static final int nav_button_style_members_button = 4;
    }
    public static final class string {
        public static final int title_contacts = 2131034140;
        public static final int label_speaker = 2131034132;
        public static final int label_dialpad = 2131034130;
        public static final int label_connecting = 2131034129;
        public static final int name_anonymous = 2131034135;
        public static final int name_unknown = 2131034136;
        public static final int in_call_hold_button_text = 2131034126;
        public static final int in_call_mute_button_text = 2131034127;
        public static final int action_end = 2131034116;
        public static final int action_delete = 2131034115;
        public static final int audio_source_phone = 2131034119;
        public static final int message_apologies = 2131034133;
        public static final int message_emergency_calling_not_supported = 2131034134;
        public static final int title_uh_oh = 2131034142;
        public static final int title_bluetooth = 2131034139;
        public static final int bluetooth_connected = 2131034120;
        public static final int bluetooth_disconnected = 2131034121;
        public static final int title_sorry = 2131034141;
        public static final int status_busy = 2131034137;
        public static final int action_ok = 2131034117;
        public static final int action_back = 2131034112;
        public static final int action_call = 2131034113;
        public static final int action_cancel = 2131034114;
        public static final int error_invalid_number_body = 2131034125;
        public static final int in_call_no_sip_dialog_body = 2131034128;
        public static final int action_search = 2131034118;
        public static final int label_picture = 2131034131;
        public static final int error_anonymous_call_back = 2131034122;
        public static final int error_call_failed = 2131034123;
        public static final int error_invalid_number = 2131034124;
        public static final int title_audio_source = 2131034138;
    }
    public static final class drawable {
        public static final int incall_button_speaker_normal = 2130837531;
        public static final int popup_dial_background_call_button = 2130837540;
        public static final int popup_dial_contacts_button_pressed = 2130837544;
        public static final int asterisk_in_call_android_pressed = 2130837506;
        public static final int incall_button_background_normal = 2130837515;
        public static final int popup_dial_text_color_button = 2130837548;
        public static final int popup_dial_contacts_button_normal = 2130837543;
        public static final int incall_button_background_selected = 2130837516;
        public static final int incall_button_hold_normal = 2130837525;
        public static final int call_screen_frame_background = 2130837507;
        public static final int incall_button_hold_pressed = 2130837526;
        public static final int popup_dial_call_button_normal = 2130837541;
        public static final int input_box_unselected = 2130837536;
        public static final int popup_dial_erase_button = 2130837545;
        public static final int incall_button_hold = 2130837524;
        public static final int header_logo = 2130837508;
        public static final int popup_dial_erase_button_normal = 2130837546;
        public static final int navigation_bar_background = 2130837537;
        public static final int incall_button_mute_pressed = 2130837529;
        public static final int incall_button_dialpad_normal = 2130837522;
        public static final int popover_back_arrow = 2130837538;
        public static final int incall_button_dialpad_pressed = 2130837523;
        public static final int asterisk_in_call_android_depressed = 2130837505;
        public static final int popup_dial_background_button = 2130837539;
        public static final int info_pane_background_drawable = 2130837533;
        public static final int popup_dial_contacts_button = 2130837542;
        public static final int popup_dial_erase_button_pressed = 2130837547;
        public static final int incall_button_background = 2130837514;
        public static final int incall_button_mute = 2130837527;
        public static final int asterisk_in_call_android = 2130837504;
        public static final int incall_button_speaker_pressed = 2130837532;
        public static final int incall_button_mute_normal = 2130837528;
        public static final int input_box_selected = 2130837535;
        public static final int input_box_background = 2130837534;
        public static final int incall_button_bluetooth = 2130837517;
        public static final int incall_button_bluetooth_normal = 2130837518;
        public static final int incall_button_bluetooth_pressed = 2130837519;
        public static final int incall_button_clear = 2130837520;
        public static final int incall_button_dialpad = 2130837521;
        public static final int incall_button_speaker = 2130837530;
    }
    public static final class dimen {
        public static final int popup_dial_number_main_size = 2131099657;
        public static final int call_button_height = 2131099648;
        public static final int popup_contact_details_infopane_name_text_size = 2131099655;
        public static final int popup_dial_number_star_toppad = 2131099660;
        public static final int popup_dial_number_normal_size = 2131099658;
        public static final int popup_incall_output_name_text_size = 2131099664;
        public static final int popup_dial_number_pound_size = 2131099659;
        public static final int nav_bar_messaging_title_text_size = 2131099654;
        public static final int popup_incall_output_name_pad_size = 2131099663;
        public static final int popup_dial_number_subtext_size = 2131099661;
        public static final int preview_height = 2131099651;
        public static final int preview_width = 2131099652;
        public static final int list_item_row_height = 2131099649;
        public static final int popup_incall_output_time_text_size = 2131099665;
        public static final int small_info_area_height = 2131099653;
        public static final int popup_dial_phone_number_size = 2131099662;
        public static final int search_bar_height = 2131099671;
        public static final int section_selector_right_left_padding = 2131099667;
        public static final int cell_primary_text_size = 2131099669;
        public static final int popup_dial_number_html_size = 2131099656;
        public static final int list_divider_height = 2131099670;
        public static final int navigation_bar_height = 2131099650;
        public static final int popup_incall_timeinfo_text_size = 2131099666;
        public static final int main_ui_tile_caption_text_size = 2131099668;
    }
    public static final class integer {
        public static final int fennebex_row_highlight_interval = 2131361793;
        public static final int fennebex_item_click_delay = 2131361792;
    }
    public static final class color {
        public static final int button_text_colour = 2131230737;
        public static final int red_button_color = 2131230735;
        public static final int fennebex_white_body_faded = 2131230729;
        public static final int orange_button_color = 2131230733;
        public static final int green_button_color = 2131230730;
        public static final int list_section_selector_background_light = 2131230731;
        public static final int fennebex_holo_color = 2131230723;
        public static final int dialpad_seperator_color = 2131230722;
        public static final int blue_button_color = 2131230720;
        public static final int fennebex_info_background_color = 2131230724;
        public static final int contact_letter_color_foreground = 2131230721;
        public static final int fennebex_list_item_divider = 2131230726;
        public static final int purple_button_color = 2131230734;
        public static final int button_dark_text_colour = 2131230736;
        public static final int fennebex_white_body = 2131230728;
        public static final int fennebex_info_background_color_alternate_translucent = 2131230725;
        public static final int fennebex_popup_background = 2131230727;
        public static final int navigation_bar_default = 2131230732;
    }
    public static final class layout {
        public static final int navigation_bar = 2130903047;
        public static final int list_item_contact = 2130903045;
        public static final int list_item_contact_detail = 2130903046;
        public static final int activity_contact_detail = 2130903042;
        public static final int activity_contact = 2130903041;
        public static final int activity_call = 2130903040;
        public static final int activity_dial = 2130903043;
        public static final int activity_sample = 2130903044;
    }
    public static final class style {
        public static final int Theme_Black_Fennebex = 2131165184;
    }
}
