package pt.sapo.mobile.android.sapokit.splash;

public final class R {
    
    public static final class drawable {
        public static final int splash = 2130837691;
        public static final int splash_alias_background = 2130837692;
        public static final int splash_alias_center = 2130837696;
        public static final int splash_alias_top_left = 2130837697;
        public static final int splash_alias_top_right = 2130837698;
        public static final int splash_alias_bottom_left = 2130837693;
        public static final int splash_alias_bottom_right = 2130837694;
        public static final int splash_alias_bottom_right_white = 2130837695;
        public static final int splash_background = 2130837699;
        public static final int splash_bottom_left = 2130837700;
        public static final int splash_bottom_right = 2130837701;
        public static final int splash_bottom_right_white = 2130837702;
        public static final int splash_center = 2130837703;
        public static final int splash_top_left = 2130837704;
        public static final int splash_top_right = 2130837705;
        public static final int splash_white = 2130837706;
    }
}
