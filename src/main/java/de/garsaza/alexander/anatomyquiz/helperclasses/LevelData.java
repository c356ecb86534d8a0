/*
 * Field-only holder for one level: the structure name, its draw bounds and three bitmaps, and the
 * resource names and scale values they come from.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.graphics.Bitmap;
import android.graphics.Rect;

@SuppressWarnings("ALL")
public class LevelData {
    // data
    public String structure;
    public int level;
    public Rect drawBounds;
    public Bitmap bitmapDrawable;
    public Bitmap bitmapLayer;
    public Bitmap bitmapPointer;

    // info
    public String drawableName;
    public String layerName;
    public String pointerName;
    public float scaleFactor;
    public float scaleFactorPrev;
    public float borderRatio;
}
