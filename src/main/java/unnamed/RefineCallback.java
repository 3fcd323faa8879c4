/*
 * When confirmed with a dialog open and an item selected, closes the dialog, unpauses, starts
 * loading and sends sub-request 2 with the item's id.
 */
package unnamed;

class RefineCallback implements Callback {
	final RefineScreen owner;

	RefineCallback(final RefineScreen refineScreen) {
		owner = refineScreen;
	}

	@Override
	public void onConfirm() {
		if (!GameClient.isDialogOpen || GameClient.selectedItem == null) {
			return;
		}
		GameClient.isDialogOpen = false;
		GameClient.isPaused = false;
		ResourceLoader.start(false);
		GameClient.netConnection.handleRequest(GameClient.netConnection,"S:14213&2&" + GameClient.selectedItem.itemId);
	}
}
