package game.android.res;

public final class R {

    private R() {}

    public static final class bool {
        private bool() {}
        public static int ga_autoActivityTracking;
        public static int ga_reportUncaughtExceptions;

        static {
            ga_autoActivityTracking = 2131034119;
            ga_reportUncaughtExceptions = 2131034120;
        }
    }

    public static final class color {
        public static int common_action_bar_splitter;
        public static int common_signin_btn_dark_text_default;
        public static int common_signin_btn_dark_text_disabled;
        public static int common_signin_btn_dark_text_focused;
        public static int common_signin_btn_dark_text_pressed;
        public static int common_signin_btn_default_background;
        public static int common_signin_btn_light_text_default;
        public static int common_signin_btn_light_text_disabled;
        public static int common_signin_btn_light_text_focused;
        public static int common_signin_btn_light_text_pressed;
        public static int common_signin_btn_text_dark;
        public static int common_signin_btn_text_light;
        public static int notification_icon_background;
        public static int text_color_juan;
        public static int text_shadow_pablo;

        private color() {}

        static {
            common_action_bar_splitter = 2131099730;
            common_signin_btn_dark_text_default = 2131099742;
            common_signin_btn_dark_text_disabled = 2131099743;
            common_signin_btn_dark_text_focused = 2131099744;
            common_signin_btn_dark_text_pressed = 2131099745;
            common_signin_btn_default_background = 2131099746;
            common_signin_btn_light_text_default = 2131099747;
            common_signin_btn_light_text_disabled = 2131099748;
            common_signin_btn_light_text_focused = 2131099749;
            common_signin_btn_light_text_pressed = 2131099750;
            common_signin_btn_text_dark = 2131099751;
            common_signin_btn_text_light = 2131099752;
            notification_icon_background = 2131100568;
            text_color_juan = 2131100593;
            text_shadow_pablo = 2131100594;
        }
    }

    public static final class drawable {

        private drawable() {}

        public static int android_collect_icon;
        public static int android_dismiss_icon;
        public static int android_notification_icon;
        public static int bonus_button;
        public static int bonus_button_focused;
        public static int bonus_button_pressed;
        public static int common_signin_btn_icon_dark;
        public static int common_signin_btn_icon_disabled_dark;
        public static int common_signin_btn_icon_disabled_focus_dark;
        public static int common_signin_btn_icon_disabled_focus_light;
        public static int common_signin_btn_icon_disabled_light;
        public static int common_signin_btn_icon_focus_dark;
        public static int common_signin_btn_icon_focus_light;
        public static int common_signin_btn_icon_light;
        public static int common_signin_btn_icon_normal_dark;
        public static int common_signin_btn_icon_normal_light;
        public static int common_signin_btn_icon_pressed_dark;
        public static int common_signin_btn_icon_pressed_light;
        public static int common_signin_btn_text_dark;
        public static int common_signin_btn_text_disabled_dark;
        public static int common_signin_btn_text_disabled_focus_dark;
        public static int common_signin_btn_text_disabled_focus_light;
        public static int common_signin_btn_text_disabled_light;
        public static int common_signin_btn_text_focus_dark;
        public static int common_signin_btn_text_focus_light;
        public static int common_signin_btn_text_light;
        public static int common_signin_btn_text_normal_dark;
        public static int common_signin_btn_text_normal_light;
        public static int common_signin_btn_text_pressed_dark;
        public static int common_signin_btn_text_pressed_light;
        public static int ic_plusone_medium_off_client;
        public static int ic_plusone_small_off_client;
        public static int ic_plusone_standard_off_client;
        public static int ic_plusone_tall_off_client;
        public static int loading01;
        public static int loading02;
        public static int loading03;
        public static int loading04;
        public static int loading05;
        public static int loading06;
        public static int loading07;
        public static int loading08;
        public static int loading_animation;

