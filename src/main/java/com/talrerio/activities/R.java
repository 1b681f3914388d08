package com.talrerio.activities;

public final class R {
  public static final class array {
    public static final int loglevel = 0x7f070000;
  }

  public static final class attr {
  }

  public static final class color {
    public static final int background_secondary = 0x7f050004;

    public static final int black = 0x7f050000;

    public static final int blue = 0x7f050005;

    public static final int dark_blue = 0x7f05000d;

    public static final int dark_grey = 0x7f05000a;

    public static final int dark_red = 0x7f05000c;

    public static final int deep_blue = 0x7f050006;

    public static final int deep_brown = 0x7f05000b;

    public static final int divercolor = 0x7f050016;

    public static final int light_blue = 0x7f050008;

    public static final int light_grey = 0x7f050009;

    public static final int light_yellow = 0x7f050013;

    public static final int lightblue = 0x7f050011;

    public static final int lightergrey = 0x7f050012;

    public static final int lightyellow2 = 0x7f050015;

    public static final int mm_btn_text = 0x7f050017;

    public static final int sendmsgcolor = 0x7f050014;

    public static final int silergrey = 0x7f05000e;

    public static final int translucent_background = 0x7f050002;

    public static final int transparent_background = 0x7f050003;

    public static final int white = 0x7f050001;

    public static final int wordblue = 0x7f05000f;

    public static final int wordgrey = 0x7f050010;

    public static final int yellow = 0x7f050007;
  }

  public static final class drawable {
    public static final int addbtn = 0x7f020000;

    public static final int addbtnpressed = 0x7f020001;

    public static final int addbtnselector = 0x7f020002;

    public static final int album = 0x7f020003;

    public static final int album_selected = 0x7f020004;

    public static final int alert = 0x7f020005;

    public static final int allcallstoggle = 0x7f020006;

    public static final int bg_hitchar = 0x7f020007;

    public static final int bottom_bar = 0x7f020008;

    public static final int briefwidgetbg = 0x7f020009;

    public static final int browsebtn = 0x7f02000a;

    public static final int browsebtnpressed = 0x7f02000b;

    public static final int browsebtnselector = 0x7f02000c;

    public static final int btn_dial = 0x7f02000d;

    public static final int btn_dial_edit = 0x7f02000e;

    public static final int btn_dial_edit_bg = 0x7f02000f;

    public static final int btn_dial_normal = 0x7f020010;

    public static final int btn_dial_pressed = 0x7f020011;

    public static final int btnlarge = 0x7f020012;

    public static final int btnlargepressed = 0x7f020013;

    public static final int btnlargeselector = 0x7f020014;

    public static final int btnsmall = 0x7f020015;

    public static final int btnsmallpressed = 0x7f020016;

    public static final int btnsmallselector = 0x7f020017;

    public static final int calendar_bg = 0x7f020018;

    public static final int call = 0x7f020019;

    public static final int call_btn = 0x7f02001a;

    public static final int calllog = 0x7f02001b;

    public static final int calllog_selected = 0x7f02001c;

    public static final int camerabtnbg = 0x7f02001d;

    public static final int camerabtnbg_pressed = 0x7f02001e;

    public static final int camerabtnselector = 0x7f02001f;

    public static final int cb_bg_small = 0x7f020020;

    public static final int cb_bg_small_sel = 0x7f020021;

    public static final int chance_of_rain = 0x7f020022;

    public static final int chance_of_rain_night = 0x7f020023;

    public static final int chance_of_snow = 0x7f020024;

    public static final int chance_of_snow_night = 0x7f020025;

    public static final int chance_of_storm = 0x7f020026;

    public static final int chance_of_storm_night = 0x7f020027;

    public static final int chatfrom_bg_normal = 0x7f020028;

    public static final int chatto_bg_normal = 0x7f020029;

    public static final int checkbox = 0x7f02002a;

    public static final int checkboxoff = 0x7f02002b;

    public static final int checkboxon = 0x7f02002c;

    public static final int clear = 0x7f02002d;

    public static final int clear_pressed = 0x7f02002e;

    public static final int clearselector = 0x7f02002f;

    public static final int cloudy = 0x7f020030;

    public static final int cloudy_night = 0x7f020031;

    public static final int cont = 0x7f020032;

    public static final int contact = 0x7f020033;

    public static final int contact_selected = 0x7f020034;

    public static final int contsrchicon = 0x7f020035;

    public static final int contsrchiconpressed = 0x7f020036;

    public static final int contsrchselector = 0x7f020037;

    public static final int createusertitleicon = 0x7f020038;

    public static final int defaultphoto = 0x7f020039;

    public static final int dial_group_down = 0x7f02003a;

    public static final int dial_group_down_pressed = 0x7f02003b;

    public static final int dial_group_down_sel = 0x7f02003c;

    public static final int dial_num_0 = 0x7f02003d;

    public static final int dial_num_1 = 0x7f02003e;

    public static final int dial_num_2 = 0x7f02003f;

    public static final int dial_num_3 = 0x7f020040;

    public static final int dial_num_4 = 0x7f020041;

    public static final int dial_num_5 = 0x7f020042;

    public static final int dial_num_6 = 0x7f020043;

    public static final int dial_num_7 = 0x7f020044;

    public static final int dial_num_8 = 0x7f020045;

    public static final int dial_num_9 = 0x7f020046;

    public static final int dial_num_pound = 0x7f020047;

    public static final int dial_num_star = 0x7f020048;

    public static final int diallabel = 0x7f020049;

    public static final int dialog_bg = 0x7f02004a;

    public static final int dust = 0x7f02004b;

    public static final int dust_night = 0x7f02004c;

    public static final int editbg = 0x7f02004d;

    public static final int editbgpressed = 0x7f02004e;

    public static final int editbgselector = 0x7f02004f;

    public static final int editsmall = 0x7f020050;

    public static final int editsmallpressed = 0x7f020051;

    public static final int editsmallselector = 0x7f020052;

    public static final int expand = 0x7f020053;

    public static final int expander_ic_maximized = 0x7f020054;

    public static final int expander_ic_minimized = 0x7f020055;

    public static final int file_folder = 0x7f020056;

    public static final int file_folder_up = 0x7f020057;

    public static final int fog = 0x7f020058;

    public static final int fog_night = 0x7f020059;

    public static final int gallerybtn = 0x7f02005a;

