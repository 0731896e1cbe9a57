/*
 * Renders page tiles to bitmaps on the looper this handler is bound to. requestRender packs its
 * arguments into a RenderRequest and queues it as message 1. handleMessage calls the core once per
 * page index, builds a bitmap, maps the requested bounds, and either passes it to the core or
 * fills it with the view's color. It then posts the tile or the error back to the view. While
 * inactive, finished tiles are recycled instead of delivered, so enable must be called before any
 * tile reaches the view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.exception.PageRenderingException;
import com.shockwave.pdfium.PdfiumCore;

public class PageRenderHandler extends Handler {

    public PDFView pdfView;
    public RectF renderBounds = new RectF();
    public Rect roundedBounds = new Rect();
    public Matrix transform = new Matrix();
    public PdfiumCore pdfium;
    public FileCacheEntry document;
    /**
     * Keyed by page index: true if the first core call for that page succeeded, false if it threw,
     * absent if the page has not been tried. Failed pages are not tried again.
     */
    public final SparseBooleanArray loadedPages = new SparseBooleanArray();
    /**
     * Read for each finished tile; it starts false, so tiles are recycled until enable is called.
     */
    public boolean active = false;

    public PageRenderHandler(Looper looper, PDFView pdfView, PdfiumCore pdfium, FileCacheEntry document) {
        super(looper);
        this.pdfView = pdfView;
        this.pdfium = pdfium;
        this.document = document;
    }

    /**
     * The argument order matches RenderRequest's constructor. fillInSpace, asyncRenderEfficiency
     * and bestQuality land in fillBackground, quality and useArgb8888, so bestQuality selects
     * ARGB_8888 over RGB_565.
     */
    public void requestRender(int requestId, int page, float width, float height, RectF bounds, boolean fillInSpace, int asyncRenderEfficiency, boolean bestQuality, boolean annotationRendering) {
        RenderRequest request = new RenderRequest(width, height, bounds, requestId, page, fillInSpace, asyncRenderEfficiency, bestQuality, annotationRendering);
        sendMessage(obtainMessage(1, request));
    }

    /**
     * Maps the bitmap rectangle to where the whole page must be drawn so that only the bounds
     * region lands in the bitmap. Example: a 100x100 bitmap with bounds (0.5, 0, 1, 0.5) is
     * translated by (-50, 0) and then scaled by 2, giving (-100, 0, 100, 200).
     */
    public final void computeRenderMatrix(int renderWidth, int renderHeight, RectF bounds) {
        transform.reset();
        transform.postTranslate(-bounds.left * renderWidth, -bounds.top * renderHeight);
        transform.postScale(1f / bounds.width(), 1f / bounds.height());
        renderBounds.set(0, 0, renderWidth, renderHeight);
        transform.mapRect(renderBounds);
        renderBounds.round(roundedBounds);
    }

    public final ImageTile renderPage(RenderRequest renderRequest) throws PageRenderingException {

        if (loadedPages.indexOfKey(renderRequest.pageIndex) < 0) {
            try {
            	pdfium.g(document, renderRequest.pageIndex);
                loadedPages.put(renderRequest.pageIndex, true);
            } catch (Exception e) {
                // The failure is recorded so later requests for this page skip the core call and
                // get a color-filled bitmap instead of another exception.
                loadedPages.put(renderRequest.pageIndex, false);
                throw new PageRenderingException(renderRequest.pageIndex, e);
            }
        }

        // A size that rounds to zero or less makes createBitmap throw IllegalArgumentException,
        // and the request then yields null, which handleMessage drops.
        int w = Math.round(renderRequest.width);
        int h = Math.round(renderRequest.height);
        Bitmap render;
        try {
            render = Bitmap.createBitmap(w, h, renderRequest.useArgb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        computeRenderMatrix(w, h, renderRequest.bounds);
        if (loadedPages.get(renderRequest.pageIndex)) {
            pdfium.h(document, render, renderRequest.pageIndex,
                    roundedBounds.left, roundedBounds.top, roundedBounds.width(), roundedBounds.height(), renderRequest.drawAnnotations);
        } else {
            render.eraseColor(pdfView.F());
        }

        return new ImageTile(renderRequest.requestId, renderRequest.pageIndex, render, renderRequest.width, renderRequest.height, renderRequest.bounds, renderRequest.fillBackground, renderRequest.quality);
    }

    public void enable() {
        active = true;
    }

    public void disable() {
        active = false;
    }

    @Override
    public void handleMessage(Message message) {
        // Every message is treated as a RenderRequest; the what code is not checked.
        RenderRequest renderRequest = (RenderRequest) message.obj;
        try {
            final ImageTile tile = renderPage(renderRequest);
            // Null when the bitmap could not be created
            if (tile != null) {
                if (active) {
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.g0(tile);
                        }
                    });
                } else {
                    // An inactive handler's tile will never be shown, so its bitmap is freed at
                    // once.
                    tile.getBitmap().recycle();
                }
            }
        } catch (final PageRenderingException ex) {
            // Errors are delivered through the view's post, the same way tiles are.
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.h0(ex);
                }
            });
        }
    }

    /**
     * A render request passed to this handler.
     */
    public class RenderRequest {
        public int pageIndex;
        public float width;
        public float height;
        public RectF bounds;
        public int requestId;
        public boolean fillBackground;
        public int quality;
        public boolean useArgb8888;
        public boolean drawAnnotations;

        public RenderRequest(float width, float height, RectF bounds, int requestId, int pageIndex, boolean fillBackground, int quality, boolean useArgb8888, boolean drawAnnotations) {
            this.pageIndex = pageIndex;
            this.width = width;
            this.height = height;
            this.bounds = bounds;
            this.requestId = requestId;
            this.fillBackground = fillBackground;
            this.quality = quality;
            this.useArgb8888 = useArgb8888;
            this.drawAnnotations = drawAnnotations;
        }
    }
}
