/*
 * Launches the app the way the launcher would, then prints the start toast and the month grid to
 * standard output as text, with no assertions.
 */
package fennenix.date;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app as the launcher does and prints the month view. Run it with the
 * README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The launch intent names the activity class, so the class is found from the package
		// rather than referenced directly.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("fennenix.date");
		Activity app = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println(ShadowToast.getTextOfLatestToast());
		// The month grid: "<", ">" and the title, the weekday row, then the day cells
		ViewGroup grid = (ViewGroup) app.findViewById(77);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Removing " \n" keeps each cell on one line, so "1 \n----" prints as "1----".
			String t = ((TextView) grid.getChildAt(i)).getText().toString().replace(" \n", "");
			// Each cell is padded to 9 characters, and a newline follows the title (i = 2) and
			// every seventh child after it (9, 16, ...), giving the weekday row and then one line
			// per week.
			s.append(String.format("%-9s", t)).append(i == 2 || (i - 2) % 7 == 0 ? "\n" : "");
		}
		System.out.println(s);
	}
}
