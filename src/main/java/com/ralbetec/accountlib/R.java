package com.ralbetec.accountlib;

public final class R {

    public static final class attr {
        public static int gravity = 2130903546;
        public static int img = 2130903579;

        private attr() {
        }
    }


    public static final class mipmap {
        public static int action_btn = 2131558400;
        public static int agetips = 2131558401;
        public static int autologin_bg = 2131558402;
        public static int autologin_logo = 2131558403;
        public static int autologin_process = 2131558404;
        public static int autologin_switch = 2131558405;
        public static int body_bg = 2131558406;
        public static int btn_biyan = 2131558407;
        public static int btn_denglu = 2131558408;
        public static int btn_denglu02 = 2131558409;
        public static int btn_fanhui = 2131558410;
        public static int btn_pay = 2131558411;
        public static int btn_zhengyan = 2131558412;
        public static int checked_false = 2131558413;
        public static int checked_true = 2131558414;
        public static int ic_launcher = 2131558415;
        public static int ic_launcher_round = 2131558417;
        public static int img_01 = 2131558418;
        public static int img_02 = 2131558419;
        public static int img_04 = 2131558420;
        public static int img_05 = 2131558421;
        public static int img_fengexian = 2131558422;
        public static int img_logo = 2131558423;
        public static int img_yanzhengma = 2131558424;
        public static int notice_bg = 2131558425;
        public static int notice_btn = 2131558426;
        public static int pay_border_blue = 2131558427;
        public static int pay_border_gray = 2131558428;
        public static int pay_page_close = 2131558429;
        public static int paytype_alipay = 2131558430;
        public static int paytype_wx = 2131558431;
        public static int siory_logo = 2131558432;
        public static int txt_input = 2131558433;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131623936;

        private navigation() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int first_fragment_label = 2131755054;
        public static int hello_first_fragment = 2131755055;
        public static int hello_second_fragment = 2131755056;
        public static int next = 2131755161;
        public static int previous = 2131755167;
        public static int second_fragment_label = 2131755172;
        public static int title_activity_base = 2131755176;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820553;
        public static int AppTheme_FullScreen = 2131820554;
        public static int AppTheme_NoActionBar = 2131820555;
        public static int AppTheme_SPLASH = 2131820556;
        public static int Theme_RalbetecPlatLib = 2131821164;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] FastSlideBar = {2130903546, 2130903579};
        public static int FastSlideBar_gravity = 0;
        public static int FastSlideBar_img = 1;

