/*
 * Builds screens in code on a RelativeLayout. The setters store defaults that addView and the add*
 * helpers apply to each view added afterwards. lastId remembers the last view added, so the next
 * one can be chained to it. The H and V styles add a rule against the previous view only on an
 * axis that the caller's own rules leave open. Static helpers cover window style, screen size, the
 * soft keyboard and finishing an activity.
 */
package fennenix.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A RelativeLayout built in code. The margins, text and colour settings apply to every view added
 * after them; the layout style ("H" or "V") places each new view against the previous one.
 */
public class KLayout extends RelativeLayout {
	/**
	 * Null leaves each view with the LayoutParams default margins.
	 */
	private Rect margins;
	/**
	 * 0 means unset for both.
	 */
	private int textSize, textGravity;
	/**
	 * Boxed so that null can mean unset, since every int is a valid colour.
	 */
	private Integer textColor, color;
	private String layoutStyle;
	// Ids given to views added with id 0 start above the ids the app uses (60 to 119).
	private int nextId = 1000, lastId;
	/**
	 * Lists every rule that fixes a horizontal position; place checks these before adding RIGHT_OF
	 * or ALIGN_LEFT. CENTER_IN_PARENT is in both lists because it fixes both axes.
	 */
	private static final int[] HORIZONTAL = { LEFT_OF, RIGHT_OF, ALIGN_LEFT, ALIGN_RIGHT,
			ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL, CENTER_IN_PARENT };
	private static final int[] VERTICAL = { ABOVE, BELOW, ALIGN_TOP, ALIGN_BOTTOM, ALIGN_BASELINE,
			ALIGN_PARENT_TOP, ALIGN_PARENT_BOTTOM, CENTER_VERTICAL, CENTER_IN_PARENT };

	public KLayout(Context context) {
		super(context);
	}

	// "Fullscreen Titleless": no title bar, full screen; call before setContentView
	public static void setScreenStyle(Activity a, String style) {
		// These are substring tests, so the two words may come in either order or alone.
		if (style.contains("Titleless"))
			a.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (style.contains("Fullscreen"))
			a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// The screen's width and height in pixels
	public static Point getScreenSize(Activity a) {
		Point p = new Point();
		// getSize fills p with the default display's size.
		a.getWindowManager().getDefaultDisplay().getSize(p);
		return p;
	}

	public static void showKeyboard(Activity a, View v) {
		// Takes focus first, so the keyboard has a view to type into.
		v.requestFocus();
		((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v,
				InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Activity a, View v) {
		((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void exitApp(Activity a) {
		a.finish();
	}

	// Left, top, right, bottom; null for none
	public void setMargins(Rect r) {
		margins = r;
	}

	// Pixels; 0 for the default
	public void setTextSize(int size) {
		textSize = size;
	}

	// 0 for the default
	public void setTextGravity(int gravity) {
		textGravity = gravity;
	}

	public void setTextColor(int c) {
		textColor = c;
	}

	// Background colour of the added views
	public void setColor(int c) {
		color = c;
	}

	// "H": right of the previous view, top-aligned; "V": below it, left-aligned
	public void setLayoutStyle(String style) {
		layoutStyle = style;
	}

	public TextView addTextView(int id, int[] rules, int w, int h, String text) {
		return addText(new TextView(getContext()), id, rules, w, h, text);
	}

	public EditText addEditText(int id, int[] rules, int w, int h, String text) {
		EditText v = new EditText(getContext());
		// The app refills the box from its own saved state, so the box restores no text of its own
		v.setSaveEnabled(false);
		return addText(v, id, rules, w, h, text);
	}

	public ImageView addImageView(int id, int[] rules, int w, int h) {
		ImageView v = new ImageView(getContext());
		v.setId(id);
		addView(v, rules, w, h);
		return v;
	}

	/**
	 * Applies each stored text setting only when it is set, so 0 or null keeps the view's own
	 * style.
	 */
	private <T extends TextView> T addText(T v, int id, int[] rules, int w, int h, String text) {
		v.setId(id);
		v.setText(text);
		// COMPLEX_UNIT_PX takes the size as raw pixels, with no scaling.
		if (textSize > 0)
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (textGravity != 0)
			v.setGravity(textGravity);
		if (textColor != null)
			v.setTextColor(textColor);
		addView(v, rules, w, h);
		return v;
	}

	// rules: null or pairs {verb, anchor}; a size of 0 is WRAP_CONTENT
	public void addView(View v, int[] rules, int w, int h) {
		// Views without an id get 1000, 1001 and so on, so every view can be an anchor for the
		// next one.
		if (v.getId() == 0)
			v.setId(nextId++);
		LayoutParams lp = new LayoutParams(w == 0 ? LayoutParams.WRAP_CONTENT : w,
				h == 0 ? LayoutParams.WRAP_CONTENT : h);
		// Reads the rules in pairs, so {BELOW, 5, ALIGN_LEFT, 7} adds BELOW 5 and ALIGN_LEFT 7;
		// rules must hold an even count.
		if (rules != null)
			for (int i = 0; i < rules.length; i += 2)
				lp.addRule(rules[i], rules[i + 1]);
		// In H, after a view with id 1000, a view added with no rules gets RIGHT_OF 1000 and
		// ALIGN_TOP 1000. With rules {BELOW, 60} it keeps BELOW and gets only RIGHT_OF.
		if (lastId != 0 && "H".equals(layoutStyle)) {
			place(lp, HORIZONTAL, RIGHT_OF);
			place(lp, VERTICAL, ALIGN_TOP);
		} else if (lastId != 0 && "V".equals(layoutStyle)) {
			place(lp, VERTICAL, BELOW);
			place(lp, HORIZONTAL, ALIGN_LEFT);
		}
		// Margins go on after the rules and apply to every view added while they are set.
		if (margins != null)
			lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
		if (color != null)
			v.setBackgroundColor(color);
		// Recorded before the view is attached, for the next addView to chain from.
		lastId = v.getId();
		super.addView(v, lp);
	}

	// Places the view against the previous one on an axis that the given rules leave open
	private void place(LayoutParams lp, int[] axis, int verb) {
		// getRule gives 0 for an unset rule; any set rule on the axis means the caller has already
		// placed the view there.
		for (int rule : axis)
			if (lp.getRule(rule) != 0)
				return;
		lp.addRule(verb, lastId);
	}
}
