/*
 * Runs a timed quiz in which the player touches the named anatomical structure on a zoomable,
 * draggable image, one question at a time, over a list of lessons. A Touch_It_Drawable paints the
 * image, judges each touch and reports picture changes, level intros and lesson sizes back through
 * its DrawableUpdate callback. Touches go through a scale detector, a drag handler and a short tap
 * window that ends in singleTap, which scores the answer, updates the combo multiplier and saves a
 * LessonState string in shared preferences so the game can resume. An AnimatorSet drives the time
 * bar and measures each answer's time, and its uncancelled end counts as a timeout. The next
 * button moves on to the next picture or lesson, or ends the game through CallbackActivity, and
 * setLevels must supply the lessons before onCreateView for a new game.
 */
package de.garsaza.alexander.anatomyquiz;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.LessonState;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelData;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;
import de.garsaza.alexander.anatomyquiz.helperclasses.Touch_It_Drawable;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Touch_It extends Fragment {

    /**
     * Bundle key whose int value is one of the three reasons below, telling the host which header
     * to show after the game.
     */
    public static final String HEADER_TEXT_FLAG = "whatShouldTheHeaderSay";
    public static final int YOU_FINISHED_ALL_LESSONS = 0;
    public static final int YOU_FINISHED_ALL_SELECTED_LESSONS = 1;
    public static final int YOU_IDENTIFIED_LESS_THAN_50 = 2;

    /**
     * Keys of the progress bundle built by gameFinished and getGameProgress.
     */
    public static final String
            KEY_LEVEL = "level",
            KEY_SCORE = "score",
            KEY_CORRECT = "correct",
            KEY_TOTAL = "total",
            KEY_TIME = "time";

    /**
     * Stored in mActivePointerId on up or cancel; MotionEvent pointer ids are never negative, so
     * -1 cannot match a real pointer.
     */
    private static final int INVALID_POINTER_ID = -1;


    /**
     * Points for an instant correct answer at 1.0x; points fall linearly to zero over
     * TIME_BAR_DURATION milliseconds.
     */
    public static final int MAX_POINTS = 1000;
    public static final long TIME_BAR_DURATION = 10000;
    /**
     * Length in ms of each color fade of the time bar and of the width and color animation of the
     * how-good bar.
     */
    public static final long COLOR_CHANGE_DURATION = 300;
    /**
     * Measured once from the laid-out time bar; 0 means not yet measured, which makes
     * loadNextLevel install a layout listener. It is also the full width of the how-good bar.
     */
    private int timeBarWidth = 0;
    /**
     * Sum of points over the whole game; saved in LessonState and sent as KEY_SCORE.
     */
    private int pointsScore = 0;
    /**
     * Number of correct answers in a row, capped at 10 by setCombo and reset by a wrong answer or
     * a timeout.
     */
    private int comboCount = 0;
    /**
     * Index into lessons of the lesson being played.
     */
    private int lessonCount = 0;
    /**
     * Answers given in the current lesson, wrong ones and timeouts included; drives the counter
     * text and the how-good bar.
     */
    private int currentClicked = 0;
    private int currentCorrect = 0;
    /**
     * Structure count of the current lesson, set by the drawable's totalStructures callback.
     */
    private int currentTotal = 0;
    /**
     * totalCorrect counts correct answers over all lessons; totalTotal sums the sizes of finished
     * lessons.
     */
    private int totalCorrect = 0;
    private int totalTotal = 0;

    public static final int NOT_ON_POINTER = 0;
    public static final int ON_POINTER = 1;

    /**
     * Color the how-good bar has now, so calcHowGood can fade from it to the new one; reset to
     * green when a level starts.
     */
    private int oldHowGoodColor;

    private TextView tvScore, tvCombo, tvLecture, tvShowCombo, tvShowLecture, tvShowScore,
            tvNextLevel, tvNameOfNextLevel, nameOfStructure, tvCorrectOfTotal, correctOrNot, time, points;
    private RelativeLayout pointsContainer, pointsContainerParamsLow, pointsContainerParamsHigh, nextContainer, lessonDataContainer, rlNextLevelContainer;
    private View timeBar, vHowGood;
    private ImageView pauseButton;
    private ValueAnimator checkAnimator;
    private AnimatorSet set, howGoodSet;
    private Touch_It_Drawable imageDrawable;
    /**
     * Position of the active pointer at the previous touch event, used to turn moves into drag
     * deltas.
     */
    private float mLastTouchX = -1, mLastTouchY = -1;// The ‘active pointer’ is the one currently moving our object.
    private int mActivePointerId;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDetector;
    /**
     * 1 + 0.2 per combo step, rounded to one decimal, so it runs from 1.0x to 3.0x.
     */
    private double multiplier = 1;
    private RelativeLayout pauseLayout;
    private Switch timeLimit;

    /**
     * Milliseconds that a touch-down waits for the tap window to close before it counts as a tap.
     */
    private static final int SCALE_TIME_OUT = 200;
    /**
     * True while a question is open and its time counts; the play button resumes the time bar only
     * when this is set.
     */
    private boolean timeRunning = true;
    /**
     * Set by the time bar's cancel callback so its end callback can tell a cancel from a real
     * timeout.
     */
    private boolean wasCanceled = false;
    /**
     * Tap window flag shared by the touch listener and the timer thread; movement over 20 px, a
     * second pointer, a release or a down while it is open clears it.
     */
    private boolean threadRunning = false;
    /**
     * True until the first answered tap, which shows the hint toast at once instead of waiting for
     * the timer.
     */
    private boolean showHelp = true;
    /**
     * Set when checkAnimator is cancelled so its end callback, which Animator also fires after a
     * cancel, skips the hint toast.
     */
    private boolean isCanceled = false;
    private boolean noTimeLimit = false;
    /**
     * Hint timer and toasts are used only while the stored show count is below two.
     */
    private boolean activateHelp = true;
    /**
     * Set once every selected lesson is done and more lessons follow; the next button then calls
     * allSelectedFinished again.
     */
    private boolean showDialogMoreLessons = false;

    private LessonState lessonState;

    /**
     * playTime is the elapsed time of the open question, written on each time bar frame;
     * totalPlaytime adds it up for each tap answer.
     */
    private long playTime, totalPlaytime;

    public static final String KEY_MADE_TIL_THE_END = "make it to the end";
    /**
     * Preferences key counting how many times the fragment was created with help active.
     */
    private static final String KEY_SHOW_HELP_COUNT = "showHelp23095835";

    /**
     * Lessons of this game in play order; given by setLevels or rebuilt from the saved LessonState
     * in onCreateView.
     */
    private List<LevelInfo.LevelIDs> lessons;

    private MainActivity context;

    private CallbackActivity callbackActivity;

    /**
     * Fragment-wide preferences and one shared editor; each write is followed by apply, so it is
     * stored asynchronously.
     */
    private SharedPreferences shp;
    private SharedPreferences.Editor edit;
    private String language;

    public final static String KEY_ANALYTICS_USER_BEHAVIOR = "UsersBehavior";
    public final static String KEY_ANALYTICS_GAME_FINISHED = "GameFinished";
    public final static String KEY_ANALYTICS_CORRECT = "Correct";

    public Fragment_Touch_It() {
        // Required empty public constructor
    }

    /**
     * The host must be a MainActivity that implements CallbackActivity; the first cast already
     * throws ClassCastException if it is not a MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = (MainActivity) activity;
        try {
            callbackActivity = (CallbackActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the settings, builds the drawable and the gesture detectors; the views the
        // callbacks touch exist only after onCreateView.
        super.onCreate(savedInstanceState);

        shp = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        edit = shp.edit();
        language = shp.getString("newBetterLanguage", "latin");
        // The stored flag is true when there is no time limit.
        noTimeLimit = shp.getBoolean("isThereATimeLimit", false);

        int showHelpCount = shp.getInt(KEY_SHOW_HELP_COUNT, 0);

        // Help runs on the first two creations: a count of 0 or 1 enables it and stores 1 or 2;
        // from 2 on it stays off.
        if (showHelpCount < 2) {
            activateHelp = true;
            edit.putInt(KEY_SHOW_HELP_COUNT, showHelpCount + 1);
            edit.apply();
        } else activateHelp = false;

        // One LessonState object is reused, filled after every answer and saved as a string.
        lessonState = new LessonState();

        imageDrawable = new Touch_It_Drawable(context, getResources());


        imageDrawable.setLanguage(language);


        //what do we do if the imageDrawable updates itself?
        imageDrawable.setDrawableUpdate(new Touch_It_Drawable.DrawableUpdate() {
            // Shows the name of the new structure to find and undoes any text size change on the
            // header.
            @Override
            public void picChanged(String newHeaderText) {
                nameOfStructure.setText(newHeaderText);
                //reset the text size to the default dimension
                nameOfStructure.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.structureTextSize));
            }

            // Hides the whole game display and shows the level intro with a 1-based level number
            // and the name of lessons at lessonCount.
            @Override
            public void announceThisLevel() {
                timeBar.setVisibility(View.GONE);
                vHowGood.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                nameOfStructure.setVisibility(View.GONE);
                tvCorrectOfTotal.setVisibility(View.GONE);
                tvScore.setVisibility(View.GONE);
                tvCombo.setVisibility(View.GONE);
                tvLecture.setVisibility(View.GONE);
                tvShowScore.setVisibility(View.GONE);
                tvShowCombo.setVisibility(View.GONE);
                tvShowLecture.setVisibility(View.GONE);
                pointsContainer.setVisibility(View.GONE);
                nextContainer.setVisibility(View.GONE);
                rlNextLevelContainer.setVisibility(View.VISIBLE);
                tvNextLevel.setText(getResources().getString(R.string.level) + " " + (lessonCount + 1));
                tvNameOfNextLevel.setText(lessons.get(lessonCount).levelName);
            }

            // Brings back the game display and opens the first question of the level.
            @Override
            public void loadNextLevel() {
                rlNextLevelContainer.setVisibility(View.GONE);
                vHowGood.setVisibility(View.VISIBLE);
                oldHowGoodColor = Color.GREEN;
                pauseButton.setVisibility(View.VISIBLE);
                nameOfStructure.setVisibility(View.VISIBLE);
                tvCorrectOfTotal.setVisibility(View.VISIBLE);
                if (!noTimeLimit) timeBar.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.VISIBLE);
                tvCombo.setVisibility(View.VISIBLE);
                tvLecture.setVisibility(View.VISIBLE);
                tvShowScore.setVisibility(View.VISIBLE);
                tvShowCombo.setVisibility(View.VISIBLE);
                tvShowLecture.setVisibility(View.VISIBLE);
                // The first time, the bar is forced visible so it gets a width; the listener reads
                // it, removes itself, starts the time bar only if none was created yet, and hides
                // the bar again when there is no limit. This branch does not call loadNextPic.
                if (timeBarWidth == 0) {
                    timeBar.setVisibility(View.VISIBLE);

                    //this listener is run after the timeBar is measurd and gives you its width
                    timeBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            timeBarWidth = timeBar.getWidth();
                            timeBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (set == null) {
                                startTimeBarAnimation(0);
                            }
                            if (noTimeLimit) timeBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    imageDrawable.loadNextPic();
                    startTimeBarAnimation(0);
                    timeBar.setBackgroundColor(Color.GREEN);
                    timeRunning = true;
                }
            }

            // Keeps the lesson size for scoring, the how-good bar and the "answered/total" text.
            @Override
            public void totalStructures(int tStructures) {
                currentTotal = tStructures;
                tvCorrectOfTotal.setText(currentClicked + "/" + tStructures);
            }
        });


        // Scaling is applied on every step with false and once more at the end with true.
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        imageDrawable.onScale(detector.getScaleFactor(), false);
                        // Returning false means the detector treats the event as unhandled and
                        // keeps accumulating, so getScaleFactor stays relative to the start of the
                        // gesture.
                        return false;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        imageDrawable.onScale(detector.getScaleFactor(), true);
                    }
                });

        // Receives every touch event, but its listener does no work of its own; taps are found by
        // the timer in the touch listener.
        mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }
        });

        // Hint timer: a 4 s run that ends without a cancel shows the "click next" toast. Pressing
        // next, pausing or leaving cancels it.
        if (activateHelp) {
            checkAnimator = ValueAnimator.ofFloat(0, 1);
            checkAnimator.setDuration(4000);
            checkAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCanceled) Toast.makeText(getContext(), R.string.clickNext, Toast.LENGTH_SHORT).show();
                    isCanceled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isCanceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Binds the views, wires the controls, then loads the lesson, either fresh from setLevels
        // or resumed from the saved state.
        View fragmentsView = inflater.inflate(R.layout.fragment_touch_it, container, false);

        FrameLayout frameLayout = fragmentsView.findViewById(R.id.imageContainer);
        nameOfStructure = fragmentsView.findViewById(R.id.nameOfStructure);
        pointsContainer = fragmentsView.findViewById(R.id.pointsContainer);
        pointsContainerParamsLow = fragmentsView.findViewById(R.id.pointsContainerLow);
        pointsContainerParamsHigh = fragmentsView.findViewById(R.id.pointsContainerHigh);
        pauseLayout = fragmentsView.findViewById(R.id.pauseLayout);
        rlNextLevelContainer = fragmentsView.findViewById(R.id.rlNextLevelContainer);
        correctOrNot = pointsContainer.findViewById(R.id.correctOrNot);
        time = pointsContainer.findViewById(R.id.time);
        points = pointsContainer.findViewById(R.id.points);
        nextContainer = fragmentsView.findViewById(R.id.nextContainer);
        tvScore = fragmentsView.findViewById(R.id.tvScore);
        tvCombo = fragmentsView.findViewById(R.id.tvCombo);
        tvLecture = fragmentsView.findViewById(R.id.tvLecture);
        tvShowScore = fragmentsView.findViewById(R.id.tvShowScore);
        tvShowCombo = fragmentsView.findViewById(R.id.tvShowCombo);
        tvShowLecture = fragmentsView.findViewById(R.id.tvShowLecture);
        tvNextLevel = fragmentsView.findViewById(R.id.tvNextLevel);
        tvCorrectOfTotal = fragmentsView.findViewById(R.id.tvCorrectAndTotal);
        tvNameOfNextLevel = fragmentsView.findViewById(R.id.tvNameOfNextLevel);
        Button backToLevelListButton = fragmentsView.findViewById(R.id.toRankingButton);
        timeBar = fragmentsView.findViewById(R.id.timeBar);
        vHowGood = fragmentsView.findViewById(R.id.vHowGood);
        pauseButton = fragmentsView.findViewById(R.id.pauseButton);
        ImageView playButton = fragmentsView.findViewById(R.id.playButton);
        lessonDataContainer = fragmentsView.findViewById(R.id.levelDataContainer);


        pauseButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        backToLevelListButton.setOnClickListener(clickListener);
        Button toMenuButton = fragmentsView.findViewById(R.id.toMenuButton);
        toMenuButton.setOnClickListener(clickListener);

        timeLimit = fragmentsView.findViewById(R.id.switchTimeLimit);
        timeLimit.setChecked(!noTimeLimit);
        // The running time bar reads noTimeLimit in its listeners, so a switch change affects the
        // open question at once, while its duration stays as started.
        timeLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                // The stored flag is the inverse of the switch: true means no time limit.
                if (!state) {
                    noTimeLimit = true;
                    timeBar.setVisibility(View.GONE);
                    edit.putBoolean("isThereATimeLimit", true);
                } else {
                    noTimeLimit = false;
                    timeBar.setVisibility(View.VISIBLE);
                    edit.putBoolean("isThereATimeLimit", false);
                }
                edit.apply();
            }
        });

        // A null list means no lessons were given, so the game is resumed from the state string
        // stored under "playerStateKey".
        if (lessons == null) //get data from shared pref
        {
            String playerState = shp.getString("playerStateKey", "everythingGood_NoState");
            LessonState playerS = LessonState.convertToState(playerState);

            lessons = new ArrayList<>();
            List<LevelInfo.LevelIDs> levelInfoList = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic));

            //check every loaded lesson into the list lessons
            for (String s : playerS.Lessons) {
                //compare every loaded lesson to every lesson from the LevelInfo-class
                for (LevelInfo.LevelIDs levelIDs : levelInfoList) {
                    if (levelIDs.levelID.equals(s)) {
                        lessons.add(levelIDs);
                        break;
                    }
                }
            }

            // A structure count of 0 resumes at the start of the lesson; otherwise the saved
            // remaining structures are matched by name against the lesson data, in saved order.
            lessonCount = playerS.lessonCount;
            if (playerS.structureCount == 0)
                imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, null);

            else {
                List<LevelData> levelData = Database.getLessonData(lessons.get(lessonCount).levelID, language);

                List<LevelData> remainingStructures = new ArrayList<>();

                for (String s : playerS.Structures) {
                    for (LevelData data : levelData) {
                        if (s.equals(data.structure)) {
                            remainingStructures.add(data);
                            break;
                        }
                    }
                }

                // The drawable and currentClicked both continue from the number already answered,
                // so the counter text resumes where it stopped.
                imageDrawable.setStructureCount(playerS.structureCount);
                currentClicked = playerS.structureCount;
                imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, remainingStructures);
            }

            // Restores the running totals; currentTotal comes later from the totalStructures
            // callback.
            currentCorrect = playerS.correctCount;
            totalCorrect = playerS.totalCorrectCount;


            pointsScore = playerS.score;
            totalPlaytime = playerS.time;
            comboCount = playerS.comboCount;
            totalTotal = playerS.totalStructureCount;

            M.log("Lessons: " + M.listToString(playerS.Lessons)
                    + "\n Structures: " + M.listToString(playerS.Structures)
                    + "\n score: " + playerS.score
                    + "\n LessonCount: " + playerS.lessonCount
                    + "\n StructureCount: " + playerS.structureCount
                    + "\n time: " + playerS.time
                    + "\n multiplierCount: " + playerS.comboCount
                    + "\n correctCount: " + playerS.correctCount
                    + "\n totalCorrectCount: " + playerS.totalCorrectCount
                    + "\n currentTotal: " + playerS.currentTotal
                    + "\n totalStructureCount: " + playerS.totalStructureCount);

        } else {
            //if there was a list of lessons made before by the fragmentLevel_Selection then open the next lesson
            imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, null);
        }

        //calculate the multiplier from the comboCount, rounded to one decimal
        multiplier = 1 + (comboCount * 0.2);
        // Rounding removes floating-point noise: combo 3 gives 1.6000000000000001, times 10 rounds
        // to 16, divided by 10.0 gives 1.6.
        multiplier = Math.round(multiplier * 10) / 10.0;
        // sending the multiplier to text
        tvShowCombo.setText(multiplier + "x");

        // The drawable is the frame's background, so zooming and dragging redraw it inside the
        // frame.
        frameLayout.setBackground(imageDrawable);


        // Sends every event to both detectors first, then handles dragging and the tap window
        // itself.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the ScaleGestureDetector inspect all events.
                mScaleDetector.onTouchEvent(event);
                mDetector.onTouchEvent(event);
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        final float x = event.getX();
                        final float y = event.getY();

                        mLastTouchX = x;
                        mLastTouchY = y;

                        // Opens a tap window: a background thread sleeps SCALE_TIME_OUT ms and, if
                        // the window is still open, closes it and posts singleTap with the down
                        // point to the UI thread. A finger held still for 200 ms thus taps before
                        // release.
                        if (!threadRunning) {
                            threadRunning = true;
                            final Activity activity = getActivity();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(SCALE_TIME_OUT);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (threadRunning) {
                                        threadRunning = false;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Uses the touch-down point captured when the timer
                                                // was started; a fragment left meanwhile skips it.
                                                if (isAdded())
                                                    singleTap(x, y);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else
                            threadRunning = false;
                        // Save the ID of this pointer (in case of dragging)
                        mActivePointerId = event.getPointerId(0);
                        break;
                    }

                    // Dragging follows one pointer only, so a pinch does not also move the image.
                    case MotionEvent.ACTION_MOVE: {
                        // Only move if the ScaleGestureDetector isn't processing a gesture.
                        if (event.getPointerCount() < 2) {
                            // Find the index of the active pointer and fetch its position
                            final int pointerIndex = event.findPointerIndex(mActivePointerId);
                            final float x = event.getX(pointerIndex);
                            final float y = event.getY(pointerIndex);

                            // Calculate the distance moved
                            final float dx = x - mLastTouchX;
                            final float dy = y - mLastTouchY;

                            // Remember this touch position for the next move event
                            mLastTouchX = x;
                            mLastTouchY = y;

                            // Each event's own step is compared, so a move of over 20 px in one
                            // event closes the tap window; small steps leave it open.
                            if (dx > 20 || dx < -20 || dy > 20 || dy < -20) {
                                threadRunning = false;
                            }

                            imageDrawable.move(dx, dy);
                        }
                        break;
                    }

                    // The window is closed here, so the sleeping thread will not fire a second
                    // tap.
                    case MotionEvent.ACTION_UP: {
                        mActivePointerId = INVALID_POINTER_ID;

                        // A release while the window is still open runs the tap at once, at the
                        // release point, and closes the window so the timer does not run it again.
                        if (threadRunning) {
                            threadRunning = false;
                            singleTap(event.getX(), event.getY());
                        }

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    }

                    // When the dragging pointer lifts, the other of the first two pointers takes
                    // over, and its position becomes the new reference so the image does not jump.
                    case MotionEvent.ACTION_POINTER_UP: {
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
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

                    // A second finger closes the tap window, so a pinch is never read as a tap.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        threadRunning = false;
                        break;
                    }
                }
                // Consuming every event keeps the stream of moves and ups coming to this listener.
                return true;
            }
        });


        // The next button has three paths: a repeat of the "selected lessons finished" call, the
        // end of a lesson, or the next picture in the lesson.
        nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activateHelp) checkAnimator.cancel();

                // Asks the host again, passing whether the lesson just finished was selected.
                if (showDialogMoreLessons)
                {
                    boolean makeItToTheEnd = lessons.get(lessonCount - 1).wasSelected;
                    callbackActivity.allSelectedFinished(Fragment_Touch_It.this, makeItToTheEnd);

                    return;

                } else if (imageDrawable.getNoLevelDataAnymore()) {
                    totalTotal += currentTotal;
                    set.cancel();
                    timeRunning = false;

                    // Fewer than half correct ends the game, e.g. 4 of 10 is 0.4.
                    if ((float) currentCorrect / currentTotal < 0.5f) { // < 50%
                        gameFinished(YOU_IDENTIFIED_LESS_THAN_50);
                    } else {
                        // lessonCount is raised before finishing, so KEY_LEVEL holds the number of
                        // lessons finished. It is "all lessons" when the game list is as long as
                        // the full lesson list.
                        if (lessons.size() == lessonCount + 1) // == last lesson
                        {
                            boolean alleFertig = false;

                            //check if every existing lesson was played
                            if (lessons.size() == LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic)).size()) {
                                alleFertig = true;
                            }

                            lessonCount++;

                            if (alleFertig) {
                                gameFinished(YOU_FINISHED_ALL_LESSONS);
                            } else gameFinished(YOU_FINISHED_ALL_SELECTED_LESSONS);

                            return;
                        } else
                        {
                            // A selected next lesson starts at once; an unselected one first tells
                            // the host that the selected lessons are done, and the flag makes the
                            // next press repeat that call.
                            lessonCount++;
                            if (lessons.get(lessonCount).wasSelected) loadNextLesson();
                            else
                            {
                                boolean makeItToTheEnd = lessons.get(lessonCount - 1).wasSelected;
                                callbackActivity.allSelectedFinished(Fragment_Touch_It.this, makeItToTheEnd);
                                if (makeItToTheEnd) showDialogMoreLessons = true;
                                return;
                            }
                        }
                    }

                } else {
                    // Same lesson: hides the result box and restarts the time bar from green for
                    // the next picture.
                    imageDrawable.loadNextPic();
                    pointsContainer.setVisibility(View.GONE);
                    nextContainer.setVisibility(View.GONE);
                    startTimeBarAnimation(0);
                    timeBar.setBackgroundColor(Color.GREEN);
                    timeRunning = true;
                }
            }
        });


        return fragmentsView;
    }

    /**
     * Public so the host can go on to the next lesson; resets the per-lesson counters and the
     * how-good bar width, then loads the lesson, which shows its intro.
     */
    public void loadNextLesson() {
        currentCorrect = 0;
        currentClicked = 0;
        //reset the bar that shows how good the user is
        vHowGood.getLayoutParams().width = 0;
        imageDrawable.loadNextLevel(lessons.get(lessonCount).levelID, null);
        if (showDialogMoreLessons) showDialogMoreLessons = false;
    }

    /**
     * Handles a tap at view coordinates when the drawable accepts input. It scores the answer,
     * updates the display, saves resumable state and animates the how-good bar.
     */
    private void singleTap(float x, float y) {
        if (imageDrawable.getClickable()) {
            // The first tap shows the hint toast at once and arms a 6 s timer; later taps arm the
            // timer, which shows it unless next is pressed first.
            if (activateHelp) {
                if (!showHelp) {
                    checkAnimator.start();
                    checkAnimator.setDuration(4000);
                } else {
                    Toast.makeText(getContext(), R.string.clickNext, Toast.LENGTH_SHORT).show();

                    checkAnimator.setDuration(6000);
                    checkAnimator.start();
                    showHelp = false;
                }
            }
            // Result 1 is a correct hit and 0 a wrong one; any other result changes no counter but
            // the state is still saved.
            Touch_It_Drawable.ResultData resultData = imageDrawable.drawResult((int) x, (int) y);
            switch (resultData.result) {
                case 1: {
                    //right answer
                    currentClicked++;
                    currentCorrect++;
                    totalCorrect++;
                    // Position 1 puts the result box low on the screen, any other value puts it
                    // high.
                    if (resultData.position == 1) { //bottom right
                        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) pointsContainerParamsLow.getLayoutParams();
                        pointsContainer.setLayoutParams(buttonLayoutParams);
                    } else {
                        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) pointsContainerParamsHigh.getLayoutParams();
                        pointsContainer.setLayoutParams(buttonLayoutParams);
                    }
                    pointsContainer.setVisibility(View.VISIBLE);
                    nextContainer.setVisibility(View.VISIBLE);
                    correctOrNot.setTextColor(Color.rgb(0, 170, 0)); //darkish green
                    correctOrNot.setText(R.string.correct);
                    int halfPoints = 1;
                    if (noTimeLimit) halfPoints = 2;
                    // Points fall linearly with the time taken, grow with the combo, and are
                    // halved without a time limit. Example: 2500 ms at 1.4x gives (7500 / 10000) *
                    // 1000 * 1.4 = 1050, or 525 without a limit. The cast to int truncates before
                    // the halving division. Without a limit an answer after 10 s gives 0 points.
                    int calculatedPoints = ((int) ((Math.max(0, TIME_BAR_DURATION - playTime) / (float) TIME_BAR_DURATION) * MAX_POINTS * multiplier)) / halfPoints;
                    points.setText(getResources().getText(R.string.points) + " " + calculatedPoints);
                    // The score, the combo and the counter text all change before the time bar is
                    // cancelled; cancelling keeps the end callback from also treating this
                    // question as a timeout.
                    pointsScore += calculatedPoints;
                    setCombo(true);
                    tvShowScore.setText(pointsScore + "");
                    set.cancel();
                    time.setText(getResources().getText(R.string.time) + " " + playTime + " ms");
                    tvCorrectOfTotal.setText(currentClicked + "/" + currentTotal);
                    timeRunning = false;
                    break;
                }
                case 0: {
                    //wrong click
                    currentClicked++;
                    // Wrong answer: counts as answered, gives 0 points and resets the combo to
                    // 1.0x.
                    if (resultData.position == 1) { //bottom right
                        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) pointsContainerParamsLow.getLayoutParams();
                        pointsContainer.setLayoutParams(buttonLayoutParams);
                    } else {
                        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) pointsContainerParamsHigh.getLayoutParams();
                        pointsContainer.setLayoutParams(buttonLayoutParams);
                    }
                    pointsContainer.setVisibility(View.VISIBLE);
                    nextContainer.setVisibility(View.VISIBLE);
                    correctOrNot.setTextColor(Color.rgb(170, 0, 0)); //darkish red
                    correctOrNot.setText(R.string.wasFalse);
                    points.setText(getResources().getText(R.string.points) + " 0");
                    set.cancel();
                    time.setText(getResources().getText(R.string.time) + " " + playTime + " ms");
                    setCombo(false);
                    tvCorrectOfTotal.setText(currentClicked + "/" + currentTotal);
                    timeRunning = false;
                    break;
                }
            }

            // Added once per tap answer, whether right or wrong.
            totalPlaytime += playTime;

            // Snapshot for resuming: all lesson IDs in order and the structure names the drawable
            // holds now.
            List<String> lessonIDs = new ArrayList<>();
            for (int i = 0; i < lessons.size(); i++) {
                lessonIDs.add(lessons.get(i).levelID);
            }

            String debugStructures = "";

            List<String> structures = new ArrayList<>();
            List<LevelData> levelData = imageDrawable.getLevelData();
            for (int i = 0; i < levelData.size(); i++) {
                debugStructures += levelData.get(i).structure + ", \n";
                structures.add(levelData.get(i).structure);
            }
            M.log(debugStructures);


            lessonState.QuizMode = "flagTouchIt";
            lessonState.Lessons = lessonIDs;
            lessonState.Structures = structures;

            // Unequal counts save the position inside the current lesson; equality is treated as
            // the end of the lesson.
            if (levelData.size() != imageDrawable.getStructureCount()) {
                lessonState.lessonCount = lessonCount; // you are still in the same lesson
                lessonState.structureCount = imageDrawable.getStructureCount(); // how many structures you already answered
                lessonState.correctCount = currentCorrect;
                lessonState.totalCorrectCount = totalCorrect;
                lessonState.totalStructureCount = totalTotal;
            } else {
                // A lesson ended below 50%, e.g. 2 of 5 is 0.4: the saved state is replaced by the
                // no-state string so nothing can be resumed, the bar is still animated, and the
                // return skips the save below.
                if ((float) currentCorrect / imageDrawable.getStructuresSize() < 0.5) // < 50%
                {
                    edit.putString("playerStateKey", "everythingGood_NoState");
                    edit.apply();
                    calcHowGood();
                    return;
                } else {
                    // A passed lesson is saved as the start of the next one: structure count 0
                    // makes onCreateView load it fresh, and the finished lesson's size is already
                    // in the total.
                    lessonState.lessonCount = lessonCount + 1; // you want to go on to the next lesson
                    lessonState.structureCount = 0;
                    lessonState.correctCount = 0;
                    lessonState.totalCorrectCount = totalCorrect;
                    lessonState.totalStructureCount = totalTotal + imageDrawable.getStructuresSize();
                }
            }

            lessonState.score = pointsScore;
            lessonState.time = totalPlaytime;
            lessonState.comboCount = comboCount;
            lessonState.currentTotal = imageDrawable.getStructuresSize();

            M.log("Lessons: " + M.listToString(lessonState.Lessons)
                    + "\n Structures: " + M.listToString(lessonState.Structures)
                    + "\n score: " + lessonState.score
                    + "\n LessonCount: " + lessonState.lessonCount
                    + "\n StructureCount: " + lessonState.structureCount
                    + "\n time: " + lessonState.time
                    + "\n multiplierCount: " + lessonState.comboCount
                    + "\n correctCount: " + lessonState.correctCount
                    + "\n totalCorrectCount: " + lessonState.totalCorrectCount
                    + "\n currentTotal: " + lessonState.currentTotal
                    + "\n totalStructureCount: " + lessonState.totalStructureCount);

            // The serialized state overwrites the previous one on every answer.
            edit.putString("playerStateKey", LessonState.convertToString(lessonState));
            edit.apply();

            calcHowGood();
        } else
            M.logE("clickable == false");
    }

    /**
     * Packs the game results with the reason code, stops the time bar and hands the bundle to the
     * host.
     */
    private void gameFinished(int why) {
        Bundle gameProgress = new Bundle();
        gameProgress.putInt(KEY_LEVEL, lessonCount);
        gameProgress.putInt(KEY_SCORE, pointsScore);
        gameProgress.putInt(KEY_CORRECT, totalCorrect);
        gameProgress.putInt(KEY_TOTAL, totalTotal);
        gameProgress.putLong(KEY_TIME, totalPlaytime);
        gameProgress.putInt(HEADER_TEXT_FLAG, why);

        set.cancel();
        timeRunning = false;
        callbackActivity.gameFinished(gameProgress);
    }

    /**
     * Builds the same bundle as gameFinished, with two differences. It adds currentTotal to
     * totalTotal on every call, unless the finished lesson was counted already. It sets the header
     * flag to YOU_FINISHED_ALL_LESSONS.
     */
    public Bundle getGameProgress()
    {
        //return the same information as the method gameFinished() would do
        Bundle gameProgress = new Bundle();
        // The flag is set only after the finished lesson was already added by the next button, so
        // its size is not counted twice.
        if (!showDialogMoreLessons) totalTotal += currentTotal;
        gameProgress.putInt(KEY_LEVEL, lessonCount);
        gameProgress.putInt(KEY_SCORE, pointsScore);
        gameProgress.putInt(KEY_CORRECT, totalCorrect);
        gameProgress.putInt(KEY_TOTAL, totalTotal);
        gameProgress.putLong(KEY_TIME, totalPlaytime);
        gameProgress.putInt(HEADER_TEXT_FLAG, YOU_FINISHED_ALL_LESSONS);

        //stop the time bar
        set.cancel();
        timeRunning = false;

        return gameProgress;
    }

    /**
     * A correct answer raises the combo by one up to 10, e.g. 9 to 10 gives 3.0x, and at 10 it
     * stays; a wrong one resets it to 0 and 1.0x.
     */
    private void setCombo(boolean plus) {
        if (plus && comboCount < 10) {
            comboCount++;
            multiplier = 1 + (comboCount * 0.2);
            multiplier = Math.round(multiplier * 10) / 10.0;
            tvShowCombo.setText(multiplier + "x");
        }

        if (!plus) {
            comboCount = 0;
            multiplier = 1;
            tvShowCombo.setText("1.0x");
        }
    }

    /**
     * One listener for the pause, play, ranking and menu buttons, told apart by view ID.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pauseButton: {
                    pauseTheGame();
                    break;
                }
                case R.id.playButton: {
                    pauseLayout.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    nameOfStructure.setVisibility(View.VISIBLE);
                    lessonDataContainer.setVisibility(View.VISIBLE);

                    // The bar was paused only if a question was open, so it is resumed only in
                    // that case.
                    if (timeRunning) {
                        set.resume();
                    }
                    break;
                }
                case R.id.toRankingButton: {
                    // The ranking button asks the host activity to show its save-progress dialog;
                    // it does nothing once the fragment is detached.
                    MainActivity context = (MainActivity) getActivity();
                    if (context != null) {
                        context.startDialogFragmentSaveProgress();
                    }
                    break;
                }
                case R.id.toMenuButton: {
                    callbackActivity.goToMenu();
                    return;
                }
            }
        }
    };


    /**
     * Public so the host can pause too; acts only when the pause screen is hidden, so repeated
     * calls change nothing. It also cancels the hint timer.
     */
    public void pauseTheGame() {
        if (activateHelp) checkAnimator.cancel();

        if (pauseLayout.getVisibility() == View.GONE) {
            pauseLayout.setVisibility(View.VISIBLE);
            nameOfStructure.setVisibility(View.GONE);
            lessonDataContainer.setVisibility(View.GONE);

            if (timeRunning && set != null) {
                set.pause();
            }
            pauseButton.setVisibility(View.GONE);
        }
    }


    /**
     * Creates and starts a new time bar for one question; the argument shifts the color change
     * delays, e.g. 1000 gives 2000 and 6000 ms, and every call here passes 0.
     */
    private void startTimeBarAnimation(long playTime) {
        set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());

        // The width shrinks linearly from full to zero; without a limit the bar runs 60 s only to
        // measure time and stays hidden.
        ValueAnimator timeAnimator = ValueAnimator.ofFloat(1, 0);
        if (noTimeLimit) timeAnimator.setDuration(60000);
        else timeAnimator.setDuration(TIME_BAR_DURATION);
        timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!noTimeLimit) {
                    timeBar.getLayoutParams().width =
                            (int) (timeBarWidth * ((Float) animation.getAnimatedValue()));

                    timeBar.requestLayout();
                }
                // Elapsed time is duration times fraction, e.g. 0.25 of 10000 ms is 2500 ms, read
                // later by the scoring.
                long playTime = (long) (animation.getDuration() * animation.getAnimatedFraction());
                Fragment_Touch_It.this.playTime = playTime;
            }
        });

        // With a limit the bar turns from green to yellow at 3 s and from yellow to red at 7 s,
        // each fade lasting 300 ms.
        if (!noTimeLimit) {
            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.GREEN, Color.YELLOW);
            colorAnim.setStartDelay(3000 - playTime);
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    timeBar.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            colorAnim.setDuration(COLOR_CHANGE_DURATION);

            ValueAnimator colorAnim2 = ValueAnimator.ofObject(new ArgbEvaluator(), Color.YELLOW, Color.RED);
            colorAnim2.setStartDelay(7000 - playTime);
            colorAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    timeBar.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            colorAnim2.setDuration(COLOR_CHANGE_DURATION);

            set.play(timeAnimator).with(colorAnim).with(colorAnim2);
        } else set.play(timeAnimator);
        // AnimatorSet calls onAnimationCancel before onAnimationEnd, so wasCanceled separates a
        // cancel from a timeout.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                wasCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a natural end with a limit is a timeout; without a limit the end after 60 s
                // does nothing.
                if (!noTimeLimit) {
                    if (!wasCanceled) {
                        // Coordinates of -1 ask the drawable for a result without a touched point;
                        // the timeout then counts as a wrong answer with 0 points.
                        Touch_It_Drawable.ResultData resultData = imageDrawable.drawResult(-1, -1);


                        pointsContainer.setVisibility(View.VISIBLE);
                        nextContainer.setVisibility(View.VISIBLE);
                        correctOrNot.setTextColor(Color.rgb(170, 0, 0));//darkish red
                        correctOrNot.setText(R.string.timeOut);
                        points.setText(getResources().getText(R.string.points) + " 0");
                        time.setText(getResources().getText(R.string.over6));
                        timeRunning = false;
                        setCombo(false);

                        if (resultData.position == 1) { //bottom right
                            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) pointsContainerParamsLow.getLayoutParams();
                            pointsContainer.setLayoutParams(buttonLayoutParams);
                        } else {
                            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) pointsContainerParamsHigh.getLayoutParams();
                            pointsContainer.setLayoutParams(buttonLayoutParams);
                        }

                        // The timed-out question counts as answered, then the state is saved by
                        // the same rules as in singleTap.
                        currentClicked++;
                        tvCorrectOfTotal.setText(currentClicked + "/" + currentTotal);

                        List<String> lessonIDs = new ArrayList<>();
                        for (int i = 0; i < lessons.size(); i++) {
                            lessonIDs.add(lessons.get(i).levelID);
                        }

                        String debugStructures = "";

                        List<String> structures = new ArrayList<>();
                        List<LevelData> levelData = imageDrawable.getLevelData();
                        for (int i = 0; i < levelData.size(); i++) {
                            debugStructures += levelData.get(i).structure + ", \n";
                            structures.add(levelData.get(i).structure);
                        }
                        M.log(debugStructures);


                        lessonState.QuizMode = "flagTouchIt";
                        lessonState.Lessons = lessonIDs;
                        lessonState.Structures = structures;

                        if (levelData.size() != imageDrawable.getStructureCount()) {
                            lessonState.lessonCount = lessonCount; // you are still in the same lesson
                            lessonState.structureCount = imageDrawable.getStructureCount(); // how many structures you already answered
                            lessonState.correctCount = currentCorrect;
                            lessonState.totalCorrectCount = totalCorrect;
                            lessonState.totalStructureCount = totalTotal;
                        } else {
                            // Below 50% at the end of the lesson clears the saved state and
                            // returns before the save and the bar update.
                            if ((float) currentCorrect / imageDrawable.getStructuresSize() < 0.5) // < 50%
                            {
                                edit.putString("playerStateKey", "everythingGood_NoState");
                                edit.apply();
                                return;
                            } else {
                                lessonState.lessonCount = lessonCount + 1; // you want to go on to the next lesson
                                lessonState.structureCount = 0;
                                lessonState.correctCount = 0;
                                lessonState.totalCorrectCount = totalCorrect;
                                lessonState.totalStructureCount = totalTotal + imageDrawable.getStructuresSize();
                            }
                        }

                        lessonState.score = pointsScore;
                        lessonState.time = totalPlaytime;
                        lessonState.comboCount = comboCount;
                        lessonState.currentTotal = imageDrawable.getStructuresSize();

                        edit.putString("playerStateKey", LessonState.convertToString(lessonState));
                        edit.apply();
                        calcHowGood();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                wasCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Must be called before onCreateView to start a new game; without it the game resumes from the
     * saved state.
     */
    public void setLevels(List<LevelInfo.LevelIDs> lessons) {
        this.lessons = lessons;
    }

    /**
     * Grows the how-good bar by one step per answer and fades it to a color for the share of
     * correct answers.
     */
    private void calcHowGood() {
        howGoodSet = new AnimatorSet();
        // The step is timeBarWidth / currentTotal in integer division, e.g. 1000 px and 7
        // structures give 142, so the third answer animates from 284 to 426 px.
        int finalWidth = timeBarWidth / currentTotal * currentClicked;
        int currentWidth = timeBarWidth / currentTotal * (currentClicked - 1);
        ValueAnimator widthAnimator = ValueAnimator.ofInt(currentWidth, finalWidth);
        howGoodSet.setDuration(COLOR_CHANGE_DURATION);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                vHowGood.getLayoutParams().width = (int) animation.getAnimatedValue();

                vHowGood.requestLayout();
            }
        });

        // 70% or more is green, 50% or more is yellow, less is red, e.g. 3 of 5 is 0.6 and gives
        // yellow.
        float correctPerEntered = (float) currentCorrect / currentClicked;
        int old = oldHowGoodColor;
        if (correctPerEntered >= 0.7f) oldHowGoodColor = Color.GREEN;
        else if (correctPerEntered >= 0.5f) oldHowGoodColor = Color.YELLOW;
        else oldHowGoodColor = Color.RED;
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), old, oldHowGoodColor);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                vHowGood.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        howGoodSet.play(widthAnimator).with(colorAnim);
        howGoodSet.start();
    }

    /**
     * Cancelling the hint timer keeps its toast from showing after the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (activateHelp) checkAnimator.cancel();
    }

    /**
     * Cancelling the time bar also sets wasCanceled, so no timeout is handled after the views are
     * gone. Ending howGoodSet jumps it to its final values, then the drawable's quitLooper is
     * called.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //cancel the animations
        if (set != null) set.cancel();
        if (howGoodSet != null) howGoodSet.end();
        imageDrawable.quitLooper();
    }


    //the interface where all the callbacks will be called.
    public interface CallbackActivity {
        void goToMenu();

        /**
         * isIt tells whether the lesson just finished was a selected one.
         */
        void allSelectedFinished(Fragment_Touch_It fragment, boolean isIt);

        /**
         * The bundle uses the KEY_ constants and HEADER_TEXT_FLAG.
         */
        void gameFinished(Bundle gameProgress);
    }


}
