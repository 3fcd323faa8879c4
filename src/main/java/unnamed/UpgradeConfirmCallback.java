/*
 * Sends the upgrade request for the chosen item, with the owning panel's protection flag as 1 or
 * 0, only while the dialog is open.
 */
package unnamed;

class UpgradeConfirmCallback implements Callback {

	final UpgradePanel owner;

	UpgradeConfirmCallback(UpgradePanel panel) {
		this.owner = panel;
	}

	@Override
	public void onConfirm() {
		if(GameClient.isDialogOpen) {
			GameClient.isDialogOpen = false;
			GameClient.isSelecting = false;
			ResourceLoader.start(false);
			GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14215&2&" + GameClient.selectedItem.itemId + "&" + (this.owner.protectEnabled?1:0));
		}

	}
}
