package com.jalmelin.sword;

public final class R {
    public static final class drawable {
        public static final int error = 2130837833;
        public static final int ic_launcher = 2130837859;
        public static final int load = 2130837959;
    }
    public static final class id {
        public static final int list = 2131689852;
        public static final int networkImageView1 = 2131690526;
    }
    public static final class layout {
        public static final int activity_main = 2130968643;
        public static final int layout_item = 2130968862;
    }
    public static final class string {
        public static final int app_name = 2131230899;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427339;
        public static final int AppTheme = 2131427477;
    }
}
