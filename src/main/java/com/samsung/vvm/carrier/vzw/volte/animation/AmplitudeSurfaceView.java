/*
 * Draws a scrolling amplitude waveform on a SurfaceView from readings passed in through update. A
 * drawing thread started by startSurfaceThread scales each reading against the latest maximum. On
 * alternate frames it adds a bar group to the static previousWave bitmap, then copies that into a
 * fresh currentWave and posts it to the surface with tick marks and a cursor line. Both bitmaps
 * are static and so shared by every instance, and clear and both threads synchronize on the
 * surface holder. stopSurfaceThread ends the loop by clearing updateStarted and drawThread, while
 * clear and surfaceCreated (when paused) start a one-shot init thread that repaints the stored
 * wave.
 */
package com.samsung.vvm.carrier.vzw.volte.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.utils.Log;

import java.util.Random;

/**
 * Registers itself as the holder callback in initialize, so surface lifecycle events arrive here.
 */
public class AmplitudeSurfaceView extends SurfaceView  implements SurfaceHolder.Callback {

    private static final String TAG = "UnifiedVVM_AmplitudeSurfaceView";

    /**
     * Replaced by initialize and clear, and promoted from currentWave after every frame; each is
     * screenWidth by waveHeight pixels.
     */
    private static Bitmap currentWave;
    private static Bitmap previousWave;
    private Paint outerWavePaint = null;
    private Paint innerWavePaint = null;
    private Paint centerWavePaint = null;
    private Paint tickPaint = null;
    private Paint cursorPaint = null;
    private Paint backgroundPaint = null;
    private Context context = null;
    private int screenWidth = 0;
    private int waveHeight = 0;
    private int horizontalMargin = 0;
    private int initialHeight = 0;
    /**
     * X position where the next bar group and the cursor are drawn. It grows 6 or 4 pixels per
     * frame until it reaches scrollLimit - 10, after which the image scrolls left instead.
     */
    private float scrollX = 0;
    private float centerY = 0;
    /**
     * Pixel ceiling for a bar's full height and also the scale factor applied to the amplitude
     * ratio; update's parameter of the same name shadows it there.
     */
    private float maxAmplitude = 700;
    private float baseSize = 75;
    private float minWaveSize = 8;
    private float scrollLimit = 0;
    /**
     * waveSize of the previous frame, written in the drawing thread's finally block and read by
     * clampWaveSize for smoothing.
     */
    private float lastWaveSize = 0;
    private SurfaceThread drawThread = null;
    private SurfaceInitThread initThread = null;
    /**
     * Flipped after every frame, so bars are drawn on every second frame only.
     */
    private boolean drawWave = true;
    /**
     * The drawing loop runs only while this is true and drawThread still refers to that thread.
     */
    private boolean updateStarted = false;
    private boolean paused = false;
    private float amplitude = 0;
    private float amplitudeMax = 0;

    public AmplitudeSurfaceView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    /**
     * Draws five vertical lines at scrollX to scrollX+4, each symmetric about centerY. The random
     * generator is seeded with the size, so equal sizes always give the same shape. Example:
     * waveSize 20 with waveShift1 = 8 gives yHeights[0] = (20-8)/2 = 6, so the outer line spans
     * centerY±6. Inner line: (20-4)/2 = 8. Centre line: ±10.
     */
    private void drawWaveLines(float waveSize, Canvas canvas) {

        float[] yHeights = new float[6];
        int waveShift1 = 1;
        int waveShift2 = 1;
        Random rand = new Random((long)waveSize);

        // nextInt needs a positive bound; above 10 the bound is at least 7. Below that both shifts
        // stay 1, and 1/2 is 0 in integer division, so the inner lines match the centre.
        if (waveSize > 10) {
            waveShift1 = rand.nextInt((int)(waveSize * 0.7));
            waveShift2 = rand.nextInt((int)(waveSize * 0.7));
        }

        yHeights[0] = (waveSize - waveShift1) / 2;
        yHeights[1] = (waveSize - (waveShift1 / 2)) / 2;
        yHeights[2] = waveSize / 2;
        yHeights[3] = (waveSize - (waveShift2 / 2)) / 2;
        yHeights[4] = (waveSize - (waveShift2)) / 2;


        canvas.drawLine(scrollX + 0,
                centerY - yHeights[0],
                scrollX + 0,
                centerY + yHeights[0], outerWavePaint);

        canvas.drawLine(scrollX + 1,
                centerY - yHeights[1],
                scrollX + 1,
                centerY + yHeights[1], innerWavePaint);

        canvas.drawLine(scrollX + 2,
                centerY - yHeights[2],
                scrollX + 2,
                centerY + yHeights[2], centerWavePaint);

        canvas.drawLine(scrollX + 3,
                centerY - yHeights[3],
                scrollX + 3,
                centerY + yHeights[3], innerWavePaint);

        canvas.drawLine(scrollX + 4,
                centerY - yHeights[4],
                scrollX + 4,
                centerY + yHeights[4], outerWavePaint);

    }

