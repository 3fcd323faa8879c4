package fantastic.dpol.uc;

/**
 * View ID resources, with type byte 0x07. Entry numbers do not follow name order:
 * umeng_common_description is 0x7f070008, entry 8. Entries 0x00 to 0x1c are each used once, so any
 * two fields can be told apart by value.
 */
public final class R$id {
	public static final int umeng_common_app = 0x7f070000;
	public static final int umeng_common_appIcon = 0x7f070001;
	public static final int umeng_common_description = 0x7f070008;
	public static final int umeng_common_notification = 0x7f070006;
	public static final int umeng_common_notification_controller = 0x7f070003;
	public static final int umeng_common_progress_bar = 0x7f070009;
	public static final int umeng_common_progress_text = 0x7f070002;
	public static final int umeng_common_rich_notification_cancel = 0x7f070005;
	public static final int umeng_common_rich_notification_continue = 0x7f070004;
	public static final int umeng_common_title = 0x7f070007;
	public static final int umeng_fb_back = 0x7f07000b;
	public static final int umeng_fb_contact_header = 0x7f07000a;
	public static final int umeng_fb_contact_info = 0x7f07000d;
	public static final int umeng_fb_contact_update_at = 0x7f07000e;
	public static final int umeng_fb_conversation_contact_entry = 0x7f070010;
	public static final int umeng_fb_conversation_header = 0x7f07000f;
	public static final int umeng_fb_conversation_list_wrapper = 0x7f070011;
	public static final int umeng_fb_conversation_umeng_logo = 0x7f070016;
	public static final int umeng_fb_list_reply_header = 0x7f070017;
	public static final int umeng_fb_reply_content = 0x7f070015;
	public static final int umeng_fb_reply_content_wrapper = 0x7f070013;
	public static final int umeng_fb_reply_date = 0x7f070018;
	public static final int umeng_fb_reply_list = 0x7f070012;
	public static final int umeng_fb_save = 0x7f07000c;
	public static final int umeng_fb_send = 0x7f070014;
	public static final int umeng_update_content = 0x7f07001a;
	public static final int umeng_update_id_cancel = 0x7f07001c;
	public static final int umeng_update_id_ok = 0x7f07001b;
	public static final int umeng_update_wifi_indicator = 0x7f070019;
}
