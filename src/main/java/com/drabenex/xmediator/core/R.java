package com.drabenex.xmediator.core;

public final class R {
    private R() {}

    public static final class attr {
        public static final int color = 0x7f040092;
        public static final int showNavigationAsArrow = 0x7f04024b;
        public static final int title = 0x7f0402ac;

        private attr() {}
    }

    public static final class color {
        public static final int com_weldedor_color_accent = 0x7f060066;
        public static final int com_weldedor_color_background = 0x7f060067;
        public static final int com_weldedor_color_background_custom = 0x7f060068;
        public static final int com_weldedor_color_background_event_viewer = 0x7f060069;
        public static final int com_weldedor_color_background_event_viewer_highlighted = 0x7f06006a;
        public static final int com_weldedor_color_background_inverse = 0x7f06006b;
        public static final int com_weldedor_color_black = 0x7f06006c;
        public static final int com_weldedor_color_container_selected_partner_background = 0x7f06006d;
        public static final int com_weldedor_color_container_selected_partner_stroke = 0x7f06006e;
        public static final int com_weldedor_color_dark_gray = 0x7f06006f;
        public static final int com_weldedor_color_divider = 0x7f060070;
        public static final int com_weldedor_color_extra_light_gray = 0x7f060071;
        public static final int com_weldedor_color_gray_100 = 0x7f060072;
        public static final int com_weldedor_color_gray_300 = 0x7f060073;
        public static final int com_weldedor_color_gray_500 = 0x7f060074;
        public static final int com_weldedor_color_green_chip_background = 0x7f060075;
        public static final int com_weldedor_color_green_chip_text = 0x7f060076;
        public static final int com_weldedor_color_light_gray = 0x7f060077;
        public static final int com_weldedor_color_loomit_background = 0x7f060078;
        public static final int com_weldedor_color_loomit_blue = 0x7f060079;
        public static final int com_weldedor_color_loomit_fab = 0x7f06007a;
        public static final int com_weldedor_color_loomit_grey = 0x7f06007b;
        public static final int com_weldedor_color_loomit_white = 0x7f06007c;
        public static final int com_weldedor_color_on_background = 0x7f06007d;
        public static final int com_weldedor_color_on_background_highlight = 0x7f06007e;
        public static final int com_weldedor_color_primary = 0x7f06007f;
        public static final int com_weldedor_color_primary_dark = 0x7f060080;
        public static final int com_weldedor_color_red_chip_background = 0x7f060081;
        public static final int com_weldedor_color_red_chip_text = 0x7f060082;
        public static final int com_weldedor_color_white = 0x7f060083;
        public static final int com_weldedor_color_x3m_red = 0x7f060084;
        public static final int com_weldedor_color_yellow_chip_background = 0x7f060085;
        public static final int com_weldedor_color_yellow_chip_text = 0x7f060086;
        public static final int fab_background_color_new = 0x7f0600a1;
        public static final int fab_text_color_new = 0x7f0600a2;
        public static final int missing_adapter_text_color = 0x7f060112;
        public static final int tab_background_color = 0x7f06012c;
        public static final int tab_selected_tint = 0x7f06012d;
        public static final int tab_unselected_tint = 0x7f06012e;

        private color() {}
    }

    public static final class dimen {
        public static final int fab_corner_radius_new = 0x7f0700a8;
        public static final int fab_drawable_icon_size = 0x7f0700a9;
        public static final int fab_drawable_padding = 0x7f0700aa;
        public static final int tab_icon_padding = 0x7f070113;
        public static final int tab_icon_size = 0x7f070114;
        public static final int tab_icon_top_margin = 0x7f070115;

        private dimen() {}
    }

