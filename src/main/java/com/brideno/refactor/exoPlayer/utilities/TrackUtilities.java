package com.brideno.refactor.exoPlayer.utilities;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.MimeTypes;
import com.brideno.core.File;

import java.util.Locale;

/**
 * Recognises subtitle files by the extension of their URL.
 */
public class TrackUtilities {

    /**
     * The subtitle MIME type for a file URL, or "" when the URL is not a subtitle file.
     */
    public static String getMimeTypes(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only the path is checked, and case is ignored. For example, "sub.VTT?x=1" gives the VTT
        // type.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        path = path.toLowerCase(Locale.US);
        if (path.endsWith(".vtt")) {
            return MimeTypes.TEXT_VTT;
        } else if (path.endsWith(".srt")) {
            return MimeTypes.APPLICATION_SUBRIP;
        } else if (path.endsWith(".ttml") || path.endsWith(".dfxp") || path.endsWith(".xml")) {
            return MimeTypes.APPLICATION_TTML;
        } else if (path.endsWith(".ssa") || path.endsWith(".ass")) {
            return MimeTypes.TEXT_SSA;
        }
        return "";
    }

    /**
     * Language code of a subtitle file: a subtitle entry carries its language as its type.
     */
    public static String getLanguageCode(File file) {
        // A missing type gives "", meaning a subtitle with no language.
        if (file == null || file.getType() == null) {
            return "";
        }
        return file.getType();
    }
}
