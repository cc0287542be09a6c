package com.wellavo.common;

public final class R {
    public static final class string {
        public static final int ga_anonymizeIp = 2131296287;
        public static final int ga_api_key = 2131296284;
        public static final int ga_debug = 2131296285;
        public static final int ga_dryRun = 2131296286;
        public static final int ga_dispatchPeriod = 2131296289;
        public static final int ga_sampleRate = 2131296288;
        public static final int ga_auto_activity_tracking = 2131296290;
    }
    public static final class style {
        public static final int AppTheme = 2131427329;
    }
}
