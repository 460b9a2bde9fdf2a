package pt.sapo.mobile.android.sapokit.mediaplayer;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f04000a;
        public static final int slide_in_left=0x7f040016;
        public static final int slide_in_right=0x7f040017;
        public static final int slide_out_left=0x7f040019;
        public static final int slide_out_right=0x7f04001b;
    }
    public static final class attr {
        public static final int ask_thumbs_image_size=0x7f010030;
        public static final int border_color=0x7f010044;
        public static final int border_corner_radius=0x7f010042;
        public static final int border_width=0x7f010043;
        public static final int cache_in_memory=0x7f010033;
        public static final int crop_start_x=0x7f010037;
        public static final int crop_start_y=0x7f010038;
        public static final int disable_download_progress=0x7f01003b;
        public static final int hidden_overlay_id=0x7f01003d;
        public static final int optim=0x7f01003e;
        public static final int persistent=0x7f01003a;
        public static final int png=0x7f010031;
        public static final int quality=0x7f010036;
        public static final int scale_type_after_downloading=0x7f01003c;
        public static final int shadow=0x7f010035;
        public static final int thumbs_autorotate=0x7f010040;
        public static final int thumbs_crop=0x7f01003f;
        public static final int thumbs_icon=0x7f01002e;
        public static final int thumbs_safe=0x7f01002f;
        public static final int timeout_retries=0x7f010034;
        public static final int trust_sapo_server_for_punny=0x7f010041;
        public static final int use_defined_uri=0x7f010032;
        public static final int use_fade_animation=0x7f010039;
    }
    public static final class bool {
        public static final int sapokit_analytics_enable_manual_dispatch=0x7f09000d;
        public static final int sapokit_config_use_analytics=0x7f09000e;
        public static final int sapokit_config_use_errors=0x7f09000f;
        public static final int sapokit_config_use_notification=0x7f090010;
        public static final int sapokit_config_use_update=0x7f090011;
    }
    public static final class color {
        public static final int sapokit_mediaplayer_progress_empty_color=0x7f0c004d;
        public static final int sapokit_mediaplayer_progress_full_color=0x7f0c004e;
        public static final int transparent_gray=0x7f0c005f;
    }
    public static final class dimen {
        public static final int doublethinline=0x7f070014;
        public static final int sapokit_mediaplayer_progress_corner_radius=0x7f0700b9;
        public static final int sapokit_mediaplayer_progress_height=0x7f0700ba;
        public static final int sapokit_mediaplayer_progress_top=0x7f0700bb;
        public static final int sapokit_mediaplayer_progress_width=0x7f0700bc;
        public static final int thinline=0x7f070015;
        public static final int video_height_portrait=0x7f0700c3;
    }
    public static final class drawable {
        public static final int progressbar_bg=0x7f02009c;
        public static final int sapokit_mediaplayer_box_round_skip=0x7f0200b0;
        public static final int sapokit_mediaplayer_icon_pause=0x7f0200b1;
        public static final int sapokit_mediaplayer_icon_play=0x7f0200b2;
        public static final int sapokit_mediaplayer_ph_error=0x7f0200b3;
        public static final int sapokit_progress_clip=0x7f0200b4;
        public static final int sapokit_progress_empty=0x7f0200b5;
        public static final int sapokit_progress_state=0x7f0200b6;
        public static final int timepicker_down_btn=0x7f0200d7;
        public static final int timepicker_down_disabled=0x7f0200d8;
        public static final int timepicker_down_disabled_focused=0x7f0200d9;
        public static final int timepicker_down_normal=0x7f0200da;
        public static final int timepicker_down_pressed=0x7f0200db;
        public static final int timepicker_down_selected=0x7f0200dc;
        public static final int timepicker_input=0x7f0200dd;
        public static final int timepicker_input_disabled=0x7f0200de;
        public static final int timepicker_input_normal=0x7f0200df;
        public static final int timepicker_input_pressed=0x7f0200e0;
        public static final int timepicker_input_selected=0x7f0200e1;
        public static final int timepicker_up_btn=0x7f0200e2;
        public static final int timepicker_up_disabled=0x7f0200e3;
        public static final int timepicker_up_disabled_focused=0x7f0200e4;
        public static final int timepicker_up_normal=0x7f0200e5;
        public static final int timepicker_up_pressed=0x7f0200e6;
        public static final int timepicker_up_selected=0x7f0200e7;
    }
    public static final class id {
        public static final int cancel_button=0x7f0d00d7;
        public static final int decrement=0x7f0d0113;
        public static final int frequencyPicker=0x7f0d00af;
        public static final int increment=0x7f0d0111;
        public static final int min_picker=0x7f0d00b0;
        public static final int ok_button=0x7f0d00d6;
        public static final int sec_picker=0x7f0d00b1;
        public static final int timepicker_input=0x7f0d0112;
        public static final int videoViewContainer=0x7f0d011b;
        public static final int xpto=0x7f0d011a;
        public static final int dialog_video_error_button = 0x7f0d0119;
        public static final int dialog_video_error_root = 0x7f0d0117;
        public static final int dialog_video_error_text = 0x7f0d0118;
        public static final int media_player_custom_layout_container = 0x7f0d00ae;
        public static final int media_player_root = 0x7f0d00a5;
        public static final int progressBar = 0x7f0d00aa;
        public static final int videoCounter = 0x7f0d00ab;
        public static final int videoIndeterminateProgress = 0x7f0d00ac;
        public static final int videoOuterContainer = 0x7f0d00a6;
        public static final int videoPlayButton = 0x7f0d000e;
        public static final int videoSkip = 0x7f0d00ad;
        public static final int videoState = 0x7f0d00a9;
        public static final int videoThumbnailImage = 0x7f0d00a8;
        public static final int videoView = 0x7f0d00a7;
    }
    public static final class integer {
        public static final int sapokit_analytics_dispatch_interval_in_millis=0x7f0a0007;
        public static final int sapokit_analytics_session_time_in_millis=0x7f0a0008;
        public static final int sapokit_network_connection_timeout_in_seconds=0x7f0a0009;
        public static final int sapokit_network_socket_timeout_in_seconds=0x7f0a000a;
    }
    public static final class layout {
        public static final int fragment_media_player = 0x7f030035;
        public static final int fragment_media_player_froyo = 0x7f030036;
        public static final int frequency_picker_dialog=0x7f030037;
        public static final int list_of_items_for_deletion=0x7f03003d;
        public static final int number_picker=0x7f030058;
        public static final int preference_list_content=0x7f03005b;
        public static final int sapokit_mediaplayer_dialog_video_error = 0x7f030062;
        public static final int sapokit_mediaplayer_video_view=0x7f030063;
    }
    public static final class string {
        public static final int async_image_cache_max_size_bytes=0x7f060035;
        public static final int async_image_cache_ttl_days=0x7f060036;
        public static final int btn_cancel=0x7f06000d;
        public static final int btn_eliminate=0x7f06000e;
        public static final int default_data_validity_in_minutes=0x7f060056;
        public static final int preroll_video_cpid_param = 0x7f0600b8;
        public static final int preroll_video_zone_id = 0x7f0600b9;
        public static final int pt_sapo_mobile_android_sapokit_common_Log_level=0x7f0600ba;
        public static final int sapokit_analytics_app_name=0x7f0600c4;
        public static final int sapokit_analytics_dispatch_type=0x7f0600c5;
        public static final int sapokit_analytics_domain=0x7f0600c6;
        public static final int sapokit_analytics_log_level=0x7f0600c7;
        public static final int sapokit_backoffice_error_tracking_service_url=0x7f0600c8;
        public static final int sapokit_backoffice_notification_service_url=0x7f0600c9;
        public static final int sapokit_backoffice_update_service_url=0x7f0600ca;
        public static final int sapokit_gcm_provider_authority=0x7f0600cb;
        public static final int sapokit_mediaplayer_error_parsing = 0x7f060016;
        public static final int sapokit_mediaplayer_skip_final = 0x7f060017;
        public static final int sapokit_mediaplayer_skip_pre = 0x7f060018;
        public static final int sapokit_mediaplayer_video_error = 0x7f06001a;

        public static final int sapokit_mediaplayer_video_preroll_error_message = 0x7f06001c;
        public static final int sapokit_mediaplayer_status_loading_text=0x7f060019;
        public static final int sapokit_mediaplayer_video_error_button=0x7f06001b;
        public static final int sapokit_network_client_id=0x7f0600cc;
        public static final int sapokit_network_client_id_key=0x7f0600cd;
        public static final int sapokit_network_error_auth=0x7f06001d;
        public static final int sapokit_network_error_connection_mandatory=0x7f06001e;
        public static final int sapokit_network_error_connection_optional=0x7f06001f;
        public static final int sapokit_network_error_oauth=0x7f060020;
        public static final int sapokit_network_json_arg_key=0x7f0600ce;
        public static final int sapokit_network_thumbs_url=0x7f0600cf;
        public static final int sapokit_network_thumbs_url_height=0x7f0600d0;
        public static final int sapokit_network_thumbs_url_width_height=0x7f0600d1;
        public static final int sapokit_no_network_connection=0x7f060021;
        public static final int sapokit_no_server_connection=0x7f060022;
        public static final int sapokit_notification_ticker_text=0x7f060023;
        public static final int sapokit_token=0x7f0600d2;
        public static final int sapokit_unknown_error=0x7f060024;
        public static final int sapokit_update_description=0x7f060025;
        public static final int sapokit_update_title=0x7f060026;
        public static final int thumbs=0x7f0600fe;
        public static final int unknown_parser_error=0x7f060027;
    }
    public static final class styleable {
        public static final int[] AsyncImageView={
            0x010100f4, 0x010100f5, 0x7f01002e, 0x7f01002f, 0x7f010030,
            0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
            0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a,
            0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
            0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044
        };
        public static final int AsyncImageView_android_layout_height=1;
        public static final int AsyncImageView_android_layout_width=0;
        public static final int AsyncImageView_ask_thumbs_image_size=4;
        public static final int AsyncImageView_border_color=24;
        public static final int AsyncImageView_border_corner_radius=22;
        public static final int AsyncImageView_border_width=23;
        public static final int AsyncImageView_cache_in_memory=7;
        public static final int AsyncImageView_crop_start_x=11;
        public static final int AsyncImageView_crop_start_y=12;
        public static final int AsyncImageView_disable_download_progress=15;
        public static final int AsyncImageView_hidden_overlay_id=17;
        public static final int AsyncImageView_optim=18;
        public static final int AsyncImageView_persistent=14;
        public static final int AsyncImageView_png=5;
        public static final int AsyncImageView_quality=10;
        public static final int AsyncImageView_scale_type_after_downloading=16;
        public static final int AsyncImageView_shadow=9;
        public static final int AsyncImageView_thumbs_autorotate=20;
        public static final int AsyncImageView_thumbs_crop=19;
        public static final int AsyncImageView_thumbs_icon=2;
        public static final int AsyncImageView_thumbs_safe=3;
        public static final int AsyncImageView_timeout_retries=8;
        public static final int AsyncImageView_trust_sapo_server_for_punny=21;
        public static final int AsyncImageView_use_defined_uri=6;
        public static final int AsyncImageView_use_fade_animation=13;
    }
}