    public static final int gallerybtnpressed = 0x7f02005b;

    public static final int gallerybtnselector = 0x7f02005c;

    public static final int green_btn = 0x7f02005d;

    public static final int green_btn_pressed = 0x7f02005e;

    public static final int greenbtnselector = 0x7f02005f;

    public static final int grid_background = 0x7f020060;

    public static final int grid_line = 0x7f0200e0;

    public static final int haze = 0x7f020061;

    public static final int haze_night = 0x7f020062;

    public static final int headphotoframe = 0x7f020063;

    public static final int hightlight = 0x7f020064;

    public static final int ic_call_log_header_incoming_call = 0x7f020065;

    public static final int ic_call_log_header_missed_call = 0x7f020066;

    public static final int ic_call_log_header_outgoing_call = 0x7f020067;

    public static final int ic_call_log_list_incoming_call = 0x7f020068;

    public static final int ic_call_log_list_missed_call = 0x7f020069;

    public static final int ic_call_log_list_outgoing_call = 0x7f02006a;

    public static final int ic_dial_action_delete = 0x7f02006b;

    public static final int ic_dial_action_delete_pressed = 0x7f02006c;

    public static final int ic_dial_action_deleted = 0x7f02006d;

    public static final int ic_error_mms_video_overlay = 0x7f02006e;

    public static final int ic_gallery_empty2 = 0x7f02006f;

    public static final int ic_gallery_video_overlay = 0x7f020070;

    public static final int ic_launcher_record_audio = 0x7f020071;

    public static final int ic_menu_change_account = 0x7f020072;

    public static final int ic_menu_close_clear_cancel = 0x7f020073;

    public static final int ic_menu_f = 0x7f020074;

    public static final int ic_menu_info_details = 0x7f020075;

    public static final int ic_menu_preferences = 0x7f020076;

    public static final int ic_menu_recommond = 0x7f020077;

    public static final int ic_menu_set_as = 0x7f020078;

    public static final int ic_missing_thumbnail_picture = 0x7f020079;

    public static final int ic_missing_thumbnail_video = 0x7f02007a;

    public static final int ic_mms_drm_protected = 0x7f02007b;

    public static final int icon_wcity = 0x7f02007c;

    public static final int icy = 0x7f02007d;

    public static final int icy_night = 0x7f02007e;

    public static final int image_border_bg_focus_blue = 0x7f02007f;

    public static final int image_border_bg_normal = 0x7f020080;

    public static final int image_border_bg_pressed_blue = 0x7f020081;

    public static final int jpg = 0x7f020082;

    public static final int list_item_background_secondary = 0x7f020083;

    public static final int loginedit_bg = 0x7f020084;

    public static final int logo = 0x7f020085;

    public static final int logo_icon = 0x7f020086;

    public static final int main_bg = 0x7f020087;

    public static final int misscallstoggle = 0x7f020088;

    public static final int mist = 0x7f020089;

    public static final int mist_night = 0x7f02008a;

    public static final int mmfooter_bg = 0x7f02008b;

    public static final int mms_play_btn = 0x7f02008c;

    public static final int mostly_cloudy = 0x7f02008d;

    public static final int mostly_cloudy_night = 0x7f02008e;

    public static final int mostly_sunny = 0x7f02008f;

    public static final int mostly_sunny_night = 0x7f020090;

    public static final int msg = 0x7f020091;

    public static final int msg_selected = 0x7f020092;

    public static final int multiplemsg = 0x7f020093;

    public static final int mustputflag = 0x7f020094;

    public static final int mwid_bg = 0x7f020095;

    public static final int mwid_calls = 0x7f020096;

    public static final int mwid_cont = 0x7f020097;

    public static final int mwid_photo = 0x7f020098;

    public static final int mwid_sms = 0x7f020099;

    public static final int next_button = 0x7f02009a;

    public static final int no_file = 0x7f02009b;

    public static final int orange_btn = 0x7f02009c;

    public static final int orange_btn_pressed = 0x7f02009d;

    public static final int orangebtnselector = 0x7f02009e;

    public static final int overlay_default = 0x7f0200e6;

    public static final int overlay_selected = 0x7f0200e7;

    public static final int partly_cloudy = 0x7f02009f;

    public static final int partly_cloudy_night = 0x7f0200a0;

    public static final int photo = 0x7f0200a1;

    public static final int photo_frame = 0x7f0200a2;

    public static final int playback_indicator = 0x7f0200df;

    public static final int previous_button = 0x7f0200a3;

    public static final int producticon = 0x7f0200a4;

    public static final int radiobtn = 0x7f0200a5;

    public static final int radiobtnselected = 0x7f0200a6;

    public static final int rain = 0x7f0200a7;

    public static final int rain_night = 0x7f0200a8;

    public static final int ring_list_srch_bg = 0x7f0200a9;

    public static final int second_bg = 0x7f0200aa;

    public static final int selection_border = 0x7f0200de;

    public static final int sendbtnselector = 0x7f0200ab;

    public static final int sendmsgbtn = 0x7f0200ac;

    public static final int sendmsgbtnpressed = 0x7f0200ad;

    public static final int set_chunk_bg_card = 0x7f0200ae;

    public static final int sleet = 0x7f0200af;

    public static final int sleet_night = 0x7f0200b0;

    public static final int smallbtn = 0x7f0200b1;

    public static final int smallbtnpressed = 0x7f0200b2;

    public static final int smallbtnselector = 0x7f0200b3;

    public static final int smoke = 0x7f0200b4;

    public static final int smoke_night = 0x7f0200b5;

    public static final int sms = 0x7f0200b6;

    public static final int sms_draft = 0x7f0200b7;

    public static final int sms_inbox = 0x7f0200b8;

    public static final int sms_outbox = 0x7f0200b9;

    public static final int sms_read = 0x7f0200ba;

    public static final int smsicon = 0x7f0200bb;

    public static final int spinnerbg = 0x7f0200bc;

    public static final int spinnerbgpressed = 0x7f0200bd;

    public static final int spinnerbgselector = 0x7f0200be;

    public static final int splash = 0x7f0200bf;

    public static final int storm = 0x7f0200c0;

    public static final int storm_night = 0x7f0200c1;

    public static final int sunny = 0x7f0200c2;

    public static final int sunny_night = 0x7f0200c3;

