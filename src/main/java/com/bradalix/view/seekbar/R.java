package com.bradalix.view.seekbar;

public final class R {
    private R() {
    }
    public static final class attr {
        public static final int circle_color=0x7f04010f;
        public static final int circle_r=0x7f040110;
        public static final int configuration=0x7f040158;
        public static final int line=0x7f0402f7;
        public static final int max_progress=0x7f04034c;
        public static final int min_progress=0x7f040359;
        public static final int progress_bg_color=0x7f0403ce;
        public static final int progress_color=0x7f0403cf;
        public static final int progress_with=0x7f0403d0;
        private attr() {}
    }
    public static final class string {
        public static final int app_name=0x7f1101a1;
        private string() {}
    }
    public static final class styleable {

        public static final int[] EasySeekBar={0x7f04010f, 0x7f040110, 0x7f040158, 0x7f0402f7, 0x7f04034c, 0x7f040359, 0x7f0403ce, 0x7f0403cf, 0x7f0403d0};
        public static final int EasySeekBar_circle_color=0;
        public static final int EasySeekBar_circle_r=1;
        public static final int EasySeekBar_configuration=2;
        public static final int EasySeekBar_line=3;
        public static final int EasySeekBar_max_progress=4;
        public static final int EasySeekBar_min_progress=5;
        public static final int EasySeekBar_progress_bg_color=6;
        public static final int EasySeekBar_progress_color=7;
        public static final int EasySeekBar_progress_with=8;
        private styleable() {}
    }
}
