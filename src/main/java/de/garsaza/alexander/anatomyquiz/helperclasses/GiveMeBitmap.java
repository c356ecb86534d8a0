/*
 * Turns resource names into drawable bitmaps of the app's package, either one at a time or as the
 * picture, layer and pointer of a LevelData. decodeBitmap works on the calling thread and calls
 * the registered listener before it returns, so the listener runs wherever decoding was requested.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * @BEFORELOAD setDecodeListener
 */
public class GiveMeBitmap {

    private DecodeListener decodeListener;
    private Resources resources;

    public GiveMeBitmap(Resources resources){
        this.resources = resources;
    }

    private Bitmap giveBitmapImmediately (String drawable){

        int resID = resources.getIdentifier(drawable, "drawable",
                "de.garsaza.alexander.anatomyquiz");
        // A name that matches no resource (id 0) is only logged; decoding is still attempted with
        // that id.
        if(resID==0)
            M.logE("drawable \""+ drawable+ "\" does not exist");
        return BitmapFactory.decodeResource(resources, resID);

    }

    /**
     * decodes drawable, layer and pointer of the level data and hands it to the listener
     */
    public void decodeBitmap (LevelData levelData){
        // Without a listener nothing is decoded, so setDecodeListener must be called first.
        if (decodeListener!=null) {
            int resID = resources.getIdentifier(levelData.drawableName, "drawable",
                    "de.garsaza.alexander.anatomyquiz");
            if (resID == 0)
                M.logE("drawable \"" + levelData.drawableName + "\" does not exist");
            int resLayerID = resources.getIdentifier(levelData.layerName, "drawable",
                    "de.garsaza.alexander.anatomyquiz");
            if (resLayerID == 0)
                M.logE("Layer \"" + levelData.layerName + "\" does not exist");
            int resPointerID = resources.getIdentifier(levelData.pointerName, "drawable",
                    "de.garsaza.alexander.anatomyquiz");
            if (resPointerID == 0)
                M.logE("Pointer \"" + levelData.pointerName + "\" does not exist");
            levelData.bitmapDrawable = BitmapFactory.decodeResource(resources, resID);
            levelData.bitmapLayer = BitmapFactory.decodeResource(resources, resLayerID);
            levelData.bitmapPointer = BitmapFactory.decodeResource(resources, resPointerID);
            // Zoom is reset so that a reused entry starts unzoomed.
            levelData.scaleFactorPrev = 1f;
            levelData.scaleFactor = 1f;

            decodeListener.finishedDecoding(levelData);
        }
    }

    static class Bitmaps{
        private String drawable;
        private Bitmap bitmap;
    }

    interface DecodeListener{
        void finishedDecoding(LevelData levelData);
    }

    public void setDecodeListener(DecodeListener decodeListener){
        this.decodeListener = decodeListener;
    }
}
