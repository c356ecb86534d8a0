/*
 * Draws a quiz picture scaled to fit its bounds, lets the user zoom and pan it, and checks whether
 * a touch lands on the structure marked in the picture's pointer bitmap. Pictures come from a list
 * of LevelData and are decoded by GiveMeBitmap into two alternating slots, b1 and b2. showBitmap
 * picks the slot on screen and loadNextBitmap picks the slot the next decode fills, so the
 * following picture is ready before loadNextPic swaps them. loadNextLevel must run first: it
 * queues the first decode on a private looper thread once bounds are known, and the decode
 * listener fills one slot and then preloads the other. drawResult maps a touch back through zoom
 * and pan, tests it against the pointer's alpha, and turns on the tinted result layer and a pen
 * marker that draw paints on top.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.garsaza.alexander.anatomyquiz.R;

import java.util.Collections;
import java.util.List;

public class Touch_It_Drawable extends Drawable
{
    /**
     * Returned by drawResult: result is 1 when the touch hit the pointer bitmap and 0 otherwise,
     * and position is POSITION_UP when the layer has a visible pixel in the bottom 30% of its
     * height, else POSITION_DOWN.
     */
    public static class ResultData
    {
        public static final int POSITION_UP = 0;
        public static final int POSITION_DOWN = 1;
        public int result;
        public int position;
    }

    private WorkerThread workerThread;
    /**
     * These pen sizes are static, so all instances share them; each constructor replaces the
     * defaults with dimension resources in pixels, and canvasDrawBitmap multiplies them by the
     * current scale factor.
     */
    private static float PEN_THICKNESS = 13;
    private static float PEN_LENGTH = 200;
    private static float PEN_RADIUS = 50;

    private Context context;
    private Handler handler;
    private String language;
    private GiveMeBitmap giveMeBitmap;

    private List<LevelData> levelDatas;
    /**
     * Each slot holds a decoded picture with its layer and pointer bitmaps, its fitted drawBounds,
     * borderRatio and zoom state; draw and the decode listener lock on this drawable while they
     * use the slots.
     */
    private LevelData b1, b2;
    private Rect bounds;

    /**
     * Cleared by the one-second thread in loadNextLevel; until then a finished decode does not
     * make the drawable clickable.
     */
    private boolean isLevelShowing = true;
    /**
     * Nothing sets this back to false, so only the first decode of this drawable's life queues the
     * extra load that fills the second slot.
     */
    private boolean nextBitmapLoaded = false;

    private boolean clickable = false;
    private boolean drawLayer = false;
    private boolean noLevelDataAnymore = false;
    /**
     * Starts true, so draw paints only the white background until the first decode has filled a
     * slot.
     */
    private boolean loadingBitmap = true;
    /**
     * Both take only the values 1 or 2; calcBitmap flips loadNextBitmap after each decode and
     * loadNextPic flips showBitmap.
     */
    private int loadNextBitmap = 1;
    private int showBitmap = 1;

    /**
     * Index of the next LevelData to decode; loadBitmap increments it even when the list is used
     * up, so it can pass the list's size by one.
     */
    private int structureCount = 0;

    /**
     * Pan offset in canvas pixels, shared by both slots; loadNextPic sets it back to zero, and
     * move and canvasDrawBitmap keep it within the current zoom's margin.
     */
    private float motionX = 0;
    private float motionY = 0;

    // position of the finger:
    private int x, y;

    // position of the sponge:
    private int apparentX, apparentY;

    private Paint paint;
    private Paint paintCircle;
    private Paint background;
    private Path path;

    private DrawableUpdate drawableUpdate;

    public interface DrawableUpdate
    {
        void picChanged(String structure);
        void totalStructures(int totalStructures);
        void loadNextLevel();
        void announceThisLevel();
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setStructureCount(int structureCount)
    {
        this.structureCount = structureCount;
    }

    /**
     * The counter runs one past the last entry passed to the decoder, so this returns that entry's
     * index; when the list is used up it returns the list's size.
     */
    public int getStructureCount()
    {
        return structureCount - 1;
    }

    public int getStructuresSize()
    {
        return levelDatas.size();
    }

    public List<LevelData> getLevelData()
    {
        return levelDatas;
    }






    /**
     * Sets up the paints, binds handler to the calling thread's looper, registers the decode
     * listener and starts the worker thread; no picture is decoded until loadNextLevel is called.
     */
    public Touch_It_Drawable(Context context, Resources resources)
    {
        this.context = context;
        PEN_THICKNESS = context.getResources().getDimension(R.dimen.penThickness);
        PEN_LENGTH = context.getResources().getDimension(R.dimen.penLenght);
        PEN_RADIUS = context.getResources().getDimension(R.dimen.penRadius);

        paint = new Paint();
        paint.setColor(0xFFBBBBBB);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);





        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setStyle(Paint.Style.FILL);
        paintCircle.setColor(Color.GREEN);





        background = new Paint();
        background.setColor(Color.WHITE);
        background.setStyle(Paint.Style.FILL);

        path = new Path();

        // Bound to the looper of the thread that builds the drawable; the one-second thread in
        // loadNextLevel posts through it, so drawableUpdate.loadNextLevel runs on that thread.
        handler = new Handler();




        giveMeBitmap = new GiveMeBitmap(resources);

        giveMeBitmap.setDecodeListener(new GiveMeBitmap.DecodeListener()
        {
            public void finishedDecoding(LevelData levelData)
            {
                // While a slot is replaced, draw() paints only the background. The old bitmaps of
                // that slot are recycled first. draw() holds the same lock, so it never meets a slot
                // that is being replaced.
                synchronized (Touch_It_Drawable.this)
                {
                    loadingBitmap = true;

                    // Old bitmaps are recycled before the slot is overwritten; the slot filled
                    // here is the one loadNextBitmap names, which after the first two decodes is
                    // the slot that is not on screen.
                    if (loadNextBitmap == 1)
                    {
                        if (b1 != null)
                        {
                            b1.bitmapDrawable.recycle();
                            b1.bitmapLayer.recycle();
                            b1.bitmapPointer.recycle();
                            b1 = null;
                        }

                        b1 = calcBitmap(levelData, 2);
                    }
                    else
                    {
                        if (b2 != null)
                        {
                            b2.bitmapDrawable.recycle();
                            b2.bitmapLayer.recycle();
                            b2.bitmapPointer.recycle();
                            b2 = null;
                        }

                        b2 = calcBitmap(levelData, 1);
                    }

                    loadingBitmap = false;
                }

                // After the first decode, a second load is started at once, so both slots hold a
                // picture before the first swap.
                if (!nextBitmapLoaded)
                {
                    nextBitmapLoaded = true;

                    loadBitmap();
                }

                // start Level exists when this Decode Listener is called when isLevelShowing == true:
                if (!isLevelShowing)
                {
                    clickable = true;
                }
            }
        });


        // The worker's handler only exists after its run method has prepared the looper, which is
        // why loadNextLevel waits for it.
        workerThread = new WorkerThread();
        workerThread.start();
    }



    /**
     * Fits the picture into bounds without distortion and centres it, storing the result in
     * data.drawBounds and the bitmap-pixels-per-canvas-pixel factor in borderRatio. Example:
     * bounds 1000x500 at origin and an 800x800 bitmap take the last branch, ratio 800/500 = 1.6,
     * drawn width 800/1.6 = 500, side margin (1000-500)/2 = 250, so drawBounds becomes
     * 250,0,750,500.
     */
    private LevelData calcBitmap(LevelData data, int loadNextBitmap)
    {
        // The caller passes the other slot number, so the following decode fills the other slot.
        this.loadNextBitmap = loadNextBitmap;

        float boundsRatio = (float) bounds.width() / bounds.height();
        float bitmapRatio = (float) data.bitmapDrawable.getWidth() / data.bitmapDrawable.getHeight();

        // Exact float comparison; when the ratios differ even slightly, one of the fitted branches
        // runs instead and gives nearly the same rectangle.
        if (boundsRatio == bitmapRatio)
        {
            data.drawBounds = bounds;
            data.borderRatio = (float) data.bitmapDrawable.getWidth() / bounds.width();
        }
        else if (bitmapRatio > boundsRatio)
        {
            float ratio = (float) data.bitmapDrawable.getWidth() / bounds.width();

            data.borderRatio = ratio;

            int left = bounds.left;
            // Example: bounds 500x1000 and an 800x800 bitmap give ratio 1.6 and drawn height 500,
            // so top and bottom each move in by (1000-500)/2 = 250.
            int top = bounds.top + (int) (bounds.height() - (data.bitmapDrawable.getHeight() / ratio)) / 2;
            int right = bounds.right;
            int bottom = bounds.bottom - (int) (bounds.height() - (data.bitmapDrawable.getHeight() / ratio)) / 2;

            data.drawBounds = new Rect(left, top, right, bottom);
        }
        else
        {
            float ratio = (float) data.bitmapDrawable.getHeight() / bounds.height();

            data.borderRatio = ratio;

            int left = bounds.left + (int) (bounds.width() - (data.bitmapDrawable.getWidth() / ratio)) / 2;
            int top = bounds.top;
            int right = bounds.right - (int) (bounds.width() - (data.bitmapDrawable.getWidth() / ratio)) / 2;
            int bottom = bounds.bottom;

            data.drawBounds = new Rect(left, top, right, bottom);
        }

        return data;
    }



    /**
     * Passes the next entry to the decoder and blocks taps until the decode listener allows them
     * again; once every entry is used, it only marks the list as finished and allows taps.
     */
    private void loadBitmap()
    {
        if (levelDatas.size() > structureCount)
        {
            LevelData ldata = levelDatas.get(structureCount);

            structureCount++;

            clickable = false;

            giveMeBitmap.decodeBitmap(ldata);
        }
        else
        {
            clickable = true;
            noLevelDataAnymore = true;
            structureCount++;
        }
    }



    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);

        this.bounds = bounds;
    }




    /**
     * Scale is relative to scaleFactorPrev, the value committed at the last gesture end, and is
     * clamped to 1..2. Example: prev 1.5 and gesture factor 1.6 give 2.4, clamped to 2.0; only on
     * isScaleEnd does 2.0 become the new base.
     */
    public void onScale(float scaleFactor, boolean isScaleEnd)
    {
        if (showBitmap == 1)
        {
            b1.scaleFactor = Math.min(Math.max(b1.scaleFactorPrev * scaleFactor, 1.0F), 2.0F);

            if (isScaleEnd)
            {
                b1.scaleFactorPrev = Math.min(Math.max(b1.scaleFactorPrev * scaleFactor, 1.0F), 2.0F);
            }
        }
        else
        {
            b2.scaleFactor = Math.min(Math.max(b2.scaleFactorPrev * scaleFactor, 1.0F), 2.0F);

            if (isScaleEnd)
            {
                b2.scaleFactorPrev = Math.min(Math.max(b2.scaleFactorPrev * scaleFactor, 1.0F), 2.0F);
            }
        }

        invalidateSelf();
    }




    /**
     * Adds the drag to the pan offset and clamps each axis to plus or minus the zoom margin.
     * Example: drawBounds width 500 at scaleFactor 1.4 gives margin 500 * 0.4 = 200, so motionX
     * stays within -200..200.
     */
    public void move(float dx, float dy)
    {
        Rect drawBounds;
        float scaleFactor;

        if (showBitmap == 1)
        {
            drawBounds = b1.drawBounds;
            scaleFactor = b1.scaleFactor;
        }
        else
        {
            drawBounds = b2.drawBounds;
            scaleFactor = b2.scaleFactor;
        }

        // At scaleFactor 1 this is 0, so no panning is possible until the picture is zoomed.
        float scalMinWidth = 1.0F * scaleFactor - 1.0F;
        float scalMinHeight = 1.0F* scaleFactor - 1.0F;

        float moveX = drawBounds.width() * scalMinWidth;
        float moveY = drawBounds.height() * scalMinHeight;

        int moveWidth = (int) moveX;

        int moveHeight = (int) moveY;

        float newMotionX = motionX + dx;
        float newMotionY = motionY + dy;

        if (newMotionX >= 0)
        {
            motionX = Math.min(newMotionX, moveWidth);
        }
        else
        {
            motionX = Math.max(newMotionX, -moveWidth);
        }


        if (newMotionY  >= 0)
        {
            motionY = Math.min(newMotionY, moveHeight);
        }
        else
        {
            motionY = Math.max(newMotionY, -moveHeight);
        }

        invalidateSelf();
    }






    /**
     * Holds the drawable's lock, so it never runs while the decode listener is replacing a slot.
     */
    public synchronized void draw(Canvas canvas)
    {
        // draw white background:
        canvas.drawRect(bounds, background);


        // if initiating new Bitmap:
        if (loadingBitmap)
        {
            return;
        }


        if (showBitmap == 1)
        {
            if (b1 != null)
            {
                canvasDrawBitmap(canvas, b1.bitmapDrawable, b1.bitmapLayer, b1.drawBounds, b1.structure, b1.scaleFactor);
            }
        }
        else
        {
            if (b2 != null)
            {
                canvasDrawBitmap(canvas, b2.bitmapDrawable, b2.bitmapLayer, b2.drawBounds, b2.structure, b2.scaleFactor);
            }
        }
    }







    /**
     * Draws the picture enlarged by the zoom margin on every side and shifted by the pan offset,
     * then, once drawResult has run, the tinted layer and the pen marker at the touched point.
     */
    private void canvasDrawBitmap(Canvas canvas, Bitmap drawableBitmap, Bitmap layerBitmap, Rect drawBounds, String structure, float scalefactor)
    {
        // this float value must be between 0 and 1:
        float scalMinWidth = 1.0F * scalefactor - 1.0F;
        float scalMinHeight = 1.0F* scalefactor - 1.0F;

        float moveX = drawBounds.width() * scalMinWidth;
        float moveY = drawBounds.height() * scalMinHeight;


        int moveWidth = (int) moveX;
        int moveHeight = (int) moveY;


        // keep the Bitmap inside its boundaries:
        if (motionX >= 0)
        {
            if (moveWidth < motionX)
            {
                motionX = moveWidth;
            }
        }
        else
        {
            if (-moveWidth > motionX)
            {
                motionX = -moveWidth;
            }
        }


        if (motionY >= 0)
        {
            if (moveHeight < motionY)
            {
                motionY = moveHeight;
            }
        }
        else
        {
            if (-moveHeight > motionY)
            {
                motionY = -moveHeight;
            }
        }



        // The rect grows by the margin on each side, so its width is width * (2 * scalefactor -
        // 1). Example: width 500 at scalefactor 1.4 gives margin 200 and a 900 wide rect, shifted
        // by motionX.
        Rect rect = new Rect(drawBounds.left - moveWidth + (int) motionX, drawBounds.top - moveHeight + (int) motionY, drawBounds.right + moveWidth + (int) motionX, drawBounds.bottom + moveHeight + (int) motionY);

        canvas.drawBitmap(drawableBitmap, null, rect, null);


        // report the structure of the shown bitmap:
        drawableUpdate.picChanged(structure);


        // if the result layer is to be drawn:
        if (drawLayer)
        {
            if (layerBitmap != null)
            {
                // Maps the unscaled point from calcData to where it appears on the enlarged
                // picture. Example: drawBounds 250..750, margin 200 and x 611 give dx =
                // (611-500)/250 * 200 = 88.8, so with no pan the marker lands near 700.
                float dx = x - drawBounds.centerX();
                float dy = y - drawBounds.centerY();

                float halfWidth = drawBounds.width() / 2.0F;
                float halfHeight = drawBounds.height() / 2.0F;

                dx /= halfWidth;
                dx *=  moveWidth;

                dy /= halfHeight;
                dy *=  moveHeight;


                apparentX = (int) (x + dx + motionX);
                apparentY = (int) (y + dy + motionY);



                // The path is a pointed stick: its tip is at the touch point and its body, sponge
                // wide on each side, rises to spongeLength above it; the circle is drawn on top of
                // the stick.
                path.reset();
                path.moveTo(apparentX, apparentY);
                float sponge = PEN_THICKNESS * scalefactor;
                float spongeLength = PEN_LENGTH * scalefactor;
                float spongeRadius = PEN_RADIUS * scalefactor;
                path.lineTo(apparentX + sponge, apparentY - sponge);
                path.lineTo(apparentX + sponge, apparentY - spongeLength);
                path.lineTo(apparentX - sponge, apparentY - spongeLength);
                path.lineTo(apparentX - sponge, apparentY - sponge);
                path.close();


                paint.setShader(new LinearGradient(apparentX - sponge, 0, apparentX + sponge, 0, 0xFF999999, 0xFFFFFFFF, Shader.TileMode.MIRROR));


                // The layer is drawn first so that the pen and circle paint over it.
                canvas.drawBitmap(layerBitmap, null, rect, null);

                canvas.drawPath(path, paint);


                paintCircle.setShader(new LinearGradient(apparentX - spongeRadius, 0, apparentX + spongeRadius, 0, 0xFF009900, 0xFF00FF00, Shader.TileMode.MIRROR));

                canvas.drawCircle(apparentX, apparentY - (spongeRadius + spongeLength), spongeRadius, paintCircle);
            }
            else
            {
                M.logE("Layer == null");
            }
        }
    }


    /**
     * Only the pen paint takes alpha and the colour filter; the bitmaps are drawn with no paint.
     */
    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.UNKNOWN;
    }



    // maps a touch position on the scaled and moved bitmap back to the unscaled draw bounds:
    private void calcData(int x, int y, Rect drawBounds, float scalefactor)
    {
        // this float value must be between 0 and 1:
        float scalMinWidth = 1.0F * scalefactor - 1.0F;
        float scalMinHeight = 1.0F* scalefactor - 1.0F;

        float moveX = drawBounds.width() * scalMinWidth;
        float moveY = drawBounds.height() * scalMinHeight;

        int moveWidth = (int) moveX;
        int moveHeight = (int) moveY;

        // Inverts the mapping used in canvasDrawBitmap: x = (2 * centerX * margin - width *
        // motionX + width * touchX) / (width + 2 * margin). Example: drawBounds 250..750, margin
        // 200, no pan and touch 700 give (200000 + 350000) / 900 = 611.
        float ratioX = drawBounds.centerX() * 2 * moveWidth - drawBounds.width() * motionX + drawBounds.width() * x;
        ratioX /= drawBounds.width() + moveWidth * 2;

        float ratioY = drawBounds.centerY() * 2 * moveHeight - drawBounds.height() * motionY + drawBounds.height() * y;
        ratioY /= drawBounds.height() + moveHeight * 2;

        this.x = (int) ratioX;
        this.y = (int) ratioY;
    }


    /**
     * Results go to this.x and this.y through calcData; the layer and pen stay visible until
     * loadNextPic, and taps stay blocked until a decode or the end of the list allows them.
     */
    public ResultData drawResult(int apparentX, int apparentY)
    {
        ResultData resultData = new ResultData();
        if (showBitmap == 1)
        {
            calcData(apparentX, apparentY, b1.drawBounds, b1.scaleFactor);
        }
        else
        {
            calcData(apparentX, apparentY, b2.drawBounds, b2.scaleFactor);
        }

        clickable = false;

        drawLayer = true;

        this.apparentX = apparentX;

        this.apparentY = apparentY;

        int isOnPointerX;
        float isOnPointerY;
        if (showBitmap == 1)
        {
            // Converts the unscaled canvas point to pointer-bitmap pixels. Example: bounds at
            // origin, drawBounds left 250, x 611 and borderRatio 1.6 give (611 - 250) * 1.6 =
            // 577.6, cast to 577.
            isOnPointerX = (int) ((x + (bounds.left - b1.drawBounds.left)) * b1.borderRatio);
            isOnPointerY = y + (bounds.top - b1.drawBounds.top);
            isOnPointerY = isOnPointerY * b1.borderRatio;
        }
        else
        {
            isOnPointerX = (int) ((x + (bounds.left - b2.drawBounds.left)) * b2.borderRatio);
            isOnPointerY = y + (bounds.top - b2.drawBounds.top);
            isOnPointerY = isOnPointerY * b2.borderRatio;
        }

        if (isOnPointer(isOnPointerX, (int) isOnPointerY))
        {
            ChangeColorData colorData;


            if (showBitmap == 1)
            {
                // On a hit the slot's layer is replaced by a tinted copy, so the result layer
                // drawn next shows the structure in green.
                colorData = changeColor(b1.bitmapLayer);
                b1.bitmapLayer = colorData.bitmap;
            }
            else
            {
                colorData = changeColor(b2.bitmapLayer);
                b2.bitmapLayer = colorData.bitmap;
            }

            resultData.position = colorData.position;

            invalidateSelf();

            resultData.result = 1;
            return resultData;
        }
        else
        {
            invalidateSelf();

            resultData.result = 0;

            // On a miss the layer is not tinted; only the position is worked out from it.
            boolean isLowPixel = showBitmap == 1 ? isLowPixel(b1.bitmapLayer) : isLowPixel(b2.bitmapLayer);

            if (isLowPixel)
            {
                resultData.position = ResultData.POSITION_UP;
            }
            else
            {
                resultData.position = ResultData.POSITION_DOWN;
            }

            return resultData;
        }
    }




    /**
     * Swaps the shown slot and clears pan and the result layer, then queues a decode on the worker
     * thread that refills the slot just taken off screen.
     */
    public void loadNextPic()
    {
        motionX = 0;
        motionY = 0;

        drawLayer = false;

        if (showBitmap == 1)
        {
            showBitmap = 2;
            invalidateSelf();
        }
        else
        {
            showBitmap = 1;
            invalidateSelf();
        }

        workerThread.handler.post(new Runnable()
        {
            public void run() {
                loadBitmap();
            }
        });
    }




    /**
     * Builds a copy of the layer in which every pixel with alpha above 0 gets the RGB of the
     * constant and keeps its own alpha; the constant's own alpha is not used. Fully transparent
     * pixels are copied unchanged.
     */
    private ChangeColorData changeColor(Bitmap bitmap)
    {
        ChangeColorData changeColorData = new ChangeColorData();

        int boundsWidth = bitmap.getWidth();
        int boundsHeight = bitmap.getHeight();

        int[] pixels = new int[boundsWidth * boundsHeight];

        bitmap.getPixels(pixels, 0, boundsWidth, 0, 0, boundsWidth, boundsHeight);

        Bitmap bitmap2 = Bitmap.createBitmap(boundsWidth, boundsHeight, bitmap.getConfig());


        boolean isLighter = false;



        for (int y = 0; y < boundsHeight; y++)
        {
            for (int x = 0; x < boundsWidth; x++)
            {
                int index = y * boundsWidth + x;

                int pixel = pixels[index];

                if (Color.alpha(pixel) > 0)
                {
                    // Example: at height 1000, any visible pixel in rows 701 to 999 sets
                    // POSITION_UP; the check stops once the flag is set.
                    if (isLighter == false)
                    {
                        // if under 70% of Picture height:
                        if (y > (boundsHeight * .7F))
                        {
                            isLighter = true;
                        }
                    }

                    pixel = Color.argb(Color.alpha(pixel), Color.red(0x6601DF01), Color.green(0x6601DF01), Color.blue(0x6601DF01));
                }

                pixels[index] = pixel;
            }
        }




        bitmap2.setPixels(pixels, 0, boundsWidth, 0, 0, boundsWidth, boundsHeight);

        changeColorData.bitmap = bitmap2;
        if (isLighter)
        {
            changeColorData.position = ResultData.POSITION_UP;
        }
        else
        {
            changeColorData.position = ResultData.POSITION_DOWN;
        }




        return changeColorData;
    }


    /**
     * Uses the same 70% rule as changeColor, but returns at the first visible pixel below that
     * line without building a new bitmap.
     */
    private boolean isLowPixel(Bitmap bitmap)
    {
        boolean isLighter = false;
        int boundsWidth = bitmap.getWidth();
        int boundsHeight = bitmap.getHeight();

        int[] pixels = new int[boundsWidth * boundsHeight];

        bitmap.getPixels(pixels, 0, boundsWidth, 0, 0, boundsWidth, boundsHeight);


        for (int y = 0; y < boundsHeight; y++)
        {
            for (int x = 0; x < boundsWidth; x++)
            {
                int index = y * boundsWidth + x;
                int pixel = pixels[index];

                if (Color.alpha(pixel) > 0)
                {
                    // if under 70% of Picture height:
                    if (y > (boundsHeight * .7F))
                    {
                        isLighter = true;
                        return isLighter;
                    }

                }
            }
        }

        return isLighter;
    }


    private static class ChangeColorData
    {
        private Bitmap bitmap;
        private int position;
    }


    public boolean getClickable()
    {
        return clickable;
    }




    public void setDrawableUpdate(DrawableUpdate drawableUpdate)
    {
        this.drawableUpdate = drawableUpdate;
    }

    /**
     * A touch counts as a hit only when it falls inside the pointer bitmap and the pixel there has
     * alpha above 0; coordinates outside it or a missing pointer return false.
     */
    private boolean isOnPointer(int x, int y)
    {
        String name;
        Bitmap pointer;

        if (showBitmap == 1)
        {
            name = b1.drawableName;
            pointer = b1.bitmapPointer;
        }
        else
        {
            name = b2.drawableName;
            pointer = b2.bitmapPointer;
        }
        if (pointer != null)
        {
            if (x < 0 || x >= pointer.getWidth())
            {
                return false;
            }
            if (y < 0 || y >= pointer.getHeight())
            {
                return false;
            }
        }
        else
        {
            M.logE(name + " is null");
            return false;
        }


        int pixel;

        if (showBitmap == 1)
        {
            pixel = b1.bitmapPointer.getPixel(x, y);
            return ((Color.alpha(pixel)) > 0);
        }
        pixel = b2.bitmapPointer.getPixel(x, y);
        return ((Color.alpha(pixel)) > 0);
    }



    /**
     * With a null list the entries come from Database for the given structures and language, are
     * shuffled and counting restarts at 0; a given list keeps the current counter, which
     * setStructureCount can set beforehand.
     */
    public void loadNextLevel(String structures, List<LevelData> levelDatas)
    {
        drawableUpdate.announceThisLevel();

        if (levelDatas == null)
        {
            this.levelDatas = Database.getLessonData(structures, language);

            Collections.shuffle(this.levelDatas);

            this.structureCount = 0;
        }
        else
        {
            this.levelDatas = levelDatas;
        }

        drawableUpdate.totalStructures(this.levelDatas.size());



        // Spins in 1 ms sleeps until the worker thread has created its handler, since posting
        // needs it.
        while (workerThread.handler == null)
        {
            M.logE("workerThread has to sleep");

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        workerThread.handler.post(new Runnable()
        {
            public void run() {
                try {
                    // calcBitmap divides by the bounds' size, so the first decode waits until
                    // onBoundsChange has set them.
                    while (bounds == null)
                    {
                        M.logE("bounds == null in thread");
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                noLevelDataAnymore = false;
                loadBitmap();
            }
        });


        // After one second this thread ends the level intro, allows taps unless the first decode
        // is still running, and then hands control back through handler.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                // wait a second:
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // set that there's no level showing anymore:
                isLevelShowing = false;

                // A first picture still decoding makes the decode listener set it instead.
                if (!loadingBitmap)
                    clickable = true;


                handler.post(new Runnable()
                {
                    public void run()
                    {
                        drawableUpdate.loadNextLevel();
                    }
                });
            }
        });
        thread.start();
    }

    public boolean getNoLevelDataAnymore()
    {
        return noLevelDataAnymore;
    }



    /**
     * Runs a looper so that Runnables posted to its handler run one after another, in the order
     * posted, off the calling thread.
     */
    private static class WorkerThread extends Thread
    {
        private Handler handler;

        public WorkerThread()
        {
        }

        public void run()
        {
            Looper.prepare();

            handler = new Handler()
            {
                public void handleMessage(Message msg) {
                    // no messages are handled
                }
            };

            Looper.loop();
        }
    }

    /**
     * The quit is queued behind any Runnables already posted, so those still run first; after that
     * the worker's loop ends.
     */
    public void quitLooper()
    {
        workerThread.handler.post(new Runnable()
        {
            public void run() {
                Looper looper = Looper.myLooper();
                if (looper != null) looper.quit();
            }
        });
    }
}
