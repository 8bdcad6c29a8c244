package com.lansalor.commonaccount.resources;

public final class R {
    private R() {}

    public static final class attr {
        public static int cam_settings_entry_item_margin_right=0x7f0400fc;
        public static int cam_text_color=0x7f040108;
        public static int cam_text_size=0x7f04010c;

        private attr() {}
    }

    public static final class drawable {
        public static int cam_checkbox_checked=0x7f080114;
        public static int cam_checkbox_unchecked=0x7f080115;
        public static int cam_circle_checkbox_selected=0x7f080116;
        public static int cam_circle_checkbox_unselected=0x7f080117;
        public static int cam_ic_profile=0x7f08020c;
        public static int ic_profile=0x7f0802df;

        private drawable() {}
    }
}