    public static final class drawable {
        public static final int com_weldedor_drawable_ab_test_group_background = 0x7f0800ba;
        public static final int com_weldedor_drawable_ab_test_group_selected_background = 0x7f0800bb;
        public static final int com_weldedor_drawable_arrow_right = 0x7f0800bc;
        public static final int com_weldedor_drawable_background_circle_gray_300 = 0x7f0800bd;
        public static final int com_weldedor_drawable_background_event_rounded_white = 0x7f0800be;
        public static final int com_weldedor_drawable_background_event_rounded_white_bottom = 0x7f0800bf;
        public static final int com_weldedor_drawable_background_event_rounded_white_top = 0x7f0800c0;
        public static final int com_weldedor_drawable_background_event_white = 0x7f0800c1;
        public static final int com_weldedor_drawable_background_rounded_white = 0x7f0800c2;
        public static final int com_weldedor_drawable_baseline_arrow_back = 0x7f0800c3;
        public static final int com_weldedor_drawable_baseline_image_not_supported = 0x7f0800c4;
        public static final int com_weldedor_drawable_baseline_menu = 0x7f0800c5;
        public static final int com_weldedor_drawable_button_background_loomit = 0x7f0800c6;
        public static final int com_weldedor_drawable_button_open_debugging_suite_loomit = 0x7f0800c7;
        public static final int com_weldedor_drawable_button_open_debugging_suite_x3m = 0x7f0800c8;
        public static final int com_weldedor_drawable_checked_24 = 0x7f0800c9;
        public static final int com_weldedor_drawable_chip_background_gray = 0x7f0800ca;
        public static final int com_weldedor_drawable_chip_background_green = 0x7f0800cb;
        public static final int com_weldedor_drawable_chip_background_red = 0x7f0800cc;
        public static final int com_weldedor_drawable_chip_background_yellow = 0x7f0800cd;
        public static final int com_weldedor_drawable_container_selected_partner = 0x7f0800ce;
        public static final int com_weldedor_drawable_copy = 0x7f0800cf;
        public static final int com_weldedor_drawable_dashed_line = 0x7f0800d0;
        public static final int com_weldedor_drawable_error_24 = 0x7f0800d1;
        public static final int com_weldedor_drawable_forced_pill_background = 0x7f0800d2;
        public static final int com_weldedor_drawable_icon_ad_type_ban = 0x7f0800d3;
        public static final int com_weldedor_drawable_icon_ad_type_itt = 0x7f0800d4;
        public static final int com_weldedor_drawable_icon_ad_type_rew = 0x7f0800d5;
        public static final int com_weldedor_drawable_list_divider = 0x7f0800d6;
        public static final int com_weldedor_drawable_list_divider_transparent = 0x7f0800d7;
        public static final int com_weldedor_drawable_loomit_logo = 0x7f0800d8;
        public static final int com_weldedor_drawable_loomit_logo_s = 0x7f0800d9;
        public static final int com_weldedor_drawable_mediator_admob = 0x7f0800da;
        public static final int com_weldedor_drawable_mediator_levelplay = 0x7f0800db;
        public static final int com_weldedor_drawable_mediator_max = 0x7f0800dc;
        public static final int com_weldedor_drawable_mediator_x3m = 0x7f0800dd;
        public static final int com_weldedor_drawable_network_consent_list_divider = 0x7f0800de;
        public static final int com_weldedor_drawable_rounded_button = 0x7f0800df;
        public static final int com_weldedor_drawable_rounded_button_blue = 0x7f0800e0;
        public static final int com_weldedor_drawable_share = 0x7f0800e1;
        public static final int com_weldedor_drawable_text_underline = 0x7f0800e2;
        public static final int com_weldedor_drawable_toolbar_ripple_effect = 0x7f0800e3;
        public static final int com_weldedor_drawable_vector_close = 0x7f0800e4;
        public static final int com_weldedor_drawable_viewer_event_instance_divider = 0x7f0800e5;
        public static final int com_weldedor_drawable_warning_red = 0x7f0800e6;
        public static final int com_weldedor_drawable_x3m_logo = 0x7f0800e7;
        public static final int com_weldedor_fab_background = 0x7f0800e8;
        public static final int com_weldedor_tab_selected_indicator = 0x7f0800e9;
        public static final int com_weldedor_tab_selector = 0x7f0800ea;

        private drawable() {}
    }