        static {
            android_collect_icon = 2131230852;
            android_dismiss_icon = 2131230853;
            android_notification_icon = 2131230854;
            bonus_button = 2131230911;
            bonus_button_focused = 2131230912;
            bonus_button_pressed = 2131230913;
            common_signin_btn_icon_dark = 2131230950;
            common_signin_btn_icon_disabled_dark = 2131230951;
            common_signin_btn_icon_disabled_focus_dark = 2131230952;
            common_signin_btn_icon_disabled_focus_light = 2131230953;
            common_signin_btn_icon_disabled_light = 2131230954;
            common_signin_btn_icon_focus_dark = 2131230955;
            common_signin_btn_icon_focus_light = 2131230956;
            common_signin_btn_icon_light = 2131230957;
            common_signin_btn_icon_normal_dark = 2131230958;
            common_signin_btn_icon_normal_light = 2131230959;
            common_signin_btn_icon_pressed_dark = 2131230960;
            common_signin_btn_icon_pressed_light = 2131230961;
            common_signin_btn_text_dark = 2131230962;
            common_signin_btn_text_disabled_dark = 2131230963;
            common_signin_btn_text_disabled_focus_dark = 2131230964;
            common_signin_btn_text_disabled_focus_light = 2131230965;
            common_signin_btn_text_disabled_light = 2131230966;
            common_signin_btn_text_focus_dark = 2131230967;
            common_signin_btn_text_focus_light = 2131230968;
            common_signin_btn_text_light = 2131230969;
            common_signin_btn_text_normal_dark = 2131230970;
            common_signin_btn_text_normal_light = 2131230971;
            common_signin_btn_text_pressed_dark = 2131230972;
            common_signin_btn_text_pressed_light = 2131230973;
            ic_plusone_medium_off_client = 2131231140;
            ic_plusone_small_off_client = 2131231141;
            ic_plusone_standard_off_client = 2131231142;
            ic_plusone_tall_off_client = 2131231143;
            loading01 = 2131231163;
            loading02 = 2131231164;
            loading03 = 2131231165;
            loading04 = 2131231166;
            loading05 = 2131231167;
            loading06 = 2131231168;
            loading07 = 2131231169;
            loading08 = 2131231170;
            loading_animation = 2131231171;
        }
    }

    public static final class id {

        private id() {}

        public static int custom_img;
        public static int imageView;

        static {
            custom_img = 2131362007;
            imageView = 2131362251;
        }
    }

    public static final class integer {

        private integer() {}

        public static int google_play_services_version;

        static {
            google_play_services_version = 2131427339;
        }
    }

    public static final class layout {

        private layout() {}

        public static int activity_loading_dialog;
        public static int notification_collapsed;
        public static int notification_expanded;

        static {
            activity_loading_dialog = 2131558428;
            notification_collapsed = 2131558647;
            notification_expanded = 2131558648;
        }
    }

    public static final class string {

        private string() {}

        public static int auth_google_play_services_client_facebook_display_name;
        public static int auth_google_play_services_client_google_display_name;
        public static int common_google_play_services_unknown_issue;
        public static int ga_trackingId;
        public static int game_name;
        public static int gamehelper_app_misconfigured;
        public static int gamehelper_license_failed;
        public static int gamehelper_sign_in_failed;
        public static int gamehelper_unknown_error;
        public static int helpText;
        public static int loading_credits;
        public static int rate_game;
        public static int rate_game_description;
        public static int rate_game_no_thanks;
        public static int welcomeText;

        static {
            auth_google_play_services_client_facebook_display_name = 2131951665;
            auth_google_play_services_client_google_display_name = 2131951666;
            common_google_play_services_unknown_issue = 2131951702;
            ga_trackingId = 2131951815;
            game_name = 2131951816;
            gamehelper_app_misconfigured = 2131951818;
            gamehelper_license_failed = 2131951819;
            gamehelper_sign_in_failed = 2131951820;
            gamehelper_unknown_error = 2131951821;
            helpText = 2131951827;
            loading_credits = 2131951847;
            rate_game = 2131952042;
            rate_game_description = 2131952043;
            rate_game_no_thanks = 2131952044;
            welcomeText = 2131952232;
        }
    }

    public static final class style {

        private style() {}

        public static int UnityThemeSelector;

        static {
            UnityThemeSelector = 2132017980;
        }
    }

    public static final class xml {

        private xml() {}

        public static int global_tracker;
        public static int shared_paths;

        static {
            global_tracker = 2132148228;
            shared_paths = 2132148230;
        }
    }
}
