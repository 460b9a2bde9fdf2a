package pt.sapo.mobile.android.sapokit.parse;

public final class R {
    public static final class bool {
        public static final int sapokit_analytics_enable_manual_dispatch=0x7f09000d;
        public static final int sapokit_config_use_analytics=0x7f09000e;
        public static final int sapokit_config_use_errors=0x7f09000f;
        public static final int sapokit_config_use_notification=0x7f090010;
        public static final int sapokit_config_use_update=0x7f090011;
    }
    public static final class integer {
        public static final int sapokit_analytics_dispatch_interval_in_millis=0x7f0a0007;
        public static final int sapokit_analytics_session_time_in_millis=0x7f0a0008;
        public static final int sapokit_network_connection_timeout_in_seconds=0x7f0a0009;
        public static final int sapokit_network_socket_timeout_in_seconds=0x7f0a000a;
    }
    public static final class string {
        public static final int pt_sapo_mobile_android_sapokit_common_Log_level=0x7f0600ba;
        public static final int sapokit_analytics_app_name=0x7f0600c4;
        public static final int sapokit_analytics_dispatch_type=0x7f0600c5;
        public static final int sapokit_analytics_domain=0x7f0600c6;
        public static final int sapokit_analytics_log_level=0x7f0600c7;
        public static final int sapokit_network_client_id=0x7f0600cc;
        public static final int sapokit_network_client_id_key=0x7f0600cd;
        public static final int sapokit_no_network_connection=0x7f060021;
        public static final int sapokit_no_server_connection=0x7f060022;
        public static final int sapokit_token=0x7f0600d2;
        public static final int sapokit_unknown_error=0x7f060024;
        public static final int unknown_parser_error=0x7f060027;
    }
}
