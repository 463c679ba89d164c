// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview, not served; a PDF renderer is not
// rebuilt): load() reads the PDF from the assets or a file, counts its pages and tells the listeners;
// the view draws a blank page with its number.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    /**
     * Pages are counted by finding each /Type /Page entry in the raw bytes, and the lookahead
     * stops /Pages from matching; the library decodes the document instead.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage, pageCount;
    private OnDrawListener onDrawListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(40);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName, null);
    }

    public Configurator fromFile(File file) {
        return new Configurator(null, file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (pageCount > 0) {
            // Only the number and count are drawn, such as "2 / 5"; the library renders the page
            // and lets the user swipe between pages, which never changes currentPage here.
            canvas.drawText(currentPage + " / " + pageCount, 40, 80, paint);
            if (onDrawListener != null) {
                onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
            }
        }
    }

    /** The options of one load. */
    public class Configurator {
        private final String assetName;
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnDrawListener onDrawListener;

        private Configurator(String assetName, File file) {
            this.assetName = assetName;
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        /**
         * Ignored, like swipeVertical and enableSwipe, since nothing is rendered or swiped.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /** Reads the file and counts its pages; a file that can't be read or holds no page throws. */
        public void load() {
            String pdf;
            try (InputStream in = file != null ? new FileInputStream(file) : getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalStateException((file != null ? file.getPath() : assetName) + " can't be read", e);
            }
            int pages = 0;
            for (Matcher m = PAGE.matcher(pdf); m.find(); ) {
                pages++;
            }
            if (!pdf.startsWith("%PDF-") || pages == 0) {
                throw new IllegalStateException((file != null ? file.getPath() : assetName) + " is no PDF");
            }
            pageCount = pages;
            currentPage = Math.max(1, Math.min(defaultPage, pages));
            PDFView.this.onDrawListener = onDrawListener;
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pages);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pages);
            }
            invalidate();
        }
    }
}
