/*
 * Reads text made of "[name]" header lines, each followed by data lines, and ignores blank lines
 * and lines starting with '#'. Callers alternate nextSection and readData until readData returns
 * null. The inSection flag enforces that order, and a one-line pushback lets the header that ends
 * one section start the next. Every failure is raised as an IOException that carries the current
 * line number.
 */
package org.dalmevia.onr.netattack.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

public class SectionReader {
	private final LineNumberReader reader;

	public SectionReader(Reader in) {
		this.reader = new LineNumberReader(in);
	}

	// Returns the next trimmed line, skipping blank lines and '#' comments.
	private final String readLine() throws IOException {
		// The pushback set by readData returns the stored header without reading a new line.
		if (reReadLastLine) {
			reReadLastLine = false;
			return this.lastLine;
		}
		else {
			this.lastLine = reader.readLine();

			if (this.lastLine == null) {
				return null;
			}

			this.lastLine = this.lastLine.trim();

			if (this.lastLine.startsWith("#") || this.lastLine.length() == 0) {
				return readLine();
			}

			return this.lastLine;
		}
	}

	private String lastLine = null;
	private boolean reReadLastLine = false;
	private boolean inSection = false;

	public String readData() throws IOException {
		if (!this.inSection) {
			throwException(new IllegalStateException("!inSetion"));
		}

		String ret = readLine();

		if (ret == null || ret.startsWith("[")) {
			// push the line back so the next section header can be read
			this.reReadLastLine = true;
			// Clearing inSection lets the caller go straight to nextSection without calling
			// endSection.
			this.inSection = false;
			return null;
		}

		return ret;
	}

	/**
	 * Leaves a section without reading further, so any unread data line will be read by
	 * nextSection as the next header.
	 */
	public final void endSection() throws IOException {
		if (!this.inSection) {
			throwException(new IllegalStateException("!inSetion"));
		}

		this.inSection = false;
	}

	public String nextSection() throws IOException {
		if (this.inSection) {
			throwException(new IllegalStateException("inSection"));
		}

		this.inSection = true;

		String ret = readLine();

		if (ret == null) {
			return null;
		}

		final int lastIndex = ret.length() - 1;

		// For example, "[nodes]" yields "nodes" and "[]" yields an empty name.
		if (ret.charAt(0) != '[' || ret.charAt(lastIndex) != ']') {
			throwException(new IOException("line '"
					+ ret
					+ "' should have format [<section name>]"));
		}

		return ret.substring(1, lastIndex);
	}

	/**
	 * Returns false only at end of input, and a different section name is an error.
	 */
	public boolean nextSection(String name) throws IOException {
		String secName = nextSection();

		if (secName == null) {
			return false;
		}
		else if (!secName.equals(name)) {
			throwException(new IOException("expected section name '"
					+ name
					+ "' not '"
					+ secName
					+ "'"));
		}

		return true;
	}

	/**
	 * The line number counts lines read so far, so it points at the last line consumed.
	 */
	public void throwException(Exception e) throws IOException {
		final IOException ioEx = new IOException("reading failed at line "
				+ reader.getLineNumber());
		ioEx.initCause(e);
		throw ioEx;
	}

	public void close() throws IOException {
		this.reader.close();
	}
}
