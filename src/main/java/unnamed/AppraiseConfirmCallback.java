package unnamed;

class AppraiseConfirmCallback implements Callback {

	final AppraisePanel owner;

	AppraiseConfirmCallback(AppraisePanel panel) {
		this.owner = panel;
	}

	@Override
	public void onConfirm() {
		// Acts only while the picker is still open. selectedItem must be non-null.
		if(GameCanvas.pickerOpen) {
			GameCanvas.pickerOpen = false;
			GameCanvas.isPanelOpen = false;
			LoadingIndicator.setVisible(false);
			GameCanvas.net.send(GameCanvas.net, "S:14211&2&" + GameCanvas.selectedItem.id);
		}

	}
}
