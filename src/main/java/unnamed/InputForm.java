package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text form shown over the game (the J2ME Form/TextBox of the port): its fields become edit
 * boxes of a dialog, and OK hands the form back to its listener.
 */
public class InputForm implements ScreenState {
	/** A text field of the form. */
	public static class Field {
		public String label;
		public boolean password;
		private String text = "";

		public Field(String label, boolean password) {
			this.label = label;
			this.password = password;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text == null ? "" : text;
		}
	}

	/** A choice of fixed values. */
	public static class Choice {
		public String[] items;
		public int index;

		public Choice(String[] items) {
			this.items = items;
		}

		public String getSelected() {
			return items[index];
		}
	}

	/** Told when the form closes: accepted or cancelled. */
	public interface Listener {
		void onClose(InputForm form, boolean accepted);
	}

	public String title;
	public Field[] fields;
	public Listener listener;
	private EditText[] boxes;

	public InputForm(String title, Field[] fields, Listener listener) {
		this.title = title;
		this.fields = fields;
		this.listener = listener;
	}

	/** Puts the form on screen in place of the game. */
	public void show() {
		GameClient.isFormOpen = true;
		GameClient.midlet.setScreen(this);
	}

	/** Builds and shows the dialog; runs on the activity's UI thread. */
	void open(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				boxes = new EditText[fields.length];
				for (int i = 0; i < fields.length; ++i) {
					EditText box = new EditText(activity);
					box.setHint(fields[i].label);
					box.setText(fields[i].getText());
					if (fields[i].password) {
						box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					boxes[i] = box;
					layout.addView(box);
				}
				new AlertDialog.Builder(activity).setTitle(title).setView(layout).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								close(true);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								close(false);
							}
						}).show();
			}
		});
	}

	/** Takes the typed text when accepted, gives the screen back to the game and tells the listener. */
	void close(boolean accepted) {
		if (accepted && boxes != null) {
			for (int i = 0; i < fields.length; ++i) {
				fields[i].setText(boxes[i].getText().toString());
			}
		}
		GameClient.midlet.setScreen(GameClient.instance);
		if (listener != null) {
			listener.onClose(this, accepted);
		}
	}
}
