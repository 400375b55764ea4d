package net.galbetro.mylib;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int icon=0x7f07012b;
        public static final int loading=0x7f070132;
        public static final int logo_l0=0x7f070133;
        public static final int logo_p0=0x7f070134;
    }

    public static final class string {
        private string() {}

        public static final int mylib_no=0x7f0e0023;
        public static final int mylib_yes=0x7f0e0024;
    }
}