    public static final int sym_action_add = 0x7f0200c4;

    public static final int sym_action_view_contact = 0x7f0200c5;

    public static final int sync = 0x7f0200c6;

    public static final int sync_item_bg = 0x7f0200c7;

    public static final int sync_item_bg_on = 0x7f0200c8;

    public static final int sync_item_off = 0x7f0200c9;

    public static final int sync_item_on = 0x7f0200ca;

    public static final int sync_selected = 0x7f0200cb;

    public static final int syncitembgsel = 0x7f0200cc;

    public static final int text_color_offwhite = 0x7f0200da;

    public static final int thunderstorm = 0x7f0200cd;

    public static final int thunderstorm_night = 0x7f0200ce;

    public static final int timecode = 0x7f0200e1;

    public static final int timecode_shadow = 0x7f0200e2;

    public static final int title_bar_shadow = 0x7f0200cf;

    public static final int titlebg = 0x7f0200d0;

    public static final int toggleselector = 0x7f0200d1;

    public static final int type_bkgnd_music = 0x7f0200e4;

    public static final int type_bkgnd_ringtone = 0x7f0200e3;

    public static final int type_bkgnd_unsupported = 0x7f0200e5;

    public static final int un_expand = 0x7f0200d2;

    public static final int uploadtext = 0x7f0200d3;

    public static final int uploadtext_pressed = 0x7f0200d4;

    public static final int uploadtextselector = 0x7f0200d5;

    public static final int vertical_scroll = 0x7f0200d6;

    public static final int waveform_selected = 0x7f0200db;

    public static final int waveform_unselected = 0x7f0200dc;

    public static final int waveform_unselected_bkgnd_overlay = 0x7f0200dd;

    public static final int widget_btn_bg = 0x7f0200d7;

    public static final int wire_city = 0x7f0200d8;

    public static final int zimu_bg = 0x7f0200d9;
  }

  public static final class id {
    public static final int ButtonOk = 0x7f090172;

    public static final int ImageView = 0x7f090174;

    public static final int ImageView01 = 0x7f090176;

    public static final int ImageView02 = 0x7f090178;

    public static final int ImageView03 = 0x7f09017a;

    public static final int TextViewSummary = 0x7f090175;

    public static final int TextViewSummary1 = 0x7f090177;

    public static final int TextViewSummary2 = 0x7f090179;

    public static final int TextViewSummary3 = 0x7f09017b;

    public static final int TextViewUpdatetime = 0x7f090173;

    public static final int TvSummary = 0x7f09000f;

    public static final int CurTemp = 0x7f09000e;

    public static final int about_title_text = 0x7f090001;

    public static final int about_titlegroup = 0x7f090000;

    public static final int about_tv = 0x7f090003;

    public static final int about_url = 0x7f090004;

    public static final int altertime_title = 0x7f090041;

    public static final int app_logo = 0x7f090031;

    public static final int appabout_txt = 0x7f090032;

    public static final int appdesc_txt = 0x7f090033;

    public static final int applicant = 0x7f0900d1;

    public static final int apply_result_tv = 0x7f0900d2;

    public static final int apptitle_txt = 0x7f090066;

    public static final int audio_icon = 0x7f09009e;

    public static final int autosyncsetrl = 0x7f0900f1;

    public static final int autosyncsettitlerl = 0x7f0900ef;

    public static final int bottomBar = 0x7f09002d;

    public static final int bottomMenu = 0x7f09002e;

    public static final int browse1 = 0x7f0900eb;

    public static final int btn_download_msg = 0x7f09005c;

    public static final int call_icon = 0x7f0900a0;

    public static final int call_type_icon = 0x7f0900a6;

    public static final int calllog_back_btn = 0x7f09013e;

    public static final int calllog_button0 = 0x7f0900b8;

    public static final int calllog_button1 = 0x7f0900ae;

    public static final int calllog_button2 = 0x7f0900af;

    public static final int calllog_button3 = 0x7f0900b0;

    public static final int calllog_button4 = 0x7f0900b1;

    public static final int calllog_button5 = 0x7f0900b2;

    public static final int calllog_button6 = 0x7f0900b3;

    public static final int calllog_button7 = 0x7f0900b4;

    public static final int calllog_button8 = 0x7f0900b5;

    public static final int calllog_button9 = 0x7f0900b6;

    public static final int calllog_buttonpound = 0x7f0900b9;

    public static final int calllog_buttonstar = 0x7f0900b7;

    public static final int calllog_dial_digits_delete = 0x7f0900aa;

    public static final int calllog_diallabelShow = 0x7f0900ac;

    public static final int calllog_endtime = 0x7f09013b;

    public static final int calllog_iv = 0x7f09011a;

    public static final int calllog_keypad = 0x7f0900ad;

    public static final int calllog_on = 0x7f09011c;

    public static final int calllog_srch_btn = 0x7f09013d;

    public static final int calllog_srch_chb1 = 0x7f090135;

    public static final int calllog_srch_chb2 = 0x7f090136;

    public static final int calllog_srch_chb3 = 0x7f090137;

    public static final int calllog_srch_et1 = 0x7f090133;

    public static final int calllog_srch_et4 = 0x7f090131;

    public static final int calllog_srch_tv1 = 0x7f090132;

    public static final int calllog_srch_tv2 = 0x7f090134;

    public static final int calllog_srch_tv3 = 0x7f090138;

    public static final int calllog_srch_tv4 = 0x7f090130;

    public static final int calllog_starttime = 0x7f090139;

    public static final int calllog_time = 0x7f09011b;

    public static final int calllog_time_to = 0x7f09013a;

    public static final int calllog_togglebtn = 0x7f0900a9;

    public static final int calllogemptylayout = 0x7f0900ab;

    public static final int checkupdatebtn = 0x7f090005;

    public static final int choose_auto = 0x7f090053;

    public static final int choose_layout = 0x7f090051;

    public static final int choose_password = 0x7f090052;

    public static final int cityedit = 0x7f090171;

    public static final int clickboard_grp = 0x7f09001d;

    public static final int clickboard_item_content = 0x7f090021;

    public static final int clickboard_item_time = 0x7f090022;

    public static final int clickboard_title_txt = 0x7f09001e;

    public static final int clipboard_upload_btn = 0x7f090169;

    public static final int clog_res_name = 0x7f09001a;

    public static final int clog_res_number = 0x7f09001b;

