package unnamed;

class UpgradeConfirmCallback implements Callback {

	final UpgradePanel owner;

	UpgradeConfirmCallback(UpgradePanel panel) {
		this.owner = panel;
	}

	@Override
	public void onConfirm() {
		// Acts only while the picker is still open. selectedItem must be non-null.
		if(GameCanvas.pickerOpen) {
			GameCanvas.pickerOpen = false;
			GameCanvas.isPanelOpen = false;
			LoadingIndicator.setVisible(false);
			// Uses the panel's current protection flag.
			GameCanvas.net.send(GameCanvas.net, "S:14215&2&" + GameCanvas.selectedItem.id + "&" + (this.owner.protectEnabled?1:0));
		}

	}
}
