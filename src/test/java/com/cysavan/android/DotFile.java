/*
 * Test helper that counts how many lines the record file already holds, so each call to next
 * returns only the records appended since then. The constructor takes the starting count, which
 * makes records left over from earlier tests invisible.
 */
package com.cysavan.android;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines that the native record writer (stubs/native) appends to CYSAVAN_DOT_FILE, which
 * the test run sets.
 */
public class DotFile {

	/**
	 * getenv returns null when the variable is unset, and Paths.get then throws
	 * NullPointerException as soon as the object is built.
	 */
	private final Path path = Paths.get(System.getenv("CYSAVAN_DOT_FILE"));
	/**
	 * The number of lines already handed out.
	 */
	private int seen;

	public DotFile() throws IOException {
		seen = all().size();
	}

	/** The records written since the last call, each split into its fields (kind first). */
	public List<String[]> next() throws IOException {
		List<String> all = all();
		List<String[]> records = new ArrayList<String[]>();
		for (String line : all.subList(seen, all.size()))
			records.add(line.split(";", -1));
		seen = all.size();
		return records;
	}

	/** The kinds of the records written since the last call, e.g. "CELL CONNECTION". */
	public String nextKinds() throws IOException {
		StringBuilder kinds = new StringBuilder();
		for (String[] record : next())
			kinds.append(kinds.length() == 0 ? "" : " ").append(record[0]);
		return kinds.toString();
	}

	private List<String> all() throws IOException {
		// A file that has not been written yet counts as zero lines.
		return Files.exists(path) ? Files.readAllLines(path) : new ArrayList<String>();
	}
}
