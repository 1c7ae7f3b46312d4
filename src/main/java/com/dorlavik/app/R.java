package com.dorlavik.app;

public final class R {

    private R() {}

    public static final class drawable {
        public static int ic_dorlavik = 0x7f040006;

        private drawable() {}
    }

    public static final class style {
        public static int Theme_DorlaVik = 0x7f09000a;

        private style() {}
    }

    public static final class string {
        public static int menu_apply_preset = 0x7f0a0000;
        public static int menu_rename_preset = 0x7f0a0001;
        public static int menu_export_xmp = 0x7f0a0002;
        public static int menu_share = 0x7f0a0003;
        public static int menu_delete = 0x7f0a0004;

        private string() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f0b0000;
        public static int file_paths = 0x7f0b0001;

        private xml() {}
    }
}
