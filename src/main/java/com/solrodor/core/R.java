package com.solrodor.core;

public final class R {
    private R(){}

    public static final class layout {
        public static final int o_android = 0x7f0d0166;

        private layout(){}
    }

    public static final class drawable {
        public static final int register_fw_edit_register_8 = 0x7f08028f;

        private drawable(){}
    }

    public static final class style {
        public static final int TransparentTheme = 0x7f130255;

        private style(){}
    }

}
