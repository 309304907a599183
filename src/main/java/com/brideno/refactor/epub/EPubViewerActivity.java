/*
 * Shows an ePub book. onCreate builds the layout in code, then ViewerFileDownloader fetches the
 * book into a cache file named from the item id and a hash of the URL. onReady unpacks the book
 * into a sibling folder and uses readSpine to turn container.xml and the OPF file into an ordered
 * chapter list. showChapter loads one file at a time into the WebView. chapters and chapterIndex
 * are shared by the button handlers, showChapter and updateButtons, which enables the buttons from
 * them.
 */
package com.brideno.refactor.epub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.masterproject.ViewerFileDownloader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads an ePub resource, unzips it and shows its chapters (the HTML files of the book's
 * spine) one at a time in a WebView, with previous/next buttons.
 */
public class EPubViewerActivity extends Activity {
    public static final String EXTRA_ITEM_ID = "epub_item_id";
    public static final String EXTRA_URL = "epub_url";

    private WebView webView;
    private ProgressBar loading;
    private Button previous;
    private Button next;
    /**
     * Filled once in onReady; until then it is empty, so both buttons stay disabled and
     * showChapter ignores every index.
     */
    private final List<File> chapters = new ArrayList<>();
    private int chapterIndex;

    public static void openEPUBViewerWithIntentAutoDownload(FragmentActivity activity, String itemId, String url) {
        if (activity == null) return;
        Intent intent = new Intent(activity, EPubViewerActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout content = new FrameLayout(this);
        webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        content.addView(webView);
        loading = new ProgressBar(this);
        content.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A height of 0 with weight 1 gives the WebView area all the space left above the button
        // row.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        previous = new Button(this);
        previous.setText("<");
        // No bounds check here, because showChapter ignores indexes outside the chapter list.
        previous.setOnClickListener(v -> showChapter(chapterIndex - 1));
        next = new Button(this);
        next.setText(">");
        next.setOnClickListener(v -> showChapter(chapterIndex + 1));
        buttons.addView(previous, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        // Runs before any chapter is known, so both buttons start disabled.
        updateButtons();

        String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // String.valueOf turns a null URL into "null" instead of throwing; e.g. item "42" with a
        // URL hash of 255 gives "42_ff", so a different URL for the same item gets its own cache
        // files.
        String name = itemId + "_" + Integer.toHexString(String.valueOf(url).hashCode());
        File book = ViewerFileDownloader.getCacheFile(this, "epub", name + ".epub");
        File folder = ViewerFileDownloader.getCacheFile(this, "epub", name);
        ViewerFileDownloader.download(url, book, new ViewerFileDownloader.Listener() {
            @Override
            public void onReady(File epub) {
                // The download can finish after the screen is gone, in which case nothing is
                // touched.
                if (isDestroyed()) return;
                loading.setVisibility(ProgressBar.GONE);
                try {
                    // An existing container.xml skips the unzip, so reopening a book reuses the
                    // extracted folder.
                    if (!new File(folder, "META-INF/container.xml").exists()) {
                        unzip(epub, folder);
                    }
                    chapters.addAll(readSpine(folder));
                } catch (IOException | XmlPullParserException e) {
                    Log.e("BRIDENO", "EPubViewerActivity: cannot open " + epub, e);
                    // A book that cannot be unpacked or parsed is removed from the cache before
                    // the screen closes.
                    epub.delete();
                    fail();
                    return;
                }
                // With an empty spine this call is ignored, leaving a blank view with both buttons
                // disabled.
                showChapter(0);
            }

            @Override
            public void onFailed(Exception e) {
                Log.e("BRIDENO", "EPubViewerActivity: download failed", e);
                // Shows the error toast and closes only while the activity is still alive.
                if (!isDestroyed()) fail();
            }
        });
    }

    private void showChapter(int index) {
        if (index < 0 || index >= chapters.size()) return;
        chapterIndex = index;
        webView.loadUrl(Uri.fromFile(chapters.get(index)).toString());
        updateButtons();
    }

    private void updateButtons() {
        previous.setEnabled(chapterIndex > 0);
        // With no chapters, size() - 1 is -1, so next stays disabled; with 3 chapters it turns off
        // at index 2.
        next.setEnabled(chapterIndex < chapters.size() - 1);
    }

    private void fail() {
        Toast.makeText(this, LVATabUtilities.getLocalizedString(getString(R.string.download_error)),
                Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Unzips the book; entries that would land outside the folder are refused.
     */
    static void unzip(File epub, File folder) throws IOException {
        // The trailing separator stops a sibling such as "book2" from passing the prefix test for
        // folder "book".
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(epub)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                // An entry like "../x" resolves outside the folder and aborts the whole unzip;
                // files written before it stay on disk.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the book folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list files without their
                // directory entries.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /**
     * The chapter files in reading order: META-INF/container.xml names the package (OPF) file,
     * whose spine lists manifest items by id.
     */
    static List<File> readSpine(File folder) throws IOException, XmlPullParserException {
        String opfPath = null;
        try (InputStream in = new FileInputStream(new File(folder, "META-INF/container.xml"))) {
            XmlPullParser container = newParser(in);
            // Stops at the first rootfile, so any further rootfile entries are ignored.
            for (int event = container.getEventType(); event != XmlPullParser.END_DOCUMENT; event = container.next()) {
                if (event == XmlPullParser.START_TAG && "rootfile".equals(container.getName())) {
                    // With namespace processing on, unprefixed attributes have no namespace, so
                    // null finds them.
                    opfPath = container.getAttributeValue(null, "full-path");
                    break;
                }
            }
        }
        // A missing rootfile or full-path attribute ends up in onReady's catch, which deletes the
        // book and closes the screen.
        if (opfPath == null) {
            throw new IOException("No rootfile in META-INF/container.xml");
        }

        File opf = new File(folder, opfPath);
        Map<String, String> manifest = new HashMap<>();
        List<String> spine = new ArrayList<>();
        try (InputStream in = new FileInputStream(opf)) {
            XmlPullParser parser = newParser(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Manifest items and spine refs are gathered in one pass whatever their nesting;
                // for a repeated item id the later href wins.
                if (event != XmlPullParser.START_TAG) continue;
                if ("item".equals(parser.getName())) {
                    // getName returns the local name because namespaces are processed, so a
                    // prefixed "opf:item" also matches.
                    manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
                } else if ("itemref".equals(parser.getName())) {
                    spine.add(parser.getAttributeValue(null, "idref"));
                }
            }
        }

        List<File> files = new ArrayList<>();
        for (String idref : spine) {
            String href = manifest.get(idref);
            if (href != null) {
                // hrefs are relative to the OPF file's folder, and Uri.decode turns "%20" into a
                // space; spine ids with no manifest entry are skipped, and repeated ids give
                // repeated chapters.
                files.add(new File(opf.getParentFile(), Uri.decode(href)));
            }
        }
        return files;
    }

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // The encoding is given explicitly instead of being detected from the stream.
        parser.setInput(in, "UTF-8");
        return parser;
    }
}
