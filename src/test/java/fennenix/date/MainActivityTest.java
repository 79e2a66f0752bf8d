/*
 * Robolectric tests of MainActivity, run through its views, found by fixed ids, and through the
 * calendar file it writes under external storage. start builds the activity with a saved-state
 * Bundle holding year, month, day and mode, so each test opens on a chosen date instead of today.
 * The helpers then read the grid title, find a day cell by its number and press the editor
 * buttons. The tests cover month paging, full moon marks, note editing and saving, Schengen day
 * marking and counting, the exit dialog on Back, and state kept across recreation.
 */
package fennenix.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The month view, the note editor and the Schengen days, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Month names indexed by Calendar.MONTH (0-11), used to build the expected titles.
	 */
	static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };

	// Starts the app on the given date (month 0-11) the way a recreation does
	static MainActivity start(int year, int month, int day, int mode) {
		Bundle b = new Bundle();
		b.putInt("year", year);
		b.putInt("month", month);
		b.putInt("day", day);
		b.putInt("mode", mode);
		// setup(b) passes the Bundle to onCreate as its saved state.
		return Robolectric.buildActivity(MainActivity.class).setup(b).get();
	}

	static String title(MainActivity a) {
		// Child 2 of the grid is the title, in the form month name, " - ", year.
		return ((TextView) ((ViewGroup) a.findViewById(77)).getChildAt(2)).getText().toString();
	}

	// The day cell whose first token is the day number
	static TextView cell(MainActivity a, int day) {
		ViewGroup grid = (ViewGroup) a.findViewById(77);
		// Day cells start at child 10. A cell's text can go on with a moon time or a note marker,
		// so only the first token before a space or newline is compared: "8 18:27" and "1 \n----"
		// match 8 and 1.
		for (int i = 10; i < grid.getChildCount(); i++) {
			TextView v = (TextView) grid.getChildAt(i);
			if (v.getText().toString().split("[ \n]")[0].equals("" + day))
				return v;
		}
		// Gives null when the month has no such day, which the tests use to check month length.
		return null;
	}

	static int background(View v) {
		// The cast requires the background to be a ColorDrawable.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String dataFile() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "(FennenixZone)/Calendar.txt");
		// An absent file reads as an empty string.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	static void saveNote(MainActivity a, String note) {
		// 69 opens the editor, 63 is its text box and 83 saves.
		a.findViewById(69).performClick();
		((EditText) a.findViewById(63)).setText(note);
		a.findViewById(83).performClick();
	}

	// Long-presses the day and chooses the menu item
	static void menu(MainActivity a, int day, int item) {
		cell(a, day).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The long-press menu must have seven items; the Schengen tests choose them by index.
		assertEquals(7, shadowOf(d).getItems().length);
		shadowOf(d).clickOnItem(item);
		// Idling the main looper runs what the choice posted before the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsOnTheCurrentMonth() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		assertEquals(MONTHS[now.get(Calendar.MONTH)] + " - " + now.get(Calendar.YEAR), title(a));
		assertEquals("<", text(a, 60));
		assertEquals(">", text(a, 62));
		ViewGroup grid = (ViewGroup) a.findViewById(77);
		// Children 3 and 9 are the ends of the weekday row, starting on Sunday.
		assertEquals("sun", ((TextView) grid.getChildAt(3)).getText().toString());
		assertEquals("sat", ((TextView) grid.getChildAt(9)).getText().toString());
		for (int d = 1; d <= now.getActualMaximum(Calendar.DATE); d++)
			assertTrue("day " + d, cell(a, d) != null);
		// The day one past the month's last has no cell.
		assertNull(cell(a, now.getActualMaximum(Calendar.DATE) + 1));
		assertEquals(Color.GREEN, background(cell(a, now.get(Calendar.DATE))));
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		TimeZone z = now.getTimeZone();
		// The start toast names the default time zone: display name, then the id in brackets.
		assertEquals(z.getDisplayName() + " (" + z.getID() + ")", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changesMonthAcrossTheYear() {
		MainActivity a = start(2031, 0, 31, 1);
		a.findViewById(60).performClick();
		// Going back from January wraps to December of the previous year, and 32 finds no cell.
		assertEquals("December - 2030", title(a));
		assertNull(cell(a, 32));
		a.findViewById(62).performClick();
		// Two steps forward land in February, which has no 29th that year.
		a.findViewById(62).performClick();
		assertEquals("February - 2031", title(a));
		assertNull(cell(a, 29));
	}

	@Test
	public void marksFullMoonsInRed() {
		TimeZone zone = TimeZone.getDefault();
		// The moon time on a cell is local, so UTC fixes it to the expected "8 18:27".
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			MainActivity a = start(2031, 0, 2, 1);
			assertEquals("8 18:27", cell(a, 8).getText().toString());
			assertEquals(Color.RED, cell(a, 8).getCurrentTextColor());
			assertEquals(Color.BLACK, cell(a, 9).getCurrentTextColor());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void selectsADayAndShowsItsNote() {
		MainActivity a = start(2031, 4, 1, 1);
		saveNote(a, "dentist");
		cell(a, 2).performClick();
		assertEquals(Color.YELLOW, background(cell(a, 2)));
		// The newly selected day is yellow, and the day selected before goes back to white.
		assertEquals(Color.WHITE, background(cell(a, 1)));
		// 97 shows the selected day's note, empty for a day without one; 65 stays hidden for a day
		// with no attachment.
		assertEquals("", text(a, 97));
		assertEquals(View.VISIBLE, a.findViewById(69).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(65).getVisibility());
		cell(a, 1).performClick();
		assertEquals("dentist", text(a, 97));
	}

	@Test
	public void editsSavesCancelsAndClearsANote() throws Exception {
		MainActivity a = start(2031, 4, 1, 1);
		a.findViewById(69).performClick();
		assertEquals("[Save]", text(a, 83));
		assertEquals("[Clear]", text(a, 67));
		assertEquals("[Attach]", text(a, 84));
		assertEquals("[Cancel]", text(a, 88));
		((EditText) a.findViewById(63)).setText("first line\nsecond=2");
		a.findViewById(83).performClick();
		// A day with a note shows "----" under its number.
		assertEquals("1 \n----", cell(a, 1).getText().toString());
		// The newline is stored as a backslash and n, so the note fits on one KDatabase line,
		// under the year as section and month-day as key.
		assertTrue(dataFile().contains("[2031]\n05-01=first line\\nsecond=2\n"));

		a.findViewById(69).performClick();
		assertEquals("first line\nsecond=2", text(a, 63));
		((EditText) a.findViewById(63)).setText("changed");
		// Cancel drops the edit, and the saved note stays shown.
		a.findViewById(88).performClick();
		assertEquals("first line\nsecond=2", text(a, 97));

		a.findViewById(69).performClick();
		a.findViewById(67).performClick();
		assertEquals("", text(a, 63));
		// Saving an empty note removes the key from the file.
		a.findViewById(83).performClick();
		assertEquals("1", cell(a, 1).getText().toString());
		assertFalse(dataFile().contains("05-01"));
	}

	@Test
	public void notesPersistAcrossStarts() {
		// The characters the file format uses (=, [ ] and a backslash) must come back unchanged
		// after a fresh start reads the file.
		saveNote(start(2031, 4, 3, 1), "a=b\n[c] \\d");
		MainActivity a = start(2031, 4, 3, 1);
		assertEquals("a=b\n[c] \\d", text(a, 97));
		assertEquals("3 \n----", cell(a, 3).getText().toString());
	}

	@Test
	public void setsAndClearsSchengenDays() {
		// Wednesday 14 May 2031: its week runs from Sunday the 11th to Saturday the 17th
		MainActivity a = start(2031, 4, 14, 1);
		menu(a, 14, 0);
		cell(a, 15).performClick();
		// Item 0 marks only the long-pressed day in light grey.
		assertEquals(Color.LTGRAY, background(cell(a, 14)));
		assertEquals(Color.WHITE, background(cell(a, 13)));
		// The editor hides the marker and keeps it on save; the day gets no "----"
		cell(a, 14).performClick();
		a.findViewById(69).performClick();
		assertEquals("", text(a, 63));
		a.findViewById(83).performClick();
		assertEquals("14", cell(a, 14).getText().toString());
		menu(a, 14, 6);
		// Item 6 toasts the count of marked days.
		assertEquals("Schengen: 1", ShadowToast.getTextOfLatestToast());

		// Item 1 marks the long-pressed day's Sunday-to-Saturday week, the 11th to the 17th, so
		// the count is 7.
		menu(a, 14, 1);
		for (int d = 9; d <= 19; d++)
			if (d != 14)
				assertEquals("day " + d, d >= 11 && d <= 17, background(cell(a, d)) == Color.LTGRAY);
		menu(a, 14, 6);
		assertEquals("Schengen: 7", ShadowToast.getTextOfLatestToast());
		// Item 4 clears them again.
		menu(a, 14, 4);
		menu(a, 14, 6);
		assertEquals("Schengen: 0", ShadowToast.getTextOfLatestToast());

		// Item 2 marks the whole month, 1 to 31; after item 3 the count is 30, and after item 5 it
		// is 0.
		menu(a, 14, 2);
		assertEquals(Color.LTGRAY, background(cell(a, 1)));
		assertEquals(Color.LTGRAY, background(cell(a, 31)));
		menu(a, 14, 3);
		menu(a, 14, 6);
		assertEquals("Schengen: 30", ShadowToast.getTextOfLatestToast());
		menu(a, 14, 5);
		menu(a, 14, 6);
		assertEquals("Schengen: 0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turnsSchengenDaysRedPastNinetyInAHalfYear() {
		MainActivity a = start(2031, 4, 14, 1);
		menu(a, 14, 2);
		a.findViewById(60).performClick();
		menu(a, 14, 2);
		// May's 31 plus April's 30 make 61, still grey.
		assertEquals(Color.LTGRAY, background(cell(a, 1)));
		// 31 + 30 + 31 days in March to May
		a.findViewById(60).performClick();
		menu(a, 14, 2);
		// Marking March as well brings the total to 92, over 90, so the 1st turns red.
		assertEquals(Color.RED, background(cell(a, 1)));
	}

	@Test
	public void backOffersExitOnTheMonthViewOnly() {
		MainActivity a = start(2031, 4, 14, 1);
		a.findViewById(69).performClick();
		a.onBackPressed();
		// With the editor open, Back shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.findViewById(88).performClick();
		a.onBackPressed();
		// On the month view, Back shows a one-item list titled Calendar, and choosing Exit app
		// finishes the activity.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit app", shadowOf(d).getItems()[0].toString());
		assertEquals("Calendar", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void recreationKeepsTheDateAndTheEditor() {
		// Built without a Bundle, so it opens on the current month.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.findViewById(62).performClick();
		cell(a, 3).performClick();
		saveNote(a, "kept");
		a.findViewById(69).performClick();
		((EditText) a.findViewById(63)).setText("typed");
		// The editor survives recreation, but it shows the saved note, not the unsaved "typed".
		a = c.recreate().get();
		assertEquals("kept", text(a, 63));
		a.findViewById(88).performClick();
		a = c.recreate().get();
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		// next is the month after the current one, where the > click moved; day 3 stays selected
		// across the second recreation.
		assertEquals(MONTHS[next.get(Calendar.MONTH)] + " - " + next.get(Calendar.YEAR), title(a));
		assertEquals(Color.YELLOW, background(cell(a, 3)));
	}
}
