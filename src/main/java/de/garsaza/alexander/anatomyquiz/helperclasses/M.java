/*
 * Holds static helpers for logging under one tag, long toasts, a stopwatch, fitting text size, and
 * joining lists. The stopwatch keeps one shared static list of named timestamps. initPerformance
 * resets the list and adds a start mark, addItem appends marks, and performance adds the END mark
 * and reports the gaps. addItem needs initPerformance to have run first, because the list starts
 * out null.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class M {
    public M() {
    }

    public static void log(String message) {
        Log.i("myLog", message);
    }

    public static void logE(String message) {
        Log.e("myLog", message);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, int message) {
        Toast.makeText(context, context.getResources().getText(message), Toast.LENGTH_LONG).show();
    }

    private static List<Performance> time;

    public static void initPerformance() {
        time = new ArrayList<>();
        addItem("");
    }

    public static void performance(String END, boolean log) {
        if (time != null) {
            String result = "";
            int size;
            long tempTotalTime = 0;

            addItem(END);
            size = time.size();
            // Each mark is paired with the one before it and labelled with the later mark's name.
            // Example: marks at 0, 40 ("a") and 100 ("END") give "a: 40 ms, END: 60 ms, total:
            // 100".
            for (int i = 0; i < size;) {
                int id = i++;
                if (i < size) {
                    long itemTime = (time.get(i).time - time.get(id).time);
                    result += time.get(i).name + ": " + itemTime + " ms, ";
                    tempTotalTime += itemTime;
                } else {
                    result += "total: " + tempTotalTime;
                }
            }
            // The report is built either way but is only logged when log is true.
            if (log)
                logE(result);
        } else
            logE("you have to call initPerformance first");
    }

    public static void addItem(String s) {
        Performance per = new Performance();
        per.name = s;
        per.time = System.currentTimeMillis();
        time.add(per);
    }

    private static class Performance {
        String name;
        long time;
    }

    /**
     * Lowers textSize in steps of 5, applying each step to textPaint, until the text's measured
     * height is no taller than a reference height measured once at the starting size. textPaint
     * keeps the final size. Example: starting at 40 and fitting at 30 takes two steps and returns
     * 30.
     */
    public static float calcTextSize(String text, float textSize, int maxLine, TextPaint textPaint) {
        // first calculate mainText size
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();

        // then calculate max lined text size
        String hText = "1";
        for (int i = 1; i < maxLine; i++)
            hText += "\n 1";
        textPaint.getTextBounds(hText, 0, 1, bounds);
        int maxTextHeight = bounds.height();

        while (height > maxTextHeight) {
            // we need to shrink mainText to fit all text in
            textSize -= 5;
            textPaint.setTextSize(textSize);

            // recalculate mainText height
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            height = bounds.height();

            textPaint.getTextBounds(text, 0, text.length(), bounds);
        }
        return textSize;
    }

    /**
     * Every element is followed by ", ", the last one included: [a, b] gives "a, b, " and an empty
     * list gives "".
     */
    public static String listToString(List<String> list) {
        String string = "";
        for (int i = 0; i < list.size(); i++) {
            string += list.get(i) + ", ";
        }
        return string;
    }
}
