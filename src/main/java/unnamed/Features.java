/*
 * Each method takes no arguments and reads no state, so its answer never changes at run time. Code
 * that branches on one of these switches takes its off path, and no instance holds anything that
 * could differ from another's.
 */
package unnamed;

/**
 * The build's feature switches (Platform.features). This build and the
 * game-server stand-in run with every switch off and base id 0.
 */
public class Features {
	public int getBaseId() {
		return 0;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean isExtended() {
		return false;
	}

	public boolean isEnhanced() {
		return false;
	}

	public boolean isEnhancedMode() {
		return false;
	}

	public boolean isExtendedMode() {
		return false;
	}

	public boolean isDebugRendering() {
		return false;
	}

	public boolean supportsNpcHiding() {
		return false;
	}

	public boolean usesExtendedProtocol() {
		return false;
	}

	public boolean usesAutoSync() {
		return false;
	}

	public boolean usesFastPath() {
		return false;
	}

	public boolean hasGuildSupport() {
		return false;
	}

	public boolean hasLevelBadge() {
		return false;
	}

	public boolean needsRefresh() {
		return false;
	}

	public boolean hasParticles() {
		return false;
	}

	public boolean usesIntSize() {
		return false;
	}

	public boolean hasExtraFields() {
		return false;
	}

	public boolean isAltLanguage() {
		return false;
	}

	public boolean supportsMounts() {
		return false;
	}

	public boolean supportsStatus() {
		return false;
	}

	public boolean isPvpServer() {
		return false;
	}

	public boolean isAutoBattle() {
		return false;
	}

	public boolean useScaledIcons() {
		return false;
	}
}
