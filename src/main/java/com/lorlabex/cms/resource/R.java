package com.lorlabex.cms.resource;

public final class R {
    private R() {}

    public static final class color {
        private color() {

        }

        public static final int kg_cms__tab_text_no_selected = 0x7f050081;
        public static final int kg_cms__tab_text_selected = 0x7f050082;
    }

    public static final class drawable {
        private drawable() {

        }

        public static final int kg_cms__bg_toast = 0x7f0700a3;
        public static final int kg_cms__btn_blue = 0x7f0700a4;
        public static final int kg_cms__btn_close = 0x7f0700a5;
        public static final int kg_cms__gift_title_bg = 0x7f0700a6;
        public static final int kg_cms__red_point = 0x7f0700a7;
        public static final int kg_cms__tab_off_1_left = 0x7f0700a8;
        public static final int kg_cms__tab_off_1_right = 0x7f0700a9;
        public static final int kg_cms__tab_off_2_left = 0x7f0700aa;
        public static final int kg_cms__tab_off_2_right = 0x7f0700ab;
        public static final int kg_cms__tab_on_1_left = 0x7f0700ac;
        public static final int kg_cms__tab_on_1_right = 0x7f0700ad;
        public static final int kg_cms__tab_on_2_left = 0x7f0700ae;
        public static final int kg_cms__tab_on_2_right = 0x7f0700af;
    }
}
