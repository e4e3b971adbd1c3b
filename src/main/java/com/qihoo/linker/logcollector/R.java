package com.qihoo.linker.logcollector;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0d001c;
    }

    public static final class style {
        private style() {
        }

        public static int AppBaseTheme = 0x7f0e0007;

        public static int AppTheme = 0x7f0e0008;
    }
}
