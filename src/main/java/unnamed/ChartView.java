/*
 * A SurfaceView that draws a chart through an attached painter, with one draw thread for each
 * surface lifetime. surfaceCreated starts a RenderThread, and each pass of its loop posts a frame
 * to the main looper. That frame locks the canvas, calls onDraw, which hands drawing to the
 * painter, and posts the canvas. The loop then sleeps in its ThreadGate until requestRedraw flags
 * another frame or surfaceDestroyed stops it. A single mutex covers frame drawing, renderer swaps,
 * surface resizes and bitmap snapshots, so painter state never changes partway through a frame.
 * RenderThreadSlot holds the live thread so that any caller can reach it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ChartView extends SurfaceView implements SurfaceHolder.Callback, ValueProvider2
{
    /**
     * Set by attachRenderer under the mutex; while it is null, onDraw draws nothing and
     * applyViewport does nothing.
     */
    public AbstractSeriesChartPainter mRenderer;
    /**
     * The painter's renderer settings; onTouchEvent uses the touch handler only once this is set.
     */
    public ChartSettings3      mDisplay;
    public final ChartCallbacks mNavigator;
    public ChartTouchHandler   mTouchHandler;

    /**
     * Handler supplied by the caller; release and showLoadingLater post loading-view changes
     * through it.
     */
    public final Handler       mHandler;
    /**
     * Lock shared with every RenderThread and returned by getLock and getValue; painter state
     * changes only while it is held.
     */
    public final Object        mMutex;
    /**
     * Surface size from the last surfaceChanged; onDraw draws into it and applyViewport copies it
     * to the plot area.
     */
    public final Rect          mClipRect;
    public final RectF         mDrawRect;
    public final Paint         mPaint;
    public final TextPaint     mTextPaint;

    public final LoadingView   mLoadingView;

    // The selection layer over the chart (custom range, crosshair time, reload state).
    public final ChartCanvasView mCanvasView = new ChartCanvasView(this);

    /**
     * Holds the draw thread of the current surface, or null when no surface exists.
     */
    public final RenderThreadSlot mCurrentThread;

    /**
     * While false, redrawIfNotPaused asks for a frame; while true, that call does nothing.
     */
    public boolean mReady;
    // Off while the chart loads; the gesture listener then skips crosshair moves and line selection.
    public boolean mTouchEnabled = true;

    /**
     * Every access is synchronized, so the thread reference stored on surfaceCreated is visible to
     * callers on other threads.
     */
    public static class RenderThreadSlot
    {
        public Object mThread;

        public RenderThreadSlot(Object thread)
        {
            mThread = thread;
        }

        public synchronized Object getThread()
        {
            return mThread;
        }

        /**
         * Reads and clears in one locked step; after it, getThread returns null and requestRedraw
         * stops reaching the old thread.
         */
        public synchronized Object takeThread()
        {
            Object thread = mThread;
            mThread = null;
            return thread;
        }

        public synchronized void setThread(Object thread)
        {
            mThread = thread;
        }
    }

    // Tracks whether the draw thread may run and whether another frame was requested
    public static class ThreadGate
    {
        /**
         * Null means not started, TRUE means running and FALSE means stopped; FALSE is final,
         * because tryStart only ever turns null into TRUE.
         */
        public Boolean _running;

        /**
         * Set when a frame is requested; awaitResume does not wait while it is set, so a request
         * that arrives during a frame post is not lost.
         */
        public boolean _pauseRequested = false;

        /**
         * From null the gate moves to running and this returns true; a running gate returns true;
         * a stopped gate returns false, so a thread shut down before run begins never enters its
         * loop.
         */
        public synchronized boolean tryStart()
        {
            if (_running == null)
            {
                _running = Boolean.TRUE;
            }
            else
            {
                if (!_running)
                {
                    return false;
                }
            }

            return true;
        }

        /**
         * Not synchronized itself; in this class it is called only from synchronized methods,
         * which already hold the gate's monitor.
         */
        public final boolean isActive()
        {
            return _running == null ? false : _running.booleanValue();
        }

        public synchronized boolean isRunnable()
        {
            return isActive();
        }

        public synchronized void clearPauseRequest()
        {
            _pauseRequested = false;
        }

        /**
         * notifyAll wakes a loop blocked in awaitResume, so it re-checks isRunnable and exits.
         */
        public synchronized void markStopped()
        {
            _running = Boolean.FALSE;
            notifyAll();
        }

        /**
         * Waits only when running with no frame request pending, and returns on notifyAll from
         * requestPause or markStopped; because this is an if rather than a loop, any wakeup leads
         * to one more frame post.
         */
        public synchronized void awaitResume() throws InterruptedException
        {
            if (isActive())
            {
                if (!_pauseRequested)
                {
                    wait();
                }
            }
        }

        /**
         * Despite its name, this wakes the draw loop for one more frame; it does not stop drawing.
         */
        public synchronized void requestPause()
        {
            _pauseRequested = true;
            notifyAll();
        }
    }

    public abstract static class RenderThread extends Thread
    {
        public final SurfaceHolder mHolder;
        public final Handler       mHandler;
        public final Object        mMutex;
        public final ThreadGate    gate;
        /**
         * True only while drawFrame runs on the main thread; it is guarded by this thread's own
         * monitor and read through ChartView.isDrawing.
         */
        public boolean             mDrawing;


        public RenderThread(SurfaceHolder holder, Object mutex) {
            super("draw");
            // Frames run on the main looper's thread; this thread only schedules them and waits
            // between requests.
            mHandler = new Handler(Looper.getMainLooper());

            mHolder = holder;
            mMutex = mutex;
            gate = new ThreadGate();
            mDrawing = false;
        }

        public boolean isDrawing()
        {
            synchronized (this)
            {
                return mDrawing;
            }
        }

        public final void setDrawing(boolean f)
        {
            synchronized (this)
            {
                mDrawing = f;
            }
        }

        public abstract void drawFrame(Canvas canvas);

        public void pause()
        {
            gate.requestPause();
        }

        public void shutdown()
        {
            gate.markStopped();
        }

        /**
         * Each pass posts one frame and then blocks until requestPause or markStopped calls
         * notifyAll; the loop ends only once the gate is stopped.
         */
        @Override
        public final void run()
        {
            if (gate.tryStart())
            {
                while (gate.isRunnable())
                {
                    synchronized (mMutex)
                    {
                        // The flag is cleared before the post, so a request made after this point
                        // sets it again and the next awaitResume returns at once.
                        gate.clearPauseRequest();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The surface can be destroyed between the post and the moment
                                // this runs, so validity is checked on the main thread just before
                                // locking.
                                if (mHolder != null && mHolder.getSurface() != null) {
                                    if (mHolder.getSurface().isValid())
                                    {
                                        Canvas canvas = null;
                                        try
                                        {
                                            canvas = mHolder.lockCanvas();
                                            setDrawing(true);
                                            try
                                            {
                                                // The mutex is taken again here because the posted
                                                // runnable runs later, after run has released its
                                                // own block.
                                                if (canvas != null)
                                                synchronized (mMutex) { drawFrame(canvas); }
                                            }
                                            finally
                                            {
                                                // Cleared in finally so that isDrawing does not stay
                                                // true after drawFrame throws.
                                                setDrawing(false);
                                            }
                                        }
                                        finally
                                        {
                                            // The canvas is posted only when lockCanvas returned
                                            // one; an IllegalStateException from the post is
                                            // logged rather than thrown on the main thread.
                                            if (canvas != null)
                                            {
                                                try
                                                {
                                                    mHolder.unlockCanvasAndPost(canvas);
                                                }
                                                catch(IllegalStateException ise)
                                                {
                                                    Log.e(ChartView.class.getName(), ise.getMessage());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }

                    try
                    {
                        // An interrupt is swallowed and the loop checks isRunnable again, so only
                        // shutdown ends the thread.
                        gate.awaitResume();
                    }
                    catch (InterruptedException e)
                    {
                        // ignore
                    }
                }
            }
        }
    }

    public ChartView(Context context, AbstractSeriesChartPainter renderer, ChartCallbacks navigator, Handler h)
    {
        super(context);

        // The screen stays on while this view is shown.
        setKeepScreenOn(true);

        mLoadingView = new LoadingView(context, context.getString(StringIds.loading));

        mHandler    = h;
        mMutex      = new Object();
        mClipRect   = new Rect();
        mDrawRect   = new RectF();
        mPaint      = new Paint();
        mTextPaint  = new TextPaint(mPaint);

        mCurrentThread = new RenderThreadSlot(null);

        setTag(-1);

        // No draw thread exists yet, so the redraw that attachRenderer asks for does nothing; the
        // first frame comes from the thread that surfaceCreated starts.
        if (renderer != null)
        {
            attachRenderer(renderer);
        }

        getHolder().addCallback(this);

        mNavigator = navigator;

        if (navigator != null) {
            navigator.setListener(this);
        }

        // mTextPaint was copied from mPaint earlier, so the typeface has to be set on each one
        // separately.
        if (AppGlobals.getAltTypeface() != null)
        {
            mPaint.setTypeface(AppGlobals.getAltTypeface());
            mTextPaint.setTypeface(AppGlobals.getAltTypeface());
        }
    }

    @Override
    public void release()
    {
        // The view change goes through mHandler instead of touching the view directly on the
        // calling thread.
        mHandler.post(() -> hideLoading());
    }

    @Override
    public Object getValue()
    {
        return mMutex;
    }

    public AbstractSeriesChartPainter getRenderer() { return mRenderer; }
    public Object getLock() { return mMutex; }
    public LoadingView getLoadingView() { return mLoadingView; }
    public ChartCallbacks getNavigator() { return mNavigator; }
    public ChartCanvasView getCanvasView() { return mCanvasView; }
    public ChartTouchHandler getTouchHandler() { return mTouchHandler; }
    public RectF getDrawRect() { return mDrawRect; }

    /**
     * False when there is no navigator; otherwise it follows the navigator's loaded state.
     */
    public boolean isReady() { return (mNavigator != null) && mNavigator.isLoaded(); }

    public boolean isTouchEnabled() { return mTouchEnabled; }
    public void enableTouch() { mTouchEnabled = true; }
    public void disableTouch() { mTouchEnabled = false; }

    /**
     * False when no surface thread exists or when no frame is being drawn at this moment.
     */
    public boolean isDrawing()
    {
        RenderThread t = (RenderThread) mCurrentThread.getThread();
        return t != null && t.isDrawing();
    }

    public final void hideLoading()
    {
        mLoadingView.setVisibility(GONE);
        // Hiding the loading view also removes the view's background.
        setBackground(null);
    }

    public final void showLoading()
    {
        mLoadingView.setVisibility(VISIBLE);
    }

    /**
     * A new Rect is built from the clip rect, so the plot area never holds a reference to
     * mClipRect.
     */
    public void applyViewport()
    {
        AbstractSeriesChartPainter renderer = mRenderer;
        if (renderer != null)
        {
            renderer.getPlotArea().setBounds(new Rect(mClipRect));
            mRenderer.getPlotArea().relayout();
        }
    }

    /**
     * Adds one frame request for the current draw thread; does nothing when no surface exists.
     */
    public void requestRedraw()
    {
        RenderThread t = (RenderThread) mCurrentThread.getThread();
        if (t != null) t.pause();
    }

    public void detachRenderer()
    {
        // Leaves mDisplay and the touch handler as they are; after this, onDraw draws nothing.
        mRenderer = null;
    }

    /**
     * The painter, its settings and the viewport change together under the mutex, so a frame never
     * sees only part of the swap; the touch handler is created once and then only updated.
     */
    public void attachRenderer(AbstractSeriesChartPainter renderer)
    {
        synchronized (mMutex)
        {
            renderer.setLegend(this);
            mRenderer = renderer;
            mDisplay = renderer.getRenderer();
            applyViewport();
        }

        if (mTouchHandler != null)
        {
            mTouchHandler.updateRenderer(renderer);
        }
        else
        {
            mTouchHandler = new ChartTouchHandler(this, mRenderer);
        }

        requestRedraw();
    }


    public void showLoadingLater()
    {
        mHandler.post(() -> showLoading());
    }

    /**
     * Draws the painter into a new ARGB_4444 bitmap of the requested size. For that one drawChart
     * call it overrides the bounds, the snapshot mode, the text and axis sizes and the margins,
     * and afterwards it puts them back. Holding the mutex the whole time keeps the draw thread
     * from painting the screen with these temporary values.
     */
    public Bitmap renderBitmap(int width, int height, boolean withNavigator, int[] brackets) {
        synchronized (this.mMutex) {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            Rect original = this.mRenderer.getPlotArea().getBounds();
            Rect newRect = new Rect(0, 0, width, height);
            this.mRenderer.getPlotArea().setBounds(newRect);
            this.mRenderer.getPlotArea().relayout();
            // withNavigator is passed straight through as the snapshot-mode flag.
            this.mRenderer.getRenderer().setSnapshotMode(withNavigator);
            float oAxis = this.mRenderer.getRenderer().getAxisSize();
            float oAxisText = this.mRenderer.getRenderer().getAxisTextSize();
            float oSymbolText = this.mRenderer.getRenderer().getSymbolTextSize();
            int[] oMargins = this.mRenderer.getRenderer().getMargins();
            // Sizes scale with density; for example, density 2 gives 28 pixels, whatever the
            // on-screen sizes are.
            this.mRenderer.getRenderer().setAxisTextSize(14.0F * AppGlobals.density);
            this.mRenderer.getRenderer().setAxisSize(14.0F * AppGlobals.density);
            this.mRenderer.getRenderer().setSymbolTextSize(14.0F * AppGlobals.density);
            this.mRenderer.getRenderer().setMargins(brackets);
            this.mRenderer.drawChart(canvas, 0, 0, width, height, this.mPaint, this.mTextPaint);
            // Everything except snapshot mode goes back to the value saved above; snapshot mode is
            // set to false.
            this.mRenderer.getPlotArea().setBounds(original);
            this.mRenderer.getPlotArea().relayout();
            this.mRenderer.getRenderer().setSnapshotMode(false);
            this.mRenderer.getRenderer().setAxisTextSize(oAxisText);
            this.mRenderer.getRenderer().setAxisSize(oAxis);
            this.mRenderer.getRenderer().setSymbolTextSize(oSymbolText);
            this.mRenderer.getRenderer().setMargins(oMargins);
            return bmp;
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The painter draws into the region from the last surfaceChanged, which is (0, 0, width,
        // height).
        int y = mClipRect.top;
        int x = mClipRect.left;
        int w = mClipRect.width();
        int h = mClipRect.height();

        if (mRenderer == null)
        {
            getResources().getString(StringIds.loading);
        }
        else
        {
            mRenderer.drawChart(canvas, x, y, w, h, mPaint, mTextPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // mTouchHandler is created in attachRenderer in the same call that sets mDisplay, so it is
        // present whenever mDisplay is set; events it does not use go to SurfaceView.
        if (mDisplay != null)
        {
            if (mTouchHandler.onTouchEvent(event))
            {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        synchronized (mMutex)
        {
            // The size is stored even for zero height, but the plot area is laid out again only
            // for a nonzero height.
            mClipRect.set(0, 0, width, height);

            if ((mRenderer != null) & (height != 0))
            {
                mRenderer.getPlotArea().setBounds(new Rect(0, 0, width, height));
                mRenderer.getPlotArea().relayout();
            }

            if (mRenderer != null)
            {
                // A frame is requested once the navigator is loaded, or at once when the painter
                // is not a TradingChartView; a trading chart that is still loading has its
                // selection cleared instead. The request is posted, so it runs after this callback
                // returns and the mutex is released.
                boolean b = isReady() || !(mRenderer instanceof TradingChartView);
                if (b)
                {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestRedraw();
                        }
                    });
                }
                else
                {
                    ((TradingChartView)mRenderer).clearSelection();
                }
            }

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        AppGlobals.release();
        // Each new surface gets a fresh thread whose frames call onDraw; it is stored in the slot
        // before start so requestRedraw can reach it at once.
        RenderThread t = new RenderThread(holder, mMutex)
        {
            @Override
            public void drawFrame(Canvas canvas)
            {
               ChartView.this.onDraw(canvas);
            }
        };
        mCurrentThread.setThread(t);
        t.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Clears the slot and stops the loop; this assumes surfaceCreated stored a thread. Frames
        // already posted still check that the surface is valid before drawing.
        RenderThread t = (RenderThread) mCurrentThread.takeThread();
        t.shutdown();
    }

    public void redrawIfNotPaused()
    {
        if(!mReady)
        {
            requestRedraw();
        }
    }
}
