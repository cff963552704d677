// Stands in for the spreadsheet client library: only the members this app calls. A worksheet is
// a CSV file: a header line of field names, then one line a row.
package com.norvilix.android.foo.joeledstrom.spreadsheets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * A worksheet added by Spreadsheet.addWorksheet.
 */
public class Worksheet {
	private final SpreadsheetsService service;
	private final File file;
	private final List<String> fields;

	Worksheet(SpreadsheetsService service, File file, List<String> fields) {
		this.service = service;
		this.file = file;
		this.fields = fields;
	}

	/**
	 * Appends one line with the row's value of each field in header order. A field the row lacks
	 * gets an empty cell; keys that are not fields are dropped. Values are written as given.
	 */
	public void addRow(Map<String, String> row) throws IOException {
		service.requireToken("wise");
		String[] cells = new String[fields.size()];
		for (int i = 0; i < cells.length; i++) {
			String value = row.get(fields.get(i));
			cells[i] = value == null ? "" : value;
		}
		write(cells, true);
	}

	void writeHeader() throws IOException {
		write(fields.toArray(new String[fields.size()]), false);
	}

	private void write(String[] cells, boolean append) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < cells.length; i++) {
			if (i > 0) {
				line.append(',');
			}
			line.append(quote(cells[i]));
		}
		line.append('\n');
		Writer out = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
		try {
			out.write(line.toString());
		} finally {
			out.close();
		}
	}

	/**
	 * Quotes a cell holding a comma, a quote or a line break, doubling its quotes (RFC 4180).
	 */
	private static String quote(String cell) {
		if (cell.indexOf(',') < 0 && cell.indexOf('"') < 0 && cell.indexOf('\n') < 0
				&& cell.indexOf('\r') < 0) {
			return cell;
		}
		return '"' + cell.replace("\"", "\"\"") + '"';
	}
}
