// Stands in for the spreadsheet client library: only the members this app calls. Spreadsheets
// are kept on disk instead of online: each is a folder of CSV worksheets under the folder named by
// the system property betbud.spreadsheets.dir (default: java.io.tmpdir/betbud-spreadsheets).
package com.norvilix.android.foo.joeledstrom.spreadsheets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates and finds spreadsheets. Every call asks the TokenSupplier for a token first and is
 * refused with an IOException when there is none: creating a spreadsheet needs a "writely"
 * token, everything else a "wise" token.
 */
public class SpreadsheetsService {
	private final String applicationName;
	private final TokenSupplier tokenSupplier;

	public SpreadsheetsService(String applicationName, TokenSupplier tokenSupplier) {
		this.applicationName = applicationName;
		this.tokenSupplier = tokenSupplier;
	}

	/**
	 * Creates the spreadsheet's folder; one that already exists is kept. The flag is accepted
	 * and ignored by this stand-in.
	 */
	public void createSpreadsheet(String title, boolean flag) throws IOException {
		requireToken("writely");
		File folder = folderOf(title);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create spreadsheet folder " + folder);
		}
	}

	/**
	 * The spreadsheets with this title: one entry when its folder exists, otherwise none.
	 */
	public FeedIterator<Spreadsheet> getSpreadsheets(String title) throws IOException {
		requireToken("wise");
		List<Spreadsheet> entries = new ArrayList<Spreadsheet>();
		File folder = folderOf(title);
		if (folder.isDirectory()) {
			entries.add(new Spreadsheet(this, title, folder));
		}
		return new FeedIterator<Spreadsheet>(entries);
	}

	/**
	 * Throws an IOException unless the TokenSupplier has a token of the given type.
	 */
	void requireToken(String authTokenType) throws IOException {
		String token = tokenSupplier.getToken(authTokenType);
		if (token == null || token.length() == 0) {
			throw new IOException(applicationName + ": no \"" + authTokenType + "\" token, not authenticated");
		}
	}

	/**
	 * The folder of a spreadsheet: its title, with path separators replaced, under the base
	 * folder.
	 */
	private static File folderOf(String title) {
		String base = System.getProperty("betbud.spreadsheets.dir");
		if (base == null || base.length() == 0) {
			base = new File(System.getProperty("java.io.tmpdir"), "betbud-spreadsheets").getPath();
		}
		return new File(base, safeName(title));
	}

	static String safeName(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Hands out the auth tokens the service needs, by token type.
	 */
	public static interface TokenSupplier {
		public String getToken(String authTokenType);

		public void invalidateToken(String token);
	}

	/**
	 * The entries of a feed.
	 */
	public static class FeedIterator<T> {
		private final List<T> entries;

		FeedIterator(List<T> entries) {
			this.entries = entries;
		}

		public List<T> getEntries() {
			return entries;
		}
	}
}