    public static final class id {
        public static final int abTestGroupContainer = 0x7f0a000b;
        public static final int adNetwork = 0x7f0a0046;
        public static final int adapter_missing_integrations = 0x7f0a0054;
        public static final int app_key = 0x7f0a0062;
        public static final int app_version = 0x7f0a0065;
        public static final int arrowDown = 0x7f0a0077;
        public static final int bottomDivider = 0x7f0a008f;
        public static final int btnLaunchDebuggerSuite = 0x7f0a009a;
        public static final int bundle_id = 0x7f0a009c;
        public static final int buttonABTesting = 0x7f0a00a2;
        public static final int buttonAppInfo = 0x7f0a00a3;
        public static final int buttonEventViewer = 0x7f0a00a4;
        public static final int buttonFinishTest = 0x7f0a00a5;
        public static final int buttonInAppTesting = 0x7f0a00a6;
        public static final int buttonIntegrationReport = 0x7f0a00a7;
        public static final int buttonPrivacySettings = 0x7f0a00a9;
        public static final int buttonResetABTest = 0x7f0a00aa;
        public static final int buttonTestingTools = 0x7f0a00ab;
        public static final int button_copy_ac_string = 0x7f0a00ac;
        public static final int button_copy_tcstring = 0x7f0a00ad;
        public static final int button_share = 0x7f0a00ae;
        public static final int buttonsContainer = 0x7f0a00af;
        public static final int cmpIntegrationTitle = 0x7f0a00c5;
        public static final int container = 0x7f0a00d6;
        public static final int containerSelectedPartner = 0x7f0a00d7;
        public static final int containerSelectedPartnerPartnerName = 0x7f0a00d8;
        public static final int content = 0x7f0a00da;
        public static final int dashedLine = 0x7f0a00e3;
        public static final int date = 0x7f0a00e4;
        public static final int description = 0x7f0a00eb;
        public static final int detailsLayout = 0x7f0a00ed;
        public static final int developerSettingsText = 0x7f0a00ee;
        public static final int divider = 0x7f0a00f7;
        public static final int ecpm = 0x7f0a0104;
        public static final int eventName = 0x7f0a010a;
        public static final int eventNumber = 0x7f0a010b;
        public static final int eventsList = 0x7f0a010c;
        public static final int fabDebugger = 0x7f0a0141;
        public static final int forcedGroup = 0x7f0a0149;
        public static final int forcedPill = 0x7f0a014a;
        public static final int groupLetter = 0x7f0a0151;
        public static final int groupTitle = 0x7f0a0152;
        public static final int groups = 0x7f0a0155;
        public static final int iconToolbarClose = 0x7f0a0187;
        public static final int iconToolbarTitle = 0x7f0a0188;
        public static final int ifa_id = 0x7f0a018d;
        public static final int image = 0x7f0a0190;
        public static final int instancesContainer = 0x7f0a0198;
        public static final int iv_network_image = 0x7f0a01a2;
        public static final int iv_warning = 0x7f0a01a5;
        public static final int labelActive = 0x7f0a01a8;
        public static final int latency = 0x7f0a01aa;
        public static final int ll_success_partner_adapter = 0x7f0a01b6;
        public static final int ll_success_partner_sdk = 0x7f0a01b7;
        public static final int loadingSpinner = 0x7f0a01b9;
        public static final int loomitLogo = 0x7f0a01ba;
        public static final int mainContent = 0x7f0a01bc;
        public static final int mediationName = 0x7f0a027d;
        public static final int mediatorIconsContainer = 0x7f0a027e;
        public static final int name = 0x7f0a0288;
        public static final int navigationButton = 0x7f0a028f;
        public static final int networkImage = 0x7f0a0290;
        public static final int networkName = 0x7f0a0291;
        public static final int networksList = 0x7f0a0292;
        public static final int networks_consent_list = 0x7f0a0293;
        public static final int notGrantedVendors = 0x7f0a029c;
        public static final int placementId = 0x7f0a02b1;
        public static final int recyclerView = 0x7f0a02be;
        public static final int sdkInfoContainer = 0x7f0a02cf;
        public static final int sdk_integrations = 0x7f0a02d0;
        public static final int sdk_integrations_error_message = 0x7f0a02d1;
        public static final int sdk_version = 0x7f0a02d2;
        public static final int separator = 0x7f0a02e1;
        public static final int statusChip = 0x7f0a0301;
        public static final int statusIcon = 0x7f0a0302;
        public static final int subtitleDefault = 0x7f0a0308;
        public static final int subtitleSuccess = 0x7f0a0309;
        public static final int tabContainer = 0x7f0a030d;
        public static final int testTitle = 0x7f0a031e;
        public static final int title = 0x7f0a0326;
        public static final int title_app_key = 0x7f0a0328;
        public static final int title_app_version = 0x7f0a0329;
        public static final int title_bundle_id = 0x7f0a032a;
        public static final int title_ifa_id = 0x7f0a032b;
        public static final int title_sdk_version = 0x7f0a032c;
        public static final int title_user_id = 0x7f0a032e;
        public static final int title_xifa_id = 0x7f0a032f;
        public static final int toolbar = 0x7f0a0331;
        public static final int toolsContainer = 0x7f0a0332;
        public static final int topDivider = 0x7f0a0334;
        public static final int tvAdapterVersion = 0x7f0a0339;
        public static final int tvErrorInitialization = 0x7f0a033a;
        public static final int tvMediationAdapterVersion = 0x7f0a033b;
        public static final int tvMediationSdkVersion = 0x7f0a033c;
        public static final int tvMissingAdapter = 0x7f0a033d;
        public static final int tvNetworkName = 0x7f0a033e;
        public static final int tvSdkVersion = 0x7f0a033f;
        public static final int tv_adapter_error = 0x7f0a0340;
        public static final int tv_adapter_version = 0x7f0a0341;
        public static final int tv_adapter_version2_label = 0x7f0a0342;
        public static final int tv_adapter_version_label = 0x7f0a0343;
        public static final int tv_missing_adapter = 0x7f0a0345;
        public static final int tv_network_name = 0x7f0a0346;
        public static final int tv_no_configuration_found = 0x7f0a0347;
        public static final int tv_sdk_version = 0x7f0a0348;
        public static final int tv_sdk_version2_label = 0x7f0a0349;
        public static final int tv_sdk_version_label = 0x7f0a034a;
        public static final int unsupportedVendors = 0x7f0a034f;
        public static final int userGroup = 0x7f0a0352;
        public static final int user_id = 0x7f0a0353;
        public static final int variationPercentage = 0x7f0a0354;
        public static final int vendorId = 0x7f0a0355;
        public static final int vendorsListButton = 0x7f0a0356;
        public static final int versionTextContainer = 0x7f0a0357;
        public static final int x3m_additional_consent = 0x7f0a036d;
        public static final int x3m_child_directed_flag = 0x7f0a036e;
        public static final int x3m_consent_information_container = 0x7f0a036f;
        public static final int x3m_gdpr_applies = 0x7f0a0370;
        public static final int x3m_has_user_consent_flag = 0x7f0a0371;
        public static final int x3m_missing_integrations_view = 0x7f0a0372;
        public static final int x3m_tcstring = 0x7f0a0373;
        public static final int x3m_title_additional_consent_id = 0x7f0a0374;
        public static final int x3m_title_child_directed_flag = 0x7f0a0375;
        public static final int x3m_title_gdpr_applies_id = 0x7f0a0376;
        public static final int x3m_title_has_user_consent_id = 0x7f0a0377;
        public static final int x3m_title_tcstring_id = 0x7f0a0378;
        public static final int x3m_title_us_privacy_flag = 0x7f0a0379;
        public static final int x3m_title_us_privacy_id = 0x7f0a037a;
        public static final int x3m_us_privacy = 0x7f0a037b;
        public static final int x3m_us_privacy_flag = 0x7f0a037c;
        public static final int xifa_id = 0x7f0a037f;

