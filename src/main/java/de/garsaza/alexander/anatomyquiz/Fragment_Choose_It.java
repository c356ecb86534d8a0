/*
 * Runs a timed multiple-choice anatomy quiz: a drawable shows one structure at a time, four fields
 * offer names, and the player taps one, then taps again to continue. onCreate wires the drawable's
 * callbacks, which announce each lesson, start the time bar and fill the fields with the correct
 * name plus three random distractors. onCreateView binds the views and starts either the lessons
 * passed to setLessons or a game rebuilt from the LessonState saved in SharedPreferences. Each
 * answer or timeout updates score, combo, progress bar and saved state, and the next tap advances
 * to the next structure or lesson. The host is told about finishing and navigation through
 * InteractionListener.
 */
package de.garsaza.alexander.anatomyquiz;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.garsaza.alexander.anatomyquiz.helperclasses.AutoResizeTextView;
import de.garsaza.alexander.anatomyquiz.helperclasses.Choose_It_Drawable;
import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.LessonState;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelData;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The host must call setInteractionListener before the ranking, menu or finish paths run, because
 * the listener is used without a null check. Calling setLessons before onCreateView starts a new
 * game. Without it, the saved state is resumed.
 */
public class Fragment_Choose_It extends Fragment
{
    /**
     * Ordered lessons to play, indexed by lessonCount. When it is still null in onCreateView, it
     * is rebuilt from the saved state.
     */
    private List<LevelInfo.LevelIDs> lessons;
    /**
     * Index of the current lesson in lessons. It is incremented only when a lesson's structures
     * are used up.
     */
    private int lessonCount = 0;

    private InteractionListener interactionListener;
    private LessonState lessonState;

    /**
     * The four answer fields. Answers are shown as the background of each field's parent
     * ViewGroup, not of the field itself.
     */
    private AutoResizeTextView field1, field2, field3, field4;
    private ImageView pauseButton;
    private TextView tvNextLevel, tvNameOfNextLevel, tvCorrectOfTotal, tvCorrectOrNot, tvTime, tvPoints, tvCombo;
    private RelativeLayout pauseLayout, pointsContainer, announceLevelContainer;
    /**
     * timeBar shrinks from timeBarWidth to 0 while the timer runs. howGood grows by one segment of
     * timeBarWidth per answered structure.
     */
    private View timeBar, howGood;
    private String language;
    /**
     * Time bar animation of the current structure. It is rebuilt on each start, stays null until
     * the first start, and is paused, resumed or cancelled by the pause and answer paths.
     */
    private AnimatorSet set;
    private AnimatorSet howGoodSet;
    /**
     * Measured full width of the time bar. Zero means it has not been measured yet, so the
     * loadNextLesson callback waits for layout first.
     */
    private int timeBarWidth = 0;
    /**
     * Exists only when activateHelp is true, and every use is guarded by that flag. It draws
     * nothing and only serves as a timer whose end shows the "click again" toast.
     */
    private ValueAnimator checkAnimator;

    private Choose_It_Drawable imageDrawable;
    private SharedPreferences shp;
    /**
     * Milliseconds elapsed on the current structure, computed in the time animator as duration
     * times animated fraction.
     */
    private long playTime;

    /**
     * Preference key counting how often the fragment was created while help was still active.
     */
    private static final String ACTIVATE_HELP_COUNT = "activateHelp23095";
    /**
     * Preference flag. While it is true (the default), timeouts are counted so that the
     * turn-off-time dialog can be offered once.
     */
    private static final String SHOW_TIMELIMIT_OFF = "show_time_limit_flag";

    /**
     * Sum of the structure counts of finished lessons, added when a lesson runs out of structures.
     */
    private int totalTotal = 0;
    /**
     * totalCorrect counts the whole game. currentCorrect and currentClicked count the current
     * lesson, and currentClicked includes timeouts.
     */
    private int totalCorrect = 0;
    private int currentClicked = 0;
    private int currentCorrect = 0;
    /**
     * Consecutive correct answers, capped at 10. It drives multiplier = 1 + 0.2 × combo, which
     * ranges from 1.0 to 3.0.
     */
    private int comboCount = 0;
    private long totalPlaytime;
    private int pointsScore = 0;
    /**
     * Color the howGood bar was last animated to, used as the start color of its next color
     * animation.
     */
    private int oldHowGoodColor;
    private double multiplier = 1;

    /**
     * True from an answer or timeout until the next structure loads. While it is set, tapping any
     * field advances instead of scoring.
     */
    private boolean oneFieldClicked = false;
    /**
     * Whether the time bar should be resumed when a pause ends. It is false after a timeout or
     * after the game ends.
     */
    private boolean timeRunning = true;
    /**
     * AnimatorSet.cancel also fires onAnimationEnd, so this flag keeps a cancelled timer from
     * being treated as a timeout.
     */
    private boolean wasCanceled = false;
    /**
     * The first answer with help shows the toast immediately and uses a longer help timer. Later
     * answers rely on the timer's end.
     */
    private boolean showHelp = true;
    /**
     * Same cancel-versus-end guard as wasCanceled, but for checkAnimator.
     */
    private boolean isCanceled = false;
    /**
     * When true, the time bar is hidden, the timer runs 60 s without a timeout, and points decay
     * exponentially instead of linearly.
     */
    private boolean noTimeLimit = false;
    private boolean activateHelp = true;

    /**
     * Set when the host was told that the selected lessons are done and the next lesson was not
     * selected. While it is set, a tap re-notifies the host, and getGameProgress does not add the
     * lesson to totalTotal again.
     */
    private boolean showDialogMoreLessons = false;

    /**
     * One editor is shared by all preference writes. Each group of changes is committed with
     * apply.
     */
    private SharedPreferences.Editor edit;
    /**
     * All structures of the current lesson, loaded when the lesson is announced. It is the pool
     * that distractor names are drawn from.
     */
    private List<LevelData> alternatives;
    /**
     * Name of the structure currently shown. It is compared with field text to judge an answer.
     */
    private String currentCorrectStructure;

    public Fragment_Choose_It() {
        // Required empty public constructor
    }

