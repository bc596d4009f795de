package com.braderio.base;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int anim_in = 2130771980;
        public static final int anim_out = 2130771981;
        public static final int rotate_loading_icon = 2130772008;

        private anim() {
        }
    }

    public static final class attr {
        public static final int isNeedAnim = 2130969196;
        public static final int labelBackground = 2130969230;
        public static final int labelTextColor = 2130969233;
        public static final int labelTextPaddingBottom = 2130969234;
        public static final int labelTextPaddingLeft = 2130969235;
        public static final int labelTextPaddingRight = 2130969236;
        public static final int labelTextPaddingTop = 2130969237;
        public static final int labelTextSize = 2130969238;
        public static final int lineMargin = 2130969338;
        public static final int maxSelect = 2130969415;
        public static final int nearOverText = 2130969482;
        public static final int overText = 2130969497;
        public static final int ri_leftBottomRadius = 2130969568;
        public static final int ri_leftTopRadius = 2130969569;
        public static final int ri_rightBottomRadius = 2130969570;
        public static final int ri_rightTopRadius = 2130969571;
        public static final int selectType = 2130969665;
        public static final int sideColor = 2130969759;
        public static final int sideWidth = 2130969760;
        public static final int sl_duration = 2130969767;
        public static final int sl_enable = 2130969768;
        public static final int sl_slideSlop = 2130969769;
        public static final int textColor = 2130969955;
        public static final int textSize = 2130969969;
        public static final int wordMargin = 2130970167;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131099687;
        public static final int black_40 = 2131099688;
        public static final int black_tab = 2131099689;
        public static final int collected_gray = 2131099713;
        public static final int def_driver_color = 2131099720;
        public static final int label_color = 2131099779;
        public static final int tab_before= 2131100311;
        public static final int tab_black = 2131100312;
        public static final int tab_gray = 2131100313;
        public static final int tab_red = 2131100314;
        public static final int tab_red_press = 2131100315;
        public static final int title_color= 2131100324;
        public static final int transparent = 2131100328;
        public static final int white = 2131100332;

        private color() {
        }
    }

    public static final class dimen {
        public static final int def_tips_content_padding = 2131165289;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_black_back = 2131231196;
        public static final int ic_dialog_loading = 2131231220;
        public static final int ic_loading = 2131231246;
        public static final int ic_more1 = 2131231265;
        public static final int ic_pic = 2131231295;
        public static final int ic_return_black = 2131231310;
        public static final int ic_return_white = 2131231311;
        public static final int shape_good_search_tip = 2131231933;
        public static final int shape_radius_16 = 2131231968;
        public static final int shape_tips_dialog = 2131231985;
        public static final int wifi_update_ani = 2131232116;
        public static final int wifi_update_loading = 2131232117;

        private drawable() {
        }
    }

    public static final class id {
        public static final int MULTI = 2131296273;
        public static final int NONE = 2131296275;
        public static final int SINGLE = 2131296286;
        public static final int SINGLE_IRREVOCABLY = 2131296287;
        public static final int ivLoading = 2131296919;
        public static final int iv_loading_dialog_loading = 2131297029;
        public static final int title_bar = 2131297976;
        public static final int tvTip = 2131298252;
        public static final int tv_message_dialog_loading = 2131298433;

        private id() {
        }
    }

    public static final class layout {
        public static final int dialog_ani = 2131493215;
        public static final int dialog_loading = 2131493216;
        public static final int title_bar = 2131493555;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820961;
        public static final int loading = 2131821703;

        private string() {
        }
    }

    public static final class style {
        public static final int Transparent = 2131886802;
        public static final int dialog_full = 2131887152;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017156;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int[] RoundImage = {2130969568, 2130969569, 2130969570, 2130969571};
        public static final int RoundImage_ri_leftBottomRadius = 0;
        public static final int RoundImage_ri_leftTopRadius = 1;
        public static final int RoundImage_ri_rightBottomRadius = 2;
        public static final int RoundImage_ri_rightTopRadius = 3;
        public static final int[] SaleProgressView = {2130969196, 2130969482, 2130969497, 2130969759, 2130969760, 2130969955, 2130969969};
        public static final int SaleProgressView_isNeedAnim = 0;
        public static final int SaleProgressView_nearOverText = 1;
        public static final int SaleProgressView_overText = 2;
        public static final int SaleProgressView_sideColor = 3;
        public static final int SaleProgressView_sideWidth = 4;
        public static final int SaleProgressView_textColor = 5;
        public static final int SaleProgressView_textSize = 6;
        public static final int[] SlideLayout = {2130969767, 2130969768, 2130969769};
        public static final int SlideLayout_sl_duration = 0;
        public static final int SlideLayout_sl_enable = 1;
        public static final int SlideLayout_sl_slideSlop = 2;
        public static final int[] labels_view = {2130969230, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969338, 2130969415, 2130969665, 2130970167};
        public static final int labels_view_labelBackground = 0;
        public static final int labels_view_labelTextColor = 1;
        public static final int labels_view_labelTextPaddingBottom = 2;
        public static final int labels_view_labelTextPaddingLeft = 3;
        public static final int labels_view_labelTextPaddingRight = 4;
        public static final int labels_view_labelTextPaddingTop = 5;
        public static final int labels_view_labelTextSize= 6;
        public static final int labels_view_lineMargin = 7;
        public static final int labels_view_maxSelect = 8;
        public static final int labels_view_selectType = 9;
        public static final int labels_view_wordMargin = 10;

        private styleable() {
        }
    }
}
