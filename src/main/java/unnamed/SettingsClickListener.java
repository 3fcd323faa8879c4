/*
 * Dialog button handler that starts the system wireless settings screen through the MyActivity
 * singleton, whichever button or dialog triggered it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import fantastic.dpol.uc.MyActivity;

/**
 * "设置" on the no-network dialog: opens the system's wireless settings.
 */
class SettingsClickListener implements DialogInterface.OnClickListener {
	final UcSdkPlatform owner;

	SettingsClickListener(UcSdkPlatform owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MyActivity.getInstance().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
