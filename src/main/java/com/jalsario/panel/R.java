package com.jalsario.panel;

public final class R {
    private R() { }

    public static final class string {
        public static int app_name = 0x7f030000;
        public static int launcher_name = 0x7f030001;
        private string() { }
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f050000;
        private color() { }
    }

    public static final class style {
        public static int Theme_SimulationPanel = 0x7f040000;
        private style() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f020000;
        public static int ic_launcher_round = 0x7f020002;
        public static int ic_launcher_foreground = 0x7f020001;
        private mipmap() { }
    }
}