    public static final int clog_res_time = 0x7f09001c;

    public static final int clog_res_type = 0x7f090019;

    public static final int cont_back_btn = 0x7f090145;

    public static final int cont_call = 0x7f090028;

    public static final int cont_iv = 0x7f090116;

    public static final int cont_name = 0x7f090026;

    public static final int cont_on = 0x7f090118;

    public static final int cont_photo = 0x7f090025;

    public static final int cont_srch_btn = 0x7f090144;

    public static final int cont_srch_btn_group = 0x7f090143;

    public static final int cont_srch_et1 = 0x7f090140;

    public static final int cont_srch_et2 = 0x7f090142;

    public static final int cont_srch_group = 0x7f09012f;

    public static final int cont_srch_tv1 = 0x7f09013f;

    public static final int cont_srch_tv2 = 0x7f090141;

    public static final int cont_time = 0x7f090117;

    public static final int contactfilterrl = 0x7f0900f6;

    public static final int contentViewLayout = 0x7f09002c;

    public static final int content_txt = 0x7f0900c0;

    public static final int date = 0x7f0900a2;

    public static final int date_today = 0x7f090069;

    public static final int deleteButton = 0x7f090038;

    public static final int detailplus_titlegroup = 0x7f09002f;

    public static final int dialButton = 0x7f090036;

    public static final int digitsText = 0x7f090037;

    public static final int divider = 0x7f0900a1;

    public static final int duration = 0x7f090014;

    public static final int e00 = 0x7f090073;

    public static final int e01 = 0x7f090074;

    public static final int e02 = 0x7f090075;

    public static final int e03 = 0x7f090076;

    public static final int e04 = 0x7f090077;

    public static final int e05 = 0x7f090078;

    public static final int e06 = 0x7f090079;

    public static final int e10 = 0x7f09007a;

    public static final int e11 = 0x7f09007b;

    public static final int e12 = 0x7f09007c;

    public static final int e13 = 0x7f09007d;

    public static final int e14 = 0x7f09007e;

    public static final int e15 = 0x7f09007f;

    public static final int e16 = 0x7f090080;

    public static final int e20 = 0x7f090081;

    public static final int e21 = 0x7f090082;

    public static final int e22 = 0x7f090083;

    public static final int e23 = 0x7f090084;

    public static final int e24 = 0x7f090085;

    public static final int e25 = 0x7f090086;

    public static final int e26 = 0x7f090087;

    public static final int e30 = 0x7f090088;

    public static final int e31 = 0x7f090089;

    public static final int e32 = 0x7f09008a;

    public static final int e33 = 0x7f09008b;

    public static final int e34 = 0x7f09008c;

    public static final int e35 = 0x7f09008d;

    public static final int e36 = 0x7f09008e;

    public static final int e40 = 0x7f09008f;

    public static final int e41 = 0x7f090090;

    public static final int e42 = 0x7f090091;

    public static final int e43 = 0x7f090092;

    public static final int e44 = 0x7f090093;

    public static final int e45 = 0x7f090094;

    public static final int e46 = 0x7f090095;

    public static final int e50 = 0x7f090096;

    public static final int e51 = 0x7f090097;

    public static final int e52 = 0x7f090098;

    public static final int e53 = 0x7f090099;

    public static final int e54 = 0x7f09009a;

    public static final int e55 = 0x7f09009b;

    public static final int e56 = 0x7f09009c;

    public static final int edtTweetInput = 0x7f09016b;

    public static final int emptyText = 0x7f090015;

    public static final int et_account = 0x7f0900c6;

    public static final int et_mobile = 0x7f0900c8;

    public static final int et_password = 0x7f0900ca;

    public static final int et_repassword = 0x7f0900cc;

    public static final int file_back_btn = 0x7f09014c;

    public static final int file_img = 0x7f090039;

    public static final int file_img_tag = 0x7f09003b;

    public static final int file_name = 0x7f09003a;

    public static final int file_res_icon = 0x7f09003c;

    public static final int file_res_lastmodtime = 0x7f090042;

    public static final int file_res_name = 0x7f09003d;

    public static final int file_res_path = 0x7f09003e;

    public static final int file_res_size = 0x7f09003f;

    public static final int file_srch_btn = 0x7f09014b;

    public static final int file_srch_btn_group = 0x7f09013c;

    public static final int file_srch_et1 = 0x7f090148;

    public static final int file_srch_group = 0x7f090146;

    public static final int file_srch_tv1 = 0x7f090147;

    public static final int file_srch_tv2 = 0x7f090149;

    public static final int filtersetrl = 0x7f0900f8;

    public static final int firstletter = 0x7f0900fb;

    public static final int footer_organize = 0x7f090163;

    public static final int forgetpwd = 0x7f090055;

    public static final int fri = 0x7f090071;

    public static final int friend_listview = 0x7f09010a;

    public static final int friend_srch_btn = 0x7f090108;

    public static final int friend_title_grp = 0x7f090107;

    public static final int friend_title_text = 0x7f090109;

    public static final int fullname = 0x7f0900fa;

    public static final int grid = 0x7f090162;

    public static final int groupIndicator = 0x7f0900a5;

    public static final int groupSize = 0x7f0900a3;

    public static final int header = 0x7f090024;

    public static final int icon = 0x7f090011;

    public static final int id_app_titlegroup = 0x7f090113;

    public static final int id_backreg_btn = 0x7f0900cf;

    public static final int id_brief_calls = 0x7f090008;

    public static final int id_brief_contacts = 0x7f090009;

    public static final int id_brief_content = 0x7f090010;

    public static final int id_brief_logo = 0x7f090007;

    public static final int id_brief_photo = 0x7f09000b;

    public static final int id_brief_sms = 0x7f09000a;

    public static final int id_calllog_titlegroup = 0x7f0900a7;

    public static final int id_calls = 0x7f090057;

    public static final int id_contacts = 0x7f090058;

    public static final int id_doreg_btn = 0x7f0900ce;

    public static final int id_findpwd_title = 0x7f090043;

    public static final int id_gologin_btn = 0x7f09004f;

    public static final int id_goregister_btn = 0x7f090050;

    public static final int id_login_pwd_edit = 0x7f09004c;

    public static final int id_login_user_edit = 0x7f09004b;

    public static final int id_logo = 0x7f090056;

