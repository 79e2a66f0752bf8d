/*
 * Wraps two Android UI calls: a Toast for brief text, and an AlertDialog item list whose choice is
 * reported by index through the small OnClickListener interface.
 */
package fennenix.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages and list dialogs.
 */
public class KDialog {
	public interface OnClickListener {
		void onClick(int button);
	}

	// Shows the text for about the given seconds, in the middle of the screen when centered
	public static void splash(Context context, String text, double seconds, boolean centered) {
		// Toast has only two lengths, so the seconds are rounded to one of them: under 3 gives
		// LENGTH_SHORT and 3 or more gives LENGTH_LONG, so 2.5 is short.
		Toast t = Toast.makeText(context, text, seconds < 3 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		if (centered)
			t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	// A list dialog; choosing item i calls listener.onClick(i)
	public static void dlg(Context context, Drawable icon, String title, String[] items,
			boolean cancelable, final OnClickListener listener) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setCancelable(cancelable)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the chosen entry in items.
						listener.onClick(which);
					}
				}).show();
	}

	public static void dlg(Context context, String[] items, boolean cancelable, OnClickListener listener) {
		// Gives the same list with no icon and no title.
		dlg(context, null, null, items, cancelable, listener);
	}
}
