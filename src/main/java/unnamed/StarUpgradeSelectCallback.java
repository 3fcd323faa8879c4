package unnamed;

class StarUpgradeSelectCallback implements Callback {

    final StarUpgradeScreen owner;

    StarUpgradeSelectCallback(StarUpgradeScreen owner) {
        this.owner = owner;
    }

    /**
     * Acts only while the picker dialog is open. It closes the dialog, then requests the picked
     * item with the current protection flag. GameClient.selectedItem must be set.
     */
    @Override
    public void onConfirm() {
        if (GameClient.isDialogOpen) {
            GameClient.isDialogOpen = false;
            GameClient.isSelecting = false;
            ResourceLoader.start(false);
            GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14214&2&" + GameClient.selectedItem.itemId + "&" + (owner.protectEnabled ? 1 : 0));
        }
    }
}