    /**
     * Sizes under minWaveSize become the midpoint of the last size and baseSize when the last size
     * exceeded 150, so a sudden silence decays. Example: last 300 gives (300+75)/2 = 187.5.
     * Otherwise they become 8, and sizes above maxAmplitude are capped at 700.
     */
    private float clampWaveSize(float waveSize) {
        Log.i(TAG, "mDrawWave=" + drawWave);
        if (waveSize < minWaveSize) {
            Log.i(TAG, "size=" + waveSize);
            if (lastWaveSize > baseSize * 2) {
                Log.i(TAG, "threadSurfaceHolder SizeCorrector " + waveSize + " " + amplitude + " " + amplitudeMax);
                return ((float) lastWaveSize + baseSize) / 2;
            }
            else {
                return minWaveSize;
            }
        }
        else if (waveSize > maxAmplitude){
            return maxAmplitude;
        } else {
            return waveSize;
        }
    }

    /**
     * Builds the six paints, whose alpha and stroke widths depend on the DeviceConfig flag. It
     * then sizes the bitmaps from the display width and the resource height, centres the baseline
     * and registers the surface callback.
     */
    private final void initialize() {
        Log.i(TAG, "init");
        outerWavePaint = new Paint();
        outerWavePaint.setColor(getResources().getColor(R.color.main_amplitude));
        outerWavePaint.setStrokeCap(Paint.Cap.SQUARE);
        outerWavePaint.setStyle(Paint.Style.STROKE);
        outerWavePaint.setStrokeWidth(2);
        outerWavePaint.setAlpha(DeviceConfig.isAmplitudeWaveChangeNeeded()? 40 : 80);

        innerWavePaint = new Paint();
        innerWavePaint.setColor(getResources().getColor(R.color.main_amplitude));
        innerWavePaint.setStrokeCap(Paint.Cap.SQUARE);
        innerWavePaint.setStyle(Paint.Style.STROKE);
        innerWavePaint.setStrokeWidth(2);
        innerWavePaint.setAlpha(DeviceConfig.isAmplitudeWaveChangeNeeded()? 80 : 160);

        centerWavePaint = new Paint();
        centerWavePaint.setColor(getResources().getColor(R.color.main_amplitude));
        centerWavePaint.setStrokeCap(Paint.Cap.SQUARE);
        centerWavePaint.setStyle(Paint.Style.STROKE);
        centerWavePaint.setStrokeWidth(DeviceConfig.isAmplitudeWaveChangeNeeded()? 2 : 3);

        tickPaint = new Paint();
        tickPaint.setColor(getResources().getColor(R.color.ready_amplitude));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(DeviceConfig.isAmplitudeWaveChangeNeeded()? 1 : 6);

        cursorPaint = new Paint();
        cursorPaint.setColor(getResources().getColor(R.color.main_amp_line));
        cursorPaint.setStrokeCap(Paint.Cap.SQUARE);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeWidth(DeviceConfig.isAmplitudeWaveChangeNeeded()? 4 : 6);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.main_amplitude_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);

