package com.oplus.uiengine;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 0x60110034;

        public static final int unknown_artist = 0x6011011C;

        public static final int unknown_music = 0x6011011D;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x60120020;

        public static final int AppTheme = 0x60120021;
    }
}
