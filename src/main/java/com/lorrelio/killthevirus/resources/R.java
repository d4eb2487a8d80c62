package com.lorrelio.killthevirus.resources;

public final class R {
    private R() {
        // Make unable to construct.
    }

    public static final class xml {
        public static final int file_paths = 0x7f0d0000;
        private xml() {
            // Make unable to construct.
        }
    }
}
