/*
 * Holds integer identifiers for string resources as compile-time constants; like the layout
 * holder, it carries no state or behavior and is never instantiated.
 */
package com.sdk.effectfundation;

public final class R$string {
    /**
     * Each value is inlined into callers at compile time, so editing one requires recompiling
     * every class that references it. All entries share the upper half 0x6011, which differs from
     * the layout group's 0x600e, so none of these IDs equals one of the layout IDs.
     */
    public static final int abc_action_bar_home_description = 0x6011000b;
    public static final int abc_action_bar_up_description = 0x6011000c;
    public static final int abc_action_menu_overflow_description = 0x6011000d;
    public static final int abc_action_mode_done = 0x6011000e;
    public static final int abc_activity_chooser_view_see_all = 0x6011000f;
    public static final int abc_activitychooserview_choose_application = 0x60110010;
    public static final int abc_capital_off = 0x60110011;
    public static final int abc_capital_on = 0x60110012;
    public static final int abc_menu_alt_shortcut_label = 0x60110013;
    public static final int abc_menu_ctrl_shortcut_label = 0x60110014;
    public static final int abc_menu_delete_shortcut_label = 0x60110015;
    public static final int abc_menu_enter_shortcut_label = 0x60110016;
    public static final int abc_menu_function_shortcut_label = 0x60110017;
    public static final int abc_menu_meta_shortcut_label = 0x60110018;
    public static final int abc_menu_shift_shortcut_label = 0x60110019;
    public static final int abc_menu_space_shortcut_label = 0x6011001a;
    public static final int abc_menu_sym_shortcut_label = 0x6011001b;
    public static final int abc_prepend_shortcut_label = 0x6011001c;
    public static final int abc_search_hint = 0x6011001d;
    public static final int abc_searchview_description_clear = 0x6011001e;
    public static final int abc_searchview_description_query = 0x6011001f;
    public static final int abc_searchview_description_search = 0x60110020;
    public static final int abc_searchview_description_submit = 0x60110021;
    public static final int abc_searchview_description_voice = 0x60110022;
    public static final int abc_shareactionprovider_share_with = 0x60110023;
    public static final int abc_shareactionprovider_share_with_application = 0x60110024;
    public static final int abc_toolbar_collapse_description = 0x60110025;
    /**
     * The lower halves skip from 0x0025 to 0x00fd and then to 0x0100, so these IDs are not
     * contiguous and should not be iterated as a range.
     */
    public static final int search_menu_title = 0x601100fd;
    public static final int status_bar_notification_info_overflow = 0x60110100;

    /**
     * The private constructor blocks instantiation of this constants-only holder.
     */
    private R$string() {}
}
