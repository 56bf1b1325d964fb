package com.android.volley;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int photo_preview_size = 2131165655;
        public static final int photo_crop_stroke_width = 2131165653;
        public static final int photo_crop_width = 2131165654;

        private dimen() {}
    }

    public static final class color {
        public static final int solid_black = 2131099960;
        public static final int photo_crop_dim_color = 2131099938;
        public static final int photo_crop_highlight_color = 2131099939;

        private color() {}
    }

    public static final class string {
        public static final int auth_failed = 2131886809;
        public static final int generic_error = 2131886939;
        public static final int generic_server_down = 2131886941;
        public static final int generic_server_timeout = 2131886942;
        public static final int no_internet = 2131887071;
        public static final int no_network_connection = 2131887072;
        public static final int parsing_failed = 2131887078;

        private string() {}
    }
}