    public static final int id_msg_titlegroup = 0x7f09010d;

    public static final int id_photo = 0x7f09005a;

    public static final int id_photo_titlegroup = 0x7f09015d;

    public static final int id_reg_btngroup = 0x7f0900cd;

    public static final int id_reg_table = 0x7f0900c4;

    public static final int id_reset_table = 0x7f0900de;

    public static final int id_restpwd_title = 0x7f0900dd;

    public static final int id_set_titlegroup = 0x7f0900e4;

    public static final int id_sms = 0x7f090059;

    public static final int id_srchres_titlegroup = 0x7f090125;

    public static final int id_submitpwd_btn = 0x7f090046;

    public static final int id_weathergroup = 0x7f09000c;

    public static final int image_view = 0x7f09005f;

    public static final int imagell = 0x7f090006;

    public static final int in_or_out = 0x7f09012b;

    public static final int label = 0x7f090017;

    public static final int label_downloading = 0x7f09005d;

    public static final int last_month = 0x7f090068;

    public static final int layout_accout = 0x7f090044;

    public static final int layout_forgetpwd = 0x7f090054;

    public static final int line1 = 0x7f0900a4;

    public static final int line2 = 0x7f090016;

    public static final int linear_layout = 0x7f090067;

    public static final int login_auth_grp = 0x7f09004a;

    public static final int login_btn_grp = 0x7f09004e;

    public static final int login_grp = 0x7f090048;

    public static final int login_pwd_clear_btn = 0x7f09004d;

    public static final int login_title_label = 0x7f090049;

    public static final int logsetrl = 0x7f090102;

    public static final int logsettitlerl = 0x7f090100;

    public static final int lv_file_browse = 0x7f09010c;

    public static final int messageEditSendButton = 0x7f09016c;

    public static final int mms_download_controls = 0x7f09005b;

    public static final int mms_downloading_view_stub = 0x7f090170;

    public static final int mms_layout_view_parent = 0x7f09016e;

    public static final int mms_layout_view_stub = 0x7f09016f;

    public static final int mms_view = 0x7f09005e;

    public static final int mon = 0x7f09006d;

    public static final int msg_add_btn = 0x7f09010f;

    public static final int msg_back_btn = 0x7f09015c;

    public static final int msg_endtime = 0x7f090159;

    public static final int msg_list_item = 0x7f09016d;

    public static final int msg_lv = 0x7f090110;

    public static final int msg_srch_btn = 0x7f09015b;

    public static final int msg_srch_btn_group = 0x7f09015a;

    public static final int msg_srch_chb1 = 0x7f090154;

    public static final int msg_srch_chb2 = 0x7f090155;

    public static final int msg_srch_et1 = 0x7f090150;

    public static final int msg_srch_et2 = 0x7f090152;

    public static final int msg_srch_et3 = 0x7f09014e;

    public static final int msg_srch_tv1 = 0x7f09014f;

    public static final int msg_srch_tv2 = 0x7f090153;

    public static final int msg_srch_tv3 = 0x7f090156;

    public static final int msg_srch_tv4 = 0x7f090151;

    public static final int msg_srch_tv5 = 0x7f09014d;

    public static final int msg_starttime = 0x7f090157;

    public static final int msg_time_to = 0x7f090158;

    public static final int msgemptylayout = 0x7f090111;

    public static final int msgicon = 0x7f090061;

    public static final int name = 0x7f09009f;

    public static final int next_month = 0x7f09006a;

    public static final int next_page = 0x7f090127;

    public static final int no_images = 0x7f090164;

    public static final int no_pictures_image = 0x7f090165;

    public static final int number = 0x7f090018;

    public static final int outputtoconsole = 0x7f090106;

    public static final int outputtofile = 0x7f090105;

    public static final int pathsetrl = 0x7f0900e9;

    public static final int pathsettitlerl = 0x7f0900e7;

    public static final int phone_num = 0x7f090027;

    public static final int photo_ib = 0x7f09015f;

    public static final int photo_iv = 0x7f090122;

    public static final int photo_on = 0x7f090124;

    public static final int photo_path = 0x7f090160;

    public static final int photo_time = 0x7f090123;

    public static final int photoemptylayout = 0x7f090166;

    public static final int pick_contact_img = 0x7f0900bd;

    public static final int pick_group = 0x7f0900ba;

    public static final int pickerview = 0x7f0900be;

    public static final int play_slideshow_button = 0x7f090060;

    public static final int playing_audio = 0x7f09009d;

    public static final int plus_title_text = 0x7f090030;

    public static final int plusdownload = 0x7f090034;

    public static final int pre_page = 0x7f090126;

    public static final int radiogroup = 0x7f0900f9;

    public static final int re_back_button = 0x7f0900d4;

    public static final int reg__title = 0x7f0900c3;

    public static final int reg__title_grp = 0x7f0900c2;

    public static final int reg_active_account = 0x7f0900d8;

    public static final int reg_active_get_again_btn = 0x7f0900dc;

    public static final int reg_active_mobile = 0x7f0900d9;

    public static final int reg_active_ok_btn = 0x7f0900db;

    public static final int reg_active_title = 0x7f0900d7;

    public static final int reg_active_title_grp = 0x7f0900d6;

    public static final int reg_active_verifycode = 0x7f0900da;

    public static final int res_call_cont = 0x7f09002b;

    public static final int res_name = 0x7f090029;

    public static final int res_nums = 0x7f09002a;

    public static final int res_page_tv = 0x7f090128;

    public static final int resemptylayout = 0x7f090129;

    public static final int result_ok_btn = 0x7f0900d5;

    public static final int resultokbtngroup = 0x7f0900d3;

    public static final int ret_code = 0x7f0900e0;

    public static final int ret_password = 0x7f0900e2;

    public static final int ret_repassword = 0x7f0900e3;

    public static final int ring_srch_grp = 0x7f0900bb;

    public static final int root = 0x7f090161;

    public static final int sat = 0x7f090072;

    public static final int search_filter = 0x7f0900bc;

    public static final int send_content = 0x7f0900bf;

    public static final int sendcontent_btn = 0x7f0900c1;

    public static final int serverpath = 0x7f0900ff;

    public static final int serversetrl = 0x7f0900fe;

    public static final int serversettitlerl = 0x7f0900fc;

    public static final int set_tv2 = 0x7f0900ea;

    public static final int set_tv_log = 0x7f090103;

