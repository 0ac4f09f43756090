package com.ql.tool;

public final class R {
    public static final class anim {
        public static final int dialog_enter = 0x7f040011;
        public static final int dialog_exit = 0x7f040012;
    }
    public static final class color {
        public static final int black1 = 0x7f090010;
        public static final int black2 = 0x7f090011;
        public static final int blue1 = 0x7f090017;
        public static final int blue1_translucence = 0x7f090021;
        public static final int blue2 = 0x7f090018;
        public static final int blue2_translucence = 0x7f090022;
        public static final int blue3 = 0x7f090019;
        public static final int blue3_translucence = 0x7f090023;
        public static final int blue4 = 0x7f09001a;
        public static final int blue5 = 0x7f09001b;
        public static final int blue6 = 0x7f09001e;
        public static final int blue60 = 0x7f09001c;
        public static final int blue61 = 0x7f09001d;
        public static final int blue7 = 0x7f09001f;
        public static final int blue8 = 0x7f090020;
        public static final int gray = 0x7f090029;
        public static final int gray2 = 0x7f09002c;
        public static final int gray20 = 0x7f09002a;
        public static final int gray21 = 0x7f09002b;
        public static final int gray3 = 0x7f09002d;
        public static final int gray4 = 0x7f09002e;
        public static final int gray5 = 0x7f09002f;
        public static final int gray_menu_press = 0x7f090032;
        public static final int gray_menu_press0 = 0x7f090031;
        public static final int gray_translucence = 0x7f090030;
        public static final int green = 0x7f090014;
        public static final int green0 = 0x7f090015;
        public static final int green_translucence = 0x7f090016;
        public static final int light = 0x7f09000e;
        public static final int light_translucence = 0x7f09000f;
        public static final int none = 0x7f090009;
        public static final int purple = 0x7f090026;
        public static final int purple0 = 0x7f090025;
        public static final int purple2 = 0x7f090027;
        public static final int purple_translucence = 0x7f090028;
        public static final int red = 0x7f090012;
        public static final int red1 = 0x7f090013;
        public static final int white = 0x7f09000a;
        public static final int white2 = 0x7f09000c;
        public static final int white20 = 0x7f09000b;
        public static final int white3 = 0x7f09000d;
        public static final int yellow = 0x7f090024;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0011;
        public static final int activity_vertical_margin = 0x7f0a0012;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02027e;
    }
    public static final class id {
        public static final int action_settings = 0x7f0704c0;
    }
    public static final class layout {
        public static final int color_test = 0x7f03008c;
    }
    public static final class menu {
        public static final int main = 0x7f10000a;
    }
    public static final class string {
        public static final int action_settings = 0x7f0c000e;
        public static final int app_name = 0x7f0c000d;
        public static final int hello_world = 0x7f0c000f;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0083;
        public static final int AppTheme = 0x7f0d0084;
        public static final int dialogInOutStyle = 0x7f0d0088;
        public static final int dialogInStyle = 0x7f0d0089;
        public static final int nulFrameDialog = 0x7f0d0087;
    }
}
