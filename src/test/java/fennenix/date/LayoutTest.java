/*
 * Checks where MainActivity's KLayout places views, using the positions Robolectric lays out. In
 * the month grid with id 77, children 0 to 2 are the two arrows and the title, 3 to 9 are the
 * weekday row, and 10 onward are day cells in rows of seven. The checks compare edges rather than
 * fixed pixels. The editor check puts its buttons in one row with the date and the text below
 * them.
 */
package fennenix.date;

import static fennenix.date.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where KLayout puts the views of the month view and the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	@Test
	public void monthViewIsAGridOfSevenColumnsUnderItsTitle() {
		// May 2031: Thursday the 1st to Saturday the 31st, five weeks
		MainActivity a = start(2031, 4, 14, 1);
		ViewGroup grid = (ViewGroup) a.findViewById(77);
		// 10 header views plus 5 rows of 7 cells make 45 children.
		assertEquals(10 + 5 * 7, grid.getChildCount());
		View title = grid.getChildAt(2);
		assertTrue(grid.getChildAt(0).getRight() <= title.getLeft());
		assertTrue(title.getRight() <= grid.getChildAt(1).getLeft());
		for (int c = 0; c < 7; c++) {
			View day = grid.getChildAt(3 + c);
			assertTrue(day.getTop() >= title.getBottom());
			assertEquals(grid.getChildAt(3).getTop(), day.getTop());
			if (c > 0)
				assertTrue(day.getLeft() >= grid.getChildAt(2 + c).getRight());
		}
		for (int i = 10; i < grid.getChildCount(); i++) {
			// week is the first cell of i's row: for i = 24, (24 - 10) / 7 * 7 = 14, so week is
			// child 24; for i = 26 it is still child 24.
			View v = grid.getChildAt(i), week = grid.getChildAt(10 + (i - 10) / 7 * 7);
			// Each cell lines up with the first row's cell in the same column, child 10 + (i - 10)
			// % 7.
			assertEquals(grid.getChildAt(10 + (i - 10) % 7).getLeft(), v.getLeft());
			if (v != week)
				assertTrue(v.getLeft() >= grid.getChildAt(i - 1).getRight());
			assertEquals(week.getTop(), v.getTop());
			// The first row sits under the weekday row, and each later row under the row above it.
			assertTrue(week.getTop() >= (week == grid.getChildAt(10) ? grid.getChildAt(3) : grid.getChildAt(i - 7)).getBottom());
		}
		// The first column of cells starts under the first weekday.
		assertEquals(grid.getChildAt(3).getLeft(), grid.getChildAt(10).getLeft());
		// The fifth row's first cell carries id 118, which is 114 plus its row index 4.
		assertEquals(114 + 4, grid.getChildAt(10 + 4 * 7).getId());
		// View 97 lies below the whole grid.
		assertTrue(a.findViewById(97).getTop() >= grid.getBottom());
	}

	@Test
	public void editorPutsItsButtonsInARowAboveTheDateAndTheText() {
		MainActivity a = start(2031, 4, 14, 1);
		a.findViewById(69).performClick();
		View save = a.findViewById(83), clear = a.findViewById(67), attach = a.findViewById(84),
				cancel = a.findViewById(88), text = a.findViewById(63);
		// The date is read as the fifth child of the text box's parent.
		View date = ((ViewGroup) text.getParent()).getChildAt(4);
		assertEquals("14 May 2031", ((android.widget.TextView) date).getText().toString());
		for (View b : new View[] { clear, attach, cancel })
			assertEquals(save.getTop(), b.getTop());
		assertTrue(save.getRight() <= clear.getLeft());
		assertTrue(clear.getRight() <= attach.getLeft());
		assertTrue(attach.getRight() <= cancel.getLeft());
		// Top to bottom: the button row, then the date, then the text box.
		assertTrue(date.getTop() >= attach.getBottom());
		assertTrue(text.getTop() >= date.getBottom());
	}
}
