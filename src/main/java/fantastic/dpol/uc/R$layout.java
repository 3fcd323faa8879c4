package fantastic.dpol.uc;

/**
 * Layout resource IDs, with type byte 0x03. main is entry 0, so its value is 0x7f030000.
 */
public final class R$layout {
	public static final int main = 0x7f030000;
	public static final int umeng_common_download_notification = 0x7f030001;
	public static final int umeng_fb_activity_contact = 0x7f030002;
	public static final int umeng_fb_activity_conversation = 0x7f030003;
	public static final int umeng_fb_list_header = 0x7f030004;
	public static final int umeng_fb_list_item = 0x7f030005;
	public static final int umeng_fb_new_reply_alert_dialog = 0x7f030006;
	public static final int umeng_update_dialog = 0x7f030007;
}
