package fantastic.dpol.uc;

/**
 * Animation resource IDs. Package byte 0x7f, type byte 0x04, then the entry index.
 */
public final class R$anim {
	public static final int umeng_fb_slide_in_from_left = 0x7f040000;
	public static final int umeng_fb_slide_in_from_right = 0x7f040001;
	public static final int umeng_fb_slide_out_from_left = 0x7f040002;
	public static final int umeng_fb_slide_out_from_right = 0x7f040003;
}
