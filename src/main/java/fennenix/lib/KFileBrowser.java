/*
 * A list screen that walks the file tree. show fills the list with the parent folder and the
 * folder's entries, and a tap either calls show again for a folder or ends the activity with the
 * chosen file. The folder field holds the folder on screen, and the adapter reads it to tell the
 * parent entry apart. Nothing here writes to the file system.
 */
package fennenix.lib;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file browser that KFile.browseForFile starts: the current folder's path and its entries,
 * folders first, each group sorted by name, with ".." to go up. Tapping a file ends with RESULT_OK
 * and its path in the "RESULT" extra; Back ends with RESULT_CANCELED.
 */
public class KFileBrowser extends ListActivity {
	/**
	 * The folder on screen; show sets it before the adapter draws any row.
	 */
	private File folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String start = getIntent().getStringExtra("FOLDER");
		// With no FOLDER extra, browsing starts at the root of external storage.
		show(new File(start != null ? start : Environment.getExternalStorageDirectory().getPath()));
	}

	private void show(File f) {
		folder = f;
		((TextView) findViewById(android.R.id.text1)).setText(f.getPath());
		// listFiles gives null when f is unreadable or is not a folder, so the list then holds
		// only the parent entry.
		File[] files = f.listFiles();
		if (files == null)
			files = new File[0];
		// Puts folders before files, then sorts by name ignoring case, so b, A, c.txt, a.txt
		// become A, b, a.txt, c.txt.
		Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
				: a.getName().compareToIgnoreCase(b.getName()));
		List<File> entries = new ArrayList<>();
		// The root has no parent, so it shows no ".." row.
		if (f.getParentFile() != null)
			entries.add(f.getParentFile());
		entries.addAll(Arrays.asList(files));
		setListAdapter(new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				File e = getItem(position);
				// The parent is stored as a plain File, so it is recognised by equality with the
				// shown folder's parent, not by a label.
				boolean up = e.equals(folder.getParentFile());
				v.setText(up ? ".." : e.getName());
				// An icon resource of 0 leaves plain files without a left icon.
				v.setCompoundDrawablesWithIntrinsicBounds(
						up ? R.drawable.back : e.isDirectory() ? R.drawable.folder_icon : 0, 0, 0, 0);
				return v;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = (File) l.getItemAtPosition(position);
		// The parent entry is a folder too, so choosing ".." goes up the same way a subfolder goes
		// down.
		if (f.isDirectory())
			show(f);
		else {
			setResult(RESULT_OK, new Intent().putExtra("RESULT", f.getAbsolutePath()));
			finish();
		}
	}
}