    /**
     * Reads preferences and prepares the help timer, the drawable callbacks and the pinch
     * detector. The callbacks touch views that are bound only in onCreateView, so the drawable
     * must not call them before that.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        shp = getContext().getSharedPreferences ( "sharedPreferences", Context.MODE_PRIVATE );
        language = shp.getString( "newBetterLanguage", "latin" );
        imageDrawable = new Choose_It_Drawable( getContext(), getResources() );
        edit = shp.edit();
        // The stored meaning is inverted: true under "isThereATimeLimit" means there is no time
        // limit.
        noTimeLimit = shp.getBoolean( "isThereATimeLimit", false );
        int helpCount = shp.getInt( ACTIVATE_HELP_COUNT, 0 );
        lessonState = new LessonState();

        // With a stored count of 0 or 1, help is on and the count is raised. For example, 0→1 on
        // the first creation and 1→2 on the second, then help stays off from 2 onward.
        if( helpCount < 2 )
        {
            activateHelp = true;
            edit.putInt( ACTIVATE_HELP_COUNT, helpCount + 1 );
            edit.apply();
        }
        else
        {
            activateHelp = false;
        }

        if( activateHelp )
        {
            // Animates 0→1 only to measure 4 s, and no update listener is attached. Its end
            // listener does the work.
            checkAnimator = ValueAnimator.ofFloat( 0, 1 );
            checkAnimator.setDuration( 4000 );
            checkAnimator.addListener( new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart( Animator animation )
                {
                }

                @Override
                public void onAnimationEnd( Animator animation )
                {
                    // A natural end shows the reminder. A cancel sets isCanceled before the end
                    // callback, so that end stays silent, and the flag is reset for the next run.
                    if( !isCanceled )
                    {
                        Toast.makeText( getContext(), R.string.clickAgain, Toast.LENGTH_SHORT).show();
                    }
                    isCanceled = false;
                }

                @Override
                public void onAnimationCancel( Animator animation )
                {
                    isCanceled = true;
                }

                @Override
                public void onAnimationRepeat( Animator animation )
                {

                }
            } );
        }

        imageDrawable.setLanguage( language );
        imageDrawable.setDrawableUpdate( new Choose_It_Drawable.DrawableUpdate()
        {
            // Shows progress as answered/total, for example "3/12".
            @Override
            public void totalStructures( int total )
            {
                tvCorrectOfTotal.setText( currentClicked + "/" + total );
            }

            // Shows the level banner with a one-based number (lessonCount 0 shows "1") and hides
            // the pause button while the banner is up.
            @Override
            public void announceThisLesson()
            {
                announceLevelContainer.setVisibility( VISIBLE );
                tvNextLevel.setText( getResources().getString( R.string.level ) + " " + ( lessonCount + 1 ) );
                tvNameOfNextLevel.setText( lessons.get( lessonCount ).levelName );
                pauseButton.setVisibility( GONE );

                // Loaded here because picChanged draws distractors from it. The language is
                // re-read from preferences rather than taken from the cached field.
                alternatives = Database.getLessonData( lessons.get( lessonCount ).levelID, shp.getString( "newBetterLanguage", "latin" ) );
            }

            // Hides the banner and starts the timer. On the first lesson the bar's width is not
            // known yet, so the start waits for a layout pass.
            @Override
            public void loadNextLesson()
            {
                announceLevelContainer.setVisibility( GONE );
                pauseButton.setVisibility( VISIBLE );

                if( timeBarWidth == 0 )
                {
                    timeBar.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            // The listener removes itself after measuring, so it runs once. The
                            // set == null check keeps it from starting a second timer if one
                            // already exists.
                            timeBarWidth = timeBar.getWidth();
                            timeBar.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                            if( set == null ) startTimeBarAnimation( 0 );

                            if( noTimeLimit )
                            {
                                timeBar.setVisibility( GONE );
                            }
                        }
                    } );
                }
                else
                {
                    startTimeBarAnimation( 0 );
                    // Color animators may have left the bar yellow or red, so it is set back to
                    // green.
                    timeBar.setBackgroundColor( Color.GREEN );
                    timeRunning = true;
                }
                // The next howGood color animation starts from green for the new lesson.
                oldHowGoodColor = Color.GREEN;
            }

            // Builds four distinct names: the correct one plus random picks from alternatives,
            // skipping duplicates. The loop only ends if alternatives holds at least three other
            // distinct names.
            @Override
            public void picChanged( String correctName )
            {
                List<String> names = new ArrayList<>();
                names.add( correctName );
                currentCorrectStructure = correctName;
                String fourth;
                while( names.size() < 4 )
                {
                    Random r = new Random();
                    fourth = alternatives.get( r.nextInt( alternatives.size() ) ).structure;

                    if( !names.contains( fourth ) )
                    {
                        names.add( fourth );
                    }
                }
                // Sets every field back to the same base size before new names go in.
                float textSize = getResources().getDimension( R.dimen.textSizeField );
                field1.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
                field2.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
                field3.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
                field4.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );

                // Shuffling spreads the correct name over a random field. Names are distinct, so
                // markTheCorrectStructure matches exactly one field.
                Collections.shuffle( names );
                field1.setText( names.get( 0 ) );
                field2.setText( names.get( 1 ) );
                field3.setText( names.get( 2 ) );
                field4.setText( names.get( 3 ) );
            }
        } );

        // During a pinch the scale factor is forwarded with false, and at its end with true.
        mScaleDetector = new ScaleGestureDetector( getContext(), new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public boolean onScale( ScaleGestureDetector detector )
            {
                imageDrawable.onScale( detector.getScaleFactor(), false );
                // Returning false means the event is not consumed, so the detector keeps
                // accumulating and reports factors relative to the last handled event.
                return false;
            }

            @Override
            public boolean onScaleBegin( ScaleGestureDetector detector )
            {
                return true;
            }

            @Override
            public void onScaleEnd( ScaleGestureDetector detector )
            {
                imageDrawable.onScale( detector.getScaleFactor(), true );
            }
        } );
    }

    /**
     * Binds the views, sets up the time-limit switch and the shared click listener, then starts
     * the game from setLessons input or from saved state, and enables pan and pinch on the image.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate( R.layout.fragment_choose_it, container, false );

        field2 = ( AutoResizeTextView ) rootView.findViewById( R.id.field2 );
        View pic = rootView.findViewById( R.id.imageContainer );
        field1 = ( AutoResizeTextView ) rootView.findViewById( R.id.field1 );
        field3 = ( AutoResizeTextView ) rootView.findViewById( R.id.field3 );
        field4 = ( AutoResizeTextView ) rootView.findViewById( R.id.field4 );
        announceLevelContainer = ( RelativeLayout ) rootView.findViewById( R.id.rlNextLevelContainer );
        pauseLayout = ( RelativeLayout ) rootView.findViewById( R.id.pauseLayout );
        pointsContainer = ( RelativeLayout ) rootView.findViewById( R.id.pointsContainer );
        tvNextLevel = ( TextView ) rootView.findViewById( R.id.tvNextLevel );
        tvNameOfNextLevel = ( TextView ) rootView.findViewById( R.id.tvNameOfNextLevel );
        tvCorrectOfTotal = ( TextView ) rootView.findViewById( R.id.tvCorrectAndTotal );
        tvCorrectOrNot = ( TextView ) rootView.findViewById( R.id.correctOrNot );
        tvTime = ( TextView ) rootView.findViewById( R.id.time );
        tvPoints = ( TextView ) rootView.findViewById( R.id.points );
        tvCombo = ( TextView ) rootView.findViewById( R.id.tvCombo );
        pauseButton = ( ImageView ) rootView.findViewById( R.id.pauseButton );
        ImageView playButton = ( ImageView ) rootView.findViewById( R.id.playButton );
        Button rankingButton = ( Button ) rootView.findViewById( R.id.toRankingButton );
        Button menuButton = ( Button ) rootView.findViewById( R.id.toMenuButton );
        timeBar = rootView.findViewById( R.id.timeBar );
        howGood = rootView.findViewById( R.id.vHowGood );
        timeLimit = rootView.findViewById( R.id.switchTimeLimit );
        // The switch shows "time limit on", the inverse of noTimeLimit.
        timeLimit.setChecked( ! noTimeLimit );
        timeLimit.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                // Updates the flag and the inverted preference. The running timer keeps its
                // duration, but its listeners read noTimeLimit live, so width updates and the
                // timeout stop at once.
                if( ! isChecked )
                {
                    noTimeLimit = true;
                    timeBar.setVisibility( GONE );

                    edit.putBoolean( "isThereATimeLimit", true );
                }
                else
                {
                    noTimeLimit = false;
                    timeBar.setVisibility( VISIBLE );

                    edit.putBoolean( "isThereATimeLimit", false );
                }
                edit.apply();
            }
        } );

        // All eight views share one listener, which dispatches on the view ID.
        field1.setOnClickListener( clickListener );
        field2.setOnClickListener( clickListener );
        field3.setOnClickListener( clickListener );
        field4.setOnClickListener( clickListener );
        pauseButton.setOnClickListener( clickListener );
        playButton.setOnClickListener( clickListener );
        rankingButton.setOnClickListener( clickListener );
        menuButton.setOnClickListener( clickListener );

        pic.setBackground( imageDrawable );
        // A null list means setLessons was not called, so the game resumes from the LessonState
        // string stored under "playerStateKey".
        if( lessons == null )
        {
            LessonState savedState = LessonState.convertToState( shp.getString( "playerStateKey", "everythingGood_NoState" ) );

            lessons = new ArrayList<>();
            List<LevelInfo.LevelIDs> possibleBodyParts = LevelInfo.getLevelInfo( getResources().getStringArray( R.array.lessonNamesTopic ) );

            // Maps saved lesson IDs back to topic entries in saved order. IDs with no match are
            // dropped, and the inner break takes the first match.
            for( String lessonID : savedState.Lessons )
            {
                for( LevelInfo.LevelIDs levelIDse : possibleBodyParts )
                {
                    if( levelIDse.levelID.equals( lessonID ) )
                    {
                        lessons.add( levelIDse );
                        break;
                    }
                }
            }

            lessonCount = savedState.lessonCount;
            // A structure count of 0 restarts the lesson. Otherwise the remaining structures are
            // rebuilt in saved order and the drawable is told how many were already done.
            if( savedState.structureCount == 0 )
            {
                imageDrawable.loadNextLevel( lessons.get( lessonCount ).levelID, null );
            }
            else
            {
                List<LevelData> possibleStructures = Database.getLessonData( lessons.get( lessonCount ).levelID, language );
                List<LevelData> levelData = new ArrayList<>();

                for( String structure : savedState.Structures )
                {
                    for( LevelData levelData1 : possibleStructures )
                    {
                        if( structure.equals( levelData1.structure ) )
                        {
                            levelData.add( levelData1 );
                            break;
                        }
                    }
                }
                imageDrawable.setStructureCount( savedState.structureCount );
                // Keeps the counter continuous. For example, with 3 of 10 done the next answer
                // shows "4/10".
                currentClicked = savedState.structureCount;
                imageDrawable.loadNextLevel( lessons.get( lessonCount ).levelID, levelData );
            }
            // Restores the counters so that scoring, combo and totals continue from the save.
            currentCorrect = savedState.correctCount;
            totalCorrect = savedState.totalCorrectCount;
            pointsScore = savedState.score;
            totalPlaytime = savedState.time;
            comboCount = savedState.comboCount;
            totalTotal = savedState.totalStructureCount;
        }
        else
        {
            imageDrawable.loadNextLevel( lessons.get( lessonCount ).levelID, null );
        }
        // Rebuilds the label from the restored combo. For example, comboCount 7 gives 1 + 1.4 =
        // 2.4, which displays as "2.4x".
        multiplier = 1 + ( comboCount * 0.2 );
        multiplier = Math.round( multiplier * 10 ) / 10.0d;
        tvCombo.setText( multiplier + "x" );

        // Every event goes to the pinch detector first, and one-finger drags then pan the image by
        // deltas.
        pic.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                // Let the ScaleGestureDetector inspect all events.
                mScaleDetector.onTouchEvent( event );

                final int action = event.getAction();
                switch( action & MotionEvent.ACTION_MASK )
                {
                    // Records the start point and the pointer to track, so that the first move has
                    // a reference.
                    case MotionEvent.ACTION_DOWN:
                        {
                            final float x = event.getX();
                            final float y = event.getY();

                            mLastTouchX = x;
                            mLastTouchY = y;
                            mActivePointerId = event.getPointerId( 0 );
                            break;
                        }

                    case MotionEvent.ACTION_MOVE:
                        {
                            // Panning is skipped while two or more fingers are down, so a pinch
                            // does not also move the image.
                            if( event.getPointerCount() < 2 )
                            {
                                final int pointerIndex = event.findPointerIndex( mActivePointerId );
                                final float x = event.getX( pointerIndex );
                                final float y = event.getY( pointerIndex );

                                // Calculate the distance moved
                                final float dx = x - mLastTouchX;
                                // Deltas come from the last seen point. For example, x moving from
                                // 100 to 112 pans by 12 px, and the stored point is then advanced.
                                final float dy = y - mLastTouchY;

                                mLastTouchX = x;
                                mLastTouchY = y;

                                imageDrawable.move( dx, dy );
                            }
                            break;
                        }

                    case MotionEvent.ACTION_UP:
                        {
                            // Lifting the last finger or cancelling ends tracking until the next
                            // ACTION_DOWN.
                            mActivePointerId = INVALID_POINTER_ID;
                            break;
                        }

                    case MotionEvent.ACTION_CANCEL:
                        {
                            mActivePointerId = INVALID_POINTER_ID;
                            break;
                        }

                    case MotionEvent.ACTION_POINTER_UP:
                        {
                            // Extracts the index of the pointer that went up from the action bits.
                            final int pointerIndex = ( event.getAction() &
                                    MotionEvent.ACTION_POINTER_INDEX_MASK )
                                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            final int pointerId = event.getPointerId( pointerIndex );
                            if( pointerId == mActivePointerId )
                            {
                                // This was our active pointer going up. Choose a new
                                // active pointer and adjust accordingly.
                                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                                mLastTouchX = event.getX( newPointerIndex );
                                mLastTouchY = event.getY( newPointerIndex );
                                mActivePointerId = event.getPointerId( newPointerIndex );
                            }
                            break;
                        }
                }
                // Returning true keeps the rest of the gesture's events coming to this listener.
                return true;
            }
        } );

        return rootView;
    }

    /**
     * Resets the per-lesson counters and the flags, redraws the howGood bar and asks the drawable
     * for the lesson at lessonCount. The drawable then announces the lesson through its callbacks.
     */
    public void loadNextLesson()
    {
        currentClicked = 0;
        currentCorrect = 0;
        oneFieldClicked = false;

        // With both counters at zero, the howGood width animates to 0, clearing the previous
        // lesson's bar.
        calcHowGood();

        imageDrawable.loadNextLevel( lessons.get( lessonCount ).levelID, null );

        // Clears a pending more-lessons state so that later field taps go back to normal handling.
        if( showDialogMoreLessons )
        {
            showDialogMoreLessons = false;
            return;
        }
    }

