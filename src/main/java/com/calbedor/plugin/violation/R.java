package com.calbedor.plugin.violation;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class styleable {
        public static final int[] VerifyableEditTextView = { 0x6c010000, 0x6c010001 };
        public static final int VerifyableEditTextView_error_textcolor = 0;
        public static final int VerifyableEditTextView_normal_textcolor = 1;
    }
    public static final class style {
        public static final int AntiPopupAnimation = 0x6c080000;
        public static final int Dialog_Fullscreen = 0x6c080001;
        public static final int Dialog_NOT_Fullscreen = 0x6c080002;
    }
    public static final class string {
        public static final int network_error_info = 0x6c070000;
        public static final int tips_late_fee = 0x6c070001;
        public static final int tips_sever_fee = 0x6c070002;
        public static final int violation_errortip = 0x6c070003;
        public static final int violation_list_title = 0x6c070004;
    }
    public static final class layout {
        public static final int common_pinned_header = 0x6c030000;
        public static final int common_top_nav = 0x6c030001;
        public static final int test_main = 0x6c030002;
        public static final int transit = 0x6c030003;
        public static final int vio_detail_map = 0x6c030004;
        public static final int vio_detail_pic = 0x6c030005;
        public static final int vio_query_result = 0x6c030006;
        public static final int vio_sample_pic_dialog = 0x6c030007;
        public static final int vio_single_car_result = 0x6c030008;
    }
    public static final class id {
        public static final int btn_close = 0x6c09001e;
        public static final int common_pinned_header_divider = 0x6c090002;
        public static final int common_pinned_header_title = 0x6c090001;
        public static final int common_pinned_header_top = 0x6c090000;
        public static final int common_top_nav_back = 0x6c090003;
        public static final int common_top_nav_center_title = 0x6c090004;
        public static final int common_top_nav_right_img = 0x6c090007;
        public static final int common_top_nav_right_img2 = 0x6c090008;
        public static final int common_top_nav_right_img3 = 0x6c090009;
        public static final int common_top_nav_right_stub = 0x6c090005;
        public static final int common_top_nav_right_txt = 0x6c090006;
        public static final int container_layout = 0x6c090019;
        public static final int ll122container = 0x6c09001d;
        public static final int rl122container = 0x6c09001c;
        public static final int test_main_login = 0x6c09000b;
        public static final int test_main_violation = 0x6c09000a;
        public static final int transit_stub = 0x6c09000c;
        public static final int vio_detail_map_bottom_tips = 0x6c090010;
        public static final int vio_detail_map_line1 = 0x6c09000f;
        public static final int vio_detail_map_mapview = 0x6c090011;
        public static final int vio_detail_map_root = 0x6c09000d;
        public static final int vio_detail_map_topbar_layout = 0x6c09000e;
        public static final int vio_detail_pic_errLayout = 0x6c090017;
        public static final int vio_detail_pic_layout1 = 0x6c090015;
        public static final int vio_detail_pic_line1 = 0x6c090014;
        public static final int vio_detail_pic_root = 0x6c090012;
        public static final int vio_detail_pic_topbar_layout = 0x6c090013;
        public static final int vio_detail_pic_view = 0x6c090016;
        public static final int vio_dialog_waring_pic = 0x6c09001a;
        public static final int vio_dialog_waring_pic_desc = 0x6c09001b;
        public static final int vio_query_result_root_background = 0x6c090018;
        public static final int wz122WebView = 0x6c09001f;
    }
    public static final class drawable {
        public static final int arrow_right = 0x6c020000;
        public static final int bar_btn_icon_returntext_selector = 0x6c020001;
        public static final int bg_color_10_01_selector = 0x6c020002;
        public static final int bg_province_down = 0x6c020003;
        public static final int bg_province_up = 0x6c020004;
        public static final int bg_rect_for_certi = 0x6c020005;
        public static final int bg_rect_for_city_choice = 0x6c020006;
        public static final int bg_round_gray = 0x6c020007;
        public static final int bg_round_red = 0x6c020008;
        public static final int bg_round_white = 0x6c020009;
        public static final int bg_round_white2 = 0x6c02000a;
        public static final int btn_close_img = 0x6c02000b;
        public static final int center_toast_bg = 0x6c02000c;
        public static final int icon = 0x6c02000d;
        public static final int icon_close_small = 0x6c02000e;
        public static final int icon_map_red = 0x6c02000f;
        public static final int logo_80_80 = 0x6c020010;
        public static final int popup_map_bg_down = 0x6c020011;
        public static final int public_button = 0x6c020012;
        public static final int vio_arrow_right = 0x6c020013;
        public static final int vio_ask_regist = 0x6c020014;
        public static final int vio_ask_vio_pic = 0x6c020015;
        public static final int vio_brand_type = 0x6c020016;
        public static final int vio_del_city = 0x6c020017;
        public static final int vio_dot = 0x6c020018;
        public static final int vio_go_right = 0x6c020019;
        public static final int vio_money = 0x6c02001a;
        public static final int vio_nav_icon_back = 0x6c02001b;
        public static final int vio_no_car = 0x6c02001c;
        public static final int vio_score = 0x6c02001d;
    }
    public static final class dimen {
        public static final int common_nav_height = 0x6c060000;
        public static final int font01 = 0x6c060001;
        public static final int font02 = 0x6c060002;
        public static final int font03 = 0x6c060003;
        public static final int font04 = 0x6c060004;
        public static final int font05 = 0x6c060005;
        public static final int font06 = 0x6c060006;
        public static final int font07 = 0x6c060007;
        public static final int font08 = 0x6c060008;
        public static final int font09 = 0x6c060009;
        public static final int font10 = 0x6c06000a;
        public static final int font11 = 0x6c06000b;
        public static final int font12 = 0x6c06000c;
        public static final int font13 = 0x6c06000d;
    }
    public static final class color {
        public static final int bgcolor01 = 0x6c050000;
        public static final int bgcolor02 = 0x6c050001;
        public static final int bgcolor03 = 0x6c050002;
        public static final int bgcolor04 = 0x6c050003;
        public static final int bgcolor05 = 0x6c050004;
        public static final int bgcolor06 = 0x6c050005;
        public static final int bgcolor07 = 0x6c050006;
        public static final int bgcolor08 = 0x6c050007;
        public static final int bgcolor09 = 0x6c050008;
        public static final int bgcolor10 = 0x6c050009;
        public static final int bgcolor11 = 0x6c05000a;
        public static final int bgcolor12 = 0x6c05000b;
        public static final int bgcolor13 = 0x6c05000c;
        public static final int bgcolor14 = 0x6c05000d;
        public static final int bgcolor15 = 0x6c05000e;
        public static final int bgcolor16 = 0x6c05000f;
        public static final int bgcolor17 = 0x6c050010;
        public static final int bgcolor18 = 0x6c050011;
        public static final int bgcolor19 = 0x6c050012;
        public static final int bgcolor20 = 0x6c050013;
        public static final int bgcolor21 = 0x6c050014;
        public static final int bgcolor22 = 0x6c050015;
        public static final int bgcolor23 = 0x6c050016;
        public static final int bgcolor24 = 0x6c050017;
        public static final int bgcolor25 = 0x6c050018;
        public static final int bgcolor28 = 0x6c050019;
        public static final int bgcolor29 = 0x6c05001a;
        public static final int bgcolor30 = 0x6c05001b;
        public static final int bgcolor31 = 0x6c05001c;
        public static final int bgcolor32 = 0x6c05001d;
        public static final int bgcolor33 = 0x6c05001e;
        public static final int bgcolor34 = 0x6c05001f;
        public static final int bgcolor35 = 0x6c050020;
        public static final int bgcolor36 = 0x6c050021;
        public static final int bgcolor37 = 0x6c050022;
        public static final int bgcolor38 = 0x6c050023;
        public static final int bgcolor39 = 0x6c050024;
        public static final int bgcolor40 = 0x6c050025;
        public static final int bgcolor41 = 0x6c050026;
        public static final int bgcolor42 = 0x6c050027;
        public static final int bgcolor43 = 0x6c050028;
        public static final int bgcolor44 = 0x6c050029;
        public static final int bgcolor45 = 0x6c05002a;
        public static final int bgcolor47 = 0x6c05002b;
        public static final int btn_province_text = 0x6c050049;
        public static final int color10001 = 0x6c05002c;
        public static final int color10001_transparent_60p = 0x6c05002d;
        public static final int color10002 = 0x6c05002e;
        public static final int color10008 = 0x6c05002f;
        public static final int color10009 = 0x6c050030;
        public static final int color10015 = 0x6c050031;
        public static final int color10016 = 0x6c050032;
        public static final int color10017 = 0x6c050033;
        public static final int color10018 = 0x6c050034;
        public static final int color10019 = 0x6c050035;
        public static final int textcolor01 = 0x6c050036;
        public static final int textcolor02 = 0x6c050037;
        public static final int textcolor03 = 0x6c050038;
        public static final int textcolor04 = 0x6c050039;
        public static final int textcolor05 = 0x6c05003a;
        public static final int textcolor06 = 0x6c05003b;
        public static final int textcolor07 = 0x6c05003c;
        public static final int textcolor08 = 0x6c05003d;
        public static final int textcolor09 = 0x6c05003e;
        public static final int textcolor10 = 0x6c05003f;
        public static final int textcolor11 = 0x6c050040;
        public static final int textcolor12 = 0x6c050041;
        public static final int textcolor13 = 0x6c050042;
        public static final int textcolor15 = 0x6c050043;
        public static final int textcolor16 = 0x6c050044;
        public static final int textcolor17 = 0x6c050045;
        public static final int textcolor18 = 0x6c050046;
        public static final int textcolor19 = 0x6c050047;
        public static final int textcolor20 = 0x6c050048;
        public static final int vio_add_car_txt_selector = 0x6c05004a;
    }
    public static final class attr {
        public static final int error_textcolor = 0x6c010000;
        public static final int normal_textcolor = 0x6c010001;
    }
    public static final class anim {
        public static final int push_bottom_in = 0x6c040000;
        public static final int push_bottom_out = 0x6c040001;
        public static final int ticket_zoom = 0x6c040002;
        public static final int vio_whatis_dlg = 0x6c040003;
    }
}