    public static final int setautoexpandbtn = 0x7f0900f0;

    public static final int setcheckbox10 = 0x7f0900f5;

    public static final int setcheckbox6 = 0x7f0900f2;

    public static final int setcheckbox7 = 0x7f0900f3;

    public static final int setcheckbox9 = 0x7f0900f4;

    public static final int setcontactfilterexpandbtn = 0x7f0900f7;

    public static final int setlogexpandbtn = 0x7f090101;

    public static final int setpathexpandbtn = 0x7f0900e8;

    public static final int setserverexpandbtn = 0x7f0900fd;

    public static final int settinggroup = 0x7f0900e6;

    public static final int settings_ib = 0x7f0900e5;

    public static final int show_password = 0x7f0900e1;

    public static final int size_title = 0x7f090040;

    public static final int slide_view = 0x7f09012a;

    public static final int sms_body = 0x7f090064;

    public static final int sms_is_read = 0x7f090065;

    public static final int sms_iv = 0x7f09011e;

    public static final int sms_on = 0x7f090120;

    public static final int sms_res_addr = 0x7f09012c;

    public static final int sms_res_body = 0x7f09012e;

    public static final int sms_res_time = 0x7f09012d;

    public static final int sms_send_name = 0x7f090062;

    public static final int sms_send_time = 0x7f090063;

    public static final int sms_time = 0x7f09011f;

    public static final int spin_filetype = 0x7f09014a;

    public static final int spin_log = 0x7f090104;

    public static final int splash_iv = 0x7f090047;

    public static final int srch_calllog_btn = 0x7f0900a8;

    public static final int srch_msg_btn = 0x7f09010e;

    public static final int sun = 0x7f09006c;

    public static final int syncPhoto = 0x7f0900ec;

    public static final int sync_calllog_rl = 0x7f090119;

    public static final int sync_cont_rl = 0x7f090115;

    public static final int sync_photo_rl = 0x7f090121;

    public static final int sync_sms_rl = 0x7f09011d;

    public static final int sync_title = 0x7f090114;

    public static final int table_layout = 0x7f09006b;

    public static final int tabplus_ll = 0x7f090112;

    public static final int take_photo_btn = 0x7f09015e;

    public static final int thur = 0x7f090070;

    public static final int time = 0x7f090013;

    public static final int title = 0x7f0900d0;

    public static final int tue = 0x7f09006e;

    public static final int tv_account = 0x7f0900c5;

    public static final int tv_code = 0x7f0900df;

    public static final int tv_mobile = 0x7f0900c7;

    public static final int tv_password = 0x7f0900c9;

    public static final int tv_repassword = 0x7f0900cb;

    public static final int type = 0x7f090012;

    public static final int useraccountoremail = 0x7f090045;

    public static final int version = 0x7f090002;

    public static final int videosynccheckbox = 0x7f0900ed;

    public static final int view_msg_call_btn = 0x7f09016a;

    public static final int view_msg_name = 0x7f090168;

    public static final int view_msg_title_grp = 0x7f090167;

    public static final int voicemailAndDialAndDelete = 0x7f090035;

    public static final int weatherIcon = 0x7f09000d;

    public static final int web_file_down_progress = 0x7f090020;

    public static final int web_file_refresh_grp = 0x7f09001f;

    public static final int web_fitem_icon = 0x7f090023;

    public static final int wed = 0x7f09006f;

    public static final int wificheckbox = 0x7f0900ee;

    public static final int zimulist = 0x7f09010b;
  }

  public static final class layout {
    public static final int about = 0x7f030000;

    public static final int briefwidget = 0x7f030001;

    public static final int call_detail = 0x7f030002;

    public static final int call_detail_list_item = 0x7f030003;

    public static final int calllog_srch_res = 0x7f030004;

    public static final int clickboard = 0x7f030005;

    public static final int clickboard_lv = 0x7f030006;

    public static final int clickboardpic_lv = 0x7f030007;

    public static final int cont_lv = 0x7f030008;

    public static final int cont_srch_res = 0x7f030009;

    public static final int customslidingtabhost = 0x7f03000a;

    public static final int detail_plus = 0x7f03000b;

    public static final int dial_digits_delete = 0x7f03000c;

    public static final int emptylinearlayout = 0x7f03000d;

    public static final int file_row = 0x7f03000e;

    public static final int file_srch_res = 0x7f03000f;

    public static final int findpwd = 0x7f030010;

    public static final int login = 0x7f030011;

    public static final int mainwidget = 0x7f030012;

    public static final int mms_downloading_view = 0x7f030013;

    public static final int mms_layout_view = 0x7f030014;

    public static final int msg_lv = 0x7f030015;

    public static final int overlay = 0x7f030016;

    public static final int pageplus_lv = 0x7f030017;

    public static final int pickdate = 0x7f030018;

    public static final int playing_audio_info = 0x7f030019;

    public static final int recent_calls_list_child_item = 0x7f03001a;

    public static final int recent_calls_list_group_item = 0x7f03001b;

    public static final int recent_calls_list_item_layout = 0x7f03001c;

    public static final int recent_calls_list_itemlog = 0x7f03001d;

    public static final int recent_callslog = 0x7f03001e;

    public static final int recommond = 0x7f03001f;

    public static final int register = 0x7f030020;

    public static final int register_result = 0x7f030021;

    public static final int registeractive = 0x7f030022;

    public static final int restpwd = 0x7f030023;

    public static final int settings = 0x7f030024;

    public static final int show_cont = 0x7f030025;

    public static final int show_file_d = 0x7f030026;

    public static final int show_msg = 0x7f030027;

    public static final int show_plus = 0x7f030028;

    public static final int show_sync = 0x7f030029;

    public static final int showsearchresults = 0x7f03002a;

    public static final int slideshow = 0x7f03002b;

    public static final int sms_srch_res = 0x7f03002c;

    public static final int srch_calllog = 0x7f03002d;

    public static final int srch_contact = 0x7f03002e;

    public static final int srch_file = 0x7f03002f;

    public static final int srch_msg = 0x7f030030;

    public static final int thumb = 0x7f030031;

    public static final int view_message = 0x7f030032;

    public static final int viewmsg_lv = 0x7f030033;

    public static final int weather_setting = 0x7f030034;
  }

  public static final class string {
    public static final int about_url = 0x7f060005;

