/*
 * Keeps two levels of string maps in memory, from sections to keys to values. The constructor
 * fills them from a text file, and save writes them back whole. get and set only touch the
 * in-memory maps, so changes reach the file only when save is called. Both levels are TreeMaps, so
 * save writes sections and keys in sorted order, whatever order they were set in.
 */
package fennenix.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sections of key/value text, kept in a file as a "[section]" line followed by its "key=value"
 * lines. A value is one line and is stored as it is.
 */
public class KDatabase {
	/**
	 * Maps each section name to its key/value map; set never leaves an empty section here.
	 */
	private final Map<String, Map<String, String>> sections = new TreeMap<>();

	// Loads the file; a file that does not exist yet is an empty database
	public KDatabase(String file) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), StandardCharsets.UTF_8))) {
			Map<String, String> section = null;
			String line;
			while ((line = in.readLine()) != null) {
				// The first '=' splits the line, so a value may contain more '=' while a key
				// cannot. An eq of 0 (empty key) or -1 (no '=') makes the line be skipped.
				int eq = line.indexOf('=');
				// A header selects the section for the lines after it, and a repeated header
				// merges into the same map. Key lines before any header are dropped because
				// section is still null.
				if (line.startsWith("[") && line.endsWith("]"))
					section = sections.computeIfAbsent(line.substring(1, line.length() - 1),
							k -> new TreeMap<>());
				else if (section != null && eq > 0)
					section.put(line.substring(0, eq), line.substring(eq + 1));
			}
		} catch (IOException e) {
			// No file yet
		}
	}

	public String get(String section, String key, String def) {
		// A missing section and a missing key both give def.
		Map<String, String> s = sections.get(section);
		String value = s == null ? null : s.get(key);
		return value == null ? def : value;
	}

	// A null value removes the key
	public void set(String section, String key, String value) {
		Map<String, String> s = sections.computeIfAbsent(section, k -> new TreeMap<>());
		if (value != null)
			s.put(key, value);
		else
			s.remove(key);
		// Removing the last key drops the section, so save writes no header with nothing under it.
		if (s.isEmpty())
			sections.remove(section);
	}

	// Writes the whole database, creating the missing folders; false when it cannot
	public boolean save(String file) {
		File f = new File(file);
		// A bare file name has no parent folder, hence the null check.
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
				out.write("[" + s.getKey() + "]\n");
				for (Map.Entry<String, String> e : s.getValue().entrySet())
					out.write(e.getKey() + "=" + e.getValue() + "\n");
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