        private styleable() {
        }
    }

    private R() {
    }

    public static final class anim {
        public static int anim_login_in = 2130771980;
        public static int anim_login_out = 2130771981;

        private anim() {
        }
    }

    public static final class color {
        public static int app_background = 2131034141;
        public static int black = 2131034146;
        public static int colorPrimary = 2131034159;
        public static int colorPrimaryDark = 2131034160;
        public static int color_222222 = 2131034161;
        public static int color_3b83f1 = 2131034162;
        public static int color_453225 = 2131034163;
        public static int color_626262 = 2131034164;
        public static int color_6adeff = 2131034165;
        public static int color_FF2D00 = 2131034166;
        public static int color_a9988c = 2131034167;
        public static int color_black = 2131034168;
        public static int color_cacaca = 2131034169;
        public static int color_dbe7fd = 2131034170;
        public static int color_fefbe2 = 2131034171;
        public static int color_fefefe = 2131034172;
        public static int color_ffcd91 = 2131034173;
        public static int color_fff8f3 = 2131034174;
        public static int color_fffefe = 2131034175;
        public static int color_ffffff = 2131034176;
        public static int color_white = 2131034177;
        public static int lightgray = 2131034227;
        public static int purple_200 = 2131034861;
        public static int purple_500 = 2131034862;
        public static int purple_700 = 2131034863;
        public static int teal_200 = 2131034876;
        public static int teal_700 = 2131034877;
        public static int text_light = 2131034878;
        public static int transparent = 2131034881;
        public static int white = 2131034882;

        private color() {
        }
    }

    public static final class dimen {
        public static int agebtn_x = 2131099729;
        public static int agebtn_y = 2131099730;
        public static int bluebg_x = 2131099732;
        public static int bluebg_y = 2131099733;
        public static int fab_margin = 2131099796;
        public static int i_have_read = 2131099807;
        public static int input_textview1_size = 2131099808;
        public static int input_textview2_size = 2131099809;
        public static int input_title_size = 2131099810;
        public static int login_button_text_size = 2131099814;
        public static int login_button_x = 2131099815;
        public static int login_button_y = 2131099816;
        public static int logo_x = 2131099817;
        public static int logo_y = 2131099818;
        public static int notice_bt_x = 2131100414;
        public static int notice_text = 2131100415;
        public static int notice_x = 2131100416;
        public static int notice_y = 2131100417;
        public static int read_back = 2131100433;
        public static int tipword_as_button_size = 2131100435;
        public static int tipword_size = 2131100436;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int checkbox = 2131165313;
        public static int checkbox_selected = 2131165314;
        public static int drawable_login_checkbox = 2131165320;
        public static int drawable_login_content = 2131165321;
        public static int drawable_progressbar_style = 2131165322;
        public static int drawable_toast_bg = 2131165323;

        private drawable() {
        }
    }

    public static final class id {
        public static int FirstFragment = 2131230725;
        public static int SecondFragment = 2131230733;
        public static int action_FirstFragment_to_SecondFragment = 2131230770;
        public static int action_SecondFragment_to_FirstFragment = 2131230771;
        public static int age_tips = 2131230792;

        public static int area_1 = 2131230801;
        public static int area_2 = 2131230802;
        public static int area_3 = 2131230803;
        public static int area_3_2 = 2131230804;
        public static int area_4 = 2131230805;
        public static int area_4_2 = 2131230806;
        public static int area_5 = 2131230807;

        public static int area_autologin = 2131230808;

        public static int area_content = 2131230809;
        public static int area_create_account = 2131230810;
        public static int area_indentify = 2131230811;
        public static int area_login_code = 2131230812;
        public static int area_login_pwd = 2131230813;
        public static int area_read = 2131230814;
        public static int area_reset_pwd = 2131230815;
        public static int autologin_logo = 2131230822;
        public static int autologin_text = 2131230823;
        public static int btn_autologin_cancel = 2131230831;
        public static int btn_get_code2 = 2131230832;
        public static int btn_get_code3 = 2131230833;
        public static int btn_get_code5 = 2131230834;
        public static int btn_login = 2131230837;
        public static int btn_login2 = 2131230838;
        public static int btn_login3 = 2131230839;
        public static int btn_paytype_alipay = 2131230841;
        public static int btn_paytype_alipay_border = 2131230842;
        public static int btn_paytype_wx = 2131230843;
        public static int btn_paytype_wx_border = 2131230844;
        public static int btn_reset_pwd = 2131230845;
        public static int btn_show_pwd = 2131230846;
        public static int center = 2131230850;
        public static int checkbox_read = 2131230858;
        public static int checkbox_read_webview = 2131230859;
        public static int content_bg = 2131230873;
        public static int goto_create_account = 2131230942;
        public static int goto_create_account2 = 2131230943;
        public static int goto_create_pwd = 2131230944;
        public static int goto_dynamic_page = 2131230945;
        public static int goto_forget_pwd = 2131230946;
        public static int goto_phone_login = 2131230947;
        public static int goto_pwd_login = 2131230948;
        public static int goto_why_login_error = 2131230949;
        public static int img_indentify = 2131230965;
        public static int img_phone_small = 2131230966;
        public static int img_phone_small_2 = 2131230967;
        public static int img_phone_split = 2131230968;
        public static int layout_bg = 2131230979;
        public static int left = 2131230980;
        public static int login_code2 = 2131230991;
        public static int login_code3 = 2131230992;
        public static int login_code5 = 2131230993;
        public static int login_identify_id = 2131230994;
        public static int login_identify_name = 2131230995;
        public static int login_indentify_id = 2131230996;
        public static int login_indentify_name = 2131230997;

        public static int login_linearlayout2 = 2131230998;
        public static int login_linearlayout3 = 2131230999;
        public static int login_linearlayout5 = 2131231000;

        public static int login_phoneNumber = 2131231001;
        public static int login_phoneNumber_pre = 2131231002;
        public static int login_phonenumber1 = 2131231003;
        public static int login_phonenumber2 = 2131231004;
        public static int login_phonenumber3 = 2131231005;
        public static int login_phonenumber5 = 2131231006;
        public static int login_pwd1 = 2131231007;
        public static int login_pwd3 = 2131231008;
        public static int login_pwd5 = 2131231009;
        public static int login_pwd_phone = 2131231010;
        public static int login_pwd_pwd = 2131231011;
        public static int nav_graph = 2131231073;
        public static int notice_read = 2131231086;
        public static int order_submit = 2131231092;
        public static int pay_amount = 2131231104;
        public static int pay_amount_pre = 2131231105;
        public static int pay_close = 2131231106;
        public static int pay_ordername = 2131231107;
        public static int pay_servername = 2131231108;
        public static int pb = 2131231109;
        public static int phone_code_btn = 2131231112;
        public static int phone_identify_btn = 2131231113;
        public static int phone_login_btn = 2131231114;
        public static int pic_logo = 2131231115;
        public static int read_back_btn = 2131231124;
        public static int right = 2131231128;
        public static int shiming_submit = 2131231172;
        public static int shiming_tips = 2131231173;
        public static int text_read_1 = 2131231232;
        public static int text_read_2 = 2131231233;
        public static int tongyi_area_2 = 2131231245;
        public static int tv1 = 2131231257;
        public static int tv2 = 2131231258;
        public static int unipay_webview = 2131231261;
        public static int zt_logo = 2131231278;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_lib_login = 2131427356;
        public static int activity_lib_notice = 2131427357;
        public static int activity_lib_pay = 2131427358;
        public static int activity_lib_zt_phone_login = 2131427359;
        public static int view_lib_toast = 2131427438;

        private layout() {
        }
    }
}
