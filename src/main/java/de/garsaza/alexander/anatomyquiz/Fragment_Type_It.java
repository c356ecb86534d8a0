/*
 * Runs a typing quiz over anatomy pictures. The drawable shows one structure at a time, and the
 * user types its name. The fragment compares the typed and expected names after normalizing both,
 * then scores the answer, updates a combo multiplier and a progress bar, and saves a resumable
 * state string to SharedPreferences. onCreate wires the drawable callbacks and a pinch detector,
 * and onCreateView binds the views, restores lessons and counters from the saved state when
 * setLessons was not called first, and starts a 60 s timer. After each answer the input stays
 * disabled until a result panel is tapped; that tap calls loadNextStructure, which moves on to the
 * next picture or the next lesson, or ends the game through InteractionListener.
 */
package de.garsaza.alexander.anatomyquiz;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.HelperWindow;
import de.garsaza.alexander.anatomyquiz.helperclasses.LessonState;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelData;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;
import de.garsaza.alexander.anatomyquiz.helperclasses.Type_It_Drawable;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Type_It extends Fragment {

    /**
     * Written to mActivePointerId when a gesture ends or is cancelled; real pointer IDs are
     * non-negative.
     */
    private static final int INVALID_POINTER_ID = -1;

    private Type_It_Drawable imageDrawable;
    private View imageContainer;
    private EditText typeIt;
    private View howGood;
    private TextView tvCorrectOfTotal;
    private TextView tvNextLevel;
    private TextView tvNameOfNextLevel;
    private RelativeLayout announceLevelContainer;
    private RelativeLayout pointsContainer;
    private RelativeLayout solutionContainer;
    private TextView tvCorrectOrNot;
    private TextView tvTime;
    private TextView tvPoints;
    private TextView yourAnswer;
    private TextView correctAnswer;
    private TextView yourAnswerText;
    private TextView correctAnswerText;
    private TextView tvCombo;
    private SharedPreferences shp;
    private SharedPreferences.Editor edit;
    private InteractionListener interactionListener;
    private ValueAnimator playTimeCounter;
    private ScaleGestureDetector mScaleDetector;
    private AnimatorSet howGoodSet;

    /**
     * Lessons in play order, indexed by lessonCount; set through setLessons before the view is
     * created, or rebuilt from the saved state in onCreateView.
     */
    private List<LevelInfo.LevelIDs> lessons;

    private int lessonCount = 0;
    /**
     * Full width in pixels of the howGood bar, measured once after the first layout; it stays 0
     * until then, and the bar itself is shrunk to 0 and grown per answer.
     */
    private int timeBarWidth = 0;
    /**
     * currentTotal is the size of the current lesson as reported by totalStructures; totalTotal
     * adds up the sizes of finished lessons, and totalCorrect counts correct answers across all
     * lessons.
     */
    private int currentTotal = 0;
    private int totalTotal = 0;
    private int totalCorrect = 0;
    /**
     * Answers given and answers correct within the current lesson; both are reset by
     * loadNextLesson.
     */
    private int currentClicked = 0;
    private int currentCorrect = 0;
    /**
     * Consecutive correct answers, capped at 10 by setCombo; it drives the multiplier.
     */
    private int comboCount = 0;
    private int pointsScore = 0;
    /**
     * Last position of the dragging pointer; each ACTION_MOVE turns the difference into a pan
     * delta.
     */
    private float mLastTouchX = -1;
    private float mLastTouchY = -1;
    private int mActivePointerId;
    private long totalPlaytime;
    /**
     * Milliseconds since playTimeCounter last started, read when an answer is submitted.
     */
    private long playTime;
    /**
     * Target color of the last bar animation, used as the start color of the next one.
     */
    private int oldHowGoodColor;
    /**
     * Equal to 1 + 0.2 × comboCount rounded to one decimal; a correct answer earns 1000 ×
     * multiplier points.
     */
    private double multiplier = 1;
    private LessonState lessonState;
    private String language;
    /**
     * Set after the last selected lesson is done while the next lesson in the list was not
     * selected; while it is set, taps on the result panels repeat allSelectedFinished(true)
     * instead of advancing.
     */
    private boolean showDialogMoreLessons = false;
    private final static String KEY_SHOW_HELPER_WINDOW = "showHelperWindow";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageDrawable = new Type_It_Drawable(getContext(), getResources());
        imageDrawable.setDrawableUpdate(new Type_It_Drawable.DrawableUpdate() {
            @Override
            public void picChanged(String topic) {
                // The expected name is kept in correctAnswer while hidden, and the submit handler
                // reads it from there for the comparison.
                correctAnswer.setText(topic);
            }

            @Override
            public void announceThisLevel() {
                // Shows the level banner with a 1-based number, so lessonCount 0 displays "Level
                // 1", and resets the answer area to its placeholder.
                announceLevelContainer.setVisibility(View.VISIBLE);
                yourAnswer.setVisibility(View.GONE);
                tvNextLevel.setText(getResources().getString(R.string.level) + " " + (lessonCount + 1));
                tvNameOfNextLevel.setText(lessons.get(lessonCount).levelName);
                hideContainer();
            }

            @Override
            public void loadNextLevel() {
                announceLevelContainer.setVisibility(View.GONE);
                yourAnswer.setVisibility(View.VISIBLE);

                // The bar's width is only known after layout. On the first call a one-shot layout
                // listener stores the width as the full span and then collapses the bar to 0;
                // later calls only reset the color.
                if(timeBarWidth == 0) {
                    howGood.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    timeBarWidth = howGood.getWidth();
                                    howGood.getLayoutParams().width = 0;
                                    howGood.requestLayout();
                                    howGood.setBackgroundColor(Color.GREEN);

                                    howGood.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                } else {
                    howGood.setBackgroundColor(Color.GREEN);
                }

                oldHowGoodColor = Color.GREEN;
            }

            @Override
            public void totalStructures(int numberOfStructures) {
                // Lesson size comes from the drawable, and the "answered/total" counter is
                // refreshed with it.
                currentTotal = numberOfStructures;
                tvCorrectOfTotal.setText(currentClicked + "/" + numberOfStructures);
            }
        });

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Returning false leaves the event unhandled, so the detector keeps accumulating
                // movement from the gesture start; the factor passed here is therefore relative to
                // where the pinch began, and the final factor is passed with true.
                imageDrawable.onScale(detector.getScaleFactor(), false);

                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector start tracking the pinch.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                imageDrawable.onScale(detector.getScaleFactor(), true);
            }
        });

        // The language comes from "newBetterLanguage" (default "latin"); it is passed to the
        // drawable here and to Database when a lesson is restored mid-way.
        shp = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        language = shp.getString("newBetterLanguage", "latin");
        edit = shp.edit();
        lessonState = new LessonState();
        imageDrawable.setLanguage(language);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_type_it, container, false);

        imageContainer = v.findViewById(R.id.imageContainer);
        announceLevelContainer = v.findViewById(R.id.rlNextLevelContainer);
        pointsContainer = v.findViewById(R.id.pointsContainer);
        solutionContainer = v.findViewById(R.id.solutionContainer);
        tvNextLevel = v.findViewById(R.id.tvNextLevel);
        tvNameOfNextLevel = v.findViewById(R.id.tvNameOfNextLevel);
        tvCorrectOfTotal = v.findViewById(R.id.tvCorrectAndTotal);
        tvCorrectOrNot = v.findViewById(R.id.correctOrNot);
        tvTime = v.findViewById(R.id.time);
        tvPoints = v.findViewById(R.id.points);
        tvCombo = v.findViewById(R.id.tvCombo);
        yourAnswer = v.findViewById(R.id.yourAnswer);
        correctAnswer = v.findViewById(R.id.correctAnswer);
        yourAnswerText = v.findViewById(R.id.yourAnswerText);
        correctAnswerText = v.findViewById(R.id.correctAnswerText);
        howGood = v.findViewById(R.id.vHowGood);

        // Both panels share one listener, and a tap on either opens the keyboard or advances,
        // depending on whether an answer was just given.
        pointsContainer.setOnClickListener(clickListener);
        solutionContainer.setOnClickListener(clickListener);
        typeIt = v.findViewById(R.id.typeIt);

        typeIt.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // The editor action (for example Done on the keyboard) is the only way to submit an
        // answer.
        typeIt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                showContainer();

                // Both sides are normalized alike before the comparison: "m." is replaced before
                // "musculus", so "musculus biceps" and "m. biceps" both become "m biceps". The
                // articulatio form is only shortened when the text already starts with "art", so
                // "art. genus" and "articulatio genus" both become "art genus".
                String input = v.getText().toString()
                        .replace("m.", "m")
                        .replace("musculus", "m");

                if(input.startsWith("art"))
                    input = input.replace("articulatio", "art")
                            .replace("art.","art");

                yourAnswer.setText(input);

                String correct = correctAnswer.getText().toString()
                        .replace("m.", "m")
                        .replace("musculus", "m");

                if(correct.startsWith("art"))
                    correct = correct.replace("articulatio", "art")
                            .replace("art.","art");

                // The normalized solution is written back, so the displayed solution is in the
                // same form that was compared.
                correctAnswer.setText(correct);
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The keyboard is being closed, so no part of the image needs to stay hidden.
                imageDrawable.setHiddenHeight(0);

                pointsContainer.setVisibility(View.VISIBLE);
                imageDrawable.endFlashingColorAnimation();
                // Each submission counts as one answer; the timer is stopped and its elapsed
                // milliseconds are shown and added to the total play time.
                currentClicked++;
                tvCorrectOfTotal.setText(currentClicked + "/" + currentTotal);
                playTimeCounter.cancel();
                tvTime.setText(getResources().getText(R.string.time) + " " + playTime + " ms");
                totalPlaytime += playTime;
                // A disabled input is the "answered" state that clickListener checks to decide
                // whether a tap advances or reopens the keyboard.
                typeIt.setEnabled(false);

                solutionContainer.requestFocus();

                int score;
                int current;
                boolean correctOrNot;

                // The comparison is exact and case-sensitive. Points use the multiplier from
                // before setCombo raises it: with comboCount 3 the multiplier is 1.6, so this
                // answer scores 1600.
                if(input.equals(correct)) {
                    yourAnswer.setTextColor(getResources().getColor(R.color.answerCorrect));
                    tvCorrectOrNot.setText (getResources().getText(R.string.correct));
                    tvCorrectOrNot.setTextColor(getResources().getColor(R.color.answerCorrect));
                    imageDrawable.changeColor(getResources().getColor(R.color.layerCorrect));
                    currentCorrect++;
                    totalCorrect++;
                    score = (int)(1000 * multiplier);
                    tvPoints.setText(getResources().getText(R.string.points) + " " + score);
                    pointsScore += score;
                    current = 1;
                    correctOrNot = true;

                    setCombo(correctOrNot);

                } else {
                    // A wrong answer scores 0, and setCombo resets the multiplier to 1.0x.
                    yourAnswer.setTextColor(getResources().getColor(R.color.answerFalse));
                    tvCorrectOrNot.setText(getResources().getText(R.string.wasFalse));
                    tvCorrectOrNot.setTextColor(getResources().getColor(R.color.answerFalse));
                    imageDrawable.changeColor(getResources().getColor(R.color.layerFalse));
                    score = 0;
                    tvPoints.setText(getResources().getText(R.string.points) + " " + score);
                    current = 0;
                    correctOrNot = false;

                    setCombo(correctOrNot);
                }

                // Lesson IDs are saved in play order, so a restore rebuilds the same sequence.
                List<String> lessonID = new ArrayList<>();

                for(int i = 0; i < lessons.size(); i++){

                    lessonID.add(lessons.get(i).levelID);
                }

                String text = "";
                List<String> structures = new ArrayList<>();
                List<LevelData> levelData = imageDrawable.getLevelData();
                // The saved structure names are the drawable's remaining level data, which a
                // restore matches back against the database.
                for (int j = 0; j < levelData.size(); j++) {

                    text += levelData.get(j).structure + ", \n";
                    structures.add(levelData.get(j).structure);
                }

                lessonState.QuizMode = "flagTypeIt";
                lessonState.Lessons = lessonID;
                lessonState.Structures = structures;

                // When the remaining data count differs from the drawable's structure count, the
                // saved state resumes inside this lesson with its counters. Otherwise it is saved
                // as the start of the next lesson, with this lesson's size added to the structure
                // total.
                if(levelData.size() != imageDrawable.getStructureCount()){
                    lessonState.lessonCount = lessonCount;
                    lessonState.structureCount = imageDrawable.getStructureCount();
                    lessonState.correctCount = currentCorrect;
                    lessonState.totalCorrectCount = totalCorrect;
                    lessonState.totalStructureCount = totalTotal;

                } else{
                    // Below half correct, for example 4 of 10 = 0.4, the saved state is reset to
                    // the no-state marker. The early return also skips the bar update and the
                    // helper window.
                    float quote = currentCorrect / (float) currentTotal;

                    if(quote < .5){

                        edit.putString("playerStateKey", "everythingGood_NoState");
                        edit.apply();
                        return true;
                    }

                    // The next lesson is saved to start from scratch, so its structure count and
                    // correct count are 0.
                    lessonState.lessonCount = lessonCount + 1;
                    lessonState.structureCount = 0;
                    lessonState.correctCount = 0;
                    lessonState.totalCorrectCount = totalCorrect;
                    lessonState.totalStructureCount = totalTotal + currentTotal;
                }

                lessonState.score = pointsScore;
                lessonState.time = totalPlaytime;
                lessonState.comboCount = comboCount;
                lessonState.currentTotal = currentTotal;

                M.log("Lessons: " + M.listToString(lessonState.Lessons) + "\n" +
                        " Structures: " + M.listToString(lessonState.Structures) + "\n" +
                        " score: " + lessonState.score + "\n" +
                        " LessonCount: " + lessonState.lessonCount + "\n" +
                        " StructureCount: " + lessonState.structureCount + "\n" +
                        " time: " + lessonState.time + "\n" +
                        " multiplierCount: " + lessonState.comboCount + "\n" +
                        " correctCount: " + lessonState.correctCount + "\n" +
                        " totalCorrectCount: " + lessonState.totalCorrectCount + "\n" +
                        " currentTotal: " + lessonState.currentTotal + "\n" +
                        " totalStructureCount: " + lessonState.totalStructureCount);

                // The state is stored under "playerStateKey", the key onCreateView reads when
                // lessons were not set.
                edit.putString("playerStateKey",
                        LessonState.convertToString(lessonState));
                edit.apply();

                calcHowGood();

                // The helper window appears on every answer until its loadNext callback first
                // runs, which stores false; without a stored value it is shown.
                boolean showHelperWindow = shp.getBoolean(KEY_SHOW_HELPER_WINDOW, true);
                if(showHelperWindow) {

                    HelperWindow helperWindow = new HelperWindow(getContext());
                    // The window is added to the activity's root view with a hole around
                    // solutionContainer, and it needs MainActivity as the host.
                    helperWindow.setHoleBorders(solutionContainer);
                    helperWindow.setId(R.id.helperWindow);
                    ((MainActivity) getActivity()).getRootView().addView(helperWindow);
                    if(current != 0)
                        helperWindow.setCenterText(getResources().getString(R.string.correctCenterText));
                    else
                        helperWindow.setCenterText(getResources().getString(R.string.falseCenterText));

                    // Advancing through the helper window does the same as tapping the panel and
                    // also turns the window off for later answers.
                    helperWindow.setInteractionListener(new HelperWindow.InteractionListener() {
                        @Override
                        public void loadNext() {
                            loadNextStructure();
                            edit.putBoolean(KEY_SHOW_HELPER_WINDOW, false);
                            edit.apply();
                        }
                    });
                }
                // Returning true consumes the editor action.
                return true;
            }
        });
        imageContainer.setBackground(imageDrawable);

        // Null lessons means setLessons was not called, so lessons and counters come from the
        // saved state. Each saved ID is matched against the full lesson list, IDs not found are
        // skipped, and the saved order is kept.
        if(lessons == null) {

            String playerState = shp.getString("playerStateKey", "everythingGood_NoState");
            LessonState playerState2 = LessonState.convertToState(playerState);
            lessons = new ArrayList<>();

            List<LevelInfo.LevelIDs> lessonsList = LevelInfo.getLevelInfo(
                    getResources().getStringArray(R.array.lessonNamesTopic));

            for (int i = 0; i < playerState2.Lessons.size(); i++) {

                for (int j = 0; j < lessonsList.size(); j++) {

                    if (lessonsList.get(j).levelID.equals(playerState2.Lessons.get(i))) {
                        lessons.add(lessonsList.get(j));
                        break;
                    }
                }
            }
            lessonCount = playerState2.lessonCount;
            // A saved structure count of 0 starts the whole lesson. Otherwise the remaining
            // structures are looked up by name in the lesson's database data, and the lesson
            // resumes with that list and the saved count.
            if(playerState2.structureCount == 0){

                imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, null);
            } else {

                List<LevelData> lessonData = Database.getLessonData(lessons.get(lessonCount).levelID,
                        language);
                List<LevelData> playerStates = new ArrayList<>();

                for(int i = 0; i < playerState2.Structures.size(); i++){

                    for(int j = 0; j < lessonData.size(); j++){

                        if(playerState2.Structures.get(i).equals(lessonData.get(j).structure)){

                            playerStates.add(lessonData.get(j));
                            break;
                        }
                    }
                }
                imageDrawable.setStructureCount(playerState2.structureCount);
                // Restoring currentClicked lets the "answered/total" counter continue where it
                // stopped.
                currentClicked = playerState2.structureCount;
                imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, playerStates);
            }
            currentCorrect = playerState2.correctCount;
            totalCorrect = playerState2.totalCorrectCount;
            pointsScore = playerState2.score;
            totalPlaytime = playerState2.time;
            comboCount = playerState2.comboCount;
            totalTotal = playerState2.totalStructureCount;
        } else {
            // Lessons were provided by setLessons, so play starts at lessonCount, which is 0
            // unless changed earlier.
            imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, null);
        }

        // The multiplier is rebuilt from the restored combo. Rounding by ×10, round, ÷10 removes
        // float noise, so comboCount 3 gives 1.6 and not 1.6000000000000001.
        multiplier = 1 + comboCount * 0.2;
        multiplier = (double) Math.round(multiplier * 10) / 10;
        tvCombo.setText(multiplier + "x");

        imageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event goes to the scale detector first; the switch then handles one-finger
                // panning.
                mScaleDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        final float x = event.getX();
                        final float y = event.getY();

                        // Remember where we started (for dragging)
                        mLastTouchX = x;
                        mLastTouchY = y;
                        // Save the ID of this pointer (in case of dragging)
                        mActivePointerId = event.getPointerId(0);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Find the index of the active pointer and fetch its position
                        if(event.getPointerCount() < 2) {

                            final int pointerIndex =
                                    event.findPointerIndex(mActivePointerId);

                            final float x = event.getX(pointerIndex);
                            final float y = event.getY(pointerIndex);

                            float dx = x - mLastTouchX;
                            float dy = y - mLastTouchY;

                            mLastTouchX = x;
                            mLastTouchY = y;

                            imageDrawable.move(dx, dy);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {

                        // The index of the lifted pointer sits in the action bits. If that pointer
                        // was the tracked one, tracking moves to the other of the first two
                        // pointers, and its position becomes the new reference so the image does
                        // not jump.
                        final int pointerIndex = (event.getAction() &
                                MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == mActivePointerId) {

                            // This was our active pointer going up. Choose a new
                            // active pointer and adjust accordingly.
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            mLastTouchX = event.getX(newPointerIndex);
                            mLastTouchY = event.getY(newPointerIndex);
                            mActivePointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                    }
                    // A cancelled gesture is treated like a finger lifted.
                    case MotionEvent.ACTION_CANCEL: {
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }
                }
                return true;
            }
        });

        // The timer is an animator counting 0 to 60000 over 60 s, so playTime holds the elapsed
        // milliseconds up to 60000. It is restarted for each structure in loadNextStructure and
        // cancelled on submit and pause.
        playTimeCounter = ValueAnimator.ofInt(0, 60000);
        playTimeCounter.setDuration(60000);
        playTimeCounter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                playTime = (int)animation.getAnimatedValue();
            }
        });
        playTimeCounter.start();
        return v;
    }

    /**
     * Puts the answer area back into its before-answer state: the solution and labels are hidden,
     * and the placeholder prompt is shown.
     */
    private void hideContainer(){

        correctAnswer.setVisibility(View.GONE);
        yourAnswerText.setVisibility(View.GONE);
        correctAnswerText.setVisibility(View.GONE);
        yourAnswer.setText(R.string.typeYourAnswer);
    }

    /**
     * Reveals the solution and both labels once an answer is submitted.
     */
    private void showContainer(){

        correctAnswer.setVisibility(View.VISIBLE);
        yourAnswerText.setVisibility(View.VISIBLE);
        correctAnswerText.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the input and result panel for the next question and restarts the timer. It then
     * either shows the next picture, or, when the drawable has no data left, finishes the lesson.
     */
    private void loadNextStructure(){

        playTimeCounter.start();
        pointsContainer.setVisibility(View.GONE);
        yourAnswer.setTextColor(Color.BLACK);
        hideContainer();
        typeIt.setEnabled(true);
        typeIt.setText("");
        typeIt.requestFocus();

        if(imageDrawable.getNoLevelDataAnymore()){

            // A finished lesson adds its size to the running total before the pass check, and
            // below half correct (for example 2 of 5 = 0.4) the game ends.
            totalTotal += currentTotal;

            float quote = currentCorrect / (float) currentTotal;

            if(quote < .5){

                gameFinished(Fragment_Touch_It.YOU_IDENTIFIED_LESS_THAN_50);
                return;
            }

            // After the last lesson in the list, lessonCount still moves past it. The header says
            // all lessons are finished when the list is as long as the full lesson catalogue;
            // otherwise it says the selected lessons are finished.
            if(lessons.size() == lessonCount + 1){

                lessonCount += 1;

                if(lessons.size() == LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic)).size()){

                    gameFinished(Fragment_Touch_It.YOU_FINISHED_ALL_LESSONS);
                } else {

                    gameFinished(Fragment_Touch_It.YOU_FINISHED_ALL_SELECTED_LESSONS);
                }
                return;
            }
            lessonCount += 1;
            String level = lessons.get(lessonCount).levelID;
            // Unlocked levels are stored as a "%"-separated string of IDs. The next level is
            // appended when a substring check does not find it.
            String levels = shp.getString("levels", "skeleton_1%muscle_1%organs_1%vessel_artery_overview%skeleton_2%skeleton_7%skeleton_3%" +
                    "skeleton_3_2%skeleton_4%skeleton_5%skeleton_skull_kaudal%skeleton_6%skeleton_plus_1%skeleton_plus_2%skeleton_lig_elbow%skeleton_lig_pelvis%" +
                    "muscle_1%muscle_2%muscle_inner_trunk%muscle_3%muscle_back_cut%muscle_back%muscle_inner_back%muscle_shoulder_joint%muscle_3_2%muscle_4%muscle_leg%muscle_face%muscle_neck%muscle_pharynx%" +
                    "organs_1%organs_2%organs_3%organs_4%organs_situs%organs_ren%organs_liver%organs_pancreas%organs_oris%organs_brain%" +
                    "vessel_artery_overview%vessel_neck%vessel_situs1%");

            if(!levels.contains(level)) {

                levels += (level + "%");
                edit.putString("levels", levels);
                edit.apply();
            }
            // A selected next lesson starts right away. Otherwise the host is told whether the
            // lesson just finished was selected, and if it was, the flag makes panel taps repeat
            // that notification.
            if(lessons.get(lessonCount).wasSelected)
                loadNextLesson();
            else {

                boolean selected = lessons.get(lessonCount - 1).wasSelected;
                interactionListener.allSelectedFinished(selected);

                if(selected){

                    showDialogMoreLessons = true;
                }
            }
        } else {
            // Only a clickable drawable is asked for the next picture; otherwise the tap is only
            // logged.
            if(imageDrawable.getClickable()) {

                imageDrawable.loadNextPic();
            } else {
                M.logE("not clickable, yet");
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.pointsContainer:
                case R.id.solutionContainer:

                    // While the end-of-selection flag is set, taps only repeat the notification
                    // and never advance.
                    if(showDialogMoreLessons) {

                        interactionListener.allSelectedFinished(true);
                        return;
                    }

                    if(!typeIt.isEnabled())
                        loadNextStructure();
                    else {

                        // The keyboard is reopened for another attempt to type while the input is
                        // still enabled.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                        // Wait for the keyboard to open, then hide the covered part of the image,
                        // measured on the UI thread
                        imageContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The hidden part is the container height minus the window space
                                // above the input row. For example, a visible window of 1000 px
                                // with a 100 px input row leaves 900 px, so a 1200 px container
                                // hides 300 px; negative results become 0.
                                Rect r = new Rect();
                                imageContainer.getWindowVisibleDisplayFrame(r);

                                int windowHeight = r.height(); // height of window minus statusbar
                                int editTextParentHeight = ((View)typeIt.getParent()).getHeight(); // parent container of editText
                                int topHeightToolbar = windowHeight - editTextParentHeight;
                                int hiddenHeight = imageContainer.getHeight() - topHeightToolbar;

                                if(hiddenHeight < 0)
                                    hiddenHeight = 0;
                                imageDrawable.setHiddenHeight(hiddenHeight);
                            }
                        }, 800);
                    }
                    break;
            }
        }
    };

    /**
     * Resets the per-lesson counters and loads the lesson at lessonCount; it also clears the
     * end-of-selection flag so panel taps advance again.
     */
    public void loadNextLesson(){

        currentClicked = 0;
        currentCorrect = 0;
        imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, null);
        if(showDialogMoreLessons) {

            showDialogMoreLessons = false;
        }
    }

    /**
     * The result bundle uses the same keys as getGameProgress, so the receiver reads both in the
     * same way.
     */
    private void gameFinished(int whatShouldTheHeaderSay){

        Bundle bundle = new Bundle();
        bundle.putInt("level", lessonCount);
        bundle.putInt("score", pointsScore);
        bundle.putInt("correct", totalCorrect);
        bundle.putInt("total", totalTotal);
        bundle.putLong("time", totalPlaytime);
        bundle.putInt("whatShouldTheHeaderSay", whatShouldTheHeaderSay);
        interactionListener.gameFinished(bundle);
    }

    public Bundle getGameProgress() {

        Bundle gameProgress = new Bundle();
        // This changes totalTotal itself, so the bundle's total includes the current lesson, unless
        // that lesson is finished and counted already.
        if(!showDialogMoreLessons) totalTotal += currentTotal;
        gameProgress.putInt("level", lessonCount);
        gameProgress.putInt("score", pointsScore);
        gameProgress.putInt("correct", totalCorrect);
        gameProgress.putInt("total", totalTotal);
        gameProgress.putLong("time", totalPlaytime);
        // The header value is fixed here, whatever state the game is in.
        gameProgress.putInt("whatShouldTheHeaderSay", Fragment_Touch_It.YOU_FINISHED_ALL_SELECTED_LESSONS);
        return gameProgress;
    }

    /**
     * Only stops the timer; the timer is started again when the next structure loads.
     */
    void pause() {
        playTimeCounter.cancel();
    }

    /**
     * Must be called before onCreateView for the saved state to be skipped.
     */
    public void setLessons(List<LevelInfo.LevelIDs> lessons) {

        this.lessons = lessons;
    }

    /**
     * Grows the bar by one step per answer and recolors it. With a width of 1000 and 8 structures
     * one step is 125 px (integer division), so the third answer animates from 250 to 375. The
     * color comes from correct/answered: 0.7 or more is green, 0.5 or more is yellow, and anything
     * lower is red, so 2 of 3 = 0.67 gives yellow. Both animations run together over 300 ms, with
     * the color starting from the previous target.
     */
    private void calcHowGood() {

        howGoodSet = new AnimatorSet();
        ValueAnimator anim = ValueAnimator.ofInt(timeBarWidth / currentTotal * (currentClicked - 1),
                timeBarWidth / currentTotal * currentClicked);
        howGoodSet.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                howGood.getLayoutParams().width = (int)valueAnimator.getAnimatedValue();
                howGood.requestLayout();
            }
        });
        float percentageCorrect = currentCorrect / (float) currentClicked;
        int oldColor = oldHowGoodColor;
        if(percentageCorrect >= 0.7f) {

            oldHowGoodColor = Color.GREEN;
        }
        else if(percentageCorrect >= 0.5f){

            oldHowGoodColor = Color.YELLOW;
        } else {

            oldHowGoodColor = Color.RED;
        }

        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), oldColor, oldHowGoodColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                howGood.setBackgroundColor((Integer)animator.getAnimatedValue());
            }
        });

        howGoodSet.play(anim).with(colorAnimator);
        howGoodSet.start();
    }

    /**
     * A correct answer raises the combo up to 10, which caps the multiplier at 3.0; a wrong answer
     * resets it to 1.0x.
     */
    private void setCombo(boolean correctOrNot){

        if(correctOrNot) {
            if (comboCount < 10) {
                comboCount += 1;
                multiplier = 1 + comboCount * 0.2;
                multiplier = (double) Math.round(multiplier * 10) / 10;
                tvCombo.setText(multiplier + "x");
            }
        }
        if(!correctOrNot) {
            comboCount = 0;
            multiplier = 1;
            tvCombo.setText("1.0x");
        }
    }

    public void setInteractionListener(InteractionListener interactionListener) {

        this.interactionListener = interactionListener;
    }

    /**
     * Stops the flashing layer and the timer; the timer only runs again once the next structure
     * loads.
     */
    @Override
    public void onPause() {
        super.onPause();

        imageDrawable.endFlashingColorAnimation();
        playTimeCounter.cancel();
    }

    /**
     * Ending a running bar animation here stops its listeners from changing the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(howGoodSet != null)
            howGoodSet.end();
    }

    /**
     * Callbacks to the host: gameFinished receives the result bundle, and allSelectedFinished
     * reports that the next lesson was not selected, passing whether the one just finished was.
     */
    interface InteractionListener {
        void gameFinished(Bundle gameProgress);
        void allSelectedFinished(boolean moreLevels);
    }
}
