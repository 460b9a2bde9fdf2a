package pt.sapo.mobile.android.sapokit.about;

public final class R
{
  public static final class bool
  {
    public static final int sapokit_about_clear_cookies_on_exit;
    public static final int sapokit_about_clear_data_on_exit;
    public static final int sapokit_analytics_enable_manual_dispatch = 2131296269;
    public static final int sapokit_config_use_analytics = 2131296270;
    public static final int sapokit_config_use_errors = 2131296271;
    public static final int sapokit_config_use_notification = 2131296272;
    public static final int sapokit_config_use_update = 2131296273;

    static
    {
      sapokit_about_clear_cookies_on_exit = 2131296267;
      sapokit_about_clear_data_on_exit = 2131296268;
    }
  }

  public static final class drawable
  {
    public static final int sapo = 2130837678;
  }

  public static final class id
  {
    public static final int sapokit_menu_item_about;
    public static final int webviewAbout;

    static
    {
      sapokit_menu_item_about = 2131558411;
      webviewAbout = 2131558564;
    }
  }

  public static final class integer
  {
    public static final int sapokit_analytics_dispatch_interval_in_millis = 2131361799;
    public static final int sapokit_analytics_session_time_in_millis = 2131361800;
    public static final int sapokit_network_connection_timeout_in_seconds = 2131361801;
    public static final int sapokit_network_socket_timeout_in_seconds = 2131361802;
  }

  public static final class layout
  {
    public static final int custom_title_bar = 2130903080;
    public static final int fragment_about;
    public static final int main_about;

    static
    {
      fragment_about = 2130903092;
      main_about = 2130903103;
    }
  }

  public static final class string
  {
    public static final int pt_sapo_mobile_android_sapokit_common_Log_level = 2131099834;
    public static final int sapokit_about_error_page_button;
    public static final int sapokit_about_error_page_text_connection;
    public static final int sapokit_about_error_page_text_token;
    public static final int sapokit_about_icon_title = 2131099666;
    public static final int sapokit_about_mail_chooser;
    public static final int sapokit_about_share_chooser;
    public static final int sapokit_about_url;
    public static final int sapokit_about_url_lang_id;
    public static final int sapokit_analytics_app_name = 2131099844;
    public static final int sapokit_analytics_dispatch_type = 2131099845;
    public static final int sapokit_analytics_domain = 2131099846;
    public static final int sapokit_analytics_log_level = 2131099847;
    public static final int sapokit_network_client_id = 2131099852;
    public static final int sapokit_network_client_id_key = 2131099853;
    public static final int sapokit_no_network_connection = 2131099681;
    public static final int sapokit_no_server_connection = 2131099682;
    public static final int sapokit_token;
    public static final int sapokit_unknown_error = 2131099684;

    static
    {
      sapokit_about_error_page_button = 2131099663;
      sapokit_about_error_page_text_connection = 2131099664;
      sapokit_about_error_page_text_token = 2131099665;
      sapokit_about_mail_chooser = 2131099667;
      sapokit_about_share_chooser = 2131099668;
      sapokit_about_url = 2131099843;
      sapokit_about_url_lang_id = 2131099669;
      sapokit_token = 2131099858;
    }
  }
}
