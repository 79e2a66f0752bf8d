/*
 * Runs a one-screen calendar: a month grid of day cells, a note panel for the selected day, and a
 * full-screen note editor. Notes are kept in a KDatabase under a year section and a month-day key,
 * and are written back to the data file on every save. Attached files are copied into a folder
 * under date-based names. A day counts as Schengen when its note contains a tag, and chkSchengen
 * turns those cells red when any 180-day window holds more than 90 such days. Cal is the shared
 * selected date: several methods step it day by day to read other days, then restore it from a
 * clone. update rebuilds the whole view tree after each change.
 */
package fennenix.date;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Calendar;

import fennenix.lib.KDatabase;
import fennenix.lib.KDialog;
import fennenix.lib.KFile;
import fennenix.lib.KLayout;

@SuppressWarnings("deprecation")

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Selected date. Any method that moves it to read other days must put it back before
	 * returning, because the click handlers and update read it afterwards.
	 */
	Calendar Cal;
	/**
	 * Day cell that is currently highlighted, so the next click can repaint it in its normal
	 * color.
	 */
	TextView prevView;
	/**
	 * 1 means a day is selected and its note is shown, 2 means the editor is open, and -1 means no
	 * day is selected and the note panel is hidden.
	 */
	int mode;
	/**
	 * mLayout holds the month grid; layout is the root view, recreated on every update call.
	 */
	KLayout mLayout, layout;
	EditText editor;
	String dataFile = Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/Calendar.txt";
	/**
	 * Attachments are named from the date plus a letter suffix, which getAttachment matches by
	 * prefix.
	 */
	String attachmentFolder = Environment.getExternalStorageDirectory().getPath() + "/(FennenixZone)/(Attachments)";
	KDatabase db = new KDatabase(dataFile);
	String[] months = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };
	/**
	 * Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK minus one.
	 */
	String[] days = {
			"sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	TextView appointments;
	/**
	 * Background for Schengen day cells: light gray normally, red after chkSchengen finds a window
	 * with over 90 days.
	 */
	int schengenColor = Color.LTGRAY;

	// Debug toast
	public void dbt(String s) {
		KDialog.splash(this, s, 1.5, true);
	}

	@Override
	// Set up the app
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KLayout.setScreenStyle(this, "Fullscreen Titleless");

		// Default state highlights today's date on a fresh start.
		mode = 1;
		Cal = Calendar.getInstance();

		// After recreation, such as a rotation, the date and mode come back from
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			Cal.set(savedInstanceState.getInt("year"),
					savedInstanceState.getInt("month"),
					savedInstanceState.getInt("day"));
			mode = savedInstanceState.getInt("mode");
		}
		// Runs before update so the grid is painted with the right Schengen color.
		chkSchengen();
		// In editor mode the editor reopens with the note reloaded from the database, not with any
		// unsaved editor text.
		update(mode == 2 ? loadAppointmentText(null) : null);
		if (savedInstanceState == null) {
			dbt(Cal.getTimeZone().getDisplayName() + " ("
					+ Cal.getTimeZone().getID() + ")");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		// Only year, month and day are kept; the time of day is not restored.
		savedInstance.putInt("year", Cal.get(Calendar.YEAR));
		savedInstance.putInt("month", Cal.get(Calendar.MONTH));
		savedInstance.putInt("day", Cal.get(Calendar.DAY_OF_MONTH));
		savedInstance.putInt("mode", mode);
	}

	@Override
	// Handle the "BACK" key
	public void onBackPressed() {
		// View 63 is the note editor. The exit dialog appears only when the editor is absent;
		// while editing, BACK does nothing because super is not called.
		if (findViewById(63) == null) {
			KDialog.dlg(this, getResources().getDrawable(R.drawable.ic_launcher), getResources().getString(R.string.app_name), new String[]{"Exit app"}, true, new KDialog.OnClickListener() {
				@Override
				public void onClick(int button) {
					switch (button) {
					case 0:
						KLayout.exitApp(MainActivity.this);
						break;
					}
				}
			});
		}
	}

	// Return the highlight color for a given date
	private int getColor(Calendar c) {
		return getColor(c, Color.YELLOW, Color.GREEN);
	}

	private int getColor(Calendar c, int ca, int cb) {
		Calendar today = Calendar.getInstance();
		// Today means the same year and day of year as now. Today gets cb; any other date gets ca.
		return (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) ? cb
				: ca;
	}

	// Return the length of the appointment text
	private int sizeAppointmentText() {
		// The tag line is stripped first, so a day holding only the Schengen tag counts as empty
		// and gets no "----" marker.
		return loadAppointmentText(null).replace("[Schengen]\n", "").length();
	}

	// Fetch an appropriate appointment note from the DB
	private String loadAppointmentText(TextView v) {
		// The section is the year and the key is zero-padded month-day. Calendar.MONTH is
		// zero-based, so month index 2 and day 5 give key "03-05". Stored notes hold a literal
		// backslash-n, which is turned back into real newlines here.
		String txt = db.get(
				String.format("%d", Cal.get(Calendar.YEAR)),
				String.format("%02d-%02d", Cal.get(Calendar.MONTH) + 1,
						Cal.get(Calendar.DAY_OF_MONTH)), "").trim().replace(
				"\\n", "\n");
		if (v != null) {
			v.setText(txt);
			v.setBackgroundColor(getColor(Cal));
		}
		// The clip icon (view 65) shows only when an attachment file exists for this date.
		if (v != null && findViewById(65) != null)
			findViewById(65).setVisibility(
					getAttachment() == null ? View.INVISIBLE : View.VISIBLE);
		return txt;
	}

	// Store a given note to the DB
	private void saveAppointmentText(String txt) {
		// Newlines are escaped, the reverse of loadAppointmentText. An empty note is passed on as
		// null rather than as an empty string.
		if (txt != null) {
			txt = txt.replace("\n", "\\n");
			if (txt.isEmpty())
				txt = null;
		}
		db.set(String.format("%d", Cal.get(Calendar.YEAR)),
				String.format("%02d-%02d", Cal.get(Calendar.MONTH) + 1,
						Cal.get(Calendar.DAY_OF_MONTH)), txt);
		// The whole database is written to the file on every save.
		db.save(dataFile);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent I) {
		// The file browser started by attach returns the chosen path in the "RESULT" extra. The
		// request code is not checked.
		if (resultCode == RESULT_OK)
			attach(I.getStringExtra("RESULT"));
	}

	// Attach a given file to the calendar
	// If file path is empty, prompt for a file
	private void attach(String file) {
		if (file != null) {
			// The extension counts only when the last dot comes after the last slash. So
			// "/x/pic.jpg" gives ".jpg", while "/a.b/file" gives "".
			int dot = file.lastIndexOf('.');
			String ext = dot > file.lastIndexOf('/') ? file.substring(dot) : "";
			String fn;
			// Suffixes are tried a, b, c and so on until the name is free. If the "a" file exists,
			// the "b" name is used.
			char seq = 'a';
			do
				fn = attachmentFolder
						+ String.format("/%04d.%02d.%02d%c%s",
								Cal.get(Calendar.YEAR),
								Cal.get(Calendar.MONTH) + 1,
								Cal.get(Calendar.DATE), seq++, ext);
			while (new File(fn).exists());
			KFile.copyFile(file, fn);
		} else
			KFile.browseForFile(this, 97, "read-only", null);
	}

	// Return the attachment file path, if any
	private String getAttachment() {
		// Every file whose name contains this date prefix matches. After sorting, the lowest
		// suffix wins, so the "a" file is returned.
		final String a = String.format("%04d.%02d.%02d",
				Cal.get(Calendar.YEAR), Cal.get(Calendar.MONTH) + 1,
				Cal.get(Calendar.DATE));
		File d = new File(attachmentFolder);
		String[] m = d.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.contains(a);
			}
		});
		// File.list returns null when the folder does not exist or cannot be read.
		if (m != null && m.length != 0) {
			Arrays.sort(m);
			return attachmentFolder + "/" + m[0];
		} else
			return null;
	}

	// Check if the day is set as Schengen
	private boolean getSchengen() {
		// Reads the note for the current Cal date, so callers move Cal to test other days.
		return loadAppointmentText(null).contains("[Schengen]");
	}

	// Set or clear a Schengen day
	private void setSchengen(boolean b) {
		final String t = loadAppointmentText(null);
		// The tag is added as the note's first line, which is the form the removal and the editor
		// expect.
		if (b && !t.contains("[Schengen]"))
			saveAppointmentText("[Schengen]\n" + t);
		if (!b && t.contains("[Schengen]"))
			saveAppointmentText(t.replace("[Schengen]\n", ""));
	}

	// Verify that no 180-day sliding window holds more than 90 Schengen days
	private boolean chkSchengen() {
		// Walks 730 days starting one year before the selected date, recording each day's flag in
		// m, then restores Cal from the clone C.
		Calendar C = (Calendar) Cal.clone();
		boolean[] m = new boolean[730];
		int i, j, cnt = 0;
		Cal.add(Calendar.YEAR, -1);
		for (i = 0; i < 730; i++) {
			m[i] = getSchengen();
			Cal.add(Calendar.DATE, 1);
		}
		// Window i covers m[i] through m[i+179]. The first window with more than 90 days stops the
		// scan.
		for (i = 0; i < 550; i++) {
			cnt = 0;
			for (j = 0; j < 180; j++)
				if (m[i + j])
					cnt++;
			// Breaking keeps the over-limit count for the test below. Without a break, cnt holds
			// the last window's count, which is at most 90.
			if (cnt > 90)
				break;
		}
		Cal = (Calendar) C.clone();
		schengenColor = (cnt <= 90) ? Color.LTGRAY : Color.RED;
		return (cnt <= 90);
	}

	// Count total Schengen days in 2-year interval
	private int cntSchengen() {
		// Counts every flagged day over the same 730-day span as chkSchengen, then restores Cal.
		Calendar C = (Calendar) Cal.clone();
		int cnt = 0;
		Cal.add(Calendar.YEAR, -1);
		for (int i = 0; i < 730; i++) {
			if (getSchengen())
				cnt++;
			Cal.add(Calendar.DATE, 1);
		}
		Cal = (Calendar) C.clone();
		return cnt;
	}

	private void setAppointmentVisibility(boolean b)
	{
		// Failures are swallowed, for example when appointments is still null or view 69 is absent
		// because the editor layout is showing.
		try
		{
			appointments.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
			findViewById(69).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		}
		catch (Exception ex)
		{
			// do nothing
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Extract the day-of-month from the clicked day
		final String[] t = ((TextView) v).getText().toString().split(" ");
		int doc = 0;
		try {
			doc = Integer.parseInt(t[0]);
		} catch (Exception ex) {
		}

		// Clear the highlight on the previously touched day
		if (prevView != null)
			prevView.setBackgroundColor(getColor(Cal, getSchengen() ? schengenColor : Color.WHITE,
					Color.GREEN));

		// Set the current day
		if (doc > 0 && doc <= 31) {
			prevView = null;
			mode = 1;
			Cal.set(Calendar.DATE, doc);
			setAppointmentVisibility(true);
			appointments.setBackgroundColor(getColor(Cal));
			((TextView) v).setBackgroundColor(getColor(Cal));
			prevView = (TextView) v;

			// Show the appointment text for the selected day
			loadAppointmentText(appointments);

			// Prompt for action
			KDialog.dlg(this, new String[]{
							"Set day as Schengen",
							"Set week as Schengen",
							"Set month as Schengen",
							"Clear day of Schengen",
							"Clear week of Schengen",
							"Clear month of Schengen",
							"Count Schengen" }, true, new KDialog.OnClickListener() {
						@Override
						public void onClick(int dlgId) {
							Calendar C;
							int i;
							switch (dlgId) {
							case 0:
								setSchengen(true);
								// Every action re-runs the 180-day check and then redraws so the
								// cell colors update.
								chkSchengen();
								update(null);
								break;
							case 1:
								C = (Calendar) Cal.clone();
								// DAY_OF_WEEK is 1 for Sunday, so this steps back to the week's
								// Sunday. Wednesday, value 4, steps back 3 days.
								Cal.add(Calendar.DATE, 1 - Cal.get(Calendar.DAY_OF_WEEK));
								for (i = 0; i < 7; i++) {
									setSchengen(true);
									Cal.add(Calendar.DATE, 1);
								}
								Cal = (Calendar) C.clone();
								chkSchengen();
								update(null);
								break;
							case 2:
								C = (Calendar) Cal.clone();
								// Starts at day 1 and continues until the month changes, covering
								// every day of the selected month.
								for (Cal.set(Calendar.DATE, 1); Cal.get(Calendar.MONTH) == C.get(Calendar.MONTH); Cal.add(Calendar.DATE, 1))
										setSchengen(true);
								Cal = (Calendar) C.clone();
								chkSchengen();
								update(null);
								break;
							case 3:
								setSchengen(false);
								chkSchengen();
								update(null);
								break;
							case 4:
								C = (Calendar) Cal.clone();
								Cal.add(Calendar.DATE, 1 - Cal.get(Calendar.DAY_OF_WEEK));
								for (i = 0; i < 7; i++) {
									setSchengen(false);
									Cal.add(Calendar.DATE, 1);
								}
								Cal = (Calendar) C.clone();
								chkSchengen();
								update(null);
								break;
							case 5:
								C = (Calendar) Cal.clone();
								for (Cal.set(Calendar.DATE, 1); Cal.get(Calendar.MONTH) == C.get(Calendar.MONTH); Cal.add(Calendar.DATE, 1))
									setSchengen(false);
								Cal = (Calendar) C.clone();
								chkSchengen();
								update(null);
								break;
							case 6:
								dbt(String.format("Schengen: %d", cntSchengen()));
								break;
							}
						}
					});
		}
		// Returning false leaves the long press unconsumed, so the click listener may also run.
		return false;
	}

	// Handle events
	@Override
	public void onClick(View v) {
		int doc = 0;
		// Exact class test: ImageViews and TextView subclasses such as the editor skip the
		// day-number parse.
		if (v.getClass() == TextView.class) {
			final String[] t = ((TextView) v).getText().toString().split(" ");
			try {
				doc = Integer.parseInt(t[0]);
			} catch (Exception ex) {
			}
		}

		// Clear the highlight on the previously touched day
		if (prevView != null)
			prevView.setBackgroundColor(getColor(Cal, getSchengen() ? schengenColor : Color.WHITE,
					Color.GREEN));

		// Set the current day
		if (doc >= 1 && doc <= 31) {
			prevView = null;
			mode = 1;
			Cal.set(Calendar.DATE, doc);
			setAppointmentVisibility(true);
			appointments.setBackgroundColor(getColor(Cal));
			((TextView) v).setBackgroundColor(getColor(Cal));
			prevView = (TextView) v;

			// Show the appointment text for the selected day
			loadAppointmentText(appointments);
		}

		// Or process other click commands
		else
			switch (v.getId()) {
			case 60: // previous month
				// Day 1 is set first so that changing the month cannot overflow. The 31st moved
				// into a 30-day month would otherwise roll on. Month -1 in lenient mode becomes
				// December of the previous year.
				Cal.set(Calendar.DAY_OF_MONTH, 1);
				Cal.set(Calendar.MONTH, Cal.get(Calendar.MONTH) - 1);
				// Clears the selection, so the new month opens with no highlight and the note
				// panel hidden.
				mode = -1;
				prevView = null;
				update(null);
				break;
			case 62: // next month
				Cal.set(Calendar.DAY_OF_MONTH, 1);
				Cal.set(Calendar.MONTH, Cal.get(Calendar.MONTH) + 1);
				mode = -1;
				prevView = null;
				update(null);
				break;
			case 83: // save note
				mode = 1;
				KLayout.hideKeyboard(this, editor);
				// An alpha below 1 was set by update when the note carried the tag. The editor
				// hides the tag, so it is added back here.
				saveAppointmentText((editor.getAlpha() < 1 ? "[Schengen]\n" : "") + editor.getText().toString());
				update(null);
				break;
			case 88: // cancel editing
				mode = 1;
				KLayout.hideKeyboard(this, editor);

				update(null);
				break;
			case 67: // clear note
				((EditText) layout.findViewById(63)).setText("");
				break;
			case 84: // attach a file
				attach(null);
				break;
			case 65: // open the attachment
				String attach = getAttachment();
				if (attach != null) {
					Intent I = new Intent(Intent.ACTION_VIEW);
					I.setDataAndType(Uri.fromFile(new File(attach)), KFile.getMimeType(attach));
					try {
						// Failures are ignored, for example when no app can open the file's type.
						startActivity(I);
					} catch (Exception ex) {
					}
				}
				update(null);
				break;
			case 69: // edit note
				// appointments holds the note as loaded, including any tag line; update strips the
				// tag and records it in the editor's alpha.
				mode = 2;
				update(appointments.getText().toString());
				break;
			// Any other view, such as the note panel, deselects the day.
			default:
				prevView = null;
				mode = -1;
				update(null);
			}
	}

	// Update the Month display
	private void updateMonth(KLayout layout, int wid, int hyt) {
		int i, j;

		// Cell dimensions, rounded down to even numbers
		final int cellDim = ((wid - 6) / 7) & ~1;
		final int cellHyt = (int) ((hyt - 6) / 7.5) & ~1;

		// Check today's date
		final Calendar C = Calendar.getInstance();
		// isToday is today's day number when the shown month is the current one, otherwise -1.
		int isToday;
		if (C.get(Calendar.YEAR) != Cal.get(Calendar.YEAR)
				|| C.get(Calendar.MONTH) != Cal.get(Calendar.MONTH))
			isToday = -1;
		else
			isToday = C.get(Calendar.DAY_OF_MONTH);
		// No day is highlighted when mode is -1.
		int isHighlight = mode > 0 ? Cal.get(Calendar.DAY_OF_MONTH) : -1;

		// Create the previous/next/title buttons
		layout.setMargins(null);
		layout.setTextSize(cellHyt / 2);
		layout.setTextGravity(Gravity.CENTER);
		layout.setTextColor(Color.WHITE);
		layout.setColor(Color.BLACK);
		// Previous month button
		layout.addTextView(
				60,
				new int[] { RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE },
				cellDim, cellHyt, "<")
				.setOnClickListener(this);
		// Next month button
		layout.addTextView(
				62,
				new int[] { RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE },
				cellDim, cellHyt, ">")
				.setOnClickListener(this);
		// Month-Year title
		layout.addTextView(
				77,
				new int[] { RelativeLayout.RIGHT_OF, 60 },
				wid - (cellDim * 2), cellHyt,
				String.format("%s - %d", months[Cal.get(Calendar.MONTH)],
						Cal.get(Calendar.YEAR))).setGravity(Gravity.CENTER);

		// Create the row of day-of-week headings
		layout.setTextSize(cellHyt / 3);
		layout.setLayoutStyle("H");
		for (i = 0; i < 7; i++) {
			// The first heading's left margin centers the 7 columns. With width 720 and cells of
			// 102 it is (720 - 720)/2 = 0.
			layout.setMargins(new Rect((i == 0) ? (wid - ((cellDim * 7) + 6)) / 2 : 0, 0, 1, 1));
			if (i == 0)
				layout.addTextView(0, new int[] {
						RelativeLayout.BELOW, 60,
						RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE }, cellDim, cellHyt / 2,
						days[i]);
			else
				layout.addTextView(0, null, cellDim,
						cellHyt / 2, days[i]);
		}

		// Build up the main calendar area
		layout.setTextColor(Color.BLACK);
		layout.setColor(Color.WHITE);
		// -99 matches no day number, so it stays harmless when FullMoonList does not fill a slot.
		int[] fd = { -99, -99 };
		String[] fdTime = { null, null };
		FullMoonList.getFullMoonDates(Cal, fd, fdTime);
		final int cd = Cal.get(Calendar.DATE);
		// fcd is the weekday index (0 to 6) of the month's first day, and lcd is the last day as a
		// zero-based index.
		Cal.set(Calendar.DATE, 1);
		final int fcd = Cal.get(Calendar.DAY_OF_WEEK) - 1;
		Cal.set(Calendar.DATE, cd);
		final int lcd = Cal.getActualMaximum(Calendar.DATE) - 1;
		layout.setTextGravity(0);
		layout.setLayoutStyle("V");
		for (i = 0; i < 6; i++) {
			// j is the zero-based day index of the row's Sunday cell. It is negative before day 1.
			// When the month starts on Wednesday, fcd is 3, so row 0 runs from -3 to 3: three
			// blanks, then days 1 to 4. Rows stop once a row would start past the last day.
			if ((j = (i * 7) - fcd) > lcd)
				break;

			// Create a week
			layout.setMargins(new Rect((wid - ((cellDim * 7) + 6)) / 2, 0, 1, 1));
			// Cal is moved to each drawn day so sizeAppointmentText and getSchengen read that
			// cell's note.
			if (j >= 0)
				Cal.set(Calendar.DATE, j + 1);

			// Create the first day
			TextView tmp;
			// The first cell of each row has id 114+i and sits below the previous row's first
			// cell; the other cells follow it horizontally.
			if (i == 0)
				tmp = layout.addTextView(114 + i,
						new int[] { RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE }, cellDim - 1,
						cellHyt - 1, (j >= 0 && j <= lcd) ? String
						.format("%d%s", j + 1, sizeAppointmentText() > 0 ? " \n----" : "") : "");
			else
				tmp = layout
						.addTextView(114 + i, new int[] {
								RelativeLayout.ALIGN_PARENT_LEFT,
								RelativeLayout.TRUE, RelativeLayout.BELOW,
								114 + i - 1 }, cellDim - 1,
								cellHyt - 1, (j >= 0 && j <= lcd) ? String
								.format("%d%s", j + 1, sizeAppointmentText() > 0 ? " \n----" : "") : "");
			// Full-moon days get red, smaller text, and the time string from fdTime.
			if (j + 1 == fd[0] || j + 1 == fd[1]) {
				tmp.setTextColor(Color.RED);
				tmp.setTextSize(cellHyt / 4);
				tmp.setText(String.format("%d %s%s", j + 1, fdTime[j + 1 == fd[0] ? 0 : 1], sizeAppointmentText() > 0 ? " \n----" : ""));
			}
			tmp.setOnClickListener(this);
			tmp.setOnLongClickListener(this);
			Calendar sC = (Calendar) Cal.clone();
			if (j >= 0 && j <= lcd && getSchengen())
				tmp.setBackgroundColor(schengenColor);
			Cal = (Calendar) sC.clone();

			// Highlight today
			if (isToday >= 0 && isToday == j + 1)
				tmp.setBackgroundColor(Color.GREEN);
			else if (isHighlight >= 0 && isHighlight == j + 1) {
				prevView = tmp;
				tmp.setBackgroundColor(Color.YELLOW);
			}

			layout.setLayoutStyle("H");
			layout.setMargins(new Rect(0, 0, 1, 1));
			for (int k = 1; k < 7; k++) {
				// Advances to the next column. Cal is moved only for indexes that are not
				// negative.
				if (++j >= 0)
					Cal.set(Calendar.DATE, j + 1);
				tmp = layout.addTextView(
						0,
						null,
						cellDim - 1,
						cellHyt - 1,
						(j >= 0 && j <= lcd) ? String
								.format("%d%s", j + 1, sizeAppointmentText() > 0 ? " \n----" : "") : "");
				tmp.setOnClickListener(this);
				tmp.setOnLongClickListener(this);
				sC = (Calendar) Cal.clone();
				if (j >= 0 && j <= lcd && getSchengen())
					tmp.setBackgroundColor(schengenColor);
				Cal = (Calendar) sC.clone();

				// Highlight today
				if (isToday >= 0 && isToday == j + 1)
					tmp.setBackgroundColor(Color.GREEN);
				else if (isHighlight >= 0 && isHighlight == j + 1) {
					prevView = tmp;
					tmp.setBackgroundColor(Color.YELLOW);
				}
				if (j + 1 == fd[0] || j + 1 == fd[1]) {
					tmp.setTextColor(Color.RED);
					tmp.setTextSize(cellHyt / 4);
					tmp.setText(String.format("%d %s%s", j + 1, fdTime[j + 1 == fd[0] ? 0 : 1], sizeAppointmentText() > 0 ? " \n----" : ""));
				}
			}
		}
		// Puts the selected day back after the grid walk.
		Cal.set(Calendar.DATE, cd);
		loadAppointmentText(appointments);
	}

	// Build either the note editor or the month view
	private void update(String newNote) {

		final Point d = KLayout.getScreenSize(this);

		layout = new KLayout(this);

		// A non-null note builds the editor; null builds the month view.
		if (newNote != null) {
			layout.setMargins(new Rect(0,16,0,0));
			layout.setLayoutStyle("V");
			TextView tmp = layout.addTextView(
					83, new int[] {
							RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE,
							RelativeLayout.ALIGN_PARENT_LEFT,
							RelativeLayout.TRUE }, d.x / 4, 0,
					"[Save]");
			tmp.setTextColor(Color.GREEN);
			tmp.setOnClickListener(this);
			tmp = layout.addTextView(
					88, new int[] {
							RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE,
							RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE }, 0, 0,
					"[Cancel]");
			tmp.setTextColor(Color.RED);
			tmp.setOnClickListener(this);
			tmp = layout.addTextView(
					67, new int[] {
							RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE,
							RelativeLayout.RIGHT_OF,
							83 }, d.x / 4, 0,
					"[Clear]");
			tmp.setTextColor(Color.WHITE);
			tmp.setOnClickListener(this);
			tmp = layout.addTextView(
					84, new int[] {
							RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE,
							RelativeLayout.LEFT_OF,
							88 }, d.x / 4, 0,
					"[Attach]");
			tmp.setTextColor(Color.WHITE);
			tmp.setOnClickListener(this);
			tmp = layout.addTextView(0, new int[] {
							RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE }, d.x,
					0, String.format("%02d %s %d", Cal.get(Calendar.DATE),
							months[Cal.get(Calendar.MONTH)],
							Cal.get(Calendar.YEAR)));
			tmp.setGravity(Gravity.CENTER_HORIZONTAL);
			tmp.setTextColor(getColor(Cal));
			tmp.setTextSize(20);
			// The editor fills the screen and shows the note without its tag line. The alpha of
			// 0.9 set below records that the tag was there.
			editor = layout.addEditText(63,
					null, d.x, d.y, newNote.replace("[Schengen]\n", ""));
			editor.setSingleLine(false);
			if (newNote.startsWith("[Schengen]\n"))
				editor.setAlpha(0.9F);
			editor.setGravity(Gravity.TOP | Gravity.LEFT);
			setContentView(layout);
			KLayout.showKeyboard(this, editor);
		}

		else {
			mLayout = new KLayout(this);
			mLayout.setId(77);
			// The month grid is a square of the shorter screen side.
			int wid = Math.min(d.x, d.y);
			int hyt = Math.min(d.x, d.y);
			updateMonth(mLayout, wid, hyt);
			layout.addView(mLayout, null, wid, hyt);

			// In portrait the note panel goes below the grid; in landscape it goes to the right.
			if (d.y > d.x) {
				appointments = layout.addTextView(
						97, new int[] {
								RelativeLayout.ALIGN_PARENT_LEFT,
								RelativeLayout.TRUE, RelativeLayout.BELOW,
								77 }, d.x, d.y, "");
				appointments.setBackgroundColor(Color.GREEN);
				appointments.setTextColor(Color.BLACK);
			} else {
				appointments = layout.addTextView(
						97, new int[] {
								RelativeLayout.ALIGN_PARENT_TOP,
								RelativeLayout.TRUE, RelativeLayout.RIGHT_OF,
								77 }, d.x, d.y, "");
				appointments.setBackgroundColor(Color.GREEN);
				appointments.setTextColor(Color.BLACK);
			}

			// Show the attach icon
			ImageView iv = layout.addImageView(
					65, new int[] {
							RelativeLayout.ALIGN_LEFT,
							97,
							RelativeLayout.ALIGN_BOTTOM,
							97}, 0, 0);
			iv.setImageResource(R.drawable.clip);
			iv.setOnClickListener(this);

			// Show the edit icon
			iv = layout.addImageView(
					69, new int[] {
							RelativeLayout.ALIGN_RIGHT,
							97,
							RelativeLayout.ALIGN_BOTTOM,
							97}, 0, 0);
			iv.setImageResource(R.drawable.edit);
			iv.setOnClickListener(this);

			appointments.setBackgroundColor(getColor(Cal));
			setContentView(layout);
			loadAppointmentText(appointments);
			// The note panel and edit icon show only while a day is selected.
			setAppointmentVisibility(mode > 0);
		}
	}
}