        private id() {}
    }

    public static final class layout {
        public static final int com_weldedor_ab_test_group = 0x7f0d0036;
        public static final int com_weldedor_ab_test_item = 0x7f0d0037;
        public static final int com_weldedor_in_app_network_testing_list_item = 0x7f0d0038;
        public static final int com_weldedor_integration_report_item = 0x7f0d0039;
        public static final int com_weldedor_layout_activity_ab_test = 0x7f0d003a;
        public static final int com_weldedor_layout_activity_app_info = 0x7f0d003b;
        public static final int com_weldedor_layout_activity_cmp_vendors = 0x7f0d003c;
        public static final int com_weldedor_layout_activity_debugging_suite = 0x7f0d003d;
        public static final int com_weldedor_layout_activity_debugging_suite_loomit = 0x7f0d003e;
        public static final int com_weldedor_layout_activity_event_viewer = 0x7f0d003f;
        public static final int com_weldedor_layout_activity_event_viewer_detail = 0x7f0d0040;
        public static final int com_weldedor_layout_activity_in_app_network_testing = 0x7f0d0041;
        public static final int com_weldedor_layout_activity_integration_report_loomit = 0x7f0d0042;
        public static final int com_weldedor_layout_activity_integration_report_x3m = 0x7f0d0043;
        public static final int com_weldedor_layout_activity_privacy_settings = 0x7f0d0044;
        public static final int com_weldedor_layout_activity_testing_tools = 0x7f0d0045;
        public static final int com_weldedor_layout_button_debugger_loomit_launch = 0x7f0d0046;
        public static final int com_weldedor_layout_button_debugger_x3m_launch = 0x7f0d0047;
        public static final int com_weldedor_layout_debugging_suite_container_ab_test_forced = 0x7f0d0048;
        public static final int com_weldedor_layout_debugging_suite_container_selected_partner = 0x7f0d0049;
        public static final int com_weldedor_layout_debugging_suite_toolbar = 0x7f0d004a;
        public static final int com_weldedor_layout_debugging_suite_toolbar_loomit = 0x7f0d004b;
        public static final int com_weldedor_layout_list_item_detail_header_view = 0x7f0d004c;
        public static final int com_weldedor_layout_list_item_event_instance = 0x7f0d004d;
        public static final int com_weldedor_layout_list_item_missing_partner = 0x7f0d004e;
        public static final int com_weldedor_layout_list_item_partner_v2 = 0x7f0d004f;
        public static final int com_weldedor_layout_list_item_success_partner = 0x7f0d0050;
        public static final int com_weldedor_layout_list_item_viewer_event = 0x7f0d0051;
        public static final int com_weldedor_layout_list_item_viewer_event_detail = 0x7f0d0052;
        public static final int com_weldedor_layout_toolbar = 0x7f0d0053;
        public static final int com_weldedor_layout_toolbar_button = 0x7f0d0054;
        public static final int com_weldedor_layout_viewer_event_instance_view = 0x7f0d0055;
        public static final int com_weldedor_list_item_ad_event = 0x7f0d0056;
        public static final int com_weldedor_list_item_cmp_vendor = 0x7f0d0057;
        public static final int com_weldedor_list_item_cpm_list_subtitle = 0x7f0d0058;
        public static final int com_weldedor_list_item_detail_header = 0x7f0d0059;
        public static final int com_weldedor_list_item_in_app_network = 0x7f0d005a;
        public static final int com_weldedor_list_item_integration_report = 0x7f0d005b;
        public static final int com_weldedor_list_item_viewer_event_detail = 0x7f0d005c;
        public static final int com_weldedor_view_tabs = 0x7f0d005d;

