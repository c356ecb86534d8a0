package de.garsaza.alexander.anatomyquiz;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Drives MainActivity the way a user does. Robolectric draws no frames by itself, so settle()
 * draws the window, as the screen would, while the app's background threads finish.
 */
class Driver {
    private ActivityController<MainActivity> controller;
    MainActivity activity;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
    }

    /** A later start: the language is chosen and the installed version is known. */
    static Driver start() {
        prefs().edit().putBoolean("firstStart2", false).putInt("key_for_update_notification_version_int", 1).commit();
        return new Driver();
    }

    Driver() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the clock moves only when a step or settle moves it
        ShadowChoreographer.setPaused(true);
        step();
    }

    /** A rotation: the activity is built again from its saved state. */
    void rotate() {
        android.os.Bundle state = new android.os.Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = controller.get();
        step();
    }

    void step() {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            step();
            View root = activity.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** A later start, then Learn, Quick start and this quiz mode, until its first lesson starts. */
    static Driver quickStart(int quizButton) throws InterruptedException {
        Driver d = start();
        d.tap(R.id.buttonStartLearning);
        d.tap(R.id.buttonQuickStart);
        d.tap(quizButton);
        d.lessonStarts();
        return d;
    }

    /** From the menu to the lesson list, with these category boxes unchecked. */
    void openLessonList(int... uncheck) throws InterruptedException {
        tap(R.id.buttonStartLearning);
        tap(R.id.buttonStartSelectLecture);
        for (int box : uncheck)
            tap(box);
        settle(300);
    }

    /** Chooses the first lesson of the list, starts it in this mode and waits for it. */
    void startFirstListedLesson(int quizButton) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.selectLevelContainer);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(R.id.startSelected);
        press(DialogFragment_SelectedLessons.class, DialogInterface.BUTTON_POSITIVE);
        tap(quizButton);
        lessonStarts();
    }

    /** The row at this position of the shown list, scrolled into view. */
    View row(int position) {
        RecyclerView list = activity.findViewById(R.id.selectLevelContainer);
        list.scrollToPosition(position);
        step();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits, drawing, until the lesson's announcement is gone and its first picture is up. */
    void lessonStarts() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            settle(100);
        } while (activity.findViewById(R.id.rlNextLevelContainer).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end);
        settle(300);
    }

    void tap(int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        step();
    }

    /** Types this answer into Type-It's field and sends it. */
    void type(String text) {
        EditText typeIt = activity.findViewById(R.id.typeIt);
        typeIt.setText(text);
        typeIt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step();
    }

    /** Taps the shown view with this text, as a user who reads the screen does. */
    void tapText(int stringId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        assertNotNull("nothing shows " + activity.getString(stringId), view);
        view.performClick();
        step();
    }

    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    <T extends DialogFragment> T dialog(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the shown dialog of that type. */
    void press(Class<? extends DialogFragment> type, int which) {
        step();
        android.app.AlertDialog dialog = (android.app.AlertDialog) dialog(type).getDialog();
        dialog.getButton(which).performClick();
        step();
    }

    /** Where the structure's shape lies on the quiz picture, in the picture view's coordinates. */
    PointF onStructure(String lessonId, String language, String structure) {
        View image = activity.findViewById(R.id.imageContainer);
        for (LevelData data : Database.getLessonData(lessonId, language)) {
            if (!data.structure.equals(structure))
                continue;
            Bitmap pointer = BitmapFactory.decodeResource(activity.getResources(),
                    activity.getResources().getIdentifier(data.pointerName, "drawable", activity.getPackageName()));
            float sumX = 0, sumY = 0;
            int count = 0;
            for (int y = 0; y < pointer.getHeight(); y++)
                for (int x = 0; x < pointer.getWidth(); x++)
                    if (Color.alpha(pointer.getPixel(x, y)) > 0) {
                        sumX += x;
                        sumY += y;
                        count++;
                    }
            float ratio = Math.max((float) pointer.getWidth() / image.getWidth(), (float) pointer.getHeight() / image.getHeight());
            float left = (image.getWidth() - pointer.getWidth() / ratio) / 2;
            float top = (image.getHeight() - pointer.getHeight() / ratio) / 2;
            return new PointF(left + sumX / count / ratio, top + sumY / count / ratio);
        }
        throw new AssertionError(structure + " is not in " + lessonId);
    }

    void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        step();
    }
}
