package pt.sapo.mobile.android.sapokit.ui;

public final class R {
    public static final class attr {
      public static final int quality = 2130772022;
      public static final int shadow = 2130772021;
      public static final int timeout_retries = 2130772020;
      public static final int cache_in_memory = 2130772019;
      public static final int use_defined_uri = 2130772018;
      public static final int png = 2130772017;
      public static final int thumbs_autorotate = 2130772032;
      public static final int trust_sapo_server_for_punny = 2130772033;
      public static final int ask_thumbs_image_size = 2130772016;
      public static final int border_width = 2130772035;
      public static final int border_corner_radius = 2130772034;
      public static final int crop_start_y = 2130772024;
      public static final int border_color = 2130772036;
      public static final int persistent = 2130772026;
      public static final int disable_download_progress = 2130772027;
      public static final int hidden_overlay_id = 2130772029;
      public static final int optim = 2130772030;
      public static final int crop_start_x = 2130772023;
      public static final int scale_type_after_downloading = 2130772028;
      public static final int thumbs_crop = 2130772031;
      public static final int thumbs_icon = 2130772014;
      public static final int thumbs_safe = 2130772015;
      public static final int use_fade_animation = 2130772025;
    }
  

    public static final class anim {
        public static final int slide_in_left = 2130968598;
        public static final int slide_in_right = 2130968599;
        public static final int slide_out_left = 2130968601;
        public static final int slide_out_right = 2130968603;
        public static final int fade_in = 2130968586;
    }
    
    public static final class layout {
        public static final int preference_list_content = 2130903131;
        public static final int frequency_picker_dialog = 2130903095;
        public static final int list_of_items_for_deletion = 2130903101;
        public static final int number_picker = 2130903128;
    }
    
    public static final class id {
        public static final int frequencyPicker = 2131558575;
        public static final int min_picker = 2131558576;
        public static final int sec_picker = 2131558577;
        public static final int ok_button = 2131558614;
        public static final int cancel_button = 2131558615;
		public static final int timepicker_input = 2131558674;
		public static final int decrement = 2131558675;
		public static final int increment = 2131558673;
    }
    
    public static final class string {
        public static final int thumbs = 2131099902;
        public static final int btn_eliminate = 2131099662;
        public static final int btn_cancel = 2131099661;
        public static final int async_image_cache_ttl_days = 2131099702;
        public static final int async_image_cache_max_size_bytes = 2131099701;
		public static final int sapokit_analytics_domain = 2131099846;
		public static final int sapokit_analytics_app_name = 2131099844;
		public static final int sapokit_analytics_dispatch_type = 2131099845;
		public static final int sapokit_token = 2131099858;
		public static final int sapokit_no_network_connection = 2131099681;
		public static final int sapokit_no_server_connection = 2131099682;
	    public static final int sapokit_network_client_id = 2131099852;
	    public static final int sapokit_network_client_id_key = 2131099853;
	    public static final int pt_sapo_mobile_android_sapokit_common_Log_level = 2131099834;
	    public static final int sapokit_analytics_log_level = 2131099847;
		public static final int sapokit_unknown_error = 2131099684;
    }
    
    public static final class styleable {
        public static final int AsyncImageView_thumbs_icon = 2;
        public static final int AsyncImageView_thumbs_safe = 3;
        public static final int AsyncImageView_ask_thumbs_image_size = 4;
        public static final int AsyncImageView_png = 5;
        public static final int AsyncImageView_use_defined_uri = 6;
        public static final int AsyncImageView_cache_in_memory = 7;
        public static final int AsyncImageView_timeout_retries = 8;
        public static final int AsyncImageView_shadow = 9;
        public static final int AsyncImageView_quality = 10;
        public static final int AsyncImageView_crop_start_x = 11;
        public static final int AsyncImageView_crop_start_y = 12;
        public static final int AsyncImageView_use_fade_animation = 13;
        public static final int AsyncImageView_persistent = 14;
        public static final int AsyncImageView_disable_download_progress = 15;
        public static final int AsyncImageView_scale_type_after_downloading = 16;
        public static final int AsyncImageView_hidden_overlay_id = 17;
        public static final int AsyncImageView_optim = 18;
        public static final int AsyncImageView_thumbs_crop = 19;
        public static final int AsyncImageView_thumbs_autorotate = 20;
        public static final int AsyncImageView_trust_sapo_server_for_punny = 21;
        public static final int AsyncImageView_border_corner_radius = 22;
        public static final int AsyncImageView_border_width = 23;
        public static final int AsyncImageView_border_color = 24;
	    public static final int AsyncImageView_android_layout_width = 0;
	    public static final int AsyncImageView_android_layout_height = 1;
        public static final int[] AsyncImageView = {16842996, 16842997, 2130772014, 2130772015, 2130772016,
                2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024,
                2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
                2130772033, 2130772034, 2130772035, 2130772036};
    }
    
    public static final class drawable {
        public static final int timepicker_down_btn = 2130837719;
        public static final int timepicker_down_disabled = 2130837720;
		public static final int timepicker_down_disabled_focused = 2130837721;
        public static final int timepicker_down_normal = 2130837722;
        public static final int timepicker_down_pressed = 2130837723;
        public static final int timepicker_down_selected = 2130837724;
        public static final int timepicker_input = 2130837725;
        public static final int timepicker_input_disabled = 2130837726;
        public static final int timepicker_input_normal = 2130837727;
        public static final int timepicker_input_pressed = 2130837728;
        public static final int timepicker_input_selected = 2130837729;
        public static final int timepicker_up_btn = 2130837730;
        public static final int timepicker_up_disabled = 2130837731;
        public static final int timepicker_up_disabled_focused = 2130837732;
        public static final int timepicker_up_normal = 2130837733;
        public static final int timepicker_up_pressed = 2130837734;
        public static final int timepicker_up_selected = 2130837735;
    }
    
	public static final class bool {
		public static final int sapokit_analytics_enable_manual_dispatch = 2131296269;
		public static final int sapokit_config_use_analytics = 2131296270;
		public static final int sapokit_config_use_notification = 2131296272;
		public static final int sapokit_config_use_errors = 2131296271;
		public static final int sapokit_config_use_update = 2131296273;
	}
	
	public static final class integer {
		public static final int sapokit_network_connection_timeout_in_seconds = 2131361801;
		public static final int sapokit_network_socket_timeout_in_seconds = 2131361802;
		public static final int sapokit_analytics_session_time_in_millis = 2131361800;
		public static final int sapokit_analytics_dispatch_interval_in_millis = 2131361799;
	}
}
