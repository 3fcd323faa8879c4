/*
 * Global platform settings. The three final flags are computed once, at class initialization, from
 * the adapter's platform id, so reassigning adapter later does not change them.
 */
package unnamed;

public class VersionFlags {
	public static ChannelAdapter adapter = new UcSdkPlatform();
	public static String channelId = "";
	public static boolean debugMode = false;

	public static final boolean isVersion12 = adapter.getPlatformId() == 12;
	public static final boolean isVersion11 = adapter.getPlatformId() == 11;
	public static final boolean isVersion11Or12 = adapter.getPlatformId() == 11 || adapter.getPlatformId() == 12;
}
