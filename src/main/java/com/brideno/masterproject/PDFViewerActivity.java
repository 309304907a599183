/*
 * Shows a remote PDF from a video or a resource as a scrolling list of page images. open() packs
 * url, id and title into the intent; onCreate builds the views in code and asks
 * ViewerFileDownloader for a cached copy named after the id, whose callback arrives on the main
 * thread. showPdf then opens the file with PdfRenderer and attaches the adapter, which renders
 * each page into a bitmap as it is bound. The descriptor and renderer live in fields so the
 * adapter can use them, and onDestroy closes both.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.Video;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF page by page with PdfRenderer, downloading it into the cache first when needed.
 */
public class PDFViewerActivity extends Activity {
    /**
     * Intent keys shared by open() and onCreate: the id names the cached file and the title
     * becomes the activity title.
     */
    public static final String EXTRA_URL = "pdf_url";
    public static final String EXTRA_ID = "pdf_id";
    public static final String EXTRA_TITLE = "pdf_title";

    private RecyclerView pages;
    private ProgressBar loading;
    /**
     * Both stay null until showPdf succeeds; the renderer must stay open for as long as the list
     * can bind pages.
     */
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;

    public static void open(Activity activity, Video video) {
        // A video's play URL is used as the address of the PDF.
        open(activity, video.getUrlPlay(), video.getVideoId(), video.getTitle());
    }

    public static void open(Activity activity, Resource resource) {
        open(activity, resource.getFullUrl(), resource.getResourceId(), resource.getTitle());
    }

    private static void open(Activity activity, String url, String id, String title) {
        // With a null activity nothing is opened.
        if (activity == null) return;
        Intent intent = new Intent(activity, PDFViewerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        // The layout is built in code: the page list fills the screen and the spinner sits centred
        // above it until showPdf hides it.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.DKGRAY);
        pages = new RecyclerView(this);
        pages.setLayoutManager(new LinearLayoutManager(this));
        root.addView(pages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(this);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // The id gives the cache name, so opening the same id again reuses the file without
        // downloading; two documents sharing an id would share one file.
        File file = ViewerFileDownloader.getCacheFile(this, "pdf",
                getIntent().getStringExtra(EXTRA_ID) + ".pdf");
        ViewerFileDownloader.download(url, file, new ViewerFileDownloader.Listener() {
            @Override
            public void onReady(File pdf) {
                // The activity may have been closed while the download ran, so its views are left
                // alone in that case.
                if (!isDestroyed()) showPdf(pdf);
            }

            @Override
            public void onFailed(Exception e) {
                Log.e("BRIDENO", "PDFViewerActivity: download failed", e);
                // fail() shows a short message and finishes the activity, leaving the user on the
                // previous screen.
                if (!isDestroyed()) fail();
            }
        });
    }

    private void showPdf(File pdf) {
        loading.setVisibility(ProgressBar.GONE);
        try {
            fileDescriptor = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException e) {
            Log.e("BRIDENO", "PDFViewerActivity: cannot open " + pdf, e);
            // The downloader reuses any non-empty cached file, so an unreadable one is deleted
            // here or every later open would fail the same way.
            pdf.delete();
            fail();
            return;
        }
        // The adapter is attached only once the renderer exists, since getItemCount and binding
        // both read it.
        pages.setAdapter(new PageAdapter());
    }

    private void fail() {
        Toast.makeText(this, LVATabUtilities.getLocalizedString(getString(R.string.download_error)),
                Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The renderer is closed before the descriptor it reads from; either may still be null if
        // the PDF never opened.
        try {
            if (renderer != null) renderer.close();
            if (fileDescriptor != null) fileDescriptor.close();
        } catch (IOException ignored) {
        }
        super.onDestroy();
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setBackgroundColor(Color.WHITE);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A margin in pixels, not dp, leaving a strip of the dark grey background between
            // pages.
            params.bottomMargin = 8;
            page.setLayoutParams(params);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(page) {
            };
        }

        /**
         * Renders the page at the screen width when it comes into view.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // try-with-resources closes each page; PdfRenderer allows only one open page at a
            // time, so a page left open would make the next openPage throw.
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                int width = getResources().getDisplayMetrics().widthPixels;
                // Keeps the page's proportions at screen width: 1080 px wide and a 612 x 792 page
                // give 1080 * 792 / 612 = 1397 px; both max(1, …) guards avoid dividing by zero
                // and a zero height, which createBitmap rejects.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Rendering leaves transparent areas of the page transparent, so the bitmap is
                // filled white first.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                ((ImageView) holder.itemView).setImageBitmap(bitmap);
            }
        }

        @Override
        public int getItemCount() {
            // Only called once the adapter is set, which happens after the renderer exists.
            return renderer.getPageCount();
        }
    }
}