        private layout() {}
    }

    public static final class plurals {
        public static final int com_weldedor_string_time_plural_hours_ago = 0x7f100000;
        public static final int com_weldedor_string_time_plural_minutes_ago = 0x7f100001;
        public static final int com_weldedor_string_time_plural_seconds_ago = 0x7f100002;

        private plurals() {}
    }

    public static final class string {
        public static final int com_weldedor_missing_adapter = 0x7f120056;
        public static final int com_weldedor_string_ab_testing_label = 0x7f120057;
        public static final int com_weldedor_string_ac_granted = 0x7f120058;
        public static final int com_weldedor_string_ac_not_granted = 0x7f120059;
        public static final int com_weldedor_string_active = 0x7f12005a;
        public static final int com_weldedor_string_adapter_missing = 0x7f12005b;
        public static final int com_weldedor_string_adapter_version_label = 0x7f12005c;
        public static final int com_weldedor_string_app_info_label = 0x7f12005d;
        public static final int com_weldedor_string_app_key_label = 0x7f12005e;
        public static final int com_weldedor_string_app_version_label = 0x7f12005f;
        public static final int com_weldedor_string_bundle_id_label = 0x7f120060;
        public static final int com_weldedor_string_button_a_b_testing = 0x7f120061;
        public static final int com_weldedor_string_button_app_info = 0x7f120062;
        public static final int com_weldedor_string_button_event_viewer = 0x7f120063;
        public static final int com_weldedor_string_button_finish_test = 0x7f120064;
        public static final int com_weldedor_string_button_in_app_testing = 0x7f120065;
        public static final int com_weldedor_string_button_integration_report = 0x7f120066;
        public static final int com_weldedor_string_button_privacy_settings = 0x7f120067;
        public static final int com_weldedor_string_button_testing_tools = 0x7f120068;
        public static final int com_weldedor_string_button_testing_tools_fairbid = 0x7f120069;
        public static final int com_weldedor_string_button_testing_tools_google = 0x7f12006a;
        public static final int com_weldedor_string_button_testing_tools_levelplay = 0x7f12006b;
        public static final int com_weldedor_string_button_testing_tools_max = 0x7f12006c;
        public static final int com_weldedor_string_cancel = 0x7f12006d;
        public static final int com_weldedor_string_ccpa_flag = 0x7f12006e;
        public static final int com_weldedor_string_cd_loomit_logo = 0x7f12006f;
        public static final int com_weldedor_string_cd_navigate_back = 0x7f120070;
        public static final int com_weldedor_string_cd_network_image = 0x7f120071;
        public static final int com_weldedor_string_cd_x3m_logo = 0x7f120072;
        public static final int com_weldedor_string_child_directed_flag = 0x7f120073;
        public static final int com_weldedor_string_cmp_integration_label = 0x7f120074;
        public static final int com_weldedor_string_consent_label = 0x7f120075;
        public static final int com_weldedor_string_container_selected_partner_subtitle = 0x7f120076;
        public static final int com_weldedor_string_count_not_granted_vendors = 0x7f120077;
        public static final int com_weldedor_string_count_unsupported_vendors = 0x7f120078;
        public static final int com_weldedor_string_debugging_suite_init_error = 0x7f120079;
        public static final int com_weldedor_string_do_not_sell = 0x7f12007a;
        public static final int com_weldedor_string_ecpm = 0x7f12007b;
        public static final int com_weldedor_string_event_type_clicked = 0x7f12007c;
        public static final int com_weldedor_string_event_type_closed = 0x7f12007d;
        public static final int com_weldedor_string_event_type_created = 0x7f12007e;
        public static final int com_weldedor_string_event_type_destroyed = 0x7f12007f;
        public static final int com_weldedor_string_event_type_earned_reward = 0x7f120080;
        public static final int com_weldedor_string_event_type_failed_request = 0x7f120081;
        public static final int com_weldedor_string_event_type_impression = 0x7f120082;
        public static final int com_weldedor_string_event_type_impression_error = 0x7f120083;
        public static final int com_weldedor_string_event_type_loading = 0x7f120084;
        public static final int com_weldedor_string_event_type_matched_request = 0x7f120085;
        public static final int com_weldedor_string_event_type_unmatched_request = 0x7f120086;
        public static final int com_weldedor_string_event_viewer = 0x7f120087;
        public static final int com_weldedor_string_event_viewer_description = 0x7f120088;
        public static final int com_weldedor_string_has_user_consent = 0x7f120089;
        public static final int com_weldedor_string_has_user_consent_flag = 0x7f12008a;
        public static final int com_weldedor_string_iab_additional_consent = 0x7f12008b;
        public static final int com_weldedor_string_iab_addtl_copied = 0x7f12008c;
        public static final int com_weldedor_string_iab_gdpr_applies = 0x7f12008d;
        public static final int com_weldedor_string_iab_gdpr_string = 0x7f12008e;
        public static final int com_weldedor_string_iab_tcstring_copied = 0x7f12008f;
        public static final int com_weldedor_string_iab_us_privacy = 0x7f120090;
        public static final int com_weldedor_string_ifa = 0x7f120091;
        public static final int com_weldedor_string_in_app_testing = 0x7f120092;
        public static final int com_weldedor_string_in_app_testing_description = 0x7f120093;
        public static final int com_weldedor_string_in_app_testing_dialog_start_message = 0x7f120094;
        public static final int com_weldedor_string_in_app_testing_dialog_start_test = 0x7f120095;
        public static final int com_weldedor_string_in_app_testing_dialog_stop_message = 0x7f120096;
        public static final int com_weldedor_string_in_app_testing_dialog_stop_test = 0x7f120097;
        public static final int com_weldedor_string_in_app_testing_dialog_title = 0x7f120098;
        public static final int com_weldedor_string_info_label = 0x7f120099;
        public static final int com_weldedor_string_integration_report_label = 0x7f12009a;
        public static final int com_weldedor_string_missing_integrations_label = 0x7f12009b;
        public static final int com_weldedor_string_partner_connections = 0x7f12009c;
        public static final int com_weldedor_string_privacy_settings = 0x7f12009d;
        public static final int com_weldedor_string_sdk_integrations_empty = 0x7f12009e;
        public static final int com_weldedor_string_sdk_integrations_init_failed = 0x7f12009f;
        public static final int com_weldedor_string_sdk_integrations_label = 0x7f1200a0;
        public static final int com_weldedor_string_sdk_integrations_missing_init = 0x7f1200a1;
        public static final int com_weldedor_string_sdk_version_label = 0x7f1200a2;
        public static final int com_weldedor_string_sdk_version_text = 0x7f1200a3;
        public static final int com_weldedor_string_select_network = 0x7f1200a4;
        public static final int com_weldedor_string_share = 0x7f1200a5;
        public static final int com_weldedor_string_tcf_granted = 0x7f1200a6;
        public static final int com_weldedor_string_tcf_not_granted = 0x7f1200a7;
        public static final int com_weldedor_string_tcf_unavailable = 0x7f1200a8;
        public static final int com_weldedor_string_testing_tools = 0x7f1200a9;
        public static final int com_weldedor_string_testing_tools_description = 0x7f1200aa;
        public static final int com_weldedor_string_time_few_seconds_ago = 0x7f1200ab;
        public static final int com_weldedor_string_title_debugging_suite = 0x7f1200ac;
        public static final int com_weldedor_string_unsupported = 0x7f1200ad;
        public static final int com_weldedor_string_vendor_id = 0x7f1200ae;
        public static final int com_weldedor_string_vendors_list = 0x7f1200af;
        public static final int com_weldedor_string_xifa = 0x7f1200b0;

