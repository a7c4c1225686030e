package com.calranex.smc.cmmy.yunju;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int guidea=0x7f020000;
        public static final int guideb=0x7f020001;
        public static final int guidec=0x7f020002;
        public static final int guidec_btn=0x7f020003;
        public static final int ic_action_next_item=0x7f020004;
        public static final int ic_action_previous_item=0x7f020005;
        public static final int ic_action_remove=0x7f020006;
        public static final int ic_save_success=0x7f020007;
        public static final int ic_search=0x7f020008;
        public static final int ic_weixin_pay_bottom=0x7f020009;
        public static final int ic_weixin_pay_failed=0x7f02000a;
        public static final int ic_weixin_pay_success=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int nhj_again=0x7f02000d;
        public static final int nhj_bg=0x7f02000e;
        public static final int nhj_d1=0x7f02000f;
        public static final int nhj_d2=0x7f020010;
        public static final int nhj_d3=0x7f020011;
        public static final int nhj_d4=0x7f020012;
        public static final int nhj_d5=0x7f020013;
        public static final int nhj_d6=0x7f020014;
        public static final int nhj_hyperspace_jump=0x7f020015;
        public static final int nhj_r=0x7f020016;
        public static final int nhj_r1=0x7f020017;
        public static final int nhj_r2=0x7f020018;
        public static final int nhj_r3=0x7f020019;
        public static final int nhj_r4=0x7f02001a;
        public static final int nhj_r5=0x7f02001b;
        public static final int nhj_r6=0x7f02001c;
        public static final int nhj_roll1=0x7f02001d;
        public static final int nhj_roll2=0x7f02001e;
        public static final int nhj_roll3=0x7f02001f;
        public static final int nhj_roll4=0x7f020020;
        public static final int nhj_roll5=0x7f020021;
        public static final int nhj_roll6=0x7f020022;
        public static final int nhj_roll7=0x7f020023;
        public static final int nhj_roll8=0x7f020024;
        public static final int nhj_roll9=0x7f020025;
        public static final int nhj_value1=0x7f020026;
        public static final int nhj_value2=0x7f020027;
        public static final int nhj_value3=0x7f020028;
        public static final int nhj_value4=0x7f020029;
        public static final int nhj_value5=0x7f02002a;
        public static final int nhj_value6=0x7f02002b;
        public static final int nhj_wan=0x7f02002c;
        public static final int nhj_x=0x7f02002d;
        public static final int scan_line=0x7f02002e;
        public static final int screen=0x7f02002f;
        public static final int shake_bg=0x7f020030;
        public static final int shake_gift=0x7f020031;
        public static final int shake_handle=0x7f020032;
        public static final int wheel_bg=0x7f020033;
        public static final int wheel_val=0x7f020034;
    }
    public static final class id {
        public static final int content_view_image=0x7f080000;
        public static final int content_view_progress=0x7f080002;
        public static final int content_view_text1=0x7f080001;
    }
    public static final class layout {
        public static final int dl_notification_view=0x7f030000;
    }
    public static final class raw {
        public static final int nhj_yao=0x7f050000;
    }
    public static final class string {
        public static final int activity_name=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int launcher_name=0x7f060001;
    }
    public static final class style {
        public static final int custom_dialog=0x7f070000;
        public static final int custom_dialog_transparent=0x7f070001;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
