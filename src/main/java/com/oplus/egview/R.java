package com.oplus.egview;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int aod_environment_earth = 1610809344;
        public static final int aod_environment_land = 1610809345;
        public static final int aod_environment_ocean = 1610809346;
        public static final int aod_show_packages = 1610809347;
        public static final int batterymeter_bolt_points = 1610809348;
        public static final int batterymeter_color_levels = 1610809349;
        public static final int batterymeter_color_values = 1610809350;
        public static final int batterymeter_plus_points = 1610809351;
        public static final int chinese_animal_year = 1610809352;
        public static final int chinese_day_number = 1610809353;
        public static final int chinese_dizhi = 1610809354;
        public static final int chinese_leap_month = 1610809355;
        public static final int chinese_month_number = 1610809356;
        public static final int chinese_tiangan = 1610809358;
        public static final int lunar_holiday = 1610809374;
        public static final int op_aod_burnin_mapping = 1610809376;
        public static final int op_aod_burnin_mapping_oneplus_exp = 1610809377;
        public static final int op_aod_screenlockbar_colors = 1610809378;
        public static final int op_aod_screenlockbar_positions = 1610809379;
        public static final int solar_holiday = 1610809382;
        public static final int term24_holiday = 1610809387;
        public static final int type_clock_hours = 1610809389;
        public static final int type_clock_minutes = 1610809390;
        public static final int week_array = 1610809391;

        private array() {
        }
    }

    public static final class attr {
        public static final int barDistanceBottom = 1610874977;
        public static final int barDistanceTop = 1610874978;
        public static final int barStartTime = 1610874981;
        public static final int border = 1610874997;
        public static final int clockMarginBottom1 = 1610875090;
        public static final int clockMarginBottom2 = 1610875091;
        public static final int clockMarginBottom3 = 1610875092;
        public static final int clockMarginTop1 = 1610875093;
        public static final int clockMarginTop2 = 1610875094;
        public static final int colors = 1610875134;
        public static final int dateTimePaddingBottom = 1610875571;
        public static final int dateTimePaddingTop = 1610875572;
        public static final int direction = 1610875596;
        public static final int edgeClockMarginBottom1 = 1610875638;
        public static final int edgeClockMarginBottom2 = 1610875639;
        public static final int edgeClockMarginBottom3 = 1610875640;
        public static final int edgeClockMarginTop1 = 1610875641;
        public static final int edgeClockMarginTop2 = 1610875642;
        public static final int gap = 1610875750;
        public static final int inputType = 1610875814;
        public static final int insightBarHeight = 1610875816;
        public static final int insightBarWidth = 1610875817;
        public static final int numberImagePrefix = 1610876081;
        public static final int opShadowDx = 1610876092;
        public static final int opShadowDy = 1610876093;
        public static final int opShadowRadius = 1610876094;
        public static final int opStrokeColor = 1610876095;
        public static final int opStrokeWidth = 1610876096;
        public static final int positions = 1610876145;
        public static final int supportCustomize = 1610876290;
        public static final int underlineHeight = 1610876448;
        public static final int unlockMarginBottom = 1610876449;
        public static final int unlockPadding = 1610876450;
        public static final int view_animation_source = 1610876459;
        public static final int view_bgColor = 1610876460;
        public static final int view_clickable = 1610876461;
        public static final int view_gif_loop = 1610876462;
        public static final int view_gif_source = 1610876463;
        public static final int view_selectTextColor = 1610876464;
        public static final int view_selectbgcolor = 1610876465;
        public static final int view_showLunar = 1610876466;
        public static final int view_showLunarHoliday = 1610876467;
        public static final int view_showOtherMonthView = 1610876468;
        public static final int view_showSolarHoliday = 1610876469;
        public static final int view_showTerm = 1610876470;
        public static final int week_color = 1610876479;
        public static final int week_size = 1610876480;
        public static final int week_str = 1610876481;

        private attr() {
        }
    }

    public static final class bool {
        public static final int config_support_edit = 1610940419;

        private bool() {
        }
    }

    public static final class color {
        public static final int aod_accessibility_color = 1611005981;
        public static final int aod_battery_in_color = 1611005982;
        public static final int aod_battery_out_color = 1611005983;
        public static final int aod_black_alpha_percent_90 = 1611005984;
        public static final int aod_environment_earth_end_color_0 = 1611005985;
        public static final int aod_environment_earth_end_color_100 = 1611005986;
        public static final int aod_environment_earth_end_color_50 = 1611005987;
        public static final int aod_environment_earth_start_color_0 = 1611005988;
        public static final int aod_environment_earth_start_color_100 = 1611005989;
        public static final int aod_environment_earth_start_color_50 = 1611005990;
        public static final int aod_environment_land_end_color_0 = 1611005991;
        public static final int aod_environment_land_end_color_100 = 1611005992;
        public static final int aod_environment_land_end_color_50 = 1611005993;
        public static final int aod_environment_land_start_color_0 = 1611005994;
        public static final int aod_environment_land_start_color_100 = 1611005995;
        public static final int aod_environment_land_start_color_50 = 1611005996;
        public static final int aod_environment_ocean_end_color_0 = 1611005997;
        public static final int aod_environment_ocean_end_color_100 = 1611005998;
        public static final int aod_environment_ocean_end_color_50 = 1611005999;
        public static final int aod_environment_ocean_start_color_0 = 1611006000;
        public static final int aod_environment_ocean_start_color_100 = 1611006001;
        public static final int aod_environment_ocean_start_color_50 = 1611006002;
        public static final int aod_image_text_dash_color = 1611006003;
        public static final int aod_white_alpha_percent_10 = 1611006004;
        public static final int aod_white_alpha_percent_15 = 1611006005;
        public static final int aod_white_alpha_percent_85 = 1611006006;
        public static final int battery_power_save_color = 1611006011;
        public static final int batterymeter_frame_color = 1611006012;
        public static final int op_brand_yellow = 1611006850;
        public static final int op_canvas_aod_mask_color = 1611006851;
        public static final int op_control_accent_color_amber_light = 1611006852;
        public static final int op_control_accent_color_red_light = 1611006853;
        public static final int op_control_text_color_primary_dark = 1611006854;
        public static final int op_turquoise = 1611006855;
        public static final int op_turquoise_yellow = 1611006856;
        public static final int oplus_contorl_text_color_secondary_dark = 1611006857;

        private color() {
        }
    }

    public static final class dimen {
        public static final int aod_album_list_bg_size = 1611071589;
        public static final int aod_album_list_corner = 1611071590;
        public static final int aod_album_list_image_size = 1611071591;
        public static final int aod_battery_charging_icon_height = 1611071592;
        public static final int aod_battery_charging_icon_width = 1611071593;
        public static final int aod_battery_header_distance = 1611071594;
        public static final int aod_battery_icon_left_margin = 1611071595;
        public static final int aod_battery_inline_height = 1611071596;
        public static final int aod_battery_inline_height_distance = 1611071597;
        public static final int aod_battery_inline_left_distance = 1611071598;
        public static final int aod_battery_inline_outline_distance = 1611071599;
        public static final int aod_battery_inline_radius = 1611071600;
        public static final int aod_battery_inline_right_distance = 1611071601;
        public static final int aod_battery_inline_width = 1611071602;
        public static final int aod_battery_layout_side_margin = 1611071603;
        public static final int aod_battery_layout_top_margin = 1611071604;
        public static final int aod_battery_outline_height = 1611071605;
        public static final int aod_battery_outline_radius = 1611071606;
        public static final int aod_battery_outline_stroke_width = 1611071607;
        public static final int aod_battery_outline_width = 1611071608;
        public static final int aod_battery_overall_height = 1611071609;
        public static final int aod_battery_text_for_rm_mm = 1611071610;
        public static final int aod_battery_view_and_text_margin = 1611071611;
        public static final int aod_battery_view_left_margin = 1611071612;
        public static final int aod_battery_view_margin = 1611071613;
        public static final int aod_clock_dp_36 = 1611071614;
        public static final int aod_clock_dp_52 = 1611071615;
        public static final int aod_clock_dp_62 = 1611071616;
        public static final int aod_crop_border_width = 1611071617;
        public static final int aod_crop_preview_max_expand = 1611071618;
        public static final int aod_crop_view_size = 1611071619;
        public static final int aod_environment_arrow_margin_bottom = 1611071620;
        public static final int aod_environment_arrow_margin_end = 1611071621;
        public static final int aod_environment_arrow_text_size = 1611071622;
        public static final int aod_inspiration_left = 1611071623;
        public static final int aod_inspiration_notification_width = 1611071624;
        public static final int aod_inspiration_padding_left = 1611071625;
        public static final int aod_number_clock_horizontal_compensate_y = 1611071626;
        public static final int aod_preview_avatar_top = 1611071627;
        public static final int aod_scene_capsule_expand_width = 1611071628;
        public static final int aod_scene_capsule_margin = 1611071629;
        public static final int aod_scene_capsule_margin_notification = 1611071630;
        public static final int aod_scene_capsule_target_location_only_single_capsule_y = 1611071631;
        public static final int aod_scene_capsule_target_location_y = 1611071632;
        public static final int aod_scene_default_time_date_min_width = 1611071633;
        public static final int aod_scene_music_view_height = 1611071634;
        public static final int aod_scene_view_bitmap_corner = 1611071635;
        public static final int aod_scene_view_bitmap_margin_top = 1611071636;
        public static final int aod_scene_view_bitmap_size = 1611071637;
        public static final int aod_scene_view_default_text_size = 1611071638;
        public static final int aod_scene_view_margin_top = 1611071639;
        public static final int aod_scene_view_message_margin_bottom = 1611071640;
        public static final int aod_scene_view_message_text_size = 1611071641;
        public static final int aod_scene_view_padding = 1611071642;
        public static final int aod_scene_view_padding_end = 1611071643;
        public static final int aod_scene_view_round_size = 1611071644;
        public static final int aod_scene_view_stork_width = 1611071645;
        public static final int aod_scene_view_text_margin_start = 1611071646;
        public static final int aod_scene_view_title_text_size = 1611071647;
        public static final int aod_slice_icon_size = 1611071648;
        public static final int aod_slice_layout_primary_margin_bottom = 1611071649;
        public static final int aod_slice_smart_aod_min_height = 1611071650;
        public static final int aod_slice_text_margin_start = 1611071651;
        public static final int aod_slice_text_size_primary = 1611071652;
        public static final int aod_slice_text_size_secondary = 1611071653;
        public static final int aod_slice_view_primary_padding_end = 1611071654;
        public static final int aod_spotify_default_time_height = 1611071655;
        public static final int aod_spotify_default_time_margin_in_fold = 1611071656;
        public static final int aod_spotify_default_time_margin_x = 1611071657;
        public static final int aod_spotify_scene_margin_in_fold = 1611071658;
        public static final int aod_spotify_scene_music_move_y = 1611071659;
        public static final int battery_height = 1611071663;
        public static final int battery_powersave_outline_thickness = 1611071664;
        public static final int battery_width = 1611071665;
        public static final int dp_1 = 1611072309;
        public static final int dp_10 = 1611072310;
        public static final int dp_11 = 1611072311;
        public static final int dp_12 = 1611072312;
        public static final int dp_13 = 1611072313;
        public static final int dp_16 = 1611072314;
        public static final int dp_18 = 1611072315;
        public static final int dp_2 = 1611072316;
        public static final int dp_232 = 1611072317;
        public static final int dp_24 = 1611072318;
        public static final int dp_25 = 1611072319;
        public static final int dp_27 = 1611072320;
        public static final int dp_28 = 1611072321;
        public static final int dp_3 = 1611072322;
        public static final int dp_30 = 1611072323;
        public static final int dp_32 = 1611072324;
        public static final int dp_36 = 1611072325;
        public static final int dp_4 = 1611072326;
        public static final int dp_5 = 1611072327;
        public static final int dp_6 = 1611072328;
        public static final int dp_7 = 1611072329;
        public static final int dp_8 = 1611072330;
        public static final int dp_9 = 1611072331;
        public static final int max_vertial_text_view_height = 1611072403;
        public static final int notification_large_icon_width = 1611072605;
        public static final int op_aod_daydream_margin_bottom = 1611072616;
        public static final int op_aod_daydream_margin_top = 1611072617;
        public static final int op_aod_edge_clock_top1 = 1611072618;
        public static final int op_aod_edge_clock_top2 = 1611072619;
        public static final int op_aod_parsons_barHeight = 1611072620;
        public static final int op_aod_parsons_barWidth = 1611072621;
        public static final int op_aod_parsons_bar_distance_bottom = 1611072622;
        public static final int op_aod_parsons_bar_distance_top = 1611072623;
        public static final int op_aod_parsons_border = 1611072624;
        public static final int op_aod_parsons_clock_bar_margin_bottom1 = 1611072625;
        public static final int op_aod_parsons_clock_bar_margin_bottom2 = 1611072626;
        public static final int op_aod_parsons_clock_bar_margin_bottom3 = 1611072627;
        public static final int op_aod_parsons_clock_burnin_gap = 1611072628;
        public static final int op_aod_parsons_clock_burnin_max_gap = 1611072629;
        public static final int op_aod_parsons_clock_systeminfo_bottom = 1611072630;
        public static final int op_aod_parsons_clock_top1 = 1611072631;
        public static final int op_aod_parsons_clock_top2 = 1611072632;
        public static final int op_aod_parsons_date_time_padding_bottom = 1611072633;
        public static final int op_aod_parsons_date_time_padding_top = 1611072634;
        public static final int op_aod_parsons_gap = 1611072635;
        public static final int op_aod_parsons_insight_barWidth = 1611072636;
        public static final int op_aod_parsons_unlocks_margin_bottom = 1611072637;
        public static final int op_cb_lockscreen_clock_date_shadow_dx = 1611072638;
        public static final int op_cb_lockscreen_clock_date_shadow_dy = 1611072639;
        public static final int op_cb_lockscreen_clock_date_shadow_radius = 1611072640;
        public static final int op_cb_lockscreen_clock_shadow_dx = 1611072641;
        public static final int op_cb_lockscreen_clock_shadow_dy = 1611072642;
        public static final int op_cb_lockscreen_clock_shadow_radius = 1611072643;
        public static final int op_cb_lockscreen_clock_stroke_width = 1611072644;
        public static final int op_cb_lockscreen_media_control_stroke_radius = 1611072645;
        public static final int op_cb_notification_panel_stroke_offset = 1611072646;
        public static final int op_cb_notification_panel_stroke_scale_offset = 1611072647;
        public static final int op_cb_notification_panel_stroke_width = 1611072648;
        public static final int op_cb_notification_section_combined_gap = 1611072649;
        public static final int op_control_margin_space1 = 1611072650;
        public static final int op_control_margin_space2 = 1611072651;
        public static final int op_control_margin_width = 1611072652;
        public static final int op_keyguard_clock_info_view_content_padding = 1611072653;
        public static final int op_keyguard_clock_info_view_smart_space_height = 1611072654;
        public static final int op_keyguard_clock_info_view_smart_space_line = 1611072655;
        public static final int op_keyguard_clock_info_view_smart_space_line_y_padding = 1611072656;
        public static final int op_mask_blur_range = 1611072657;
        public static final int op_mask_padding = 1611072658;
        public static final int op_parsons_fod_min_y = 1611072659;
        public static final int op_parsons_timeline_min_gap = 1611072660;
        public static final int op_parsons_underlineHeight = 1611072661;
        public static final int op_smart_space_in_slice_manager_padding = 1611072662;
        public static final int oplus_pacman_eye_margin_left = 1611072663;
        public static final int oplus_pacman_eye_margin_top = 1611072664;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int aod_clock_ellipsis_icon = 1611137470;
        public static final int aod_clock_music_icon = 1611137471;
        public static final int aod_environment_arrow = 1611137472;
        public static final int aod_scene_background = 1611137473;
        public static final int aod_scene_car = 1611137474;
        public static final int aod_scene_music_background_progress = 1611137475;
        public static final int aod_scene_music_playing = 1611137476;
        public static final int aod_scene_music_song_cover = 1611137477;
        public static final int aod_scene_music_spotify = 1611137478;
        public static final int battery_default = 1611137481;
        public static final int battery_default_rtl = 1611137482;
        public static final int battery_recharge = 1611137483;
        public static final int battery_recharge_flash = 1611137484;
        public static final int battery_recharge_flash_isolate = 1611137485;
        public static final int battery_recharge_flash_isolate_rtl = 1611137486;
        public static final int battery_recharge_flash_rtl = 1611137487;
        public static final int battery_recharge_isolate = 1611137488;
        public static final int battery_recharge_isolate_rtl = 1611137489;
        public static final int battery_recharge_rtl = 1611137490;
        public static final int battery_wireless = 1611137491;
        public static final int battery_wireless_flash = 1611137492;
        public static final int battery_wireless_flash_isolate = 1611137493;
        public static final int battery_wireless_flash_isolate_rtl = 1611137494;
        public static final int battery_wireless_flash_rtl = 1611137495;
        public static final int battery_wireless_isolate = 1611137496;
        public static final int battery_wireless_isolate_rtl = 1611137497;
        public static final int battery_wireless_rtl = 1611137498;
        public static final int exp_notification_facebook = 1611137729;
        public static final int exp_notification_facebook_for_oneplus = 1611137730;
        public static final int exp_notification_message = 1611137731;
        public static final int exp_notification_message_for_oneplus = 1611137732;
        public static final int exp_notification_phone = 1611137733;
        public static final int exp_notification_phone_for_oneplus = 1611137734;
        public static final int exp_notification_twitter = 1611137735;
        public static final int exp_notification_twitter_for_oneplus = 1611137736;
        public static final int flavorone_edge_bottom_1 = 1611137737;
        public static final int flavorone_edge_bottom_2 = 1611137738;
        public static final int flavorone_edge_bottom_3 = 1611137739;
        public static final int notification_message = 1611137788;
        public static final int notification_qq = 1611137789;
        public static final int notification_tel = 1611137790;
        public static final int notification_wechat = 1611137794;
        public static final int op_aod_slice_calendar = 1611137796;
        public static final int op_aod_slice_music = 1611137797;
        public static final int op_bmj_default_avatar = 1611137798;
        public static final int op_ic_weather_cloudy = 1611137799;
        public static final int op_ic_weather_fog = 1611137800;
        public static final int op_ic_weather_hail = 1611137801;
        public static final int op_ic_weather_haze = 1611137802;
        public static final int op_ic_weather_overcast = 1611137803;
        public static final int op_ic_weather_rain = 1611137804;
        public static final int op_ic_weather_sandstorm = 1611137805;
        public static final int op_ic_weather_sleet = 1611137806;
        public static final int op_ic_weather_snow = 1611137807;
        public static final int op_ic_weather_sunny = 1611137808;
        public static final int op_ic_weather_typhoon = 1611137809;

        private drawable() {
        }
    }

    public static final class font {
        public static final int nhg_text_45lt = 1611202560;
        public static final int oplus_font_regular_text = 1611202561;
        public static final int oplus_font_text_45lt = 1611202562;
        public static final int red_font_display_400we_45lt = 1611202563;
        public static final int red_font_display_45lt = 1611202564;
        public static final int red_font_text_45lt = 1611202565;

        private font() {
        }
    }

    public static final class fraction {
        public static final int battery_button_height_fraction = 1611268096;
        public static final int battery_subpixel_smoothing_left = 1611268097;
        public static final int battery_subpixel_smoothing_right = 1611268098;

        private fraction() {
        }
    }

    public static final class id {
        public static final int aod = 1611333718;
        public static final int aodCanvas = 1611333719;
        public static final int aodPc = 1611333720;
        public static final int aodRed = 1611333721;
        public static final int ambient_assistant_container = 1611333709;
        public static final int aod_slice_container = 1611333722;
        public static final int bar = 1611333733;
        public static final int custom_clock = 1611333816;
        public static final int date = 1611333818;
        public static final int day_of_month = 1611333826;
        public static final int day_of_week = 1611333827;
        public static final int edgeClock = 1611333862;
        public static final int lunar_day = 1611333949;
        public static final int mEdgeImageView = 1611333950;
        public static final int pacman_eye = 1611334037;
        public static final int slice_icon = 1611334131;
        public static final int slice_primary = 1611334132;
        public static final int slice_remark = 1611334133;
        public static final int slice_secondary = 1611334134;
        public static final int smart_aod_container = 1611334140;
        public static final int solar_day = 1611334147;
        public static final int time = 1611334211;
        public static final int timeContainer = 1611334212;
        public static final int time_clock = 1611334213;
        public static final int unlocks = 1611334254;

        private id() {
        }
    }

    public static final class integer {
        public static final int aod_clock_canvas_aod_style_id = 1611399170;
        public static final int aod_clock_default_style_id = 1611399171;
        public static final int aod_clock_default_style_id_pc = 1611399172;
        public static final int aod_external_screen_clock_default_style_id = 1611399173;
        public static final int config_criticalBatteryWarningLevel = 1611399177;

        private integer() {
        }
    }

    public static final class layout {
        public static final int aod_environmental_layout = 1611530268;
        public static final int item_month_layout = 1611530372;
        public static final int op_aod_canvas_clock = 1611530436;
        public static final int op_aod_default_clock = 1611530437;
        public static final int op_aod_edge_clock = 1611530438;
        public static final int op_aod_edge_clock_inner = 1611530439;
        public static final int op_aod_parsons_clock = 1611530440;
        public static final int op_aod_parsons_clock_inner = 1611530441;
        public static final int op_aod_pc_clock = 1611530442;
        public static final int op_aod_slice_view = 1611530443;
        public static final int op_keyguard_info_view = 1611530444;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int op_aod_parsons_unlock = 1611595777;
        public static final int smart_aod_calendar_remain_time = 1611595779;

        private plurals() {
        }
    }

    public static final class string {
        public static final int abbrev_chinese_ug_date_month_day = 1611726849;
        public static final int abbrev_chinese_ug_date_week = 1611726850;
        public static final int abbrev_current_12time = 1611726851;
        public static final int abbrev_current_12time_2 = 1611726852;
        public static final int abbrev_current_24time = 1611726853;
        public static final int abbrev_day_month_day_no_year_alarm = 1611726854;
        public static final int abbrev_day_month_day_no_year_alarm_oneplus = 1611726855;
        public static final int abbrev_week = 1611726856;
        public static final int abbrev_week_oneplus = 1611726857;
        public static final int aod_abbrev_day_month_day = 1611726887;
        public static final int aod_abbrev_day_week = 1611726888;
        public static final int aod_abbrev_day_week_oneplus = 1611726889;
        public static final int aod_clock_canvas_aod_style = 1611726890;
        public static final int aod_clock_default_style = 1611726891;
        public static final int aod_clock_default_style_pc = 1611726892;
        public static final int aod_confidential_screen = 1611726893;
        public static final int aod_confidential_screen_title = 1611726894;
        public static final int aod_environment_co2 = 1611726895;
        public static final int aod_external_screen_clock_default_style = 1611726896;
        public static final int aod_inspiration = 1611726897;
        public static final int aod_left_inspiration = 1611726898;
        public static final int aod_right_inspiration = 1611726899;
        public static final int battery_meter_very_low_overlay_symbol = 1611726905;
        public static final int chinese_day_format = 1611726920;
        public static final int chinese_month_format = 1611726921;
        public static final int chinese_ug_date = 1611726922;
        public static final int chinese_year_format = 1611726923;
        public static final int uv_level_extra_high = 1611727136;
        public static final int uv_level_extra_low = 1611727137;
        public static final int uv_level_high = 1611727138;
        public static final int uv_level_low = 1611727139;
        public static final int uv_level_mid = 1611727140;
        public static final int uv_name = 1611727141;

        private string() {
        }
    }

    public static final class style {
        public static final int keyguard_info_view_day_of_month = 1611793506;
        public static final int op_control_text_style_h6_local = 1611793507;
        public static final int op_parsons_clock_subtitle = 1611793508;
        public static final int op_parsons_clock_title = 1611793509;
        public static final int op_parsons_unlock_msg2 = 1611793510;
        public static final int oplus_contorl_text_style_base = 1611793511;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AnimationView_view_animation_source = 0;
        public static final int[] AnimationView = {R.attr.view_animation_source};
        public static final int EdgeNumberClockStyle_direction = 0;
        public static final int EdgeNumberClockStyle_numberImagePrefix = 1;
        public static final int EdgeNumberClockStyle_supportCustomize = 2;
        public static final int[] EdgeNumberClockStyle = {R.attr.direction, R.attr.numberImagePrefix,
                R.attr.supportCustomize};
        public static final int GifView_view_gif_loop = 0;
        public static final int GifView_view_gif_source = 1;
        public static final int[] GifView = {R.attr.view_gif_loop, R.attr.view_gif_source};
        public static final int MonthView_view_bgColor = 0;
        public static final int MonthView_view_clickable = 1;
        public static final int MonthView_view_selectTextColor = 2;
        public static final int MonthView_view_selectbgcolor = 3;
        public static final int MonthView_view_showLunar = 4;
        public static final int MonthView_view_showLunarHoliday = 5;
        public static final int MonthView_view_showOtherMonthView = 6;
        public static final int MonthView_view_showSolarHoliday = 7;
        public static final int MonthView_view_showTerm = 8;
        public static final int[] MonthView = {R.attr.view_bgColor, R.attr.view_clickable, R.attr.view_selectTextColor,
                R.attr.view_selectbgcolor, R.attr.view_showLunar, R.attr.view_showLunarHoliday,
                R.attr.view_showOtherMonthView, R.attr.view_showSolarHoliday, R.attr.view_showTerm};
        public static final int OpEdgesClock_edgeClockMarginBottom1 = 0;
        public static final int OpEdgesClock_edgeClockMarginBottom2 = 1;
        public static final int OpEdgesClock_edgeClockMarginBottom3 = 2;
        public static final int OpEdgesClock_edgeClockMarginTop1 = 3;
        public static final int OpEdgesClock_edgeClockMarginTop2 = 4;
        public static final int[] OpEdgesClock = {R.attr.edgeClockMarginBottom1, R.attr.edgeClockMarginBottom2,
                R.attr.edgeClockMarginBottom3, R.attr.edgeClockMarginTop1, R.attr.edgeClockMarginTop2};
        public static final int OpKeyguardClockInfoView_inputType = 0;
        public static final int[] OpKeyguardClockInfoView = {R.attr.inputType};
        public static final int OpParsonsClock_barDistanceBottom = 0;
        public static final int OpParsonsClock_barDistanceTop = 1;
        public static final int OpParsonsClock_barStartTime = 2;
        public static final int OpParsonsClock_border = 3;
        public static final int OpParsonsClock_clockMarginBottom1 = 4;
        public static final int OpParsonsClock_clockMarginBottom2 = 5;
        public static final int OpParsonsClock_clockMarginBottom3 = 6;
        public static final int OpParsonsClock_clockMarginTop1 = 7;
        public static final int OpParsonsClock_clockMarginTop2 = 8;
        public static final int OpParsonsClock_colors = 9;
        public static final int OpParsonsClock_dateTimePaddingBottom = 10;
        public static final int OpParsonsClock_dateTimePaddingTop = 11;
        public static final int OpParsonsClock_gap = 12;
        public static final int OpParsonsClock_insightBarHeight = 13;
        public static final int OpParsonsClock_insightBarWidth = 14;
        public static final int OpParsonsClock_positions = 15;
        public static final int OpParsonsClock_unlockMarginBottom = 16;
        public static final int[] OpParsonsClock = {R.attr.barDistanceBottom, R.attr.barDistanceTop,
                R.attr.barStartTime, R.attr.border, R.attr.clockMarginBottom1, R.attr.clockMarginBottom2,
                R.attr.clockMarginBottom3, R.attr.clockMarginTop1, R.attr.clockMarginTop2, R.attr.colors,
                R.attr.dateTimePaddingBottom, R.attr.dateTimePaddingTop, R.attr.gap, R.attr.insightBarHeight,
                R.attr.insightBarWidth, R.attr.positions, R.attr.unlockMarginBottom};
        public static final int OpParsonsUnlockLabel_underlineHeight = 0;
        public static final int OpParsonsUnlockLabel_unlockPadding = 1;
        public static final int[] OpParsonsUnlockLabel = {R.attr.underlineHeight, R.attr.unlockPadding};
        public static final int OpShadowTextView_opShadowDx = 0;
        public static final int OpShadowTextView_opShadowDy = 1;
        public static final int OpShadowTextView_opShadowRadius = 2;
        public static final int OpShadowTextView_opStrokeColor = 3;
        public static final int OpShadowTextView_opStrokeWidth = 4;
        public static final int[] OpShadowTextView = {R.attr.opShadowDx, R.attr.opShadowDy, R.attr.opShadowRadius,
                R.attr.opStrokeColor, R.attr.opStrokeWidth};
        public static final int WeekView_week_color = 0;
        public static final int WeekView_week_size = 1;
        public static final int WeekView_week_str = 2;
        public static final int[] WeekView = {R.attr.week_color, R.attr.week_size, R.attr.week_str};

        private styleable() {
        }
    }
}
