package com.ixneren.readerapi.content;

import java.util.regex.Pattern;

public class ContentUtils {

	private static final Pattern LINE_BREAK = Pattern.compile("\\s*[\r\n]\\s*");

	/** Turns raw chapter text into paragraphs separated by single '\n', dropping blank lines. */
	public static String formatParagraph(String content) {
		// Example: " a\r\n\r\n  b " becomes "a\nb"; indentation next to a break is dropped. Null
		// content throws.
		return LINE_BREAK.matcher(content.trim()).replaceAll("\n");
	}
}
