/*
 * Shows one picture at a time, with a recoloured layer drawn over it that can be zoomed, panned
 * and made to flash. It keeps two decoded entries in slots b1 and b2 so the next picture is ready
 * before it is shown. loadNextLevel picks the lesson's entries and, once bounds are known, starts
 * decoding on a worker thread. GiveMeBitmap calls back into the listener set in the constructor,
 * which fits the picture into the bounds, fills the slot named by loadNextBitmap and then requests
 * one more decode for the other slot. showBitmap selects the slot that draw, onScale, move and
 * changeColor act on, and loadNextPic flips it and refills the slot just left.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import de.garsaza.alexander.anatomyquiz.R;

import java.util.Collections;
import java.util.List;

public class Choose_It_Drawable extends Drawable {

    /**
     * changeColor uses only the red, green and blue of this value; each pixel keeps its own alpha
     * from the source layer.
     */
    static final int COLOR_LAYER = 0x660000ff; //semi transparent --> 0x66 ( 0x ff = opaque ; 0x 00 = transparent)
    /**
     * Static, so each construction overwrites the one value shared by all instances.
     */
    private static int COLOR_FALSE_LAYER;

    /**
     * The two picture slots: one is shown while the other holds, or is being filled with, the next
     * decoded entry.
     */
    private LevelData b1,b2;

    /**
     * Set only by onBoundsChange; calcBitmap and draw need it, which is why loadNextLevel's worker
     * waits until it is non-null.
     */
    private Rect bounds;

    /**
     * Index of the next entry of levelDatas to decode; loadBitmap advances it on every call, even
     * when the list is exhausted.
     */
    private int structureCount = 0;

    //for onScroll
    private float motionX = 0f, motionY = 0f;

    private List<LevelData> levelDatas;

    private GiveMeBitmap giveMeBitmap;
    private Paint background = new Paint();

    /**
     * True until the first decode finishes and again while a slot is being replaced; draw paints
     * nothing at all while it is set.
     */
    private boolean loadingBitmap = true;

    /**
     * Slot (1 or 2) that the next finished decode fills; calcBitmap switches it to the other slot
     * each time.
     */
    private int loadNextBitmap = 1;
    /**
     * Slot (1 or 2) that is currently drawn and that zoom, pan and recolouring act on.
     */
    private int showBitmap = 1;
    /**
     * False until the first decode of a level has triggered the prefetch, so the listener asks for
     * exactly one extra decode per level.
     */
    private boolean nextBitmapLoaded = false;

    /**
     * Created in the constructor, so posted work runs on the thread that built the drawable.
     */
    private Handler handler;
    private DrawableUpdate drawableUpdate;
    private boolean noLevelDataAnymore = false;

    /**
     * False while a decode is running and true once its slot is filled.
     */
    private boolean clickable = true;

    public Choose_It_Drawable(Context context, Resources resources){
        this.background.setColor(Color.WHITE);
        this.background.setStyle(Paint.Style.FILL);
        handler = new Handler();
        COLOR_FALSE_LAYER = context.getResources().getColor(R.color.layerFalse);
        giveMeBitmap = new GiveMeBitmap(resources);
        giveMeBitmap.setDecodeListener(new GiveMeBitmap.DecodeListener() {
            @Override
            public void finishedDecoding(LevelData levelData) {
                // Runs on the thread that called decodeBitmap, before taking the lock, so
                // recolouring the new layer does not hold up draw.
                levelData.bitmapLayer = changeColor(levelData.bitmapLayer, COLOR_LAYER);
                // draw() holds the same lock, so it never meets a slot that is being replaced.
                synchronized (Choose_It_Drawable.this) {
                    loadingBitmap = true;
                    // The old bitmaps of the slot are recycled before it is replaced; the number
                    // passed to calcBitmap makes the next decode go to the other slot.
                    if (loadNextBitmap == 1) {
                        if (b1!=null){
                            b1.bitmapDrawable.recycle();
                            b1.bitmapLayer.recycle();
                            b1.bitmapPointer.recycle();
                            b1 = null;
                        }
                        b1 = calcBitmap(levelData, 2);
                    } else {
                        if (b2!=null){
                            b2.bitmapDrawable.recycle();
                            b2.bitmapLayer.recycle();
                            b2.bitmapPointer.recycle();
                            b2 = null;
                        }
                        b2 = calcBitmap(levelData, 1);
                    }
                    loadingBitmap = false;
                }
                clickable = true;
                // After the first decode of a level, this decodes the next entry into the other
                // slot at once, so two pictures are ready; later decodes stop here.
                if (!nextBitmapLoaded){
                    nextBitmapLoaded = true;
                    loadBitmap();
                }
            }
        });
    }


    /**
     * Fits the picture inside bounds while keeping its aspect ratio, centred with equal margins.
     * Example: bounds 1080x1920 (ratio 0.5625) and a 1000x1000 picture (ratio 1) give ratio =
     * 1000/1080 ≈ 0.926 and a scaled height of 1080, so the 840 spare pixels leave a 420 margin at
     * top and bottom.
     */
    private LevelData calcBitmap(LevelData levelData, int loadNextBitmap){
        this.loadNextBitmap = loadNextBitmap;
        float screenRatio = (float) bounds.width()/bounds.height();
        float bitmapRatio = (float)levelData.bitmapDrawable.getWidth()/levelData.bitmapDrawable.getHeight();
        // Exact float equality, so only identical ratios take this branch, which reuses the bounds
        // object itself.
        if (screenRatio==bitmapRatio){  // fill all (use this as default !)
            levelData.drawBounds = bounds;
        } else if (bitmapRatio>screenRatio){    // fill the width of the screen
            float ratio = (float)levelData.bitmapDrawable.getWidth()/bounds.width();
            levelData.borderRatio = ratio;
            levelData.drawBounds = new Rect(bounds.left,bounds.top + ((int)(bounds.height()-((float)levelData.bitmapDrawable.getHeight()/ratio)))/2,
                    bounds.right, bounds.bottom + (-1)*((int)(bounds.height()-((float)levelData.bitmapDrawable.getHeight()/ratio)))/2 );
        } else {    // fill height of screen
            float ratio = (float)levelData.bitmapDrawable.getHeight()/bounds.height();
            levelData.borderRatio = ratio;
            levelData.drawBounds = new Rect(bounds.left + ((int)(bounds.width()-((float)levelData.bitmapDrawable.getWidth()/ratio)))/2, bounds.top,
                    bounds.right + (-1)*((int)(bounds.width()-((float)levelData.bitmapDrawable.getWidth()/ratio)))/2, bounds.bottom );
        }
        return levelData;
    }

    /**
     * decodes the next structure of the lesson, or marks that no level data is left
     */
    private void loadBitmap(){
        // An exhausted list still advances the counter, keeping getStructureCount in step with the
        // number of calls.
        if (levelDatas.size()>structureCount) {
            LevelData levelData = levelDatas.get(structureCount);
            structureCount += 1;
            Choose_It_Drawable.this.clickable = false;
            // decodeBitmap calls the listener on this same thread, so the slot is filled before
            // this method returns.
            giveMeBitmap.decodeBitmap(levelData);
        } else{
            noLevelDataAnymore = true;
            structureCount += 1;
        }
    }

    /**
     * starts first decodeBitmap-process for drawable to load decoded bitmap the first time
     */
    private void loadBitmapFirst(){
        // Runs on loadNextLevel's worker thread; together with the prefetch in the listener, both
        // slots are decoded before the post below is queued.
        loadBitmap();
        // now waiting for decodeBitmap-process to finish and wait for drawable to be instantiated
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (showBitmap == 1){
                    if (b1!=null) {
                        drawableUpdate.picChanged(b1.structure);
                    }

                }else{
                    if (b2!=null) {
                        drawableUpdate.picChanged(b2.structure);
                    }

                }
                invalidateSelf();
                startFlashingColorAnimation();
            }
        });
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // The rect is stored by reference and becomes the frame for fitting every later decode.
        bounds = rect;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

    /**
     * The zoom is clamped to 1..2 and computed from the factor saved at the end of the previous
     * gesture, so updates within a gesture don't compound; actionUp commits it. Example: a saved
     * 1.5 and a gesture factor of 1.6 give 2.4, which is clamped to 2.
     */
    public void onScale(float scaleFactor, boolean actionUp){
        if(showBitmap == 1){
            b1.scaleFactor = Math.min(Math.max(b1.scaleFactorPrev * scaleFactor, 1f), 2f);
            if (actionUp)
                b1.scaleFactorPrev = Math.min(Math.max(b1.scaleFactorPrev * scaleFactor, 1f), 2f);
        }else{
            b2.scaleFactor = Math.min(Math.max(b2.scaleFactorPrev * scaleFactor, 1f), 2f);
            if (actionUp)
                b2.scaleFactorPrev = Math.min(Math.max(b2.scaleFactorPrev * scaleFactor, 1f), 2f);
        }
        invalidateSelf();
    }

    /**
     * Pan offsets add up and stay within plus or minus the extra size gained by zooming. Example:
     * drawBounds 1000 wide at scale 1.5 gives limitX 500, so motionX stays within -500..500; at
     * scale 1 both limits are 0 and there is no panning.
     */
    public void move(float distX, float distY){
        Rect drawBounds;
        float scaleFactor;
        if (showBitmap==1){
            drawBounds = b1.drawBounds;
            scaleFactor = b1.scaleFactor;
        }else{
            drawBounds = b2.drawBounds;
            scaleFactor = b2.scaleFactor;
        }
        float factorX = scaleFactor*1f - 1f;
        int limitX = (int)(drawBounds.width()*factorX);
        // The vertical limit uses the same zoom factor as the horizontal one.
        int limitY = (int)(drawBounds.height()*factorX);
        float newMotionX = motionX + distX;
        float newMotionY = motionY + distY;
        if (newMotionX>=0){
            motionX = Math.min(newMotionX, limitX);
        }else{
            motionX = Math.max(newMotionX, -limitX);
        }
        if (newMotionY>=0){
            motionY = Math.min(newMotionY, limitY);
        }else{
            motionY = Math.max(newMotionY, -limitY);
        }
        invalidateSelf();
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (!loadingBitmap){
            // The white fill clears the margins around the fitted picture.
            canvas.drawRect(bounds, background);
            if (showBitmap == 1){
                if (b1!=null)
                    canvasDrawBitmap(canvas, b1.bitmapDrawable, this.b1.bitmapLayer, b1.drawBounds, b1.scaleFactor);
            }else{
                if (b2!=null)
                    canvasDrawBitmap(canvas, b2.bitmapDrawable, this.b2.bitmapLayer, b2.drawBounds, b2.scaleFactor);
            }
        }
    }

    private Paint layerPaint = new Paint();

    /**
     * Motion is clamped again here because the zoom may have shrunk since the last move. The
     * picture grows by the limit on every side and is shifted by the motion; for example, width
     * 1000 at scale 1.5 is rendered 2000 wide.
     */
    private void canvasDrawBitmap(Canvas canvas, Bitmap bitmap, Bitmap layer, Rect drawBounds, float scaleFactor){

        // limit the motion
        int limitX = (int)(drawBounds.width()*(scaleFactor*1f-1f));
        int limitY = (int)(drawBounds.height()*(scaleFactor*1f-1f));
        if (motionX>=0){
            if (limitX<motionX){
                motionX = limitX;
            }
        }else{
            if (-limitX>motionX){
                motionX = -limitX;
            }
        }
        if (motionY>=0){
            if (limitY<motionY){
                motionY = limitY;
            }
        }else{
            if (-limitY>motionY){
                motionY = -limitY;
            }
        }

        Rect renderBounds = new Rect(drawBounds.left-limitX + (int)motionX,
                drawBounds.top-limitY + (int)motionY, drawBounds.right + limitX + (int)motionX,
                drawBounds.bottom + limitY + (int)motionY);
        canvas.drawBitmap(bitmap, null, renderBounds, null);
        // The layer is drawn with layerPaint, whose alpha the flashing animation changes; the base
        // picture is drawn with no paint.
        if (layer!=null)
            canvas.drawBitmap(layer, null, renderBounds, layerPaint);


    }

    /**
     * Expects the other slot to be filled already. The worker then decodes the following entry
     * into the slot just left, since loadNextBitmap points at it. Pan is reset because the new
     * picture has its own bounds.
     */
    public void loadNextPic(){
        motionX = 0f;
        motionY = 0f;
        if (showBitmap == 1){
            showBitmap = 2;
            drawableUpdate.picChanged(b2.structure);
            invalidateSelf();
        }else {
            showBitmap = 1;
            drawableUpdate.picChanged(b1.structure);
            invalidateSelf();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadBitmap();
            }
        }).start();


        startFlashingColorAnimation();
    }

    public boolean getClickable() {
        return clickable;
    }

    /**
     * Gives every pixel with non-zero alpha the RGB of the given colour while keeping its alpha,
     * and returns a new bitmap of the same size and config; fully transparent pixels stay as they
     * are.
     */
    private Bitmap changeColor(Bitmap bmp, int color){
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        int[] pixels     = new int[width * height];

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y=0; y<height; y++) {
            for (int x = 0; x < width; x++) {
                int alpha = pixels[y * width + x];
                if (Color.alpha(alpha) > 0) {
                    pixels[y * width + x] = Color.argb(Color.alpha(alpha), Color.red(color), Color.green(color), Color.blue(color));
                }
            }
        }
        Bitmap newBitmap = Bitmap.createBitmap(width,height,bmp.getConfig());
        newBitmap.setPixels(pixels,0,width,0,0,width,height);

        return newBitmap;
    }

    /**
     * Recolours only the layer of the shown slot; the next decode into that slot goes back to
     * COLOR_LAYER.
     */
    public void changeColor(int color){
        if (showBitmap == 1){
            b1.bitmapLayer = changeColor(b1.bitmapLayer, color);
        }else{
            b2.bitmapLayer = changeColor(b2.bitmapLayer, color);
        }
        invalidateSelf();
    }

    public void setDrawableUpdate(DrawableUpdate drawableUpdate) {
        this.drawableUpdate = drawableUpdate;
    }

    /**
     * Callbacks to the owner: picChanged gets the shown entry's structure, totalStructures the
     * list size, loadNextLesson fires one second after loadNextLevel and announceThisLesson at its
     * start.
     */
    public interface DrawableUpdate {
        void picChanged(String structureName);
        void totalStructures(int number);
        void loadNextLesson();
        void announceThisLesson();
    }

    private String language;

    /**
     * @BEFORELOAD setLanguage
     */
    public void loadNextLevel(String lesson, List<LevelData> levelData){
        showBitmap = 1;
        loadNextBitmap = 1;
        drawableUpdate.announceThisLesson();
        if (levelData==null){
            levelDatas = Database.getLessonData(lesson, language);
            Collections.shuffle(levelDatas);
            structureCount = 0;
        }else{
            levelDatas = levelData;
        }
        drawableUpdate.totalStructures(levelDatas.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (bounds==null){
                        M.logE("bounds == null in thread");
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reset before the first decode so that the listener prefetches the second entry
                // again.
                noLevelDataAnymore = false;
                nextBitmapLoaded = false;
                loadBitmapFirst();
            }
        }).start();

        // Independent of decoding: after one second, loadNextLesson is posted to the handler's
        // thread whether or not the pictures are ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        drawableUpdate.loadNextLesson();
                    }
                });
            }
        }).start();
    }

    private ValueAnimator flashingColor;
    /**
     * Alpha goes from 255 to 0 and back over 1000 ms; a repeat count of 20 means 21 passes, about
     * 21 seconds.
     */
    public void startFlashingColorAnimation(){
        // An earlier animation still running is stopped, so only one drives the layer alpha.
        if (flashingColor!=null)
            flashingColor.cancel();
        flashingColor = ValueAnimator.ofInt(255, 0,255);
        flashingColor.setDuration(1000);
        flashingColor.setRepeatCount(20);
        flashingColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layerPaint.setAlpha((Integer) valueAnimator.getAnimatedValue());
                invalidateSelf();
            }
        });
        flashingColor.start();
    }

    /**
     * end() jumps to the final value; the alpha is set to 255 anyway, so the layer is fully opaque
     * even if no animation ran.
     */
    public void endFlashingColorAnimation(){
        if (flashingColor!=null)
            flashingColor.end();
        layerPaint.setAlpha(255);
        invalidateSelf();
    }

    public boolean getNoLevelDataAnymore(){
        return noLevelDataAnymore;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public int getStructureCount(){
        // One less than the counter, since loadBitmap increments it after taking each entry; after
        // the two initial decodes this returns 1.
        return structureCount-1;
    }

    public void setStructureCount(int count){
        this.structureCount = count;
    }

    public int getStructuresSize(){
        return levelDatas.size();
    }

    public List<LevelData> getLevelData(){
        // Returns the held list itself.
        return levelDatas;
    }

}
