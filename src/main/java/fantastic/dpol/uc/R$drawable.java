package fantastic.dpol.uc;

/**
 * Drawable resource IDs, laid out as package byte 0x7f, type byte 0x02, and a 16-bit entry index.
 * For example, 0x7f02001e is entry 30. Entries 0x00 to 0x2b are each used once. These are static
 * final ints, so callers inline the values, and code that uses them must be recompiled whenever a
 * value changes.
 */
public final class R$drawable {
	public static final int i = 0x7f020000;
	public static final int umeng_common_gradient_green = 0x7f020001;
	public static final int umeng_common_gradient_orange = 0x7f020002;
	public static final int umeng_common_gradient_red = 0x7f020003;
	public static final int umeng_fb_arrow_right = 0x7f020004;
	public static final int umeng_fb_back_normal = 0x7f020005;
	public static final int umeng_fb_back_selected = 0x7f020006;
	public static final int umeng_fb_back_selector = 0x7f020007;
	public static final int umeng_fb_bar_bg = 0x7f020008;
	public static final int umeng_fb_btn_bg_selector = 0x7f020009;
	public static final int umeng_fb_conversation_bg = 0x7f02000a;
	public static final int umeng_fb_gradient_green = 0x7f02000b;
	public static final int umeng_fb_gradient_orange = 0x7f02000c;
	public static final int umeng_fb_gray_frame = 0x7f02000d;
	public static final int umeng_fb_list_item = 0x7f02000e;
	public static final int umeng_fb_list_item_pressed = 0x7f02000f;
	public static final int umeng_fb_list_item_selector = 0x7f020010;
	public static final int umeng_fb_logo = 0x7f020011;
	public static final int umeng_fb_point_new = 0x7f020012;
	public static final int umeng_fb_point_normal = 0x7f020013;
	public static final int umeng_fb_reply_left_bg = 0x7f020014;
	public static final int umeng_fb_reply_right_bg = 0x7f020015;
	public static final int umeng_fb_see_list_normal = 0x7f020016;
	public static final int umeng_fb_see_list_pressed = 0x7f020017;
	public static final int umeng_fb_see_list_selector = 0x7f020018;
	public static final int umeng_fb_statusbar_icon = 0x7f020019;
	public static final int umeng_fb_submit_selector = 0x7f02001a;
	public static final int umeng_fb_tick_normal = 0x7f02001b;
	public static final int umeng_fb_tick_selected = 0x7f02001c;
	public static final int umeng_fb_tick_selector = 0x7f02001d;
	public static final int umeng_fb_top_banner = 0x7f02001e;
	public static final int umeng_fb_user_bubble = 0x7f02001f;
	public static final int umeng_fb_write_normal = 0x7f020020;
	public static final int umeng_fb_write_pressed = 0x7f020021;
	public static final int umeng_fb_write_selector = 0x7f020022;
	public static final int umeng_update_button_cancel_normal = 0x7f020023;
	public static final int umeng_update_button_cancel_selector = 0x7f020024;
	public static final int umeng_update_button_cancel_tap = 0x7f020025;
	public static final int umeng_update_button_ok_normal = 0x7f020026;
	public static final int umeng_update_button_ok_selector = 0x7f020027;
	public static final int umeng_update_button_ok_tap = 0x7f020028;
	public static final int umeng_update_dialog_bg = 0x7f020029;
	public static final int umeng_update_title_bg = 0x7f02002a;
	public static final int umeng_update_wifi_disable = 0x7f02002b;
}
