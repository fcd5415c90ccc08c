/*
 * Holds integer identifiers for layout resources as compile-time constants that other code passes
 * wherever a layout ID is expected. The class has no state or behavior beyond these values and
 * cannot be instantiated.
 */
package com.sdk.effectfundation;

/**
 * Every field is static final with a constant initializer, so Java inlines the value into each
 * class that reads it; changing a value here has no effect on already compiled callers until they
 * are recompiled.
 */
public final class R$layout {
    /**
     * All values share the upper half 0x600e and differ only in the lower half, which runs from
     * 0x0000 to 0x001b without gaps for this first group.
     */
    public static final int abc_action_bar_title_item = 0x600e0000;
    public static final int abc_action_bar_up_container = 0x600e0001;
    public static final int abc_action_menu_item_layout = 0x600e0002;
    public static final int abc_action_menu_layout = 0x600e0003;
    public static final int abc_action_mode_bar = 0x600e0004;
    public static final int abc_action_mode_close_item_material = 0x600e0005;
    public static final int abc_activity_chooser_view = 0x600e0006;
    public static final int abc_activity_chooser_view_list_item = 0x600e0007;
    public static final int abc_alert_dialog_button_bar_material = 0x600e0008;
    public static final int abc_alert_dialog_material = 0x600e0009;
    public static final int abc_alert_dialog_title_material = 0x600e000a;
    public static final int abc_cascading_menu_item_layout = 0x600e000b;
    public static final int abc_dialog_title_material = 0x600e000c;
    public static final int abc_expanded_menu_layout = 0x600e000d;
    public static final int abc_list_menu_item_checkbox = 0x600e000e;
    public static final int abc_list_menu_item_icon = 0x600e000f;
    public static final int abc_list_menu_item_layout = 0x600e0010;
    public static final int abc_list_menu_item_radio = 0x600e0011;
    public static final int abc_popup_menu_header_item_layout = 0x600e0012;
    public static final int abc_popup_menu_item_layout = 0x600e0013;
    public static final int abc_screen_content_include = 0x600e0014;
    public static final int abc_screen_simple = 0x600e0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x600e0016;
    public static final int abc_screen_toolbar = 0x600e0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x600e0018;
    public static final int abc_search_view = 0x600e0019;
    public static final int abc_select_dialog_material = 0x600e001a;
    public static final int abc_tooltip = 0x600e001b;
    /**
     * From here the lower halves jump, from 0x001b to 0x0072 and then to 0x00b5 onward, so code
     * must not treat these IDs as a dense range or use them to index arrays.
     */
    public static final int custom_dialog = 0x600e0072;
    public static final int notification_action = 0x600e00b5;
    public static final int notification_action_tombstone = 0x600e00b6;
    public static final int notification_template_custom_big = 0x600e00bd;
    public static final int notification_template_icon_group = 0x600e00be;
    public static final int notification_template_part_chronometer = 0x600e00c2;
    public static final int notification_template_part_time = 0x600e00c3;
    public static final int select_dialog_item_material = 0x600e00dd;
    public static final int select_dialog_multichoice_material = 0x600e00de;
    public static final int select_dialog_singlechoice_material = 0x600e00df;
    public static final int support_simple_spinner_dropdown_item = 0x600e00e0;

    /**
     * The private constructor keeps callers from creating instances of a constants-only class.
     */
    private R$layout() {}
}
