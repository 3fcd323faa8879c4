package unnamed;

class EnhanceConfirmCallback implements Callback {

	final EnhancePanel owner;

	EnhanceConfirmCallback(EnhancePanel panel) {
		this.owner = panel;
	}

	@Override
	public void onConfirm() {
		// Acts only while the picker is still open. selectedItem must be non-null.
		if(GameCanvas.pickerOpen) {
			GameCanvas.pickerOpen = false;
			GameCanvas.isPanelOpen = false;
			LoadingIndicator.setVisible(false);
			GameCanvas.net.send(GameCanvas.net, "S:14210&2&" + GameCanvas.selectedItem.id);
		}

	}
}
