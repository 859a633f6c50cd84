package com.peldaren.tlog;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int accent_color = 2131034137;
        public static final int background_color = 2131034142;
        public static final int background_color_2 = 2131034143;
        public static final int black = 2131034148;
        public static final int button = 2131034159;
        public static final int color_primary = 2131034166;
        public static final int color_primary_variant = 2131034167;
        public static final int green = 2131034225;
        public static final int grey = 2131034226;
        public static final int hint_color = 2131034229;
        public static final int ic_launcher_background = 2131034230;
        public static final int light_grey = 2131034231;
        public static final int red = 2131034763;
        public static final int snackbar_color = 2131034770;
        public static final int text_color = 2131034777;
        public static final int whatsapp_color = 2131034780;
        public static final int white = 2131034781;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int add_icon = 2131165304;
        public static final int address_book = 2131165305;
        public static final int back_icon = 2131165308;
        public static final int battery_full_icon = 2131165309;
        public static final int battery_low_icon = 2131165310;
        public static final int bluetooth = 2131165311;
        public static final int bluetooth_2 = 2131165312;
        public static final int button_shape = 2131165321;
        public static final int calender_icon = 2131165322;
        public static final int circle = 2131165323;
        public static final int circle_img = 2131165324;
        public static final int cleaning_icon = 2131165325;
        public static final int cleaning_illus = 2131165326;
        public static final int clock = 2131165327;
        public static final int dialog_back = 2131165352;
        public static final int drop_down = 2131165353;
        public static final int edittext_back = 2131165354;
        public static final int envelope = 2131165355;
        public static final int export_icon = 2131165356;
        public static final int eye = 2131165357;
        public static final int eye_hide = 2131165358;
        public static final int ic_launcher_background = 2131165365;
        public static final int ic_launcher_foreground = 2131165366;
        public static final int info = 2131165375;
        public static final int key = 2131165376;
        public static final int lightning = 2131165377;
        public static final int line_4 = 2131165378;
        public static final int lock = 2131165379;
        public static final int logo = 2131165380;
        public static final int mobile = 2131165402;
        public static final int no_devices_found = 2131165441;
        public static final int no_internet_connection = 2131165442;
        public static final int no_logs_found = 2131165443;
        public static final int notification_icon = 2131165451;
        public static final int operation_failed = 2131165457;
        public static final int paypal = 2131165458;
        public static final int receipt = 2131165459;
        public static final int round_button_green = 2131165460;
        public static final int round_button_primary = 2131165461;
        public static final int round_button_red = 2131165462;
        public static final int scan = 2131165463;
        public static final int sensor_type_back = 2131165464;
        public static final int sensor_type_back_right = 2131165465;
        public static final int sensor_type_back_right_unsel = 2131165466;
        public static final int sensor_type_back_unsel = 2131165467;
        public static final int setting = 2131165468;
        public static final int splash = 2131165469;
        public static final int subscription_expired = 2131165470;
        public static final int suitcase = 2131165471;
        public static final int switch_tracker_color = 2131165472;
        public static final int thermometer_icon = 2131165474;
        public static final int thumb_tracker_color = 2131165475;
        public static final int toolbar_back = 2131165476;
        public static final int user = 2131165479;
        public static final int wrench = 2131165480;
    }

    public static final class font {
        private font() {
        }

        public static final int kiona_bold = 2131230720;
        public static final int kiona_regular = 2131230721;
        public static final int larke_sans_bold = 2131230722;
        public static final int larke_sans_light = 2131230723;
        public static final int roundo_bold = 2131230724;
        public static final int roundo_medium = 2131230725;
        public static final int roundo_regular = 2131230726;
        public static final int roundo_semibold = 2131230727;
    }

    public static final class id {
        private id() {
        }

        public static final int addDeviceActivityToolbar = 2131296328;
        public static final int addDeviceButton = 2131296329;
        public static final int addDevicesButton = 2131296330;
        public static final int animationView = 2131296341;
        public static final int availableDevicesRecyclerView = 2131296352;
        public static final int batteryFullImageView = 2131296355;
        public static final int batteryLowImageView = 2131296356;
        public static final int batteryPercentageTextView = 2131296357;
        public static final int ble = 2131296361;
        public static final int business_address = 2131296373;
        public static final int business_name = 2131296374;
        public static final int calenderLinearLayout = 2131296377;
        public static final int cardView = 2131296381;
        public static final int checkTempMoreInfoButton = 2131296391;
        public static final int checkTempSpinner = 2131296392;
        public static final int cleanRemMoreInfoButton = 2131296397;
        public static final int cleaningEnabledSwitch = 2131296398;
        public static final int cleaningIllusImageView = 2131296399;
        public static final int cleaningImageButton = 2131296400;
        public static final int cleaningReminderEditText = 2131296401;
        public static final int cleaningRemindersTextView = 2131296402;
        public static final int confirmPassAnimationView = 2131296410;
        public static final int confirmPasswordActivityToolbar = 2131296411;
        public static final int confirmPasswordEditText = 2131296412;
        public static final int confirmationCodeEditText = 2131296414;
        public static final int connectActivityToolbar = 2131296415;
        public static final int contactTextView = 2131296417;
        public static final int continueButton = 2131296422;
        public static final int current_temprature = 2131296430;
        public static final int date = 2131296435;
        public static final int deviceInfoAnimationView = 2131296451;
        public static final int deviceInfoToolbar = 2131296452;
        public static final int deviceNameEditText = 2131296453;
        public static final int deviceNameTextView = 2131296454;
        public static final int deviceSettAnimationView = 2131296455;
        public static final int device_name = 2131296459;
        public static final int devicesInfoRecyclerview = 2131296460;
        public static final int devicesRecyclerSwipeLayout = 2131296461;
        public static final int devices_recyclerview = 2131296462;
        public static final int dismissButton = 2131296472;
        public static final int emailEditText = 2131296488;
        public static final int executeButton = 2131296499;
        public static final int exportFloatingButton = 2131296503;
        public static final int forgotPassAnimationView = 2131296523;
        public static final int forgotPasswordActivityToolbar = 2131296524;
        public static final int forgotPasswordButton = 2131296525;
        public static final int ignoreButton = 2131296549;
        public static final int imageView2 = 2131296552;
        public static final int infoTextView = 2131296557;
        public static final int infoTextView2 = 2131296558;
        public static final int infoTextView3 = 2131296559;
        public static final int infoTextView4 = 2131296560;
        public static final int infoTextView5 = 2131296561;
        public static final int infoTextView6 = 2131296562;
        public static final int lastTempTextView = 2131296574;
        public static final int linearLayout10 = 2131296583;
        public static final int linearLayout3 = 2131296584;
        public static final int linearLayout4 = 2131296585;
        public static final int linearLayout5 = 2131296586;
        public static final int linearLayout8 = 2131296587;
        public static final int linearLayout9 = 2131296588;
        public static final int loginButton = 2131296591;
        public static final int mainAnimationView = 2131296597;
        public static final int maxTempEditText = 2131296624;
        public static final int minTempEditText = 2131296628;
        public static final int name = 2131296661;
        public static final int newLogOnTempAlertSwitch = 2131296675;
        public static final int newLogOnTempAlertTextView = 2131296676;
        public static final int newPasswordActivityToolbar = 2131296677;
        public static final int newPasswordEditText = 2131296678;
        public static final int noDevicesFoundImageView = 2131296679;
        public static final int noLogsFoundImageView = 2131296680;
        public static final int notificationStateSwitch = 2131296686;
        public static final int operatorNameEditText = 2131296693;
        public static final int passwordEditText = 2131296703;
        public static final int phoneButton = 2131296709;
        public static final int phone_number = 2131296710;
        public static final int profileActivityToolbar = 2131296715;
        public static final int progressBarFrameLayout = 2131296716;
        public static final int saveChangesButton = 2131296734;
        public static final int scanButton = 2131296739;
        public static final int selectedTimeTextView = 2131296773;
        public static final int serverUpdateMoreInfoButton = 2131296775;
        public static final int serverUpdateSpinner = 2131296776;
        public static final int serverUpdateTimeEditText = 2131296777;
        public static final int settingsActivityToolbar = 2131296778;
        public static final int settingsButton = 2131296779;
        public static final int showPasswordButton = 2131296785;
        public static final int signOutTextView = 2131296791;
        public static final int tempRangeMoreInfoButton = 2131296840;
        public static final int tempTextView = 2131296841;
        public static final int temperatureLinearLayout = 2131296842;
        public static final int temprature = 2131296843;
        public static final int textView = 2131296851;
        public static final int textView2 = 2131296852;
        public static final int textView3 = 2131296853;
        public static final int textView4 = 2131296854;
        public static final int textView5 = 2131296855;
        public static final int thermometerImageView = 2131296865;
        public static final int totalReadingsTextView = 2131296874;
        public static final int total_readings = 2131296875;
        public static final int userProfileLinearLayout = 2131296890;
        public static final int userProfileTextView = 2131296891;
        public static final int user_email = 2131296892;
        public static final int view5 = 2131296895;
        public static final int welome_user = 2131296905;
        public static final int whatsappButton = 2131296907;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_add_devices = 2131492892;
        public static final int activity_confirm_password = 2131492893;
        public static final int activity_connect_device = 2131492894;
        public static final int activity_device_info = 2131492896;
        public static final int activity_device_setting = 2131492897;
        public static final int activity_forgot_password = 2131492898;
        public static final int activity_login = 2131492899;
        public static final int activity_main = 2131492900;
        public static final int activity_new_password = 2131492901;
        public static final int activity_profile = 2131492902;
        public static final int activity_splash_screen = 2131492903;
        public static final int battery_full_dialog = 2131492904;
        public static final int battery_low_dialog = 2131492905;
        public static final int check_temp_info_dialog = 2131492908;
        public static final int cleaning_dialog = 2131492909;
        public static final int cleaning_dialog_all_devices = 2131492910;
        public static final int cleaning_info_dialog = 2131492911;
        public static final int connect_device_recyclerview_item = 2131492912;
        public static final int contact_dialog = 2131492913;
        public static final int my_devices_info_recyclerview_item = 2131492987;
        public static final int my_devices_recyclerview_item = 2131492988;
        public static final int server_update_info_dialog = 2131493007;
        public static final int temp_alert_dialog = 2131493009;
        public static final int temp_info_dialog = 2131493010;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;
    }

    public static final class raw {
        private raw() {
        }

        public static final int amplifyconfiguration = 2131886080;
        public static final int awsconfiguration = 2131886081;
        public static final int battery_full_notification = 2131886082;
        public static final int cleaning_notification = 2131886083;
        public static final int cleaning_rec_add = 2131886084;
        public static final int low_battery_notification = 2131886086;
        public static final int round_progress = 2131886087;
        public static final int temp_alert_notification = 2131886088;
    }

    public static final class string {
        private string() {
        }

        public static final int _12_hr_s = 2131951616;
        public static final int _12_hrs = 2131951617;
        public static final int _1_day = 2131951618;
        public static final int _1_hr = 2131951619;
        public static final int _1_hr_s = 2131951620;
        public static final int _24_hr_s = 2131951621;
        public static final int _24_hrs = 2131951622;
        public static final int _28_days = 2131951623;
        public static final int _2_hr_s = 2131951624;
        public static final int _6_hr_s = 2131951625;
        public static final int _6_hrs = 2131951626;
        public static final int add_device = 2131951654;
        public static final int add_new_log_on_temp_alert = 2131951655;
        public static final int any_problem_contact_us = 2131951658;
        public static final int app_name = 2131951659;
        public static final int available_wifi_ssids_0 = 2131951661;
        public static final int available_wifi_ssids_d = 2131951662;
        public static final int bat_full_notif_chan = 2131951663;
        public static final int battery_charged_to_100_on_s = 2131951664;
        public static final int battery_charging_full = 2131951665;
        public static final int battery_charging_low_detected_on_s = 2131951666;
        public static final int battery_has_been_charged_to_100_on_this_device = 2131951667;
        public static final int ble_not_supported = 2131951668;
        public static final int business_address = 2131951675;
        public static final int business_name = 2131951676;
        public static final int cancel = 2131951677;
        public static final int change_password = 2131951678;
        public static final int charging_low_alert_s = 2131951682;
        public static final int chck_tmp_inf = 2131951683;
        public static final int check_temperature_time_limits_are_between_2_and_6_hours = 2131951684;
        public static final int check_temperature_timeframe = 2131951685;
        public static final int chk_tmp_mst_lss_srv_up = 2131951686;
        public static final int cleaning_notif_chan = 2131951687;
        public static final int cleaning_record_added_notif_chan = 2131951688;
        public static final int cleaning_reminder = 2131951689;
        public static final int cleaning_reminder_time_limits_are_between_1_and_28_days = 2131951690;
        public static final int cleaning_reminder_timeframe = 2131951691;
        public static final int cleaning_reminders = 2131951692;
        public static final int confirm_password = 2131951712;
        public static final int confirm_your_password = 2131951713;
        public static final int confirmation_code = 2131951714;
        public static final int confirmation_code_is_incorrect = 2131951715;
        public static final int connect_to_your_device = 2131951716;
        public static final int connect_to_your_device_title = 2131951717;
        public static final int contact_us = 2131951718;
        public static final int continue_string = 2131951719;
        public static final int could_not_connect_to_deice = 2131951722;
        public static final int could_not_connect_to_device = 2131951723;
        public static final int date_and_time = 2131951724;
        public static final int date_range = 2131951725;
        public static final int days = 2131951726;
        public static final int default_web_client_id = 2131951728;
        public static final int device_ = 2131951729;
        public static final int device_added_successfully = 2131951730;
        public static final int device_name = 2131951732;
        public static final int device_setting = 2131951733;
        public static final int disable = 2131951735;
        public static final int disable_notifications = 2131951736;
        public static final int disabling_notifications_means_you_won_t_receive_any_alarms_are_you_sure_you_want_to_proceed = 2131951737;
        public static final int dismiss = 2131951738;
        public static final int email = 2131951739;
        public static final int enter_confirmation_code = 2131951741;
        public static final int enter_device_name = 2131951742;
        public static final int enter_the_confirmation_code_detailed = 2131951743;
        public static final int enter_the_operator_name = 2131951744;
        public static final int enter_wi_fi_credentials = 2131951745;
        public static final int enter_your_email = 2131951746;
        public static final int enter_your_new_password = 2131951747;
        public static final int enter_your_password = 2131951748;
        public static final int enter_your_wifi_password = 2131951749;
        public static final int enter_your_wifi_ssid = 2131951750;
        public static final int execute = 2131951756;
        public static final int execute_the_cleaning_operation = 2131951757;
        public static final int execute_the_cleaning_operation_for_all_devices = 2131951758;
        public static final int exported_on = 2131951759;
        public static final int failed_please_try_again = 2131951763;
        public static final int firebase_database_url = 2131951772;
        public static final int forgot = 2131951773;
        public static final int forgot_detail = 2131951774;
        public static final int frigosicuro_device_ab_cd_ef = 2131951775;
        public static final int gcm_defaultSenderId = 2131951776;
        public static final int good_day = 2131951777;
        public static final int google_api_key = 2131951778;
        public static final int google_app_id = 2131951779;
        public static final int google_crash_reporting_api_key = 2131951780;
        public static final int google_storage_bucket = 2131951781;
        public static final int hours = 2131951783;
        public static final int ignore = 2131951785;
        public static final int incorrect_email_or_password = 2131951786;
        public static final int invalid_temperature_limits = 2131951791;
        public static final int kindly_choose_contact_option = 2131951793;
        public static final int kindly_enter_valid_numbers = 2131951794;
        public static final int kindly_grant_permission_to_write_to_external_memory_this_is_used_to_export_temperature_logs = 2131951795;
        public static final int last_7_days = 2131951796;
        public static final int location_permission = 2131951797;
        public static final int login = 2131951799;
        public static final int login_detail = 2131951800;
        public static final int low_bat_notif_chan = 2131951803;
        public static final int low_battery_detected_on_this_device = 2131951804;
        public static final int max = 2131951838;
        public static final int max_temp = 2131951839;
        public static final int max_u2103 = 2131951840;
        public static final int min = 2131951842;
        public static final int min_allowed_temp = 2131951843;
        public static final int min_u2103 = 2131951844;
        public static final int my_devices = 2131951907;
        public static final int name = 2131951908;
        public static final int new_password = 2131951911;
        public static final int new_password_required_for_first_login = 2131951912;
        public static final int next = 2131951913;
        public static final int no_internet_connection = 2131951914;
        public static final int no_logs_to_export = 2131951915;
        public static final int no_name = 2131951916;
        public static final int operator_name = 2131951918;
        public static final int pairing_request = 2131951919;
        public static final int password = 2131951920;
        public static final int password_change_was_successful = 2131951921;
        public static final int password_doesn_t_match = 2131951922;
        public static final int password_must_be_at_least_8_characters_long = 2131951923;
        public static final int password_reset_failed = 2131951924;
        public static final int password_reset_failed_please_try_again = 2131951925;
        public static final int password_reset_successfully = 2131951926;
        public static final int pdf_file_exported_successfully = 2131951932;
        public static final int perform_scheduled_cleaning_of_s = 2131951933;
        public static final int permission_request = 2131951934;
        public static final int personal_info = 2131951935;
        public static final int phone = 2131951936;
        public static final int phone_number = 2131951937;
        public static final int please_check_your_internet_connection_and_try_again = 2131951941;
        public static final int please_confirm_the_password = 2131951942;
        public static final int please_enter_cleaning_reminder_time = 2131951943;
        public static final int please_enter_maximum_temp = 2131951944;
        public static final int please_enter_minimum_temp = 2131951945;
        public static final int please_enter_operator_name = 2131951946;
        public static final int please_enter_the_confirmation_code = 2131951947;
        public static final int please_enter_the_device_name = 2131951948;
        public static final int please_enter_the_new_password = 2131951949;
        public static final int please_enter_your_email = 2131951950;
        public static final int please_enter_your_password = 2131951951;
        public static final int please_note_that_for_negative_temperatures_only_the_external_sensor_can_be_used = 2131951952;
        public static final int please_wait_signing_out = 2131951953;
        public static final int profile = 2131951954;
        public static final int project_id = 2131951956;
        public static final int save_changes = 2131951958;
        public static final int send_credentials = 2131951965;
        public static final int server_update_time_limits_are_between_6_and_24_hours = 2131951966;
        public static final int server_update_timeframe = 2131951967;
        public static final int setting_synced_channel = 2131951968;
        public static final int settings_synced = 2131951969;
        public static final int settings_update_failed = 2131951970;
        public static final int settings_updated_successfully = 2131951971;
        public static final int settings_were_successfully_synced_to_s = 2131951972;
        public static final int sign_in_failed_please_try_again = 2131951975;
        public static final int sign_out = 2131951976;
        public static final int srv_upd_inf = 2131951977;
        public static final int ssid = 2131951978;
        public static final int sub_expire = 2131951980;
        public static final int sub_expire_detail = 2131951981;
        public static final int subscription = 2131951982;
        public static final int tem_lim_str = 2131951983;
        public static final int temp_alert_notif_chan = 2131951984;
        public static final int temperature = 2131951985;
        public static final int temperature_alert_s_c = 2131951986;
        public static final int temperature_out_of_range_detected = 2131951987;
        public static final int temperature_out_of_range_detected_on_s = 2131951988;
        public static final int temperature_range = 2131951989;
        public static final int temperature_settings = 2131951990;
        public static final int the_app_uses_device_s_location_to_discover_and_connect_to_bluetooth_devices_kindly_accept_to_continue = 2131951991;
        public static final int time_interval_for_cleaning_notification = 2131951992;
        public static final int time_interval_for_database_logs = 2131951993;
        public static final int time_interval_for_temperature_control = 2131951994;
        public static final int tlog_logo = 2131951995;
        public static final int too_many_attempts_try_again_after_some_time = 2131951996;
        public static final int total_readings = 2131951997;
        public static final int total_readings_0 = 2131951998;
        public static final int user_not_found = 2131951999;
        public static final int welcome = 2131952002;
        public static final int whatsapp = 2131952003;
    }

    public static final class style {
        private style() {
        }

        public static final int MaterialCalendarTheme = 2132017456;
        public static final int Theme_SplashScreenTheme = 2132017771;
        public static final int Theme_Tlog = 2132017772;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 2132148224;
        public static final int data_extraction_rules = 2132148225;
    }
}
