package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import de.garsaza.alexander.anatomyquiz.R;

import java.util.Collections;
import java.util.List;

public class Type_It_Drawable extends Drawable {

    private ValueAnimator flashingColor;

    //Interface to report picture changes, the structure count and level loading
    private DrawableUpdate drawableUpdate;


    //Level Data
    private List<LevelData> levelDatas;
    private LevelData firstLevel;
    private LevelData secondLevel;
    private boolean nextBitmapLoaded = false;
    private boolean noLevelDataAnymore = false;

    //Variable that labels if a click function is allowed or not
    private boolean clickable = true;

    //Background and Layer colors/ Rectangle with the size of the imageviews
    private Rect bounds;
    private Paint background;
    private Paint layerPaint;
    private static int COLOR_FALSE_LAYER;

    private boolean loadingBitmap = true;
    private int loadNextBitmap = 1;
    private int showBitmap = 1;


    private Context context;
    private GiveMeBitmap giveMeBitmap;
    private Handler handler;

    //Additional distance the image may be moved upwards
    private int hiddenHeight = 0;

    //Current structure
    private int structureCount = 0;

    //variables to save the position of the drawable
    private float motionX = 0;
    private float motionY = 0;

    private String language;


    ///---GETTERS / SETTERS-----------------------------------------------------------------------
    public void setHiddenHeight(int hiddenHeight) {
        this.hiddenHeight = hiddenHeight;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStructureCount(int structureCount) {
        this.structureCount = structureCount;
    }

    public List<LevelData> getLevelData(){
        return levelDatas;
    }

    public int getStructureCount(){
        // structureCount already points past the entry last handed to the decoder, so subtracting
        // one gives that entry's index.
        return this.structureCount-1;
    }

    ////-----------------------------------------------------------------------------------------



    public Type_It_Drawable(Context context, Resources resources) {
        this.context = context;

        //Initialize the paints
        background = new Paint();
        layerPaint = new Paint();
        background.setColor(Color.WHITE);
        background.setStyle(Paint.Style.FILL);

        //This handler is used to do stuff in the UI-Thread with loadBitmapFirst()
        handler = new Handler();

        //The false layer of the bitmap has a certain color
        COLOR_FALSE_LAYER = context.getResources().getColor(R.color.layerFalse);

        giveMeBitmap = new GiveMeBitmap(resources);
        giveMeBitmap.setDecodeListener(new GiveMeBitmap.DecodeListener() {
            @Override
            public void finishedDecoding(LevelData data) {
                data.bitmapLayer = changeColor(data.bitmapLayer, 0x66FFFF00);
                // draw() holds the same lock, so it never meets a slot that is being replaced.
                synchronized (Type_It_Drawable.this) {
                    loadingBitmap = true;
                    // There are two slots that alternate. loadNextBitmap names the slot the decoded
                    // level goes into, and showBitmap names the slot that is drawn.
                    if(loadNextBitmap == 1){
                        if(firstLevel != null){
                            // The old bitmaps of the slot are recycled before the slot is overwritten.
                            // Their fields are used afterwards only through the new LevelData.
                            firstLevel.bitmapDrawable.recycle();
                            firstLevel.bitmapLayer.recycle();
                            firstLevel.bitmapPointer.recycle();
                            firstLevel = null;
                        }
                        // Besides computing the bounds, calcBitmap also points loadNextBitmap at the
                        // other slot.
                        firstLevel = calcBitmap(data,2);//loadNextBitmap set to 2
                    }else{
                        if(secondLevel != null){
                            secondLevel.bitmapDrawable.recycle();
                            secondLevel.bitmapLayer.recycle();
                            secondLevel.bitmapPointer.recycle();
                            secondLevel = null;
                        }
                        secondLevel = calcBitmap(data,1);//loadNextBitmap set to 1
                    }
                    // draw() skips the picture while loadingBitmap is true, so nothing is drawn during
                    // the slot swap.
                    loadingBitmap = false;
                }
                clickable = true;
                // Only the first decode of a level starts one more load. That fills the second
                // slot, so one picture is always decoded ahead.
                if(!nextBitmapLoaded){
                    nextBitmapLoaded = true;
                    loadBitmap();//When the next bitmap is done loading, we want to load one more bitmap
                }
            }
        });
    }


    // Bitmap decoding methods-----------------------------------------------------------------------------------------

    /**
     * This method calculates the draw bounds of a bitmap
     *
     * @param data LevelData class (structureName, bitmapDrawable and bitmapLayer)
     * @param nextSlot 1 or 2, Integer that labels wether to save ingormation in Slot1 or 2
     * @return the given data with the calculated draw bounds
     */
    private LevelData calcBitmap(LevelData data, int nextSlot) {
        //loadNextBitmap values signify if the next level is saved in 1 or 2
        loadNextBitmap = nextSlot;

        // The comparison is exact float equality, so only an identical aspect ratio takes this
        // branch, and drawBounds then refers to the same Rect as bounds. borderRatio is not set
        // here and keeps whatever value it had.
        if ((float) bounds.width() / bounds.height() == (float) data.bitmapDrawable.getWidth() / data.bitmapDrawable.getHeight()) {
            //The picture has exactly the same dimension as the window
            data.drawBounds = bounds;
        } else if ((float) data.bitmapDrawable.getWidth() / data.bitmapDrawable.getHeight() > (float) bounds.width() / bounds.height()) {
            //The picture has an aspect ratio that is broader than the window
            //Based on the width, the picture has a certain width to height ratio
            float ratio = (float) data.bitmapDrawable.getWidth() / bounds.width();
            // Wider than the window: the picture is fitted to the full width and centred
            // vertically. For example, bounds of 1000x2000 and a bitmap of 2000x2000 give a ratio
            // of 2, a drawn height of 1000, and top and bottom each moved inwards by 500.
            data.borderRatio = ratio;
            data.drawBounds = new Rect(bounds.left,
                    bounds.top + (int) ((bounds.height() - data.bitmapDrawable.getHeight() / ratio) / 2),
                    bounds.right,
                    bounds.bottom + (int) -((bounds.height() - data.bitmapDrawable.getHeight() / ratio) / 2));
        } else {
            //The picture has an aspect ratio that is taller than the window
            //Based on the height, the picture has a certain width to height ratio
            float ratio = (float) data.bitmapDrawable.getHeight() / bounds.height();
            data.borderRatio = ratio;
            // Taller than the window: the picture is fitted to the full height and the left and
            // right edges are moved inwards by half the unused width.
            data.drawBounds = new Rect(bounds.left + (int) ((bounds.width() - data.bitmapDrawable.getWidth() / ratio) / 2),
                    bounds.top,
                    bounds.right + (int) -((bounds.width() - data.bitmapDrawable.getWidth() / ratio) / 2),
                    bounds.bottom);
        }
        return data;
    }

    //Method that loads the first bitmap, a different method because we need to call the invalidateSelf() afterwards
    private void loadBitmapFirst() {
        loadBitmap();
        // The Runnable goes to the handler made in the constructor, so picChanged and the
        // animation run on the thread that built this drawable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (showBitmap == 1){
                    drawableUpdate.picChanged(firstLevel.structure);
                }else{
                    drawableUpdate.picChanged(secondLevel.structure);
                }
                invalidateSelf();
                startFlashingColorAnimation();
            }
        });
    }

    //Method that loads the next bitmap
    private void loadBitmap() {
        // structureCount is increased even when the list is exhausted. Every further call
        // therefore pushes getStructureCount() beyond the list size.
        if (levelDatas.size() > structureCount) {
            //get the structure-class/ structure-name
            LevelData data = levelDatas.get(structureCount);
            structureCount++;

            //Clicking is not allowed until the next bitmap is loaded and the appropriate size calculated by giveMeBitmap
            clickable = false;
            //Decode the current bitmap
            M.log(data.structure);
            giveMeBitmap.decodeBitmap(data);
        } else {
            noLevelDataAnymore = true;
            structureCount++;
        }
    }


    //Methods concerning scaling and setting the size and variable for moving-----------------------------------------



    //method scales in or out
    public void onScale(float scaleFactor1, boolean up) {
        //A new Factor is calculated from the previous one multiplied by the scalefactor 1
        if(showBitmap == 1){
            // Each gesture step scales from scaleFactorPrev, not from the previous step, and the
            // result is clamped to 1..2. For example, 1.5 * 1.6 = 2.4 becomes 2. Only when up is
            // true does the result become the new base.
            firstLevel.scaleFactor = Math.min(Math.max(firstLevel.scaleFactorPrev * scaleFactor1, 1f), 2f);
            if(up)
                firstLevel.scaleFactorPrev = Math.min(Math.max(firstLevel.scaleFactorPrev * scaleFactor1, 1f), 2f);
        }else{
            secondLevel.scaleFactor = Math.min(Math.max(secondLevel.scaleFactorPrev * scaleFactor1, 1f), 2f);
            if(up)
                secondLevel.scaleFactorPrev = Math.min(Math.max(secondLevel.scaleFactorPrev * scaleFactor1, 1f), 2f);
        }
        invalidateSelf();
    }

    //A method that moves the image
    public void move(float x, float y) {
        float scaleFactor;
        Rect r;

        if (showBitmap == 1){
            r = firstLevel.drawBounds;
            scaleFactor = firstLevel.scaleFactor;
        } else {
            r = secondLevel.drawBounds;
            scaleFactor = secondLevel.scaleFactor;
        }

        //calculating easy to use Integer scaleFactor
        int widthFactor = (int) (((r.width() * ((1 * scaleFactor) - 1))));
        int heightFactor = (int) (((r.height() * ((1 * scaleFactor) - 1))));

        //The y-value moves over the hiddenheight
        if (motionX + x >= 0) {
            // widthFactor is how far the scaled picture reaches past each side. A width of 800 at
            // scale 1.5 gives 400, so motionX stays within -400..400.
            motionX = Math.min(motionX + x, widthFactor);
        } else {
            motionX = Math.max(motionX + x, -widthFactor);
        }

        // Upward movement (negative y) may go hiddenHeight further than the overhang allows.
        if (motionY + y >= 0) {
            motionY = Math.min(motionY + y, heightFactor);
        } else {
            motionY = Math.max(motionY + y, -heightFactor - hiddenHeight);
        }

        invalidateSelf();
    }

    ///Drawing methods--------------------------------------------------------------------------------------------------

    //Draw a scaled and moved bitmap on the canvas
    @Override
    public synchronized void draw(Canvas canvas) {
        canvas.drawRect(bounds, background);
        if (!loadingBitmap) {
            if (showBitmap == 1) {
                if(firstLevel != null){
                    canvasDrawBitmap(canvas,
                            firstLevel.bitmapDrawable,
                            firstLevel.bitmapLayer,
                            firstLevel.drawBounds,
                            firstLevel.scaleFactor);
                }

            } else {
                if(secondLevel != null){
                    canvasDrawBitmap(canvas,
                            secondLevel.bitmapDrawable,
                            secondLevel.bitmapLayer,
                            secondLevel.drawBounds,
                            secondLevel.scaleFactor);
                }
            }
        }
    }


    /**
     * The drawn rectangle grows by widthFactor and heightFactor on every side and is then shifted
     * by the motion. A width of 800 at scale 1.5 is drawn 1600 wide.
     */
    private void canvasDrawBitmap(Canvas canvas, Bitmap picture, Bitmap layer, Rect rect, float scaleFactor) {
        //calculating easy to use Integer scaleFactor
        int widthFactor = (int) (((rect.width() * ((1 * scaleFactor) - 1))));
        // The motion is clamped again here because the scale may have shrunk since the last
        // move(), which would otherwise leave an offset larger than the overhang.
        int heightFactor = (int) (((rect.height() * ((1 * scaleFactor) - 1))));


        //If the motionX or motionY is bigger than the widthfactor or heightFactor, the whole image should not be scrollable
        if (motionX >= 0) {
            if (widthFactor < motionX)
                motionX = widthFactor;
        } else {
            if (-widthFactor > motionX)
                motionX = -widthFactor;
        }

        if (motionY >= 0) {
            if (heightFactor < motionY)
                motionY = heightFactor;
        } else {
            if (-heightFactor - hiddenHeight > motionY)
                motionY = -heightFactor - hiddenHeight;
        }

        //calculate the new rectangle
        Rect newPosition = new Rect(rect.left - widthFactor + (int)motionX,
                rect.top - heightFactor + (int)motionY,
                rect.right + widthFactor + (int)motionX,
                rect.bottom + heightFactor + (int)motionY);
        //draw the new rectangle
        canvas.drawBitmap(picture, null, newPosition,null);
        // The layer is drawn with layerPaint, so the alpha set by the flashing animation applies
        // only to the layer and not to the picture.
        if(layer != null)
            canvas.drawBitmap(layer, null, newPosition, layerPaint);
    }


    public void loadNextPic(){
        //Set the motion variable back
        motionX = 0;
        motionY = 0;

        //Set the bitmaps
        if (showBitmap == 1) {
            // The slot that was shown becomes free. The background load below decodes the next
            // structure into it.
            showBitmap = 2;
            drawableUpdate.picChanged(secondLevel.structure);
            invalidateSelf();
        } else {
            showBitmap = 1;
            drawableUpdate.picChanged(firstLevel.structure);
            invalidateSelf();
        }

        //Start the new bitmap loading again
        (new Thread(new Runnable() {
            @Override
            public void run() {
                loadBitmap();
            }
        })).start();
        startFlashingColorAnimation();
    }

    public boolean getClickable(){
        return clickable;
    }



    //Changes the color of all visible pixels in a bitmap
    private Bitmap changeColor(Bitmap src, int RTO_COLOR) {
        //Save the integers of all color-pixels from bitmap src in the array "pixels"
        int width = src.getWidth();
        int height = src.getHeight();
        // width * height ints hold the whole bitmap in memory at once.
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        // replace old color with new color in all pixels
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        for (int yy = 0; yy < height; yy++) {
            for (int xx = 0; xx < width; xx++) {
                int index = (yy * width) + xx;
                // Fully transparent pixels are left as they are. All other pixels keep their own
                // alpha and take the RGB of RTO_COLOR.
                if(Color.alpha(pixels[index]) > 0){
                    //Pixels with a strong blue part keep their color for this color
                    boolean put = true;
                    int color = RTO_COLOR;
                    if(RTO_COLOR == 0x660000FF && Color.blue(pixels[index]) > 120)
                        put = false;
                    //A strong blue part switches the false-layer color to another color, for
                    //that pixel only
                    if(RTO_COLOR == COLOR_FALSE_LAYER && Color.blue(pixels[index]) > 120)
                        color = 0x998800FF;

                    if(put){
                        //Keep the alpha of the pixel and take the new color
                        pixels[index] = Color.argb(Color.alpha(pixels[index]), Color.red(color), Color.green(color), Color.blue(color));
                    }
                }
            }
        }
        bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmOut;
    }

    //Change the color of the layer
    public void changeColor(int color) {
        if (showBitmap == 1) {
            firstLevel.bitmapLayer = changeColor(firstLevel.bitmapLayer, color);
        } else {
            secondLevel.bitmapLayer = changeColor(secondLevel.bitmapLayer, color);
        }
        invalidateSelf();
    }


    public void setDrawableUpdate(DrawableUpdate drawableUpdate){
        this.drawableUpdate = drawableUpdate;
    }



    //This method is called to start a new level
    public void loadNextLevel(String tableName, final List<LevelData> levelData_Single){

        // A new level always starts with slot 1 both shown and filled first.
        showBitmap = 1;
        loadNextBitmap = 1;

        //Announce the new level
        drawableUpdate.announceThisLevel();

        //If no list is given, load the lesson data from the database
        if(levelData_Single == null){
            // Only the database path shuffles the list and restarts at 0. A given list keeps the
            // current structureCount, which can be set through setStructureCount.
            levelDatas = Database.getLessonData(tableName, language);
            //Shuffle the list of strings
            Collections.shuffle(levelDatas);
            //Start at the first structure
            structureCount = 0;
        }else{
            //Otherwise use the given list
            levelDatas = levelData_Single;
        }

        drawableUpdate.totalStructures(levelDatas.size());

        //start the new thread to load the first bitmap
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // calcBitmap needs bounds, so the first load waits until onBoundsChange has
                    // supplied them.
                    while(bounds == null){
                        M.logE("bounds == null in thread");
                        Thread.sleep(5L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                noLevelDataAnymore = false;
                nextBitmapLoaded = false;
                loadBitmapFirst();
            }
        })).start();

        //Thread that calls loadNextLevel() of the interface on the UI thread after a second
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // drawableUpdate.loadNextLevel() is posted to the handler's thread one second
                    // after this call.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        drawableUpdate.loadNextLevel();
                    }
                });
            }
        })).start();


    }

    public void startFlashingColorAnimation(){
        // An earlier animation still running is stopped, so only one drives the layer alpha.
        if (flashingColor != null)
            flashingColor.cancel();
        // Each run goes from 255 to 0 and back to 255 in 1000 ms. A repeat count of 20 means 21
        // runs, about 21 seconds.
        flashingColor = ValueAnimator.ofInt(255,0,255);
        flashingColor.setDuration(1000);
        flashingColor.setRepeatCount(20);
        flashingColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layerPaint.setAlpha((Integer) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
        flashingColor.start();
    }

    public void endFlashingColorAnimation(){
        // The alpha is reset to 255 afterwards, because end() leaves it at the final animated
        // value.
        flashingColor.end();
        layerPaint.setAlpha(255);
        invalidateSelf();
    }

    //Methods necessary when writing a custom drawable class
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // calcBitmap and draw read this Rect. Until it is set, both would fail, which is why the
        // loader thread waits for it.
        this.bounds = bounds;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    public boolean getNoLevelDataAnymore(){
        return noLevelDataAnymore;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN is returned because the picture and the layer may both contain transparency.
        return PixelFormat.UNKNOWN;
    }

    public interface DrawableUpdate{
        void picChanged(String StringId);
        void totalStructures(int structureCount);
        void announceThisLevel();
        void loadNextLevel();
    }
}
