// Stands in for PDFPagerAdapter of the pdfviewpager library (es.voghdev.pdfviewpager).
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One page of the PDF per ViewPager page, rendered with PdfRenderer into an ImageView. The path is
 * used as it is when that file exists, otherwise it is taken as a name in the cache directory,
 * where RemotePDFViewPager saves its downloads. A file that cannot be opened gives no pages.
 * Where PdfRenderer cannot run (its native part is missing, as on a JVM host), each page is shown
 * as the text its content stream draws, read from an uncompressed PDF.
 */
public class PDFPagerAdapter extends PagerAdapter {

    private static final String TAG = "PDFPagerAdapter";
    // Pages are rendered at twice their size in points, but never wider or taller than this.
    private static final float RENDER_QUALITY = 2f;
    private static final int MAX_BITMAP_SIDE = 2048;

    protected Context context;
    protected String pdfPath;
    protected ParcelFileDescriptor fileDescriptor;
    protected PdfRenderer renderer;
    protected final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    protected List<String> textPages;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        this.pdfPath = pdfPath;

        File file = new File(pdfPath);
        if (!file.exists()) {
            file = new File(context.getCacheDir(), pdfPath);
        }
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot open " + file, e);
            closeDescriptor();
        } catch (LinkageError e) {
            closeDescriptor();
            textPages = readTextPages(file);
        }
    }

    /** The text each page draws (its Tj strings, one line each), pages in document order. */
    static List<String> readTextPages(File file) {
        List<String> pages = new ArrayList<>();
        String pdf;
        try {
            pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + file, e);
            return pages;
        }
        Map<String, String> objects = new HashMap<>();
        Matcher object = Pattern.compile("(\\d+) 0 obj(.*?)endobj", Pattern.DOTALL).matcher(pdf);
        while (object.find()) objects.put(object.group(1), object.group(2));
        Matcher page = Pattern.compile("(\\d+) 0 obj\\s*<<[^>]*/Type\\s*/Page[^s][^>]*/Contents\\s+(\\d+) 0 R").matcher(pdf);
        while (page.find()) {
            String stream = objects.get(page.group(2));
            StringBuilder text = new StringBuilder();
            Matcher shown = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj").matcher(stream != null ? stream : "");
            while (shown.find()) {
                if (text.length() > 0) text.append('\n');
                text.append(shown.group(1).replaceAll("\\\\(.)", "$1"));
            }
            pages.add(text.toString());
        }
        return pages;
    }

    @Override
    public int getCount() {
        if (textPages != null) return textPages.size();
        return renderer != null ? renderer.getPageCount() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (textPages != null) {
            TextView text = new TextView(container.getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(textPages.get(position));
            container.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return text;
        }
        ImageView page = new ImageView(container.getContext());
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setAdjustViewBounds(true);
        page.setImageBitmap(renderPage(position));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Bitmap bitmap = bitmaps.get(position);
        if (bitmap != null) {
            bitmaps.remove(position);
            bitmap.recycle();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Releases the renderer, the file and every rendered page. The adapter shows no pages after
     * this.
     */
    public void close() {
        for (int i = 0; i < bitmaps.size(); i++) {
            bitmaps.valueAt(i).recycle();
        }
        bitmaps.clear();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        closeDescriptor();
    }

    protected Bitmap renderPage(int position) {
        Bitmap bitmap = bitmaps.get(position);
        if (bitmap != null || renderer == null) return bitmap;

        // PdfRenderer allows a single open page at a time, and the pager may ask from any page.
        synchronized (this) {
            PdfRenderer.Page page = renderer.openPage(position);
            try {
                float scale = RENDER_QUALITY;
                int largest = Math.max(page.getWidth(), page.getHeight());
                if (largest * scale > MAX_BITMAP_SIDE) {
                    scale = MAX_BITMAP_SIDE / (float) Math.max(largest, 1);
                }
                int width = Math.max(1, Math.round(page.getWidth() * scale));
                int height = Math.max(1, Math.round(page.getHeight() * scale));
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // PdfRenderer draws onto what is there, and PDF pages assume white paper.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } finally {
                page.close();
            }
        }
        bitmaps.put(position, bitmap);
        return bitmap;
    }

    private void closeDescriptor() {
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "Cannot close " + pdfPath, e);
            }
            fileDescriptor = null;
        }
    }
}
