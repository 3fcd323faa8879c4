/*
 * Sends the enhance request with the chosen item's id, clearing the dialog flag first so one open
 * dialog yields one request.
 */
package unnamed;

class EnhanceConfirmCallback implements Callback {

	final EnhancePanel owner;

	EnhanceConfirmCallback(EnhancePanel panel) {
		this.owner = panel;
	}

	@Override
	public void onConfirm() {
		if(GameClient.isDialogOpen) {
			GameClient.isDialogOpen = false;
			GameClient.isSelecting = false;
			ResourceLoader.start(false);
			GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14210&2&" + GameClient.selectedItem.itemId);
		}

	}
}