    public Bundle getGameProgress()
    {
        Bundle args = new Bundle();
        // Adds the current lesson's structure count to totalTotal, so each call changes the stored
        // total, unless that lesson is finished and counted already. It also stops the timer.
        if( ! showDialogMoreLessons ) totalTotal += imageDrawable.getStructuresSize();
        // The keys match those built by gameFinished, so the host reads both bundles the same way.
        args.putInt( "level", lessonCount );
        args.putInt( "score", pointsScore );
        args.putInt( "correct", totalCorrect );
        args.putInt( "total", totalTotal );
        args.putLong( "time", totalPlaytime );
        args.putInt( "whatShouldTheHeaderSay",  Fragment_Touch_It.YOU_FINISHED_ALL_SELECTED_LESSONS );

        if( set != null )
        {
            // Cancelling sets wasCanceled, so no timeout is recorded when the timer stops here.
            set.cancel();
        }
        timeRunning = false;

        return args;
    }

    /**
     * Marks with the "correct" background the first field whose text equals the current structure.
     * The names are distinct, so at most one field matches.
     */
    private void markTheCorrectStructure()
    {
        if( field1.getText().toString().equals( currentCorrectStructure ) )
        {
            ((ViewGroup)field1.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background_correct ) );
        }
        else if( field2.getText().toString().equals( currentCorrectStructure ) )
        {
            ((ViewGroup)field2.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background_correct ) );
        }
        else if( field3.getText().toString().equals( currentCorrectStructure ) )
        {
            ((ViewGroup)field3.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background_correct ) );
        }
        else if( field4.getText().toString().equals( currentCorrectStructure ) )
        {
            ((ViewGroup)field4.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background_correct ) );
        }
    }

    /**
     * Shows the pause overlay and stops the help timer. The time bar and the flashing are paused
     * only while the structure is unanswered, because answering already stopped both.
     */
    void pause()
    {
        if( activateHelp )
        {
            checkAnimator.cancel();
        }

        pauseLayout.setVisibility( VISIBLE );
        if( timeRunning && set != null && ! oneFieldClicked )
        {
            set.pause();
        }
        if( ! oneFieldClicked )
        {
            imageDrawable.endFlashingColorAnimation();
        }
    }

    /**
     * Must be called before onCreateView to start a new game, because a non-null list skips
     * restoring the saved state.
     */
    public void setLessons( List<LevelInfo.LevelIDs> lessons )
    {
        this.lessons = lessons;
    }

    /**
     * Routes taps by view ID. Fields score the first tap after a structure loads, and every later
     * field tap advances.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            switch( v.getId() )
            {
                case R.id.playButton:
                {
                    endPauseGame();
                    break;
                }

                case R.id.pauseButton:
                {
                    // The pause button toggles: it pauses when the overlay is hidden and resumes
                    // when it is shown.
                    if( pauseLayout.getVisibility() == GONE )
                    {
                        pause();
                    }
                    else
                    {
                        endPauseGame();
                    }
                    break;
                }

                case R.id.toRankingButton:
                {
                    interactionListener.goToRanking();
                    break;
                }

                case R.id.toMenuButton:
                {
                    interactionListener.goToMenu();
                    break;
                }

                default :
                {
                    // Once answered, any of the four fields moves on, not only the chosen one.
                    if( ! oneFieldClicked )
                    {
                        switch( v.getId() )
                        {
                            case R.id.field1 :
                            {
                                clickMethod( field1 );
                                break;
                            }

                            case R.id.field2 :
                            {
                                clickMethod( field2 );
                                break;
                            }

                            case R.id.field3 :
                            {
                                clickMethod( field3 );
                                break;
                            }

                            case R.id.field4 :
                            {
                                clickMethod( field4 );
                                break;
                            }
                        }
                    }
                    else
                    {
                        loadNextStructure();
                    }
                    break;
                }
            }
        }

        // Hides the overlay and resumes the timer only if it was running. Flashing restarts only
        // when no answer was given yet.
        private void endPauseGame()
        {
            pauseLayout.setVisibility( GONE );
            if( timeRunning && set != null )
            {
                set.resume();
            }
            if( ! oneFieldClicked )
            {
                imageDrawable.startFlashingColorAnimation();
            }
        }

        // Scores one answer. It stops the timer, shows the result panel, updates points, combo and
        // progress, then saves a LessonState so the game can be resumed.
        private void clickMethod( TextView field )
        {
            // Must run before anything else, so that the set's end callback sees wasCanceled and
            // does not also record a timeout.
            if( set != null )
            {
                set.cancel();
            }
            imageDrawable.endFlashingColorAnimation();

            pointsContainer.setVisibility( VISIBLE );

            if( activateHelp )
            {
                // The first answer shows the reminder at once and runs the longer timer. Later
                // answers only restart the timer, whose end shows the reminder.
                if( showHelp )
                {
                    Toast.makeText( getContext(), R.string.clickAgain, Toast.LENGTH_SHORT).show();

                    checkAnimator.setDuration( 6000 );
                    checkAnimator.start();

                    showHelp = false;
                }
                else
                {
                    checkAnimator.start();
                    checkAnimator.setDuration( 4000 );
                }
            }

            // On a wrong answer the chosen field turns red, the correct one is highlighted, the
            // answer gives 0 points and the combo is reset.
            if( ! field.getText().toString().equals( currentCorrectStructure ) )
            {
                ((ViewGroup) field.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background_false ) );
                markTheCorrectStructure();
                tvCorrectOrNot.setTextColor( getResources().getColor( R.color.answerFalse ) );
                tvCorrectOrNot.setText( R.string.wasFalse );
                tvPoints.setText( getResources().getText( R.string.points ) + " 0" );

                if( imageDrawable != null )
                {
                    imageDrawable.changeColor( getResources().getColor( R.color.layerFalse ) );
                }
                setCombo( false );

            }
            else // correct
            {
                ((ViewGroup) field.getParent()).setBackground( getResources().getDrawable( R.drawable.field_background_correct ) );

                currentCorrect++;
                totalCorrect++;
                tvCorrectOrNot.setTextColor( getResources().getColor( R.color.answerCorrect ) );
                tvCorrectOrNot.setText( R.string.correct );

                int points;
                // The multiplier is read before setCombo raises it, so each answer uses the
                // previous streak's factor. Without a limit, 2000 ms gives 1000 / 1.0003^2000 ≈
                // 548 points at 1.0x.
                if( noTimeLimit )
                {
                    points = (int) ( ( 1 / Math.pow(1.0003, playTime) ) * 1000 * multiplier );
                }
                else
                {
                    // The linear decay reaches 0 at 10 000 ms. For example, 2000 ms gives 800, and
                    // 800 × 1.4 = 1120 with a streak factor of 1.4.
                    points = (int) ( ( playTime * (-0.1) + 1000 ) * multiplier );
                }


                tvPoints.setText( getResources().getText(R.string.points) + " " + points );
                pointsScore += points;

                if( imageDrawable != null )
                {
                    imageDrawable.changeColor( getResources().getColor( R.color.layerCorrect ) );
                }

                setCombo( true );
            }
            tvTime.setText( getResources().getText(R.string.time) + " " + playTime  + " ms" );

            // Time is added for every answer, right or wrong, and timeouts add the full elapsed
            // time.
            totalPlaytime += playTime;

            currentClicked++;
            tvCorrectOfTotal.setText( currentClicked + "/" + imageDrawable.getStructuresSize() );
            calcHowGood();

            // Set after scoring, so that the next field tap calls loadNextStructure.
            oneFieldClicked = true;

            // Lists all lesson IDs in game order, so a resume can rebuild the lessons in the same
            // order.
            List<String> levelName = new ArrayList<>( );
            for( int i = 0; i < lessons.size(); i++ )
            {
                levelName.add( lessons.get( i ).levelID );
            }

            String picsSaved = "";
            List<String> str = new ArrayList<>();
            List<LevelData> levelData = imageDrawable.getLevelData();
            for( int i = 0; i < levelData.size(); i++ )
            {
                picsSaved += levelData.get( i ).structure + ", \n";
                str.add( levelData.get( i ).structure );
            }


            lessonState.QuizMode = "flagChooseIt";
            lessonState.Lessons = levelName;
            lessonState.Structures = str;
            // While the two drawable counts differ, the current lesson position is saved. When
            // they are equal, the state is saved as if the lesson were finished.
            if( levelData.size() != imageDrawable.getStructureCount() )
            {
                lessonState.lessonCount = lessonCount;
                lessonState.structureCount = imageDrawable.getStructureCount();
                lessonState.correctCount = currentCorrect;
                lessonState.totalCorrectCount = totalCorrect;
                lessonState.totalStructureCount = totalTotal;
            }
            else
            {
                // Below half correct, the stored state is reset and saving stops here. For
                // example, 4 of 10 gives 0.4, and loadNextStructure then ends the game.
                if( ( ( float ) currentCorrect ) / imageDrawable.getStructuresSize() < 0.5f )
                {
                    edit.putString( "playerStateKey", "everythingGood_NoState" );
                    edit.apply();
                    return;
                }

                // A save that resumes at the next lesson, with its per-lesson counts zeroed and
                // this lesson's structures already added to the total.
                lessonState.lessonCount = lessonCount + 1;
                lessonState.structureCount = 0;
                lessonState.correctCount = 0;
                lessonState.totalCorrectCount = totalCorrect;
                lessonState.totalStructureCount = totalTotal + imageDrawable.getStructuresSize();
            }
            // Score, time, combo and lesson size are stored in both cases.
            lessonState.score = pointsScore;
            lessonState.time = totalPlaytime;
            lessonState.comboCount = comboCount;
            lessonState.currentTotal = imageDrawable.getStructuresSize();
            edit.putString( "playerStateKey", LessonState.convertToString( lessonState ) );
            edit.apply();
        }

        // Runs on the tap after an answer. It either re-notifies the host, closes a finished
        // lesson and moves on or ends the game, or loads the next structure of the same lesson.
        private void loadNextStructure()
        {
            if( showDialogMoreLessons )
            {
                // The flag is set only after lessonCount was incremented, so lessonCount - 1 is
                // the lesson just finished.
                boolean isLastLesson = lessons.get( lessonCount - 1 ).wasSelected;
                interactionListener.allSelectedFinished( isLastLesson );
                return;
        }
            if( activateHelp )
            {
                checkAnimator.cancel();
            }
            pointsContainer.setVisibility( GONE );

            // When the drawable has no structures left, the lesson is closed: its size goes into
            // totalTotal and the timer stops.
            if( imageDrawable.getNoLevelDataAnymore() )
            {
                totalTotal += imageDrawable.getStructuresSize();
                set.cancel();

                float percent = ( ( float ) currentCorrect ) / imageDrawable.getStructuresSize();
                // The boundary passes: 5 of 10 gives exactly 0.5 and continues, while 4 of 10 ends
                // the game with the below-half header.
                if( percent < 0.5f )
                {
                    gameFinished( Fragment_Touch_It.YOU_IDENTIFIED_LESS_THAN_50 );
                    return;
                }

                // Finishing the last lesson in the list counts as finishing all lessons if the
                // list covers every body-part lesson. Scoring under 50 % on any lesson ends the game.
                if( lessons.size() == lessonCount + 1 )
                {
                    // Raised before reporting, so the "level" value in the result bundle counts
                    // the lessons finished.
                    lessonCount++;
                    final boolean isComplete;
                    // Compares the list size with the number of body-part lessons. Only the sizes
                    // are compared, not the IDs.
                    isComplete = lessons.size() == LevelInfo.getLevelInfo( getResources().getStringArray( R.array.lessonNamesBodyPart ) ).size();
                    if( isComplete )
                    {
                        gameFinished( Fragment_Touch_It.YOU_FINISHED_ALL_LESSONS );
                        return;
                    }
                    gameFinished( Fragment_Touch_It.YOU_FINISHED_ALL_SELECTED_LESSONS );
                    return;
                }
                else
                {
                    // Moves to the next lesson and appends its ID to the %-separated "levels"
                    // string when it is missing.
                    lessonCount++;

                    String levelIdName = lessons.get( lessonCount ).levelID;
                    String saved = shp.getString( "levels", "skeleton_1%muscle_1%organs_1%vessel_artery_overview%skeleton_2%skeleton_7%skeleton_3%skeleton_3_2%skeleton_4%skeleton_5%skeleton_skull_kaudal%skeleton_6%skeleton_plus_1%skeleton_plus_2%skeleton_lig_elbow%skeleton_lig_pelvis%muscle_1%muscle_2%muscle_inner_trunk%muscle_3%muscle_back_cut%muscle_back%muscle_inner_back%muscle_shoulder_joint%muscle_3_2%muscle_4%muscle_leg%muscle_face%muscle_neck%muscle_pharynx%organs_1%organs_2%organs_3%organs_4%organs_situs%organs_ren%organs_liver%organs_pancreas%organs_oris%organs_brain%vessel_artery_overview%vessel_neck%vessel_situs1%" );
                    // This is a substring check, so an ID contained in a longer stored ID counts
                    // as present. For example, "skeleton_3" is found inside "skeleton_3_2".
                    if( ! saved.contains( levelIdName ) )
                    {
                        edit.putString( "levels", saved + levelIdName + "%" );
                        edit.apply();
                    }

                    setAllFieldsWhite();

                    // Lessons the player selected continue directly. The first unselected lesson
                    // instead asks the host, and the flag makes the next tap ask again.
                    if( lessons.get( lessonCount ).wasSelected )
                    {
                        loadNextLesson();
                    }
                    else
                    {
                        boolean isLastLesson = lessons.get( lessonCount - 1 ).wasSelected;
                        interactionListener.allSelectedFinished( isLastLesson );

                        if( isLastLesson )
                            showDialogMoreLessons = true;
                    }
                    return;
                }
            }
            // there are still structurs, so load next one
            if( imageDrawable.getClickable() )
            {
                setAllFieldsWhite();
                imageDrawable.loadNextPic();
                // Each structure gets a fresh green timer from zero. Clearing oneFieldClicked
                // makes the next field tap score again.
                startTimeBarAnimation( 0 );
                timeBar.setBackgroundColor( Color.GREEN );
                timeRunning = true;

                oneFieldClicked = false;
            }
            else
            {
                M.logE( "not clickable, yet" );
            }
        }

        // Packs the final results with the given header code, stops the timer so no timeout fires
        // afterwards, and hands the bundle to the host.
        private void gameFinished( int whatShouldTheHeaderSay )
        {
            Bundle args = new Bundle();
            args.putInt( "level", lessonCount );
            args.putInt( "score", pointsScore );
            args.putInt( "correct", totalCorrect );
            args.putInt( "total", totalTotal );
            args.putLong( "time", totalPlaytime );
            args.putInt( "whatShouldTheHeaderSay", whatShouldTheHeaderSay );

            if( set != null )
            {
                set.cancel();
            }
            timeRunning = false;

            interactionListener.gameFinished( args );
        }

        // Puts the neutral background back on all four field containers before new names appear.
        private void setAllFieldsWhite()
        {
            ((ViewGroup) field1.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background ) );
            ((ViewGroup) field2.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background ) );
            ((ViewGroup) field3.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background ) );
            ((ViewGroup) field4.getParent() ).setBackground( getResources().getDrawable( R.drawable.field_background ) );
        }
    };

    /**
     * Offers to turn the time limit off. The listener changes only the flag and the bar's
     * visibility, not the preference or the switch. Committing while allowing state loss lets it
     * show even after the state was saved.
     */
    private void startTimeOffDialog()
    {
        DialogFragment_turnOffTime dialog = new DialogFragment_turnOffTime();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        dialog.setListener( new DialogFragment_turnOffTime.Listener()
        {
            @Override
            public void timeLimit( boolean on )
            {
                if( ! on )
                {
                    noTimeLimit = true;
                    timeBar.setVisibility( GONE );
                }
                else
                {
                    noTimeLimit = false;
                    timeBar.setVisibility( VISIBLE );
                }
            }
        } );
        if( fragmentManager != null )
        {
            fragmentManager.beginTransaction().add( dialog, null ).commitAllowingStateLoss();
        }
    }

    /**
     * Builds and starts a new timer. With a limit it runs 10 s and turns green to yellow at 3 s
     * and yellow to red at 7 s, each over 300 ms, with both delays shortened by diffTime. Without
     * a limit it runs 60 s with no visual change.
     */
    private void startTimeBarAnimation( long diffTime )
    {
        set = new AnimatorSet();
        set.setInterpolator( new LinearInterpolator() );

        ValueAnimator timeAnimator = ValueAnimator.ofFloat( 1, 0 );

        if( noTimeLimit )
        {
            timeAnimator.setDuration( 60000 );
        }
        else
        {
            timeAnimator.setDuration( 10000 );
        }
        timeAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                if( ! noTimeLimit )
                {
                    // The width follows the animated value. For example, an 800 px bar at value
                    // 0.75 is 600 px wide.
                    timeBar.getLayoutParams().width = (int) ( timeBarWidth * (float) animation.getAnimatedValue() );
                    timeBar.requestLayout();
                }
                // For example, 10 000 ms × fraction 0.25 gives 2500 ms, worth 750 points at 1.0x
                // under the limit.
                playTime = ( long ) ( animation.getDuration() * animation.getAnimatedFraction() );
            }
        } );

        if( ! noTimeLimit )
        {
            ValueAnimator colorAnim = ValueAnimator.ofObject( new ArgbEvaluator(), Color.GREEN, Color.YELLOW );
            if( ! noTimeLimit )
            {
                colorAnim.setStartDelay( 3000 - diffTime );
            }
            colorAnim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate( ValueAnimator animation )
                {
                    timeBar.setBackgroundColor( ( Integer ) animation.getAnimatedValue() );
                }
            } );

            if( ! noTimeLimit )
            {
                colorAnim.setDuration( 300 );
            }

            ValueAnimator colorAnim2 = ValueAnimator.ofObject(new ArgbEvaluator(), Color.YELLOW, Color.RED);
            if( ! noTimeLimit )
            {
                colorAnim2.setStartDelay ( 7000 - diffTime );
            }
            colorAnim2.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate( ValueAnimator animation )
                {
                    timeBar.setBackgroundColor( ( Integer ) animation.getAnimatedValue() );
                }
            } );
            colorAnim2.setDuration( 300 );

            // The three animators start together, and their start delays stagger the color changes
            // along the bar's run.
            set.play (timeAnimator).with (colorAnim).with (colorAnim2);
        }
        else
        {
            // Without a limit there is only the timer, used for playTime. At its 60 000 ms cap the
            // exponential score rounds down to 0.
            set.play( timeAnimator );
        }

        set.addListener( new Animator.AnimatorListener()
        {
                @Override
                public void onAnimationStart( Animator animation )
                {
                    // Cleared on every start, so that only a cancel during this run suppresses the
                    // timeout.
                    wasCanceled = false;
                }

                @Override
                public void onAnimationEnd( Animator animation )
                {
                    // A natural end with the limit on is a timeout. It is handled like a wrong
                    // answer, and state is saved the same way as in clickMethod.
                    if( ! noTimeLimit && ! wasCanceled )
                    {
                        oneFieldClicked = true;
                        markTheCorrectStructure();
                        imageDrawable.endFlashingColorAnimation();
                        imageDrawable.changeColor( getResources().getColor( R.color.layerFalse ) );
                        pointsContainer.setVisibility( VISIBLE );

                        // Timeout text uses a fixed dark red instead of the answerFalse resource.
                        tvCorrectOrNot.setTextColor( 0xffaa0000 );
                        tvCorrectOrNot.setText(getResources().getText(R.string.timeOut));
                        tvPoints.setText(getResources().getText(R.string.points) + " 0");
                        tvTime.setText(getResources().getText(R.string.over6));

                        timeRunning = false;

                        setCombo( false);
                        currentClicked++;
                        tvCorrectOfTotal.setText( currentClicked + "/" + imageDrawable.getStructuresSize() );

                        totalPlaytime += playTime;

                        calcHowGood();

                        List<String> levelName = new ArrayList<>( );
                        for( int i = 0; i < lessons.size(); i++ )
                        {
                            levelName.add( lessons.get( i ).levelID );
                        }

                        final List<String> str = new ArrayList<>();
                        List<LevelData> levelData = imageDrawable.getLevelData();
                        for( int i = 0; i < levelData.size(); i++ )
                        {
                            str.add( levelData.get( i ).structure );
                        }
                        lessonState.QuizMode = "flagChooseIt";
                        lessonState.Lessons = levelName;
                        lessonState.Structures = str;
                        if( levelData.size() != imageDrawable.getStructureCount() )
                        {
                            lessonState.lessonCount = lessonCount;
                            lessonState.structureCount = imageDrawable.getStructureCount();
                            lessonState.correctCount = currentCorrect;
                            lessonState.totalCorrectCount = totalCorrect;
                            lessonState.totalStructureCount = totalTotal;
                        }
                        else
                        {
                            if( ( ( float ) currentCorrect ) / imageDrawable.getStructuresSize() < 0.5f )
                            {
                                edit.putString( "playerStateKey", "everythingGood_NoState" );
                                edit.apply();
                                return;
                            }

                            lessonState.lessonCount = lessonCount + 1;
                            lessonState.structureCount = 0;
                            lessonState.correctCount = 0;
                            lessonState.totalCorrectCount = totalCorrect;
                            lessonState.totalStructureCount = totalTotal + imageDrawable.getStructuresSize();
                        }
                        lessonState.score = pointsScore;
                        lessonState.time = totalPlaytime;
                        lessonState.comboCount = comboCount;
                        lessonState.currentTotal = imageDrawable.getStructuresSize();
                        edit.putString( "playerStateKey", LessonState.convertToString( lessonState ) );
                        // The count is read before it is raised. Stored values 0, 1 and 2 do
                        // nothing, and at 3, with the limit on, the dialog is shown once and the
                        // flag is cleared.
                        if( shp.getBoolean( SHOW_TIMELIMIT_OFF, true ) )
                        {
                            int timesOutTab = shp.getInt( "KeyForTimeOutCount", 0 );
                            edit.putInt( "KeyForTimeOutCount", timesOutTab + 1 );
                            if( timesOutTab > 2 && ! shp.getBoolean( "isThereATimeLimit", false ) )
                            {
                                startTimeOffDialog();
                                edit.putBoolean( SHOW_TIMELIMIT_OFF,  false );
                                edit.apply();
                            }
                        }
                        edit.apply();
                    }
                }

                @Override
                public void onAnimationCancel( Animator animation )
                {
                    wasCanceled = true;
                }

                @Override
                public void onAnimationRepeat( Animator animation )
                {

                }
            } );

            // The set is started at the end, after all listeners are attached.
            if( set != null )
            {
                set.start();
            }
    }

    /**
     * Grows the howGood bar by one segment and recolors it by the current lesson's hit rate. For
     * example, 800 px and 10 structures give 80 px segments, so the third answer animates from 160
     * to 240 px.
     */
    private void calcHowGood()
    {
        howGoodSet = new AnimatorSet();
        // Integer division drops the remainder. For example, 805 / 10 = 80, so ten answers fill
        // 800 px.
        final ValueAnimator animEnd = ValueAnimator.ofInt( ( timeBarWidth / imageDrawable.getStructuresSize() ) * ( currentClicked - 1 ), ( timeBarWidth / imageDrawable.getStructuresSize() ) * ( currentClicked ) );
        howGoodSet.setDuration( 300 );
        animEnd.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                howGood.getLayoutParams().width = ( Integer ) animation.getAnimatedValue();
                howGood.requestLayout();
            }
        } );

        float quote = currentCorrect / (float) currentClicked;
        int newColor;
        final int oldColor = oldHowGoodColor;

        // At 0.7 or more the bar is green, at 0.5 or more yellow, and below that red. For example,
        // 3 of 5 gives 0.6, which is yellow.
        if( quote >= 0.7f )
        {
            newColor = Color.GREEN;
        }
        else if( quote >= 0.5f )
        {
            newColor = Color.YELLOW;
        }
        else
        {
            newColor = Color.RED;
        }
        // Stored as the start color of the next call's animation.
        oldHowGoodColor = newColor;

        ValueAnimator colorAni = ValueAnimator.ofObject( new ArgbEvaluator(), oldColor, newColor );
        colorAni.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                howGood.setBackgroundColor( (int) animation.getAnimatedValue() );
            }
        } );

        // Width and color animate together over 300 ms.
        howGoodSet.play( animEnd ).with( colorAni );
        howGoodSet.start();
    }

    /**
     * A correct answer raises the streak up to 10 (3.0x), and more correct answers keep 3.0x. Any
     * wrong answer or timeout drops it back to 1.0x.
     */
    private void setCombo( boolean makeCombo )
    {
        if( makeCombo )
        {
            if( comboCount < 10 )
            {
                comboCount++;
                multiplier = 1 + ( comboCount * 0.2 );
                multiplier = Math.round( multiplier * 10 ) / 10.0d;
                tvCombo.setText( multiplier + "x" );
            }
        }
        if( ! makeCombo )
        {
            comboCount = 0;
            multiplier = 1;
            tvCombo.setText( "1.0x" );
        }
    }

    public void setInteractionListener( InteractionListener interactionListener )
    {
        this.interactionListener = interactionListener;
    }

    /**
     * Callbacks to the host: selected lessons done, game over with a result bundle, and the two
     * navigation buttons.
     */
    interface InteractionListener
    {
        void allSelectedFinished( boolean isLastLesson );

        void gameFinished( Bundle args );

        void goToMenu();

        void goToRanking();
    }

    /**
     * Marks that no finger is being tracked for panning.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Toggle for the time limit, wired in onCreateView.
     */
    private Switch timeLimit;

    // The ‘active pointer’ is the one currently moving our object.
    private int mActivePointerId;

    /**
     * Last point of the tracked finger, the reference for the next move delta.
     */
    private float mLastTouchX = -1;
    private float mLastTouchY = -1;

    /**
     * Detects pinch gestures on the image. It is created in onCreate and fed every touch event.
     */
    private ScaleGestureDetector mScaleDetector;

    /**
     * Stops the flashing and the help timer. The time bar is not paused here.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        imageDrawable.endFlashingColorAnimation();

        if( activateHelp )
        {
            checkAnimator.cancel();
        }
    }

    /**
     * Cancelling the timer sets wasCanceled, so no timeout handling runs after the view is gone.
     * Ending the howGood set jumps it to its final values.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if( set != null )
        {
            set.cancel();
        }

        if( howGoodSet != null )
        {
            howGoodSet.end();
        }
    }

}
