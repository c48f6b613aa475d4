package android.content;

/**
 * Holds preference keys and values used by the platform settings
 */
public final class SMARTSettings {
    /**
     * Key names for per-device settings. Stored values are looked up by the exact string, so a
     * constant can be renamed, but changing its string leaves values saved under the old key
     * unread.
     */
    public static final class System {
        /**
         * The audio balance of the main speakers
         */
        public static final String AUDIO_BALANCE = "AUDIO_BALANCE";

        /**
         * The audio bass level
         */
        public static final String AUDIO_BASS = "AUDIO_BASS";

        // Whether external speakers are enabled
        public static final String AUDIO_EXTERNAL_SPEAKERS_ENABLED = "AUDIO_EXTERNAL_SPEAKERS_ENABLED";

        // Whether the audio controls are frozen
        public static final String AUDIO_FREEZE_CONTROLS = "AUDIO_FREEZE_CONTROLS";

        /**
         * Enables automatic gain control on the internal microphones
         */
        public static final String AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN = "AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN";

        /**
         * Enables echo cancellation on the internal microphones
         */
        public static final String AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION = "AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION";

        /**
         * Enable the internal microphones
         */
        public static final String AUDIO_INTERNAL_MICROPHONES_ENABLED = "AUDIO_INTERNAL_MICROPHONES_ENABLED";

        /**
         * Enables noise suppression on the internal microphones
         */
        public static final String AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION = "AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION";

        /**
         * Enables non-linear processing on the internal microphones
         */
        public static final String AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING = "AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING";

        /**
         * Microphone volume for internal microphones
         */
        public static final String AUDIO_INTERNAL_MICROPHONES_VOLUME = "AUDIO_INTERNAL_MICROPHONES_VOLUME";

        // Whether the internal speakers are enabled
        public static final String AUDIO_INTERNAL_SPEAKERS_ENABLED = "AUDIO_INTERNAL_SPEAKERS_ENABLED";

        /**
         * Whether the internal subwoofer is enabled
         */
        public static final String AUDIO_INTERNAL_SUBWOOFER_ENABLED = "AUDIO_INTERNAL_SUBWOOFER_ENABLED";

        /**
         * Output profile of the internal subwoofer
         */
        public static final String AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE = "AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE";

        /**
         * Whether audio is muted
         */
        public static final String AUDIO_MUTE = "AUDIO_MUTE";

        /**
         * The audio treble level
         */
        public static final String AUDIO_TREBLE = "AUDIO_TREBLE";

        /**
         * The main audio volume level
         */
        public static final String AUDIO_VOLUME = "AUDIO_VOLUME";

        /**
         * Controls the HDMI-CEC standby detection
         */
        public static final String ALLOW_CEC_STANDBY = "allow_cec_standby";

        public static final String SETTINGS_VERSION = "smart_settings_version";

        /**
         * External inputs setting used by eco mode.
         */
        public static final String ECO_EXTERNAL_INPUTS = "eco_external_inputs";

        /**
         * Standby mode, one of the ECO_STANDBY_MODE_* values.
         */
        public static final String ECO_STANDBY_MODE = "eco_standby_mode";

        /**
         * How long the display should stay on after inactivity.
         */
        public static final String DISPLAY_OFF_TIMER = "eco_screen_off_timeout";

        /**
         * How long the device should wait before switching to energy saver mode.
         */
        public static final String ENERGY_SAVER_TIMER = "eco_energy_saver_timeout";

        /**
         * The default input of the board
         */
        public static final String DEFAULT_INPUT = "smart_default_input";

        /**
         * One format key per HDMI input, numbered 1 to 3. No key here covers a fourth input.
         */
        public static final String HDMI1_INPUT_FORMAT = "hdmi1_input_format";

        public static final String HDMI2_INPUT_FORMAT = "hdmi2_input_format";

        public static final String HDMI3_INPUT_FORMAT = "hdmi3_input_format";

        /**
         * How long the device should be inactive before going into sleep mode
         */
        public static final String INACTIVITY_TIMEOUT = "inactivity_timeout";

        /**
         * Determines the IQ mode of the device
         */
        public static final String IQ_MODE = "smart_iq_mode";

        /**
         * Proximity sensor wake-up setting
         */
        public static final String PROXIMITY_TO_ON = "proximity_to_on";

        /**
         * Screen brightness setting
         */
        public static final String SCREEN_BRIGHTNESS = "screen_brightness";

        /**
         * Screen contrast setting
         */
        public static final String SCREEN_CONTRAST = "screen_contrast";

        public static final String HDMI_OUTPUT = "hdmi_output";
        
        /**
         * Automatic contrast setting
         */
        public static final String AUTO_CONTRAST = "auto_contrast";

        /**
         * WOS enable status of the device
         */
        public static final String WOS_ENABLE_STATUS = "wos_enable_status";

        /**
         * Wake On LAN (WOL) enable status of the device
         */
        public static final String WOL_ENABLE_STATUS = "wol_enable_status";

        /**
         * Home button brightness
         */
        public static final String HOME_BUTTON_BRIGHTNESS = "rte56_hb_brightness";

