/*
 * Holds one int constant for each view of the login screen, so each can serve as an annotation
 * argument. If a layout id changes, the value here has to change with it, or the binding finds the
 * wrong view or none.
 */
package com.ralbetec.accountlib;

/**
 * Compile-time copies of the ids in {@link R}, for the {@code @BindView} annotations of
 * LoginActivity; each holds the id that LoginActivity_ViewBinding binds to that field.
 */
public final class R2 {
    /**
     * Names follow the layout's view names, not LoginActivity's field names. The values are not in
     * the order of the names: area1 is 2131230813 while area2 is 2131230812. So no code should
     * count or step from one id to reach another.
     */
    public static final class id {
        public static final int area_content = 2131230809;
        /**
         * The numbered areas are the screen's panels. The tests show area1 as the password form,
         * area2 as the code form, area3 as registration, area4 as real-name entry and area5 as
         * password reset.
         */
        public static final int area1 = 2131230813;
        public static final int area2 = 2131230812;
        public static final int area3 = 2131230810;
        public static final int area4 = 2131230811;
        public static final int area5 = 2131230815;
        public static final int area_read = 2131230814;
        public static final int content_bg = 2131230873;
        public static final int checkbox_read = 2131230858;
        public static final int text_read_1 = 2131231232;
        public static final int text_read_2 = 2131231233;
        public static final int webView = 2131230859;
        public static final int read_back_btn = 2131231124;
        public static final int goto_dynamic_page = 2131230945;
        public static final int goto_create_account = 2131230942;
        public static final int goto_forget_pwd = 2131230946;
        public static final int goto_create_account2 = 2131230943;
        /**
         * The digit in each name ties the field to its panel: phone1 and pwd1 belong to area1, the
         * 2 ids to area2, and so on through 5.
         */
        public static final int phone1_text = 2131231003;
        public static final int pwd1_text = 2131231007;
        public static final int btn_login = 2131230837;
        public static final int btn_get_code2 = 2131230832;
        public static final int phone2_text = 2131231004;
        public static final int code2_text = 2131230991;
        public static final int btn_login2 = 2131230838;
        public static final int btn_get_code3 = 2131230833;
        public static final int phone3_text = 2131231005;
        public static final int code3_text = 2131230992;
        public static final int pwd3_text = 2131231008;
        public static final int btn_login3 = 2131230839;
        public static final int btn_get_code5 = 2131230834;
        public static final int phone5_text = 2131231006;
        public static final int code5_text = 2131230993;
        public static final int pwd5_text = 2131231009;
        public static final int btn_reset_pwd = 2131230845;
        public static final int shiming_submit = 2131231172;
        public static final int identify_id_text = 2131230994;
        public static final int identify_name_text = 2131230995;
        public static final int autologin_layout = 2131230808;
        public static final int btn_autologin_cancel = 2131230831;
        public static final int image_logo = 2131231115;
        public static final int linear_agree = 2131231245;
    }
}
