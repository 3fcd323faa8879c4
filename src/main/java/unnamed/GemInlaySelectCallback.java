/*
 * Sends the request for a confirmed pick, chosen by the owner's mode: 0 or 2 loads the picked item
 * with sub-command 2, and 5 puts the picked gem into owner.target at the 1-based selectedSlot. It
 * acts only while a dialog is open with an item selected, and closes that dialog first.
 */
package unnamed;

class GemInlaySelectCallback implements Callback {

    final GemInlay owner;

    GemInlaySelectCallback(GemInlay owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        if (GameClient.isDialogOpen && GameClient.selectedItem != null) {
            GameClient.isDialogOpen = false;
            GameClient.isSelecting = false;
            ResourceLoader.start(false);

            switch (owner.mode) {
                case 0:
                case 2:
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14212&2&" + GameClient.selectedItem.itemId);
                    break;

                case 5:
                    GameClient.netConnection.handleRequest(GameClient.netConnection, "S:14212&3&" + owner.target.itemId + "&" + (owner.selectedSlot + 1) + "&" + GameClient.selectedItem.itemId);
                    break;
            }
        }
    }
}