        Display display = ((WindowManager) AmplitudeSurfaceView.this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        initialHeight = getResources().getDimensionPixelSize(R.dimen.main_amplitude_y);
        waveHeight = initialHeight;
        horizontalMargin = getResources().getDimensionPixelSize(R.dimen.main_amplitude_x_margin);
        // Right edge the cursor may approach before the drawing switches from advancing to
        // scrolling.
        scrollLimit = screenWidth - horizontalMargin;
        AmplitudeSurfaceView.previousWave = Bitmap.createBitmap(screenWidth, waveHeight,
                Bitmap.Config.ARGB_8888);
        AmplitudeSurfaceView.currentWave = Bitmap.createBitmap(screenWidth, waveHeight,
                Bitmap.Config.ARGB_8888);
        // Baseline for bars, ticks and centre; a 200-pixel height gives centerY 100.
        centerY = (float) initialHeight / 2;
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Does nothing while an init thread is still painting. Otherwise it swaps in blank bitmaps and
     * resets scrollX under the holder lock, so a running drawing thread never sees the two
     * half-replaced, then starts a repaint.
     */
    public void clear() {
        if (initThread != null && initThread.isAlive()) {
            Log.i(TAG, "Thread is alive - skip clear ");
        }
        else {
            Log.i(TAG, "clear ");
            synchronized (getHolder()) {
                AmplitudeSurfaceView.previousWave = Bitmap.createBitmap(screenWidth, waveHeight, Bitmap.Config.ARGB_8888);
                AmplitudeSurfaceView.currentWave = Bitmap.createBitmap(screenWidth, waveHeight, Bitmap.Config.ARGB_8888);
                scrollX = 0;
                initThread = new SurfaceInitThread(getHolder(), this);
                initThread.start();
            }
        }
    }

    /**
     * Only sets the flag; the drawing loop does not read it, but surfaceCreated and the init
     * thread's cursor do.
     */
    public void pauseSurfaceThread() {
        Log.i(TAG, "pauseSurfaceThread ");
        paused = true;
    }

    /**
     * Resets amplitude and lastWaveSize so smoothing starts from zero. Replacing drawThread makes
     * any earlier drawing thread fail its loop check and exit after its current frame.
     */
    public void startSurfaceThread() {
        Log.i(TAG, "startSurfaceThread ");
        amplitude = 0;
        lastWaveSize = 0;
        updateStarted = true;
        paused = false;
        drawThread = new SurfaceThread(getHolder(), this);
        drawThread.start();
    }

    /**
     * Acts only when the thread is alive; clearing drawThread stops the loop after the current
     * frame, without waiting for it.
     */
    public void stopSurfaceThread() {
        Log.i(TAG, "stopSurfaceThread ");

        if(drawThread != null && drawThread.isAlive()){
            updateStarted = false;
            paused = false;
            drawThread = null;

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged ");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.i(TAG, "surfaceCreated mUpdateStarted=" + updateStarted);

        // A recreated surface starts blank, so when paused the stored wave and cursor are
        // repainted.
        if (paused) {
            initThread = new SurfaceInitThread(getHolder(), this);
            initThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.i(TAG, "surfaceDestroyed ");
    }

    /**
     * Negative readings become 0; both values are read by the drawing thread on its next frame.
     */
    public void update( float amp, float maxAmplitude) {
        Log.i(TAG, "amp=" + amp + "max=" + maxAmplitude);

        this.amplitude = (amp < 0 ) ?  0 : amp;
        this.amplitudeMax = maxAmplitude;
    }

    /**
     * Paints the background, the stored wave, the ticks and, when paused, the cursor once, then
     * ends.
     */
    public class SurfaceInitThread extends Thread {

        private SurfaceHolder holder = null;
        private boolean finished = false;
        public SurfaceInitThread(SurfaceHolder surfaceholder, AmplitudeSurfaceView surfaceview) {
            holder = surfaceholder;
        }

        @Override
        public void run() {
            Log.i(TAG, "SurfaceInitThread running!");
            Canvas tempCanvas = null;
            try {
                // Retries every 50 ms until the surface yields a canvas; finished is set after the
                // one successful paint.
                while (!finished) {
                    tempCanvas = holder.lockCanvas();

                    if (tempCanvas == null) {
                        try {
                            Thread.sleep(50L);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    synchronized (holder) {
                        tempCanvas.drawColor(Color.WHITE);
                        tempCanvas.drawColor(getResources().getColor(R.color.main_amplitude_bg));

                        tempCanvas.drawRect(0, 0,
                                screenWidth, 0, backgroundPaint);

                        tempCanvas.drawBitmap(previousWave, 0, 0, null);
                        // Tick marks every 10 pixels from the cursor to the right edge, each 2
                        // pixels tall around centerY.
                        for (int i = (int)scrollX; i < screenWidth; i += 10) {
                            tempCanvas.drawLine(i,
                                    centerY - 1,
                                    i,
                                    centerY + 1, tickPaint);
                        }

                        if (paused) {
                            // When scrollX is 0 nothing has been drawn yet, so no cursor is shown.
                            if (scrollX != 0) {
                                tempCanvas.drawLine(scrollX, 2, scrollX, waveHeight, cursorPaint);
                            }
                        }
                    }
                    finished = true;
                }
            }
            finally {
                // Posts the single locked canvas once the loop has ended.
                if(tempCanvas!=null && AmplitudeSurfaceView.this.getHolder() != null){
                    holder.unlockCanvasAndPost(tempCanvas);
                }
            }
        }
    }

    /**
     * Frame loop that advances the waveform roughly every 15 ms plus drawing time.
     */
    public class SurfaceThread extends Thread {

        private SurfaceHolder holder = null;
        private Canvas canvas = null;
        private float waveSize = 0;

        public SurfaceThread(SurfaceHolder surfaceholder, AmplitudeSurfaceView surfaceview) {
            holder = surfaceholder;
        }

        @Override
        public void run() {
            Log.i(TAG, "SurfaceThread running!");
            try {
                while (updateStarted && drawThread == this) {

                    try {
                        canvas = holder.lockCanvas();

                        // A missing canvas ends this thread for good; the finally block still
                        // promotes the bitmap and flips drawWave.
                        if (canvas == null) {
                            Log.i(TAG, "threadSurfaceHolder canvas is null");
                            return;
                        }

                        synchronized (holder) {
                            // Ratio of reading to maximum times 700; the +1 keeps a zero maximum
                            // from dividing by zero. Example: amplitude 99, max 199 gives
                            // (100/200)*700 = 350.
                            waveSize = ((amplitude + 1) / (amplitudeMax + 1)) * maxAmplitude;

                            // Draw the wave into the bitmap on every other frame
                            if (drawWave) {
                                // Clamping happens only on drawing frames, so on other frames the
                                // unclamped size is what lastWaveSize records.
                                waveSize = clampWaveSize(waveSize);
                                Canvas c = new Canvas(previousWave);
                                drawWaveLines(waveSize, c);
                            }
                            // A fresh bitmap each frame, so the shifted copy below leaves no stale
                            // pixels at the right edge.
                            currentWave = Bitmap.createBitmap(screenWidth, waveHeight,
                                    Bitmap.Config.ARGB_8888);


                            // Draw the wave bitmap to the new bitmap surface
                            Canvas c = new Canvas(currentWave);
                            // Near the edge the old image is shifted left by the same 6 or 4
                            // pixels the cursor would have moved, so new bars keep landing at the
                            // same x. Each pair of frames moves 10 pixels, matching the tick
                            // spacing.
                            if (scrollX >= scrollLimit - 10) {
                                Log.i(TAG, "mX=" + scrollX);
                                if (drawWave) {
                                    c.drawBitmap(previousWave, -6, 0, null);
                                }
                                else {
                                    c.drawBitmap(previousWave, -4, 0, null);
                                }
                            } else {
                                c.drawBitmap(previousWave, 0, 0, null);
                                if (drawWave) {
                                    scrollX += 6;
                                }
                                else {
                                    scrollX += 4;
                                }
                            }


                            // Draw the bitmap surface to the view
                            canvas.drawColor(Color.WHITE);
                            canvas.drawColor(getResources().getColor(R.color.main_amplitude_bg));

                            canvas.drawRect(0, 0,
                                    screenWidth, 1, backgroundPaint);

                            canvas.drawBitmap(currentWave, 0, 0, null);


                            if (drawWave) {
                                for (int i = (int)scrollX; i < screenWidth; i += 10) {
                                    canvas.drawLine(i,
                                            centerY - 1,
                                            i,
                                            centerY + 1, tickPaint);
                                }
                            }
                            else {
                                // On non-drawing frames the ticks start 4 pixels right of the
                                // cursor.
                                for (int i = (int)(scrollX + 4); i < screenWidth; i += 10) {
                                    canvas.drawLine(i,
                                            centerY - 1,
                                            i,
                                            centerY + 1, tickPaint);
                                }
                            }

                            canvas.drawLine(scrollX, 2, scrollX, waveHeight, cursorPaint);
                        }
                    } finally {
                        // Runs even when no canvas was obtained: posts the canvas if any, promotes
                        // currentWave to previousWave, records the size and flips drawWave.
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }

                        previousWave = currentWave;
                        lastWaveSize = waveSize;

                        if (drawWave) {
                            drawWave = false;
                        } else{
                            drawWave = true;
                        }

                        // An interrupt during this sleep reaches the outer catch, which ends the
                        // thread.
                        Thread.sleep(15);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "threadSurfaceHolder InterruptedException");
            }
        }
    }
}
