package com.brideno.refactor.webview;

import android.content.Context;

import java.util.Locale;

/**
 * Wraps HTML that sets its own font family in a page that gives it the app's text colour, with a
 * body size that follows the user's font scale.
 */
public class FormatFontContentWeb {

    /**
     * Size in CSS pixels at font scale 1.
     */
    private static final int BODY_TEXT_SIZE = 16;

    private final Context context;

    public FormatFontContentWeb(Context context) {
        this.context = context;
    }

    /**
     * True when the HTML already names a font family.
     */
    public static boolean isFontFamily(String html) {
        // Case-insensitive, so "Font-Family" matches too. Null gives false. Locale.US keeps
        // lower-casing independent of the device language.
        return html != null && html.toLowerCase(Locale.US).contains("font-family");
    }

    /**
     * The HTML inside a page whose text and links use the colour given; the content keeps its own
     * fonts.
     */
    public String formatFontContentWeb(String html, int color) {
        // Drops the alpha byte, since CSS takes it here as six hex digits: 0xFF336699 gives
        // "#336699".
        String hexColor = String.format(Locale.US, "#%06X", 0xFFFFFF & color);
        // Follows the system font scale: 16 at scale 1.3 gives 20.8px.
        float textSize = BODY_TEXT_SIZE * context.getResources().getConfiguration().fontScale;
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style type=\"text/css\">"
                + "body{color:" + hexColor + ";font-size:" + textSize + "px;margin:0;padding:0;word-wrap:break-word;}"
                + "a{color:" + hexColor + ";}"
                + "img{max-width:100%;height:auto;}"
                + "</style></head><body>"
                + html
                + "</body></html>";
    }
}
