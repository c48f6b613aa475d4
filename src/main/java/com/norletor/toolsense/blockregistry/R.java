package com.norletor.toolsense.blockregistry;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher = 0x7f080147;
    }

    public static final class string {
        private string() {}

        public static final int block_category_Augmentative_and_Alternative_Communication= 0x7f120025;
        public static final int block_category_Learn = 0x7f120026;
        public static final int block_category_Math = 0x7f120027;
        public static final int block_category_Play = 0x7f120028;
    }
}
