package com.brideno.refactor.font;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the app fonts. App property "CustomFont1" names the heading font and "CustomFont2" the
 * body font, as files in the assets (a bare name is looked for in assets/fonts/).
 */
public class FontHandler {
    /**
     * Cache keyed by asset path. A failed load is stored as null, so a missing font is tried and
     * logged only once.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Styles 1, 3, 4, 5 and 11 (toolbar, screen and card titles, prices, buttons) take the heading
     * font; every other style takes the body font.
     */
    public static void setupFont(TextView textView, int style) {
        if (textView == null) {
            return;
        }
        switch (style) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 11:
                textView.setTypeface(LVATabUtilities.getCustomFont1());
                break;
            default:
                textView.setTypeface(LVATabUtilities.getCustomFont2());
                break;
        }
    }

    /**
     * Always the body font, whatever the style.
     */
    public static void setupFontForRest(TextView textView) {
        if (textView != null) {
            textView.setTypeface(LVATabUtilities.getCustomFont2());
        }
    }

    /**
     * URL of the body font file for an HTML @font-face; "" when the app uses the system font.
     */
    public static String getStringPathBody1() {
        String path = assetPath(LVATabUtilities.getAppProperty("CustomFont2"));
        return path.isEmpty() ? "" : "file:///android_asset/" + path;
    }

    /**
     * The font stored at the given asset name, or the fallback when there is none.
     */
    public static Typeface getTypeface(String fontName, Typeface fallback) {
        String path = assetPath(fontName);
        // Without a context the fallback is returned and nothing is cached, so a later call with a
        // context still loads the font.
        if (path.isEmpty() || LVATabUtilities.context == null) {
            return fallback;
        }
        if (!typefaces.containsKey(path)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(LVATabUtilities.context.getAssets(), path);
            } catch (RuntimeException e) {
                Log.e("BRIDENO", "Font not found: " + path);
            }
            typefaces.put(path, typeface);
        }
        Typeface typeface = typefaces.get(path);
        return typeface == null ? fallback : typeface;
    }

    private static String assetPath(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return "";
        }
        // A name containing "/" is a full asset path: "custom/A.ttf" stays as it is, and "A.ttf"
        // becomes "fonts/A.ttf".
        return fontName.contains("/") ? fontName : "fonts/" + fontName;
    }
}
