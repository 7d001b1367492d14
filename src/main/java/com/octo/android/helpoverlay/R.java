package com.octo.android.helpoverlay;

public final class R {
    public static final class drawable {
        public static final int button=0x7f02007c;
        public static final int button_normal=0x7f02007d;
        public static final int ic_lockscreen_handle_pressed=0x7f0200b5;
    }
    public static final class id {
        public static final int drawView_move_content_demo=0x7f0b006c;
        public static final int showcase_button=0x7f0b00a9;
    }
    public static final class layout {
        public static final int activity_demo=0x7f03001c;
        public static final int showcase_button=0x7f03003f;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int text_OK=0x7f080001;
        public static final int text_never_again=0x7f080002;
    }
    public static final class style {
        public static final int ShowcaseButton=0x7f090001;
        public static final int Theme_RoboDemo=0x7f090000;
    }
}