        /**
         * Home button sensitivity
         */
        public static final String HOME_BUTTON_SENSITIVITY = "rte56_hb_sensitivity";

        /**
         * Home button maximum brightness
         */
        public static final String HOME_BTN_MAX_BRIGHTNESS = "homebtn_max_brightness";
        /**
         * Minimum counterpart of HOME_BTN_MAX_BRIGHTNESS. These keys use the homebtn_ prefix,
         * unlike HOME_BUTTON_BRIGHTNESS and HOME_BUTTON_SENSITIVITY, so a prefix search will not
         * find them all.
         */
        public static final String HOME_BTN_MIN_BRIGHTNESS = "homebtn_min_brightness";
        /**
         * Holds one of the HOME_BUTTON_MODE_* values declared at the end of the outer class.
         */
        public static final String HOME_BUTTON_MODE = "home_button_mode";
    }

    /**
     * DAYONE_SETUP_COMPLETE and USER_SETUP_COMPLETE use the same strings as in Secure. Which
     * stored value a caller gets depends on which class's table it reads.
     */
    public static final class Global {
        public static final String CLEAN_UP_THIRD_PARTY_APPS = "clean_up_third_party_apps";
        public static final String DAYONE_SETUP_COMPLETE = "dayone_setup_complete";
        /**
         * Reverse-domain key, unlike the snake_case keys around it. It must be matched exactly,
         * including case.
         */
        public static final String ENABLE_AUTO_LOGIN = "com.norletor.enableAutoLogin";
        public static final String NFC_ENABLED = "nfc_enabled";

        /**
         * Whether the service region migration has completed.
         */
        public static final String SERVICE_REGION_MIGRATION_COMPLETE = "serviceRegionMigrationComplete";

        /**
         * Whether the service region is determined from the location.
         */
        public static final String ENABLE_LOCATION_BASED_SERVICE_REGION = "enableLocationBasedServiceRegion";

        public static final String USER_SETUP_COMPLETE = "user_setup_complete";
        public static final String SHOW_PASSWORD = "global_show_password";

        public static final String INACTIVITY_SIGN_OUT_DELAY = "inactivity_sign_out_delay";
        
        public static final String PALM_ERASE_DISABLE_STATUS = "palm_erase_disable_status";
        /**
         * These keys, through CCB_MINIMIZE_ENABLED, are phrases with spaces and capitals. They are
         * still keys and must be matched character for character.
         */
        public static final String ACTIVE_PEN_DISABLED_STATUS = "Disable active pen";
        public static final String PEN_PRESSURE_SENSITIVITY_ENABLE_STATUS = "Enable Pressure Sensitive Pen";
        public static final String CCB_MINIMIZE_ENABLED = "Command Bar minimize for external apps";

        // IQ Pro Launcher
        public static final String IQ_PRO_LAUNCHER = "iq_pro_launcher";
        public static final String IQ_PRO_LAUNCHER_SHOW_APP_DRAWER =
            "iq_pro_launcher_show_apps_drawer";
        public static final String IQ_PRO_LAUNCHER_ALLOW_APP_STORE =
            "iq_pro_launcher_allow_app_store";
        /**
         * Separate from IQ_PRO_LAUNCHER_ALLOW_APP_STORE. Each launcher keeps its own app store
         * setting.
         */
        public static final String HOME_SCREEN_LAUNCHER_ALLOW_APP_STORE =
            "home_screen_launcher_allow_app_store";
        public static final String VOC_SURVEY_NOTIFICATION_INTERVAL =
            "voc_survey_notification_interval";
        public static final String VOC_SURVEY_NOTIFICATION_TIME =
            "voc_survey_notification_time";

        public static final String CALIBRATION_COMPLETE = "smart_calibration_complete";
    }

    /**
     * Both strings here also appear in Global, so the same name can hold different values in each
     * table.
     */
    public static final class Secure {
        public static final String DAYONE_SETUP_COMPLETE = "dayone_setup_complete";

        public static final String FINGER_INKING_ENABLED = "com.smart.fingerInking";

        public static final String WHITEBOARD_DEFAULT_PATH = "whiteboardDefaultPath";

        public static final String USER_SETUP_COMPLETE = "user_setup_complete";
    }

    /**
     * Declared outside System, Global and Secure, so no table is implied by nesting. The value
     * equals the constant name.
     */
    public static final String SMART_BOARD_PID = "SMART_BOARD_PID";

    /**
     * Default value for Global.CCB_MINIMIZE_ENABLED.
     */
    public static final int CCB_MINIMIZE_ENABLED_DEFAULT = 0;

    /**
     * Values for System.ECO_STANDBY_MODE. Only 0 and 1 are defined, and any other stored number
     * matches neither.
     */
    public static final int ECO_STANDBY_MODE_STANDBY_S3 = 0;
    public static final int ECO_STANDBY_MODE_POWERSAVE_S5 = 1;

    /**
     * Values for System.HOME_BUTTON_MODE. Numbering starts at 1, so 0 is not a defined mode.
     */
    public static final int HOME_BUTTON_MODE_DEFAULT = 1;
    public static final int HOME_BUTTON_MODE_CURTAIN = 2;
    public static final int HOME_BUTTON_MODE_WIDGET = 3;
}
