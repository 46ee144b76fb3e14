package com.quavolio.ticket;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int push_down_in = 2130772010;
        public static int push_down_out = 2130772011;
        public static int push_left_in = 2130772012;
        public static int push_left_out = 2130772013;
        public static int push_right_in = 2130772014;
        public static int push_right_out = 2130772015;
        public static int push_up_in = 2130772016;
        public static int push_up_out = 2130772017;
        public static int translate = 2130772018;
    }

    public static final class bool {
        private bool() {}

        public static int is_dev = 2130968578;
    }

    public static final class color {
        private color() {}

        public static int age_limit = 2131034139;
        public static int backgrund = 2131034146;
        public static int black = 2131034147;
        public static int black_333333 = 2131034148;
        public static int black_666666 = 2131034149;
        public static int black_999999 = 2131034150;
        public static int button_line = 2131034157;
        public static int dialog_button_text = 2131034213;
        public static int dialog_exit_banner_background = 2131034214;
        public static int dialog_exit_button_background_nor = 2131034215;
        public static int dialog_exit_button_background_sel = 2131034216;
        public static int ic_launcher_background = 2131034234;
        public static int intro_lottie_background = 2131034235;
        public static int line_bg_gray = 2131034236;
        public static int line_bg_gray2 = 2131034237;
        public static int line_bg_white = 2131034238;
        public static int lottiered = 2131034239;
        public static int permission_dialog_line = 2131034868;
        public static int possible_result_points = 2131034869;
        public static int result_view = 2131034878;
        public static int text_dark_gray = 2131034891;
        public static int text_light_blue = 2131034892;
        public static int text_light_gray = 2131034893;
        public static int transparent = 2131034896;
        public static int viewfinder_frame = 2131034897;
        public static int viewfinder_laser = 2131034898;
        public static int viewfinder_mask = 2131034899;
        public static int white = 2131034900;
    }

    public static final class drawable {
        private drawable() {}

        public static int bl_arr_blue = 2131165305;
        public static int bl_rnd_gray = 2131165306;
        public static int btn_checkbox = 2131165307;
        public static int btn_login_click = 2131165312;
        public static int btn_prev = 2131165313;
        public static int btn_setoff = 2131165318;
        public static int btn_seton = 2131165319;
        public static int btn_seton_disable = 2131165320;
        public static int btn_setting = 2131165321;
        public static int btn_setting_bg_c = 2131165322;
        public static int btn_setting_bg_n = 2131165323;
        public static int btn_setting_n = 2131165324;
        public static int dialogpermissionreq3 = 2131165349;
        public static int ic_launcher = 2131165360;
        public static int ic_launcher_old = 2131165361;
        public static int ic_launcher_small = 2131165362;
        public static int icon_144 = 2131165371;
        public static int icon_close_01 = 2131165372;
        public static int loading = 2131165373;
        public static int loading_1 = 2131165374;
        public static int loading_10 = 2131165375;
        public static int loading_11 = 2131165376;
        public static int loading_12 = 2131165377;
        public static int loading_2 = 2131165378;
        public static int loading_3 = 2131165379;
        public static int loading_4 = 2131165380;
        public static int loading_5 = 2131165381;
        public static int loading_6 = 2131165382;
        public static int loading_7 = 2131165383;
        public static int loading_8 = 2131165384;
        public static int loading_9 = 2131165385;
        public static int loading_circle_ani = 2131165386;
        public static int mbar_back = 2131165408;
        public static int mbar_back_c = 2131165409;
        public static int mbar_back_dim_n = 2131165410;
        public static int mbar_back_n = 2131165411;
        public static int mbar_genre = 2131165412;
        public static int mbar_genre_c = 2131165413;
        public static int mbar_genre_n = 2131165414;
        public static int mbar_home = 2131165415;
        public static int mbar_home_c = 2131165416;
        public static int mbar_home_n = 2131165417;
        public static int mbar_next = 2131165418;
        public static int mbar_next_c = 2131165419;
        public static int mbar_next_dim_n = 2131165420;
        public static int mbar_next_n = 2131165421;
        public static int mbar_refresh = 2131165422;
        public static int mbar_reset = 2131165423;
        public static int mbar_reset_c = 2131165424;
        public static int mbar_reset_n = 2131165425;
        public static int mbar_search = 2131165426;
        public static int mbar_search_c = 2131165427;
        public static int mbar_search_n = 2131165428;
        public static int mbar_setting = 2131165429;
        public static int mbar_setting_c = 2131165430;
        public static int mbar_setting_n = 2131165431;
        public static int mbar_top = 2131165432;
        public static int mbar_top_c = 2131165433;
        public static int mbar_top_n = 2131165434;
        public static int navi_sub_bx = 2131165472;
        public static int permission_address = 2131165488;
        public static int permission_alarm = 2131165489;
        public static int permission_camera = 2131165490;
        public static int permission_device = 2131165491;
        public static int permission_save = 2131165492;
        public static int pms_black_btn_close_off = 2131165493;
        public static int pms_black_btn_close_on = 2131165494;
        public static int pms_black_header_bg = 2131165495;
        public static int pms_img_x = 2131165496;
        public static int rounded_background = 2131165498;
        public static int rounded_background_666666 = 2131165499;
        public static int rounded_background_blue = 2131165500;
        public static int rounded_background_white = 2131165501;
        public static int webview_loading_progress = 2131165505;
        public static int yes24logo = 2131165506;
    }

    public static final class id {
        private id() {}

        public static int animation_view = 2131230796;
        public static int btn_cancel = 2131230812;
        public static int btn_submit = 2131230814;
        public static int btn_title_prev = 2131230815;
        public static int cb_marketing_push = 2131230819;
        public static int cb_noti_push = 2131230820;
        public static int et_dialog_edit = 2131230888;
        public static int fl_mainContainer = 2131230904;
        public static int iv_tab_back = 2131230944;
        public static int iv_tab_genre = 2131230945;
        public static int iv_tab_home = 2131230946;
        public static int iv_tab_next = 2131230947;
        public static int iv_tab_refresh = 2131230948;
        public static int iv_tab_search = 2131230949;
        public static int iv_tab_setting = 2131230950;
        public static int iv_tab_top = 2131230951;
        public static int ll_setting_cs = 2131230969;
        public static int ll_subWebViewBase = 2131230970;
        public static int ll_subWebViewContainer = 2131230971;
        public static int ll_tab_menu = 2131230972;
        public static int mRootView = 2131230975;
        public static int mainBackground = 2131230976;
        public static int pb_loading = 2131231062;
        public static int rl_main = 2131231082;
        public static int tvSample = 2131231201;
        public static int tv_dialog_msg = 2131231202;
        public static int tv_marketingPushDescribe = 2131231203;
        public static int tv_marketingPushTitle = 2131231204;
        public static int tv_navi_sub_act = 2131231205;
        public static int tv_navi_sub_classic = 2131231206;
        public static int tv_navi_sub_concert = 2131231207;
        public static int tv_navi_sub_exhibition = 2131231208;
        public static int tv_navi_sub_family = 2131231209;
        public static int tv_navi_sub_musical = 2131231210;
        public static int tv_setting_noti = 2131231211;
        public static int tv_setting_stipulation = 2131231212;
        public static int tv_setting_update = 2131231213;
        public static int tv_setting_version = 2131231214;
        public static int tv_view_title = 2131231215;
        public static int txt_01 = 2131231221;
        public static int txt_02 = 2131231222;
        public static int txt_03 = 2131231223;
        public static int txt_05 = 2131231224;
        public static int txt_06 = 2131231225;
        public static int txt_062 = 2131231226;
        public static int txt_07 = 2131231227;
        public static int txt_072 = 2131231228;
        public static int txt_08 = 2131231229;
        public static int txt_09 = 2131231230;
        public static int txt_12 = 2131231231;
        public static int txt_13 = 2131231232;
        public static int txt_14 = 2131231233;
        public static int txt_15 = 2131231234;
        public static int txt_16 = 2131231235;
        public static int txt_17 = 2131231236;
        public static int txt_need_06 = 2131231237;
        public static int txt_need_07 = 2131231238;
        public static int view_01 = 2131231248;
        public static int view_02 = 2131231249;
        public static int view_022 = 2131231250;
        public static int view_03 = 2131231251;
        public static int view_05 = 2131231252;
        public static int view_need_02 = 2131231253;
        public static int view_noti_push = 2131231254;
        public static int view_titlbar = 2131231256;
        public static int webview_frame = 2131231263;
        public static int wv_content = 2131231270;
        public static int wv_content_sub = 2131231271;
    }

    public static final class integer {
        private integer() {}

        public static int google_play_services_version = 2131296264;
    }

    public static final class layout {
        private layout() {}

        public static int act_main = 2131427356;
        public static int act_noti = 2131427357;
        public static int act_setting = 2131427358;
        public static int act_stipulation = 2131427359;
        public static int activity_external_web = 2131427360;
        public static int button_line = 2131427361;
        public static int view_dialog_marketing_accept = 2131427453;
        public static int view_dialog_permission_req = 2131427454;
        public static int view_dialog_prompt = 2131427455;
        public static int view_navi_sub = 2131427456;
        public static int view_navi_sub_line = 2131427457;
        public static int view_snackbar = 2131427458;
        public static int view_title_left = 2131427459;
        public static int view_title_right = 2131427460;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755038;
        public static int btn_more = 2131755047;
        public static int button_cancel = 2131755048;
        public static int button_install = 2131755049;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755054;
        public static int default_web_client_id = 2131755073;
        public static int describe_content_bottom = 2131755074;
        public static int dialog_button_cancel = 2131755075;
        public static int dialog_button_close = 2131755076;
        public static int dialog_button_ok = 2131755077;
        public static int dialog_exit_message = 2131755078;
        public static int dialog_goto_setting = 2131755079;
        public static int dialog_permission_req_01 = 2131755080;
        public static int dialog_permission_req_02 = 2131755081;
        public static int dialog_permission_req_03 = 2131755082;
        public static int dialog_permission_req_04 = 2131755083;
        public static int dialog_permission_req_05 = 2131755084;
        public static int dialog_permission_req_06 = 2131755085;
        public static int dialog_permission_req_07 = 2131755086;
        public static int dialog_permission_req_072 = 2131755087;
        public static int dialog_permission_req_073 = 2131755088;
        public static int dialog_permission_req_08 = 2131755089;
        public static int dialog_permission_req_09 = 2131755090;
        public static int dialog_permission_req_10 = 2131755091;
        public static int dialog_permission_req_11 = 2131755092;
        public static int dialog_permission_req_12 = 2131755093;
        public static int dialog_permission_req_13 = 2131755094;
        public static int dialog_permission_req_14 = 2131755095;
        public static int dialog_push_agreement_cancel = 2131755096;
        public static int dialog_push_agreement_content3 = 2131755097;
        public static int dialog_push_agreement_ok = 2131755098;
        public static int dialog_push_checkbox_text = 2131755099;
        public static int dialog_wireless_alert = 2131755100;
        public static int finger_event = 2131755107;
        public static int firebaseRemoteConfigKey = 2131755108;
        public static int firebaseRemoteConfigKey_over_8 = 2131755109;
        public static int firebase_database_url = 2131755110;
        public static int gcm_defaultSenderId = 2131755113;
        public static int google_api_key = 2131755114;
        public static int google_app_id = 2131755115;
        public static int google_crash_reporting_api_key = 2131755116;
        public static int google_storage_bucket = 2131755117;
        public static int move_to_permission_setting = 2131755158;
        public static int msg_app_close = 2131755159;
        public static int msg_app_update = 2131755160;
        public static int msg_camera_framework_bug = 2131755161;
        public static int msg_code_search = 2131755162;
        public static int msg_error_cookie = 2131755163;
        public static int msg_error_data = 2131755164;
        public static int msg_error_insert_product = 2131755165;
        public static int msg_error_status = 2131755166;
        public static int msg_error_url = 2131755167;
        public static int msg_error_url_parameter = 2131755168;
        public static int msg_go_permission = 2131755169;
        public static int msg_install = 2131755170;
        public static int msg_marketing_alert1 = 2131755171;
        public static int msg_marketing_alert2 = 2131755172;
        public static int msg_marketing_alert3 = 2131755173;
        public static int msg_marketing_alert4_1 = 2131755174;
        public static int msg_marketing_alert4_2 = 2131755175;
        public static int msg_marketing_alert5 = 2131755176;
        public static int msg_order_cancel = 2131755177;
        public static int msg_product_age_limit = 2131755178;
        public static int navi_sub_act = 2131755241;
        public static int navi_sub_classic = 2131755242;
        public static int navi_sub_concert = 2131755243;
        public static int navi_sub_exhibition = 2131755244;
        public static int navi_sub_family = 2131755245;
        public static int navi_sub_musical = 2131755246;
        public static int noti_button_auth = 2131755247;
        public static int noti_button_basic = 2131755248;
        public static int noti_button_book = 2131755249;
        public static int noti_button_marketing_push = 2131755250;
        public static int noti_button_marketing_push_describe = 2131755251;
        public static int noti_button_push = 2131755252;
        public static int noti_button_push_describe = 2131755253;
        public static int noti_button_push_title = 2131755254;
        public static int noti_button_sell = 2131755255;
        public static int noti_describe_content = 2131755256;
        public static int noti_describe_title = 2131755257;
        public static int noti_msg_detail = 2131755258;
        public static int noti_msg_login = 2131755259;
        public static int noti_title_basic = 2131755260;
        public static int noti_title_request = 2131755261;
        public static int noti_title_ticket = 2131755262;
        public static int permission_dialog_button_ok = 2131755268;
        public static int permission_dialog_call_request = 2131755269;
        public static int permission_dialog_camera_request = 2131755270;
        public static int permission_dialog_file_upload_request = 2131755271;
        public static int permission_dialog_noti_request = 2131755272;
        public static int project_id = 2131755273;
        public static int push_applink_empty = 2131755274;
        public static int push_title_event = 2131755275;
        public static int push_title_noti = 2131755276;
        public static int rooting_alert_msg = 2131755277;
        public static int setting_button_cs = 2131755282;
        public static int setting_button_cs_number = 2131755283;
        public static int setting_button_lastversion = 2131755284;
        public static int setting_button_noti = 2131755285;
        public static int setting_button_stipulation = 2131755286;
        public static int setting_button_update = 2131755287;
        public static int setting_button_version = 2131755288;
        public static int setting_msg_detail = 2131755289;
        public static int setting_msg_no_support_telephony = 2131755290;
        public static int setting_msg_push = 2131755291;
        public static int setting_title_cs = 2131755292;
        public static int setting_title_version = 2131755293;
        public static int settting_title_noti = 2131755294;
        public static int title_alertdialog = 2131755298;
        public static int title_btn_prev = 2131755299;
        public static int title_noti = 2131755300;
        public static int title_research = 2131755301;
        public static int title_setting = 2131755302;
        public static int title_stipulation = 2131755303;
    }

    public static final class style {
        private style() {}

        public static int AlertDialogStyle = 2131820546;
        public static int AppBaseTheme = 2131820554;
        public static int AppTheme = 2131820555;
        public static int BulletGray = 2131820828;
        public static int SearchButtonText = 2131820883;
        public static int SettingButtonText = 2131820884;
        public static int SettingButtonTextArr = 2131820885;
        public static int SettingButtonTextBlue = 2131820886;
        public static int SettingButtonTextDesc = 2131820887;
        public static int SettingTitleText = 2131820888;
        public static int TransparentActivity = 2131821281;
        public static int TransparentProgressDialog = 2131821282;
        public static int ViewTitleText = 2131821283;
        public static int customProgressBar = 2131821658;
        public static int dialog_text = 2131821659;
        public static int navi_sub_text = 2131821660;
        public static int push_popup_theme = 2131821661;
        public static int tab_btn = 2131821662;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131951616;
    }
}
