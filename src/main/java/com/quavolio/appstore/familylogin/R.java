package com.quavolio.appstore.familylogin;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int action_login = 2131755035;
        public static int action_logout = 2131755036;
        public static int app_name = 2131755038;
        public static int appstore_down_url = 2131755040;
    }
}
