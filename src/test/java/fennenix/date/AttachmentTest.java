/*
 * Robolectric tests that drive KFileBrowser through MainActivity's attach flow and on its own.
 * attach clicks the view with id 84 in the editor and catches the browser intent the activity
 * started. It then runs the browser, taps entries by their shown labels and hands the browser's
 * result back to the activity. The tests check the copied files, the view intent that opens the
 * first one, and that the browser lists, goes up and cancels without changing the folder.
 */
package fennenix.date;

import static fennenix.date.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fennenix.lib.KFileBrowser;

/**
 * Attaching a file through the library's file browser, and opening it.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
	// Chooses the entry with the given label in the browser
	static void choose(KFileBrowser b, String label) {
		// Reads labels through the adapter's own getView, so they match what the browser shows,
		// including "..".
		ListView list = b.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (label(list, i).equals(label)) {
				// performItemClick reaches onListItemClick: a folder refreshes the list in place,
				// and a file finishes the browser.
				list.performItemClick(null, i, i);
				return;
			}
		// A label that is not listed fails the test, with the label as the message.
		throw new AssertionError(label);
	}

	static String label(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	// [Attach] in the editor, then the browser: the docs folder, then the file
	static void attach(MainActivity a, String name) {
		a.findViewById(84).performClick();
		Intent browse = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(KFileBrowser.class.getName(), browse.getComponent().getClassName());
		// setup runs onCreate with the captured intent, so the browser starts in the FOLDER that
		// intent carries.
		KFileBrowser b = Robolectric.buildActivity(KFileBrowser.class, browse).setup().get();
		choose(b, "docs");
		choose(b, name);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		// Delivers the result as if the browser had returned, against the same request intent.
		shadowOf(a).receiveResult(browse, Activity.RESULT_OK, shadowOf(b).getResultIntent());
	}

	@Test
	public void attachesFilesAndOpensTheFirst() throws Exception {
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		Files.write(new File(docs, "bill.pdf").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(docs, "tax.pdf").toPath(), new byte[] { 4 });
		// Month 4 is May, since months count from 0; view 69 then opens the editor.
		MainActivity a = start(2031, 4, 14, 1);
		a.findViewById(69).performClick();
		attach(a, "bill.pdf");
		attach(a, "tax.pdf");
		File folder = new File(Environment.getExternalStorageDirectory(), "(FennenixZone)/(Attachments)");
		// The copies keep their bytes (3 for the first file, 1 for the second) and the extension,
		// and are named by the day plus a or b in attach order.
		assertEquals(3, Files.readAllBytes(new File(folder, "2031.05.14a.pdf").toPath()).length);
		assertEquals(1, Files.readAllBytes(new File(folder, "2031.05.14b.pdf").toPath()).length);

		// Leaving the editor with view 88 shows view 65 for a day that has attachments.
		a.findViewById(88).performClick();
		assertEquals(View.VISIBLE, a.findViewById(65).getVisibility());
		a.findViewById(65).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(folder, "2031.05.14a.pdf")), view.getData());
		assertEquals("application/pdf", view.getType());

		// A day without attachments hides view 65, and clicking it then starts nothing.
		MainActivityTest.cell(a, 15).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(65).getVisibility());
		// Clears earlier starts, so the null check sees only what this click starts.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(65).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void browserListsFoldersFirstAndOnlyChooses() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "root");
		for (String f : new String[] { "b", "A" })
			new File(root, f).mkdirs();
		for (String f : new String[] { "c.txt", "a.txt" })
			Files.write(new File(root, f).toPath(), new byte[0]);
		KFileBrowser b = Robolectric.buildActivity(KFileBrowser.class,
				new Intent().putExtra("FOLDER", root.getPath())).setup().get();
		ListView list = b.getListView();
		String[] labels = new String[list.getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = label(list, i);
		// The parent comes first, then folders A and b, then the files, each group sorted ignoring
		// case.
		assertEquals("[.., A, b, a.txt, c.txt]", java.util.Arrays.toString(labels));
		assertEquals(root.getPath(), ((TextView) b.findViewById(android.R.id.text1)).getText().toString());
		choose(b, "..");
		assertEquals(Environment.getExternalStorageDirectory().getPath(), ((TextView) b.findViewById(android.R.id.text1)).getText().toString());
		// Choosing a folder, here the parent, does not finish the browser.
		assertFalse(b.isFinishing());
		b.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		// The folder still holds its four entries, because the browser only chooses.
		assertEquals(4, root.list().length);
	}
}
