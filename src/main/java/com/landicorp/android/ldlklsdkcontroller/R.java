package com.landicorp.android.ldlklsdkcontroller;

/**
 * Class for accessing an application's resources.
 */
public final class R {
    private R() {
    }

    public static final class xml {
        public static final int accessibilitymeta = 0x7f130000;

        private xml() {
        }
    }

    public static final class string {
        public static final int accessibility_service_description = 0x7f100027;
        public static final int app_name = 0x7f10003a;

        private string() {
        }
    }
}
