package fantastic.dpol.uc;

/**
 * String resource IDs, with type byte 0x05. Values follow the package, type, entry layout:
 * UMAppUpdate is 0x7f050024, entry 36. Entries 0x00 to 0x27 are each used once across forty
 * fields, and the order does not follow the names. Callers inline these static final values, so
 * code that uses them must be recompiled whenever a value changes.
 */
public final class R$string {
	public static final int GFAN_BACK = 0x7f050005;
	public static final int GFAN_OK = 0x7f050004;
	public static final int UMAppUpdate = 0x7f050024;
	public static final int UMBreak_Network = 0x7f05001c;
	public static final int UMDialog_InstallAPK = 0x7f050027;
	public static final int UMGprsCondition = 0x7f050022;
	public static final int UMNewVersion = 0x7f05001e;
	public static final int UMNotNow = 0x7f050025;
	public static final int UMTargetSize = 0x7f050021;
	public static final int UMToast_IsUpdating = 0x7f050026;
	public static final int UMUpdateContent = 0x7f05001f;
	public static final int UMUpdateNow = 0x7f050023;
	public static final int UMUpdateSize = 0x7f050020;
	public static final int UMUpdateTitle = 0x7f05001d;
	public static final int app_name = 0x7f050001;
	public static final int editex = 0x7f050003;
	public static final int hello = 0x7f050000;
	public static final int umeng_common_action_cancel = 0x7f05000a;
	public static final int umeng_common_action_continue = 0x7f050009;
	public static final int umeng_common_action_info_exist = 0x7f050006;
	public static final int umeng_common_action_pause = 0x7f050008;
	public static final int umeng_common_download_failed = 0x7f05000d;
	public static final int umeng_common_download_notification_prefix = 0x7f05000b;
	public static final int umeng_common_info_interrupt = 0x7f050007;
	public static final int umeng_common_network_break_alert = 0x7f05000c;
	public static final int umeng_fb_back = 0x7f050010;
	public static final int umeng_fb_contact_info = 0x7f050013;
	public static final int umeng_fb_contact_info_hint = 0x7f05000e;
	public static final int umeng_fb_contact_title = 0x7f050012;
	public static final int umeng_fb_contact_update_at = 0x7f05000f;
	public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f05001b;
	public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f05001a;
	public static final int umeng_fb_notification_ticker_text = 0x7f050019;
	public static final int umeng_fb_powered_by = 0x7f050018;
	public static final int umeng_fb_reply_content_default = 0x7f050016;
	public static final int umeng_fb_reply_content_hint = 0x7f050014;
	public static final int umeng_fb_reply_date_default = 0x7f050017;
	public static final int umeng_fb_send = 0x7f050015;
	public static final int umeng_fb_title = 0x7f050011;
	public static final int yhOL = 0x7f050002;
}
