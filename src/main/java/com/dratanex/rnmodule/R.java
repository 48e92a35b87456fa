package com.dratanex.rnmodule;

public final class R {
    private R() {
    }

    public static final class id {
        public static int btnLoadJsServer = 2131296454;
        public static int btnLoadLocalJs = 2131296455;
        public static int hostEditText = 2131296769;
        public static int hostInputLayout = 2131296770;
        public static int portEditText = 2131297229;
        public static int portInputLayout = 2131297230;
        public static int rnErrorOverlay = 2131297292;
        public static int rnFrameContainer = 2131297293;
        public static int rnLoadingOverlay = 2131297294;
        public static int title_text_view = 2131297492;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_react_native = 2131492918;
        public static int activity_rn = 2131492920;
        public static int dialog_rn_js_host = 2131492975;

        private layout() {
        }
    }

    public static final class style {
        public static int dialog_theme_center_display = 2131952954;

        private style() {
        }
    }
}
