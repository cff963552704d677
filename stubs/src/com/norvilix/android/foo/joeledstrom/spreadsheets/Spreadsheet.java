// Stands in for the spreadsheet client library: only the members this app calls. A spreadsheet
// is a folder holding one CSV file per worksheet.
package com.norvilix.android.foo.joeledstrom.spreadsheets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A spreadsheet found through SpreadsheetsService.getSpreadsheets.
 */
public class Spreadsheet {
	private final SpreadsheetsService service;
	private final String title;
	private final File folder;

	Spreadsheet(SpreadsheetsService service, String title, File folder) {
		this.service = service;
		this.title = title;
		this.folder = folder;
	}

	/**
	 * Adds a worksheet, the file title + ".csv", whose first line is the field names. A worksheet
	 * of that title that was already there is replaced by the new, empty one.
	 */
	public Worksheet addWorksheet(String title, List<String> fields) throws IOException {
		service.requireToken("wise");
		if (!folder.isDirectory()) {
			throw new IOException("Spreadsheet " + this.title + " no longer exists");
		}
		Worksheet worksheet = new Worksheet(service,
				new File(folder, SpreadsheetsService.safeName(title) + ".csv"),
				new ArrayList<String>(fields));
		worksheet.writeHeader();
		return worksheet;
	}
}