    public static final int about_version = 0x7f060003;

    public static final int accout_not_exist = 0x7f0600c6;

    public static final int app_name = 0x7f060000;

    public static final int auto_sync_label = 0x7f060035;

    public static final int automatic_landing = 0x7f0600aa;

    public static final int back = 0x7f060024;

    public static final int bwidget_name = 0x7f060001;

    public static final int callAgain = 0x7f060053;

    public static final int callBack = 0x7f060052;

    public static final int callDetailsDurationFormat = 0x7f06005b;

    public static final int calllogissyncing = 0x7f06008b;

    public static final int calllogsyncover = 0x7f060088;

    public static final int cancel_button = 0x7f060026;

    public static final int city_error = 0x7f0600a6;

    public static final int code_error = 0x7f0600ca;

    public static final int cond_msg_type1 = 0x7f060049;

    public static final int cond_msg_type2 = 0x7f06004a;

    public static final int cond_time_to = 0x7f06004b;

    public static final int cont_hint = 0x7f06004c;

    public static final int contact_filter_label = 0x7f060036;

    public static final int contactissyncing = 0x7f06008c;

    public static final int contactsyncover = 0x7f060085;

    public static final int conversationdelete = 0x7f0600a1;

    public static final int diashow_photo = 0x7f060033;

    public static final int digitcharfilterStr = 0x7f060027;

    public static final int download = 0x7f060095;

    public static final int downloading = 0x7f060096;

    public static final int empty_text = 0x7f060015;

    public static final int file_size = 0x7f060016;

    public static final int filealtertime = 0x7f060017;

    public static final int fileexceedsize = 0x7f060077;

    public static final int filter_firstletter = 0x7f060038;

    public static final int filter_fullname = 0x7f060037;

    public static final int findpwdtip = 0x7f0600c4;

    public static final int findpwdtitle = 0x7f0600c3;

    public static final int forget_pwd = 0x7f0600ab;

    public static final int friday = 0x7f060022;

    public static final int ftype_prompt = 0x7f06004e;

    public static final int importcontact = 0x7f060091;

    public static final int inline_subject = 0x7f060099;

    public static final int input_city_hint = 0x7f0600a4;

    public static final int insufficient_drm_rights = 0x7f06009a;

    public static final int lastSyncTimeTitle = 0x7f060084;

    public static final int licence = 0x7f060004;

    public static final int log_label = 0x7f06003a;

    public static final int login_account_rule = 0x7f06008f;

    public static final int login_btn_text = 0x7f06001b;

    public static final int login_pwd_rule = 0x7f060090;

    public static final int login_resp_toast2 = 0x7f060092;

    public static final int loginerror = 0x7f06007a;

    public static final int loglevellabel = 0x7f06003d;

    public static final int logouttoconsole = 0x7f06003c;

    public static final int logouttofilelabel = 0x7f06003b;

    public static final int menu_about = 0x7f060002;

    public static final int menu_deleteContact = 0x7f06005a;

    public static final int menu_editContact = 0x7f060059;

    public static final int menu_sendTextMessage = 0x7f060056;

    public static final int menu_viewContact = 0x7f060057;

    public static final int messagedelete = 0x7f0600a0;

    public static final int messageforward = 0x7f06009f;

    public static final int messageheader = 0x7f06009c;

    public static final int mobile_text = 0x7f06002a;

    public static final int monday = 0x7f06001e;

    public static final int msg_hint = 0x7f06004d;

    public static final int msgissyncing = 0x7f060089;

    public static final int name_label_text = 0x7f060029;

    public static final int net_error = 0x7f0600a7;

    public static final int no_npage_toast = 0x7f06006b;

    public static final int no_ppage_toast = 0x7f06006c;

    public static final int no_srch_cond_toast = 0x7f060066;

    public static final int no_wifi_available = 0x7f06008d;

    public static final int noneedupdatetext = 0x7f060072;

    public static final int notSyncYet = 0x7f060083;

    public static final int noweatherdata = 0x7f0600a3;

    public static final int ok_button = 0x7f060025;

    public static final int operate_success = 0x7f0600cb;

    public static final int payphone = 0x7f06005d;

    public static final int photoexceedsize = 0x7f060076;

    public static final int photoissyncing = 0x7f06008a;

    public static final int photosyncover = 0x7f060087;

    public static final int private_num = 0x7f06005e;

    public static final int psw_label = 0x7f060019;

    public static final int recentCalls_addToContact = 0x7f060055;

    public static final int recentCalls_callNumber = 0x7f06006e;

    public static final int recentCalls_editNumberBeforeCall = 0x7f060063;

    public static final int recentCalls_removeFromRecentList = 0x7f060064;

    public static final int register_applicant_format = 0x7f060006;

    public static final int register_btn_text = 0x7f06001c;

    public static final int register_busy = 0x7f06007b;

    public static final int register_dialogtitle = 0x7f06007c;

    public static final int register_error = 0x7f060082;

    public static final int register_failed_1 = 0x7f060008;

    public static final int register_failed_2 = 0x7f060009;

    public static final int register_failed_3 = 0x7f06000a;

    public static final int register_failed_4 = 0x7f06000b;

    public static final int register_info_format = 0x7f060007;

    public static final int register_invalid_mobile = 0x7f060081;

    public static final int register_invalid_name = 0x7f060080;

    public static final int register_invalid_passwd = 0x7f06007e;

    public static final int register_invalid_usr = 0x7f06007d;

    public static final int register_passwdnotsame = 0x7f06007f;

    public static final int relogin_button = 0x7f060071;

    public static final int remember_pwd = 0x7f0600a9;

    public static final int repassword_text = 0x7f060028;

    public static final int replybtn = 0x7f06008e;

    public static final int returnCall = 0x7f060054;

    public static final int returncode_mean1 = 0x7f0600c7;

    public static final int saturday = 0x7f060023;

    public static final int save_button = 0x7f06002c;

    public static final int search_busy = 0x7f060067;

    public static final int search_dialogtitle = 0x7f060068;

    public static final int send_btn_str = 0x7f060098;

    public static final int settingpath = 0x7f06002d;

    public static final int settingtimer = 0x7f060030;

    public static final int smssyncover = 0x7f060086;

    public static final int software_recomend = 0x7f060074;

    public static final int srch_btn = 0x7f06003e;

    public static final int srch_cond1 = 0x7f060043;

