/*
 * Dialog click listener that ends the whole process with exit status 0, whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
    final UcSdkPlatform owner;

    ExitListener(UcSdkPlatform platform) {
        owner = platform;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int buttonId) {
        System.exit(0);
    }
}
