/*
 * Builds a white, scrolling, selectable text view with a spinner over it, then downloads the
 * document through ViewerFileDownloader into a cache file named from the item id and a hash of the
 * URL. When the file is ready, readText opens it as a zip and streams word/document.xml through a
 * pull parser into plain text. onDestroyView clears both views, and each download callback checks
 * for that, so a result arriving after the view is gone is dropped. A file that cannot be read is
 * deleted and an error message replaces the text.
 */
package com.brideno.refactor.docx;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.masterproject.ViewerFileDownloader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the text of a Word (.docx) resource: the file is downloaded, then the paragraphs of its
 * word/document.xml are read out.
 */
public class DocxViewer extends LVAFragment {
    /**
     * Argument keys filled by newInstance and read in onViewCreated.
     */
    private static final String URL = "url";
    private static final String ITEM_ID = "item_id";

    private TextView textView;
    private ProgressBar loading;

    public static DocxViewer newInstance(String url, String itemId) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(ITEM_ID, itemId);
        DocxViewer fragment = new DocxViewer();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.WHITE);
        // A clickable root consumes taps so they do not reach views underneath the viewer.
        root.setClickable(true);
        ScrollView scrollView = new ScrollView(inflater.getContext());
        textView = new TextView(inflater.getContext());
        textView.setTextColor(Color.BLACK);
        int padding = LVATabUtilities.dpToPx(16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        scrollView.addView(textView);
        root.addView(scrollView);
        loading = new ProgressBar(inflater.getContext());
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = requireArguments().getString(URL);
        // Example: item "42" and a URL whose hashCode is 255 give "42_ff.docx", so different URLs
        // for one item get different cache files; String.valueOf turns a null URL into "null"
        // instead of throwing.
        String fileName = requireArguments().getString(ITEM_ID) + "_"
                + Integer.toHexString(String.valueOf(url).hashCode()) + ".docx";
        File file = ViewerFileDownloader.getCacheFile(requireContext(), "docx", fileName);
        ViewerFileDownloader.download(url, file, new ViewerFileDownloader.Listener() {
            @Override
            public void onReady(File docx) {
                // A null view means onDestroyView has run, so the result is dropped.
                if (textView == null) return;
                loading.setVisibility(View.GONE);
                try {
                    textView.setText(readText(docx));
                } catch (IOException | XmlPullParserException e) {
                    Log.e("BRIDENO", "DocxViewer: cannot read " + docx, e);
                    // The unreadable file is removed from the cache before the error is shown.
                    docx.delete();
                    showError();
                }
            }

            @Override
            public void onFailed(Exception e) {
                Log.e("BRIDENO", "DocxViewer: download failed", e);
                // The failure is logged even when the view is already gone.
                if (textView == null) return;
                loading.setVisibility(View.GONE);
                showError();
            }
        });
    }

    @Override
    public void onDestroyView() {
        textView = null;
        loading = null;
        super.onDestroyView();
    }

    private void showError() {
        textView.setText(LVATabUtilities.getLocalizedString(getString(R.string.download_error)));
    }

    /**
     * The document's text: runs (w:t) joined, a line per paragraph (w:p), tabs and breaks kept.
     */
    static String readText(File docx) throws IOException, XmlPullParserException {
        // try-with-resources closes the zip and the entry stream even when parsing throws.
        try (ZipFile zip = new ZipFile(docx)) {
            ZipEntry entry = zip.getEntry("word/document.xml");
            if (entry == null) {
                // Thrown as IOException so onReady's catch deletes the file and shows the error.
                throw new IOException("No word/document.xml in " + docx);
            }
            try (InputStream in = zip.getInputStream(entry)) {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, getName returns prefixed names such as "w:t",
                // which the comparisons below match literally.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, "UTF-8");
                StringBuilder text = new StringBuilder();
                boolean inText = false;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // getName is null for TEXT events; only the tag branches use it.
                    String name = parser.getName();
                    if (event == XmlPullParser.START_TAG) {
                        // Only text inside w:t runs is kept, so character data in any other
                        // element is skipped.
                        if ("w:t".equals(name)) inText = true;
                        else if ("w:tab".equals(name)) text.append('\t');
                        else if ("w:br".equals(name) || "w:cr".equals(name)) text.append('\n');
                    } else if (event == XmlPullParser.END_TAG) {
                        // Example: a paragraph holding a run "Hi", then a run with a w:tab and
                        // "there" yields "Hi\tthere\n".
                        if ("w:t".equals(name)) inText = false;
                        else if ("w:p".equals(name)) text.append('\n');
                    } else if (event == XmlPullParser.TEXT && inText) {
                        text.append(parser.getText());
                    }
                }
                // trim drops the newline after the last paragraph and any surrounding whitespace.
                return text.toString().trim();
            }
        }
    }
}
