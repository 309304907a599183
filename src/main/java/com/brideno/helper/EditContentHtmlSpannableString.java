package com.brideno.helper;

import android.graphics.Color;

/**
 * HTML page around a collection's About text, in the app's body font and text colour
 */
public class EditContentHtmlSpannableString {

	/**
	 * Text colour of the About page; the app's text colour, read when the class is first used
	 */
	public static int color = initialColor();

	private static int initialColor() {
		try {
			return GetPropertiesApp.getColorText();
		} catch (RuntimeException e) {
			return Color.BLACK;
		}
	}

	/**
	 * @param text     the About text (HTML or plain text)
	 * @param fontPath the font file; a path without a scheme is taken from the app's assets
	 * @param size     font size in px
	 * @param color    text colour
	 */
	public static String finalHtml(String text, String fontPath, int size, int color) {
		String fontUrl = fontPath == null ? "" : fontPath;
		if (!fontUrl.isEmpty() && !fontUrl.contains("://")) {
			fontUrl = "file:///android_asset/" + (fontUrl.startsWith("/") ? fontUrl.substring(1) : fontUrl);
		}
		// Alpha is dropped for CSS, e.g. 0xFF336699 gives "#336699".
		String hexColor = String.format("#%06X", 0xFFFFFF & color);
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style type=\"text/css\">");
		if (!fontUrl.isEmpty()) {
			// The custom font is declared only when one is given; otherwise the WebView's default
			// font applies.
			html.append("@font-face {font-family: CustomFont; src: url(\"").append(fontUrl).append("\");}");
			html.append("body {font-family: CustomFont;}");
		}
		html.append("body {font-size: ").append(size).append("px; color: ").append(hexColor)
				.append("; margin: 0; padding: 0; word-wrap: break-word;}");
		html.append("a {color: ").append(hexColor).append(";}");
		html.append("img {max-width: 100%; height: auto;}");
		// The text is inserted as is, so its markup renders; null gives an empty body.
		html.append("</style></head><body>").append(text == null ? "" : text).append("</body></html>");
		return html.toString();
	}
}
