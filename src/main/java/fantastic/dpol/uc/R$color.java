package fantastic.dpol.uc;

/**
 * Color IDs. Entry order does not follow name order: normal is entry 1, pressed is entry 0.
 */
public final class R$color {
	public static final int umeng_fb_color_btn_normal = 0x7f060001;
	public static final int umeng_fb_color_btn_pressed = 0x7f060000;
}