        private string() {}
    }

    public static final class style {
        public static final int DebuggingSuiteLoomitTheme = 0x7f1300aa;
        public static final int DebuggingSuiteLoomitTheme_Button = 0x7f1300ab;
        public static final int DebuggingSuiteLoomitTheme_Text = 0x7f1300ac;
        public static final int DebuggingSuiteLoomitTheme_Text_h4 = 0x7f1300ad;
        public static final int DebuggingSuiteLoomitTheme_Text_h6 = 0x7f1300ae;
        public static final int DebuggingSuiteLoomitTheme_Text_h8 = 0x7f1300af;
        public static final int DebuggingSuiteTheme = 0x7f1300b0;
        public static final int DebuggingSuiteTheme_Button = 0x7f1300b1;
        public static final int DebuggingSuiteTheme_Text = 0x7f1300b2;
        public static final int DebuggingSuiteTheme_Text_Body = 0x7f1300b3;
        public static final int DebuggingSuiteTheme_Text_Chip = 0x7f1300b4;
        public static final int DebuggingSuiteTheme_Text_Chip_Gray = 0x7f1300b5;
        public static final int DebuggingSuiteTheme_Text_Chip_Green = 0x7f1300b6;
        public static final int DebuggingSuiteTheme_Text_Chip_Red = 0x7f1300b7;
        public static final int DebuggingSuiteTheme_Text_Chip_Yellow = 0x7f1300b8;
        public static final int DebuggingSuiteTheme_Text_h4 = 0x7f1300b9;
        public static final int DebuggingSuiteTheme_Text_h5 = 0x7f1300ba;
        public static final int DebuggingSuiteTheme_Text_h6 = 0x7f1300bb;

        private style() {}
    }

    public static final class styleable {
        public static final int[] X3MToolbar = {0x7f040092, 0x7f04024b, 0x7f0402ac};
        public static final int X3MToolbar_color = 0x00000000;
        public static final int X3MToolbar_showNavigationAsArrow = 0x00000001;
        public static final int X3MToolbar_title = 0x00000002;

        private styleable() {}
    }
}