    public static final int srch_cond2 = 0x7f060044;

    public static final int srch_cond3 = 0x7f060045;

    public static final int srch_cond4 = 0x7f060046;

    public static final int srch_cond5 = 0x7f060047;

    public static final int srch_cond6 = 0x7f060048;

    public static final int stopsynccalllog = 0x7f060012;

    public static final int stopsynccontact = 0x7f060011;

    public static final int stopsyncphoto = 0x7f060014;

    public static final int stopsyncsms = 0x7f060013;

    public static final int str_account_hint = 0x7f0600ad;

    public static final int str_account_invalid_toast = 0x7f0600b4;

    public static final int str_account_long = 0x7f0600b2;

    public static final int str_account_short = 0x7f0600b3;

    public static final int str_active_register = 0x7f0600bc;

    public static final int str_application = 0x7f060093;

    public static final int str_checking_account = 0x7f0600b7;

    public static final int str_choose_city = 0x7f06001a;

    public static final int str_clickboard = 0x7f060094;

    public static final int str_community = 0x7f060040;

    public static final int str_copy = 0x7f06009d;

    public static final int str_copy_net = 0x7f06009e;

    public static final int str_enter_msg_hint = 0x7f060097;

    public static final int str_get_msg_content = 0x7f06006f;

    public static final int str_get_veryfycode_via_sms = 0x7f0600bb;

    public static final int str_input_cant_be_null = 0x7f0600b1;

    public static final int str_invite = 0x7f060075;

    public static final int str_loadingdata = 0x7f0600a2;

    public static final int str_login_first = 0x7f0600cc;

    public static final int str_menu_recommond = 0x7f0600cd;

    public static final int str_mobile_already_exist = 0x7f0600b9;

    public static final int str_mobile_error = 0x7f0600b5;

    public static final int str_mobile_hint = 0x7f0600ae;

    public static final int str_msg_alert = 0x7f0600c8;

    public static final int str_option = 0x7f06006d;

    public static final int str_password_error = 0x7f0600b6;

    public static final int str_password_hint = 0x7f0600af;

    public static final int str_recommond_box = 0x7f0600ce;

    public static final int str_register_active_finish = 0x7f0600c1;

    public static final int str_repassword_hint = 0x7f0600b0;

    public static final int str_restore_msg = 0x7f060070;

    public static final int str_search_next = 0x7f060042;

    public static final int str_search_previous = 0x7f060041;

    public static final int str_search_result = 0x7f06006a;

    public static final int str_send = 0x7f0600cf;

    public static final int str_send_verifycode_again = 0x7f0600bf;

    public static final int str_server_error = 0x7f0600b8;

    public static final int str_submit_verifycode = 0x7f0600c0;

    public static final int str_submitting_request = 0x7f0600c2;

    public static final int str_sync = 0x7f06003f;

    public static final int str_take_photo_btn = 0x7f06009b;

    public static final int str_toggle = 0x7f060062;

    public static final int str_toggle_off = 0x7f060060;

    public static final int str_toggle_on = 0x7f060061;

    public static final int str_user_register = 0x7f0600ac;

    public static final int str_username_already_exist = 0x7f0600ba;

    public static final int str_verify_code_label = 0x7f0600be;

    public static final int str_verify_code_send_msg = 0x7f0600c9;

    public static final int str_verifycode_hint = 0x7f0600bd;

    public static final int str_wcity = 0x7f0600d0;

    public static final int str_wcity_wapurl = 0x7f0600d1;

    public static final int submitpwd = 0x7f0600c5;

    public static final int sunday = 0x7f06001d;

    public static final int sync_folder_label = 0x7f06002e;

    public static final int sync_photo_label = 0x7f06002f;

    public static final int sync_url_label = 0x7f060039;

    public static final int synccalllog = 0x7f06000e;

    public static final int synccontact = 0x7f06000d;

    public static final int syncfailedevent = 0x7f060079;

    public static final int syncisongoing = 0x7f0600a8;

    public static final int syncphoto = 0x7f060010;

    public static final int syncsms = 0x7f06000f;

    public static final int tab_calllog_phone = 0x7f060034;

    public static final int tab_cont_phone = 0x7f060031;

    public static final int tab_msg_phone = 0x7f060032;

    public static final int tab_set_account = 0x7f06002b;

    public static final int thursday = 0x7f060021;

    public static final int toast_call_detail_error = 0x7f060058;

    public static final int toast_conn_failed = 0x7f060078;

    public static final int toast_nonetwork = 0x7f060065;

    public static final int tuesday = 0x7f06001f;

    public static final int type_incoming = 0x7f06004f;

    public static final int type_missed = 0x7f060051;

    public static final int type_outgoing = 0x7f060050;

    public static final int unknown = 0x7f06005c;

    public static final int updatebtn = 0x7f06000c;

    public static final int updatefailed = 0x7f060073;

    public static final int usr_label = 0x7f060018;

    public static final int voicemail = 0x7f06005f;

    public static final int waitfor = 0x7f060069;

    public static final int weather_query = 0x7f0600a5;

    public static final int wednesday = 0x7f060020;
  }

  public static final class style {
    public static final int AudioFileInfoOverlayText = 0x7f08000b;

    public static final int HorizontalDividerBottom = 0x7f08000d;

    public static final int HorizontalDividerTop = 0x7f08000c;

    public static final int MMButton = 0x7f08000f;

    public static final int MMEditText = 0x7f080011;

    public static final int MMFooter = 0x7f08000e;

    public static final int MMSendButton = 0x7f080010;

    public static final int Theme_CustomDialog1 = 0x7f080001;

    public static final int Theme_CustomDialog4 = 0x7f080000;

    public static final int Theme_IOSched = 0x7f080002;

    public static final int ToolbarBackground = 0x7f080007;

    public static final int VerticalDividerForList = 0x7f080008;

    public static final int VerticalDividerLeft = 0x7f080009;

    public static final int VerticalDividerRight = 0x7f08000a;

    public static final int largebtn_style = 0x7f080006;

    public static final int set_detail_text_style = 0x7f080005;

    public static final int set_label_style = 0x7f080004;

    public static final int set_linear_style = 0x7f080003;
  }

  public static final class xml {
    public static final int briefwidget_pro = 0x7f040000;

    public static final int mainwidget_pro = 0x7f040001;
  }
}
