package unnamed;

class StarUpgradeSelectCallback implements Callback {

    final StarUpgradeScreen owner;

    StarUpgradeSelectCallback(StarUpgradeScreen owner) {
        this.owner = owner;
    }

    /**
     * Acts only while the picker dialog is open. It closes the dialog, then requests the picked
     * item with the current protection flag. Game.selectedItem must be set.
     */
    @Override
    public void run() {
        if (Game.isDialogOpen) {
            Game.isDialogOpen = false;
            Game.isSelecting = false;
            ItemPicker.setOpen(false);
            Game.netConnection.send(Game.netConnection, "S:14214&2&" + Game.selectedItem.id + "&" + (owner.protectEnabled ? 1 : 0));
        }
    }
}
