/*
 * Hosts the whole quiz app in one activity that swaps fragments in the single
 * `R.id.fragmentContainer` and shows dialogs on top of them. Each fragment or dialog is created
 * here, given an anonymous listener whose callbacks start the next screen, and its tag is stored
 * in `currentFragment`, which `onKeyDown` and `menuButtonClick` switch on to decide what back or
 * menu does. `init` uses one `SharedPreferences` file to count launches, stamp the first launch
 * time and seed the played-lessons list; `checkForRating` later reads those values. A bottom
 * banner is created once, hidden during quizzes and shown again by `startMenuFragment`. An
 * interstitial ad is requested when a game ends and shown when the player leaves for the menu.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.LessonState;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;

import java.util.Arrays;
import java.util.List;

/**
 * Implements callback interfaces of the touch quiz, the ranking fragment and the ranking name
 * dialog, so those screens report back to this activity instead of to a listener object set on
 * them.
 */
public class MainActivity extends AppCompatActivity implements Fragment_Touch_It.CallbackActivity, Fragment_Ranking.ActivityInteraction,
DialogFragment_Ranking.NameCallback{
    /**
     * Each tag is used both as the `FragmentManager` tag and as the value of `currentFragment`, so
     * the switches in `onKeyDown`, `menuButtonClick` and `startDialogFragmentSaveProgress` depend
     * on all of them being distinct.
     */
    public static final String FRAGMENT_MENU_TAG = "MenuTag";
    private static final String FRAGMENT_LICENSES_TAG = "fragmentLicensesTag";
    private static final String FRAGMENT_VIEW_SOURCES_TAG = "fragmentViewSourcesTag";
    private static final String FRAGMENT_SETTINGS_TAG = "fragmentSettingsTag";

    public static final String FRAGMENT_SELECT_LESSON_TAG = "selectLevelTag";
    public static final String FRAGMENT_LOOK_UP_TAG = "fragmentLookUpTagBaguette";

    public static final String FRAGMENT_TOUCH_IT_TAG = "TouchItTag";
    private static final String FRAGMENT_CHOOSE_IT_TAG = "fragmentChooseItTag";
    private static final String FRAGMENT_TYPE_IT_TAG = "fragmentTypeItTag";
    private static final String FRAGMENT_WHAT_LANG = "whatLang";

    private static final String FRAGMENT_LAST_OR_FAST_TAG = "fragmentLastOrFastTag";
    private static final String FRAGMENT_SELECT_QUIZ_MODE = "startTheSelectMode";
    private static final String FRAGMENT_GAME_FINISHED_TAG = "gameFinishedTag";
    private static final String FRAGMENT_RANKING_TAG = "fragmentRankingTag";

    private static final String DIALOG_FRAGMENT_RETURN_MENU = "returnToMenu";

    /**
     * Name of the private preferences file that `init` opens; every key below is read from or
     * written to this one file.
     */
    public static final String KEY_SHARED_PREFERENCES = "sharedPreferences";
    public static final String KEY_BUNDLE_DONT_SHOW_RATE_ME = "dontShowItAgain";
    public static final String KEY_SHP_TIME_LIMIT = "isThereATimeLimit";

    /**
     * Keys for the first-launch time in milliseconds, the number of times the rate-me dialog was
     * shown, and the launch counter.
     */
    private static final String KEY_SHP_FIRST_START = "whenWasTheFirstStart";
    private static final String KEY_SHP_RATE_ME_COUNT = "CountOfRateMe";
    private static final String KEY_SHP_START_COUNT = "howOftenStarted";


    public static final boolean testing = false;
    public static final boolean TEST_THE_DATABASE = false;
    public static final boolean adsTesting = false;

    /**
     * Created once in `init` and reused for every preference write in this class, so all writes go
     * through the same editor.
     */
    private SharedPreferences.Editor editor;
    private FragmentManager fm;
    /**
     * Tag of the screen last put in the container. It is set by every method that replaces the
     * container content and is the only record of which screen is active.
     */
    private String currentFragment;
    /**
     * Stays null until a request from `loadAds` succeeds and is set back to null on failure, so
     * `showAds` can test readiness with a null check.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Filled in `init` from the package manager. Its `versionCode` is stored and later compared to
     * decide whether the update dialog is shown.
     */
    private PackageInfo info;
    private SharedPreferences shp;

    /**
     * Banner created in `initAds`. The look-up, ranking, lesson-selection and quiz paths hide it,
     * and `startMenuFragment` makes it visible again.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() builds the screen anew on every start, so the fragments of an earlier instance,
        // for example before a rotation, are not restored: they would lack their listeners.
        super.onCreate(null);
        // The layout must be set before `initAds`, because `getRootView` looks up `R.id.root` in
        // it to attach the banner.
        setContentView(R.layout.activity_main);
        Database.open(this);

        // Runs before `init`, so `mAdView` already exists when listeners created in `init`, such
        // as `continueLesson`, hide it.
        initAds();

        init();
    }

    /**
     * Builds the banner in code, not in the layout. It sets a fixed banner size and unit, adds the
     * banner to the root `RelativeLayout`, and only then starts loading it.
     */
    private void initAds() {
        MobileAds.initialize(this);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);

        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001"); // normal banner ad

        // add the banner to the layout
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom centre of the root layout. Fragments in the container can
        // therefore be covered at the bottom while it is visible.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // Adding the view requires the root to be a `RelativeLayout`, because the params built
        // above are `RelativeLayout.LayoutParams`.
        getRootView().addView(mAdView, adParams);
        mAdView.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only if a loaded one is held. Otherwise it logs and returns, so a
     * slow or failed load silently skips the ad.
     */
    private void showAds() {
        if(mInterstitialAd != null){
            M.log("show Interstitial");
            mInterstitialAd.show(this);
        }else{
            M.logE("The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Requests a new interstitial asynchronously; the result arrives only in the callback below.
     * It is called when the game-finished screen and the ranking open, so an ad can be ready by
     * the time a later `showAds` runs.
     */
    private void loadAds(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000002", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        MainActivity.this.mInterstitialAd = interstitialAd;
                    }

                    // Clearing the reference on failure means `showAds` logs instead of showing an
                    // earlier ad.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Runs once per `onCreate`. It reads and updates the launch statistics, then opens either the
     * language choice (first start) or the menu. On the menu path it may also open a resume-lesson
     * dialog or an update dialog.
     */
    private void init() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }

        fm = getSupportFragmentManager();
        shp = getSharedPreferences(KEY_SHARED_PREFERENCES, MODE_PRIVATE);
        editor = shp.edit();

        // Defaults to true when the key is absent, which selects the language-selection path
        // below.
        boolean firstStart = shp.getBoolean("firstStart2", true);
        long firstStartTime = shp.getLong(KEY_SHP_FIRST_START, 0);
        int countStart = shp.getInt(KEY_SHP_START_COUNT, 0);

        // A stored value of 0 means no first launch was ever recorded. The current time is stamped
        // once and never overwritten afterwards, so `checkForRating` can measure days since first
        // use.
        if(firstStartTime == 0){
            // User opens the app the first time
            firstStartTime = System.currentTimeMillis();
            editor.putLong(KEY_SHP_FIRST_START, firstStartTime);
        }

        // The counter grows on every activity creation; for example, a stored 2 becomes 3. Both
        // values go out with `apply`, which writes asynchronously.
        countStart++;
        editor.putInt(KEY_SHP_START_COUNT, countStart);
        editor.apply();




        // Reads this app's own package info. On `NameNotFoundException` only the stack trace is
        // printed and `info` keeps its previous value.
        try {
            info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On first start, the language fragment is added instead of replaced and not put on the
        // back stack; its `loadMenu` callback leads to the menu.
        if (firstStart) {
            Fragment_WhatLanguage fragment = new Fragment_WhatLanguage();
            currentFragment = FRAGMENT_WHAT_LANG;

            fragment.setInteractionListener(new Fragment_WhatLanguage.InteractionListener() {
                @Override
                public void loadMenu() {
                    startMenuFragment();
                }
            });

            // The tag `FRAGMENT_WHAT_LANG` is stored in `currentFragment` but has no case in
            // `onKeyDown`, so back on this screen falls through to the default key handling.
            fm.beginTransaction().add(R.id.fragmentContainer, fragment, FRAGMENT_WHAT_LANG).commit();

            // Records the installed version code, so a later launch does not see a stored code
            // below `info.versionCode` and skips the update dialog.
            editor.putInt("key_for_update_notification_version_int", info.versionCode);

            // The played lessons are kept as one string of lesson IDs joined by `%`. The long
            // literal is only the default, used when the key is missing.
            String playedLessons = shp.getString("key_for_played_lessons",
                    "skeleton_1%skeleton_2%skeleton_7%skeleton_3%skeleton_3_2%skeleton_hand%skeleton_4%skeleton_foot%skeleton_5%skeleton_skull_kaudal%" +
                    "skeleton_6%skeleton_plus_1%skeleton_plus_2%skeleton_lig_elbow%skeleton_lig_pelvis%skeleton_lig_vertebra%" +

                    "muscle_1%muscle_2%muscle_inner_trunk%muscle_3%muscle_back_cut%muscle_back%muscle_inner_back%" +
                    "muscle_shoulder_joint%muscle_3_2%muscle_4%muscle_leg%muscle_face%muscle_neck%muscle_pharynx%" +

                    "organs_1%organs_2%organs_3%organs_4%organs_situs%organs_ren%organs_liver%organs_pancreas%" +
                    "organs_oris%organs_brain%organs_section%" +

                    "vessel_artery_overview%vessel_chest%vessel_arms%vessel_neck%vessel_heart%" +
                    "vessel_brain%vessel_brain2%vessel_situs1%vessel_situs2%vessel_situs3%" +

                    "muscle_hand");

            // Loads the level IDs from the topic lesson-names array, so lessons listed there but
            // absent from the string can be appended.
            List<LevelInfo.LevelIDs> level = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic));

            String[] playedLessonsParts = playedLessons.split("%");

            // check if a lesson was added which wasn't caught in the above playedLessons string
            for(LevelInfo.LevelIDs s: level){
                // Appends only IDs not already present. For example, a stored
                // "skeleton_1%skeleton_2" and a resource listing skeleton_1 and muscle_1 give
                // "skeleton_1%skeleton_2%muscle_1", and duplicates are never added twice.
                if(!Arrays.asList(playedLessonsParts).contains(s.levelID))
                    playedLessons += "%" + s.levelID;
            }

            editor.putString("key_for_played_lessons", playedLessons);
            // `commit` writes synchronously and also flushes the version code put above, which
            // went into the same editor.
            editor.commit();


        }else{
            // The menu is wired by `setUpMenuFragment` before it is committed, so its buttons
            // already have a listener once it appears.
            final Fragment_Menu fragment = new Fragment_Menu();

            setUpMenuFragment(fragment);

            currentFragment = FRAGMENT_MENU_TAG;

            // Only this initial menu transaction uses `addToBackStack`; the other screens in this
            // class replace the container without it.
            fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_MENU_TAG).addToBackStack(null).commit();

            // `playerStateKey` holds a serialized lesson state, which `LessonState.convertToState`
            // reads. The sentinel "everythingGood_NoState" means nothing is pending.
            String playerState = shp.getString("playerStateKey", "everythingGood_NoState");

            if(!playerState.equals("everythingGood_NoState")){
                // Offers to resume the saved lesson. `continueLesson` hides the banner and starts
                // the quiz named by the saved `QuizMode`, passing a null lesson list. A mode
                // string not in the switch starts nothing.
                DialogFragment_UnsavedState unsavedState = new DialogFragment_UnsavedState();
                unsavedState.setListener(new DialogFragment_UnsavedState.Listener() {
                    @Override
                    public void continueLesson() {
                        mAdView.setVisibility(View.GONE);

                        switch (LessonState.convertToState(playerState).QuizMode){
                            case "flagChooseIt":
                                //start the choose it with the lessons from the save
                                startChooseItFragment(null);
                                break;
                            case "flagTouchIt":
                                startTouchItFragment(null);
                                break;
                            case "flagTypeIt":
                                startTypeItFragment(null);
                                break;
                        }
                    }

                    @Override
                    public void cancel() {
                        // reset the state
                        editor.putString("playerStateKey", "everythingGood_NoState");
                        editor.apply();
                    }
                });
                fm.beginTransaction().add(unsavedState, "").commit();
            }else {

                // The update dialog appears when the stored version code is lower than the
                // installed one. For example, stored 12 and installed 13 open it; stored 13 does
                // not.
                int startCount = shp.getInt(KEY_SHP_START_COUNT, 0);
                int versionCode = shp.getInt("key_for_update_notification_version_int", 0);

                if (startCount > 0 && versionCode < info.versionCode) {
                    DialogFragment_Update dialogFragment_update = new DialogFragment_Update();
                    fm.beginTransaction().add(dialogFragment_update, "").commit();
                }else if(startCount == 0){
                    editor.putInt("key_for_update_notification_version_int", info.versionCode);

                    String playedLessons = shp.getString("key_for_played_lessons",
                            "skeleton_1%skeleton_2%skeleton_7%skeleton_3%skeleton_3_2%skeleton_hand%skeleton_4%skeleton_foot%skeleton_5%skeleton_skull_kaudal%" +
                            "skeleton_6%skeleton_plus_1%skeleton_plus_2%skeleton_lig_elbow%skeleton_lig_pelvis%skeleton_lig_vertebra%" +

                            "muscle_1%muscle_2%muscle_inner_trunk%muscle_3%muscle_back_cut%muscle_back%muscle_inner_back%" +
                            "muscle_shoulder_joint%muscle_3_2%muscle_4%muscle_leg%muscle_face%muscle_neck%muscle_pharynx%" +

                            "organs_1%organs_2%organs_3%organs_4%organs_situs%organs_ren%organs_liver%organs_pancreas%" +
                            "organs_oris%organs_brain%organs_section%" +

                            "vessel_artery_overview%vessel_chest%vessel_arms%vessel_neck%vessel_heart%" +
                            "vessel_brain%vessel_brain2%vessel_situs1%vessel_situs2%vessel_situs3%" +

                            "muscle_hand");

                    List<LevelInfo.LevelIDs> level = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic));

                    String[] playedLessonsParts = playedLessons.split("%");

                    // check if a lesson was added which wasn't caught in the above playedLessons string
                    for(LevelInfo.LevelIDs s: level){
                        if(!Arrays.asList(playedLessonsParts).contains(s.levelID))
                            playedLessons += "%" + s.levelID;
                    }

                    editor.putString("key_for_played_lessons", playedLessons);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Shows the choice between a quick start and picking lessons by hand. The listener is set
     * right after `commit`, which only schedules the transaction, so it is in place before the
     * fragment's views exist.
     */
    private void startLearningMethod() {
        Fragment_LastOrFast fragment_lastOrFast = new Fragment_LastOrFast();
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment_lastOrFast, FRAGMENT_LAST_OR_FAST_TAG).commit();
        fragment_lastOrFast.setInterActionListener(new Fragment_LastOrFast.InterActionListener() {
            @Override
            public void startQuickStart() {
                // here it starts the game
                startSelectQuizMode(LevelInfo.getLevelInfoMinusPro(getResources().getStringArray(R.array.lessonNamesQuickStart)));
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void startSelectLesson() {
                mAdView.setVisibility(View.GONE);

                // here it starts the table of contents
                Fragment_SelectLesson selectLesson = new Fragment_SelectLesson();
                setUpSelectLevel(selectLesson);
                fm.beginTransaction().replace(R.id.fragmentContainer, selectLesson, FRAGMENT_SELECT_LESSON_TAG).commit();
            }
        });

        currentFragment = FRAGMENT_LAST_OR_FAST_TAG;
    }

    /**
     * Wires the five menu actions: learning, look-up, ranking, settings and licenses. The fragment
     * passed in keeps this listener, which lets `startMenuFragment` reuse a menu found by tag
     * without wiring it again.
     */
    private void setUpMenuFragment(Fragment_Menu fragment) {
        fragment.setOnFragmentInteraction(new Fragment_Menu.OnFragmentInteraction() {
            @Override
            public void startLearning() {
                // choose a start (quick start or select the lesson for yourself)
                startLearningMethod();
            }

            @Override
            public void startLookUp() {
                mAdView.setVisibility(View.GONE);

                Fragment_LookUp fragment_lookUp = new Fragment_LookUp();
                fragment_lookUp.setInterActionListener(new Fragment_LookUp.InterActionListener() {
                    @Override
                    public void startMenu() {
                        startMenuFragment();
                    }

                    @Override
                    public void startQuiz(List<LevelInfo.LevelIDs> levels) {
                        // Choosing lessons in look-up first opens a confirmation dialog that
                        // receives the list. The quiz-mode screen starts only from that dialog's
                        // callback.
                        DialogFragment_SelectedLessons dialog = new DialogFragment_SelectedLessons();

                        dialog.setLessons(levels);

                        dialog.setListener(new DialogFragment_SelectedLessons.Listener() {
                            @Override
                            public void startSelectedLessons(List<LevelInfo.LevelIDs> levelIDs) {
                                startSelectQuizMode(levelIDs);
                            }
                        });

                        fm.beginTransaction().add(dialog, "").commit();
                    }

                    @Override
                    public void startShowContent(String lessonName) {
                        // start the Alert Dialog with the content of the lesson
                        DialogFragment_LevelContent levelContent = new DialogFragment_LevelContent();

                        // The lesson name travels to the content dialog as a fragment argument
                        // under the key "levelContent".
                        Bundle bundle = new Bundle();
                        bundle.putString("levelContent", lessonName);
                        levelContent.setArguments(bundle);

                        fm.beginTransaction().add(levelContent, "").commit();
                    }

                    @Override
                    public void onlyInPro() {
                        DialogFragment_OnlyInPro onlyInPro = new DialogFragment_OnlyInPro();
                        fm.beginTransaction().add(onlyInPro, "").commit();
                    }
                });
                // `currentFragment` is set before the replace, so a back press right after the
                // click already routes to `Fragment_LookUp.backKeyPressed`.
                currentFragment = FRAGMENT_LOOK_UP_TAG;
                fm.beginTransaction().replace(R.id.fragmentContainer, fragment_lookUp, FRAGMENT_LOOK_UP_TAG).commit();
            }

            @Override
            public void startRanking() {
                mAdView.setVisibility(View.GONE);

                Fragment_Ranking ranking = new Fragment_Ranking();
                currentFragment = FRAGMENT_RANKING_TAG;
                fm.beginTransaction().replace(R.id.fragmentContainer, ranking, FRAGMENT_RANKING_TAG).commit();
            }

            @Override
            public void startSettings() {
                Fragment_Settings fragment = new Fragment_Settings();
                currentFragment = FRAGMENT_SETTINGS_TAG;
                fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_SETTINGS_TAG).commit();

            }

            @Override
            public void startLicenses() {
                Fragment_Licenses fragment = new Fragment_Licenses();
                setUpFragmentLicenses(fragment);
            }
        });
    }

    /**
     * Shows the three quiz modes for the given lessons. Each click forwards the same level list to
     * the matching `start…ItFragment` method.
     */
    private void startSelectQuizMode(List<LevelInfo.LevelIDs> theLessons){
        Fragment_startSelectQuizMode fragment = new Fragment_startSelectQuizMode();
        currentFragment = FRAGMENT_SELECT_QUIZ_MODE;
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_SELECT_QUIZ_MODE).commit();

        fragment.setLevels(theLessons);
        fragment.setClickListener(new Fragment_startSelectQuizMode.ClickListener() {
            @Override
            public void startChoose(List<LevelInfo.LevelIDs> levels) {
                startChooseItFragment(levels);
            }

            @Override
            public void startTouch(List<LevelInfo.LevelIDs> levels) {
                startTouchItFragment(levels);
            }

            @Override
            public void startType(List<LevelInfo.LevelIDs> levels) {
                startTypeItFragment(levels);
            }
        });
    }

    /**
     * Starts the typing quiz and handles its callbacks through a listener. When `finished` is true
     * after a lesson, a dialog lets the player continue with the next lesson or end the game with
     * the progress bundle the fragment returns; when it is false, the next lesson loads at once.
     */
    private void startTypeItFragment(List<LevelInfo.LevelIDs> lessons) {
        Fragment_Type_It fragment = new Fragment_Type_It();

        currentFragment = FRAGMENT_TYPE_IT_TAG;
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_TYPE_IT_TAG).commit();
        fragment.setLessons(lessons);
        fragment.setInteractionListener(new Fragment_Type_It.InteractionListener() {
            @Override
            public void gameFinished(Bundle bundle) {
                gameFinishedMethod(bundle);
            }

            @Override
            public void allSelectedFinished(boolean finished) {
                if(finished){
                    DialogFragment_FinishedSelected dialogFinishedSelected = new DialogFragment_FinishedSelected();
                    dialogFinishedSelected.setListener(new DialogFragment_FinishedSelected.ClickListener() {
                        @Override
                        public void continueLessons() {
                            fragment.loadNextLesson();
                        }

                        @Override
                        public void ranking() {
                            Bundle bundle = fragment.getGameProgress();
                            gameFinishedMethod(bundle);
                        }
                    });

                    fm.beginTransaction().add(dialogFinishedSelected, "dialogFinishedSelectedTag").commit();
                }else{
                    fragment.loadNextLesson();
                }
            }
        });
    }

    /**
     * Works the same way as the typing quiz, with two more callbacks: `goToRanking` asks for
     * confirmation through `startDialogFragmentSaveProgress`, and `goToMenu` goes through the
     * save-progress dialog.
     */
    private void startChooseItFragment(List<LevelInfo.LevelIDs> lessons) {
        Fragment_Choose_It fragment = new Fragment_Choose_It();

        currentFragment = FRAGMENT_CHOOSE_IT_TAG;

        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_CHOOSE_IT_TAG).commit();
        fragment.setLessons(lessons);
        fragment.setInteractionListener(new Fragment_Choose_It.InteractionListener() {
            @Override
            public void allSelectedFinished(boolean finished) {
                if(finished){
                    DialogFragment_FinishedSelected dialogFinishedSelected = new DialogFragment_FinishedSelected();
                    dialogFinishedSelected.setListener(new DialogFragment_FinishedSelected.ClickListener() {
                        @Override
                        public void continueLessons() {
                            fragment.loadNextLesson();
                        }

                        @Override
                        public void ranking() {
                            Bundle bundle = fragment.getGameProgress();
                            gameFinishedMethod(bundle);
                        }
                    });

                    fm.beginTransaction().add(dialogFinishedSelected, "dialogFinishedSelectedTag").commit();
                }else{
                    fragment.loadNextLesson();
                }
            }

            @Override
            public void gameFinished(Bundle bundle) {
                gameFinishedMethod(bundle);
            }

            @Override
            public void goToRanking() {
                startDialogFragmentSaveProgress();
            }

            @Override
            public void goToMenu() {
                checkToGoMenu();
            }
        });
    }

    /**
     * Returns to the menu only through the save-progress dialog. When that dialog calls back, the
     * menu is shown and then the rate-me check runs.
     */
    private void checkToGoMenu(){
        DialogFragment_SaveProgress saveProgress = new DialogFragment_SaveProgress();

        saveProgress.setCallBackListener(new DialogFragment_SaveProgress.CallbackListener() {
            @Override
            public void loadMenu() {
                startMenuFragment();

                checkForRating();
            }
        });

        fm.beginTransaction().add(saveProgress, "DialogFragment_SaveProgress").commit();
    }

    /**
     * Interface entry point for screens that call the activity directly; it takes the same
     * save-progress path as `checkToGoMenu`.
     */
    @Override
    public void goToMenu() {
        checkToGoMenu();
    }

    /**
     * The touch quiz gets no listener object here. It reports through this activity's
     * `Fragment_Touch_It.CallbackActivity` methods, such as `allSelectedFinished` and
     * `gameFinished`.
     */
    private void startTouchItFragment(List<LevelInfo.LevelIDs> lesson) {
        Fragment_Touch_It fragment = new Fragment_Touch_It();

        currentFragment = FRAGMENT_TOUCH_IT_TAG;
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_TOUCH_IT_TAG).commit();

        fragment.setLevels(lesson);

    }

    /**
     * Sets `currentFragment` itself, so callers only need to commit the fragment. The callbacks
     * mirror those wired for look-up in `setUpMenuFragment`.
     */
    private void setUpSelectLevel(Fragment_SelectLesson fragment) {
        currentFragment = FRAGMENT_SELECT_LESSON_TAG;

        fragment.setInterActionListener(new Fragment_SelectLesson.InterActionListener() {
            @Override
            public void startQuiz(List<LevelInfo.LevelIDs> lessons) {
                DialogFragment_SelectedLessons dialog = new DialogFragment_SelectedLessons();

                dialog.setLessons(lessons);

                dialog.setListener(new DialogFragment_SelectedLessons.Listener() {
                    @Override
                    public void startSelectedLessons(List<LevelInfo.LevelIDs> levelIDs) {
                        startSelectQuizMode(levelIDs);
                    }
                });

                fm.beginTransaction().add(dialog, "").commit();
            }

            @Override
            public void startShowContent(String lessonName) {
                // start the Alert Dialog with the content of the lesson
                DialogFragment_LevelContent levelContent = new DialogFragment_LevelContent();

                Bundle bundle = new Bundle();
                bundle.putString("levelContent", lessonName);
                levelContent.setArguments(bundle);

                fm.beginTransaction().add(levelContent, "").commit();
            }

            @Override
            public void onlyInPro() {
                DialogFragment_OnlyInPro onlyInPro = new DialogFragment_OnlyInPro();
                fm.beginTransaction().add(onlyInPro, "").commit();
            }

            @Override
            public void notUnlocked(String topicName, int count) {

            }
        });
    }

    /**
     * Wires the licenses screen and also commits it, so both the menu and the back key from the
     * sources view only construct or find the fragment and call this method.
     */
    private void setUpFragmentLicenses(Fragment_Licenses fragment){
        fragment.setInterActionListener(new Fragment_Licenses.InterActionListener() {
            @Override
            public void loadSources() {
                Fragment_View_Sources viewSources = new Fragment_View_Sources();
                currentFragment = FRAGMENT_VIEW_SOURCES_TAG;
                fm.beginTransaction().replace(R.id.fragmentContainer, viewSources, FRAGMENT_VIEW_SOURCES_TAG).commit();
            }

            @Override
            public void loadImpressum() {
                DialogFragment_Impressum dialogFragment_impressum = new DialogFragment_Impressum();
                fm.beginTransaction().add(dialogFragment_impressum, "").commit();
            }
        });

        currentFragment = FRAGMENT_LICENSES_TAG;

        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_LICENSES_TAG).commit();
    }

    /**
     * Reuses the menu fragment already held by the manager under `FRAGMENT_MENU_TAG`, if there is
     * one, and builds and wires a new one only otherwise. It also makes the banner visible again,
     * guarding against a null banner.
     */
    private void startMenuFragment(){
        Fragment_Menu fragment = (Fragment_Menu) fm.findFragmentByTag(FRAGMENT_MENU_TAG);

        if(mAdView != null)
            mAdView.setVisibility(View.VISIBLE);

        if(fragment == null) {
            fragment = new Fragment_Menu();
            setUpMenuFragment(fragment);
        }

        currentFragment = FRAGMENT_MENU_TAG;
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_MENU_TAG).commit();
    }

    /**
     * Asks whether to leave the running game. `ranking` picks the progress bundle from the quiz
     * fragment named by `currentFragment`; on any other screen, such as the game-finished screen,
     * or if the fragment is missing, an empty Bundle goes to `gameFinishedMethod`. `areYouSure`
     * goes through the save-progress dialog, then shows the menu and the interstitial.
     */
    void startDialogFragmentSaveProgress(){
        DialogFragment_AreYouSure areYouSureFragment = new DialogFragment_AreYouSure();
        areYouSureFragment.setCallBackListener(new DialogFragment_AreYouSure.CallbackListener() {
            @Override
            public void ranking() {
                Bundle bundle = new Bundle();

                switch (currentFragment){
                    case FRAGMENT_TYPE_IT_TAG:
                        Fragment_Type_It fragment_type_it = (Fragment_Type_It)fm.findFragmentByTag(FRAGMENT_TYPE_IT_TAG);
                        if(fragment_type_it != null) {
                            bundle = fragment_type_it.getGameProgress();
                        }
                        break;
                    case FRAGMENT_CHOOSE_IT_TAG:
                        Fragment_Choose_It fragment_choose_it = (Fragment_Choose_It)fm.findFragmentByTag(FRAGMENT_CHOOSE_IT_TAG);
                        if(fragment_choose_it != null)
                            bundle = fragment_choose_it.getGameProgress();
                        break;
                    case FRAGMENT_TOUCH_IT_TAG:
                        Fragment_Touch_It fragment_touch_it = (Fragment_Touch_It)fm.findFragmentByTag(FRAGMENT_TOUCH_IT_TAG);
                        if(fragment_touch_it != null)
                            bundle = fragment_touch_it.getGameProgress();
                        break;
                }

                gameFinishedMethod(bundle);
            }

            @Override
            public void areYouSure() {
                DialogFragment_SaveProgress saveProgress = new DialogFragment_SaveProgress();

                saveProgress.setCallBackListener(new DialogFragment_SaveProgress.CallbackListener() {
                    @Override
                    public void loadMenu() {
                        startMenuFragment();

                        showAds();
                    }
                });

                fm.beginTransaction().add(saveProgress, "DialogFragment_SaveProgress").commit();
            }
        });

        fm.beginTransaction().add(areYouSureFragment, DIALOG_FRAGMENT_RETURN_MENU).commit();

    }

    /**
     * Interface form of `gameFinishedMethod`, used by screens that report a finished game to the
     * activity.
     */
    @Override
    public void gameFinished(Bundle bundle) {
        gameFinishedMethod(bundle);
    }

    /**
     * Shows the result screen with the game's bundle as its arguments and requests an
     * interstitial. Its `loadRanking` callback passes the bundle it receives on to the ranking
     * fragment and requests another interstitial. Its `menu` callback opens the save-progress
     * dialog and calls `showAds` at once.
     */
    private void gameFinishedMethod(Bundle bundle) {
        Fragment_GameFinished fragment = new Fragment_GameFinished();

        fragment.setInteractionListener(new Fragment_GameFinished.CallbackActivity() {
            @Override
            public void loadRanking(Bundle bundle) {
                Fragment_Ranking fragmentRanking = new Fragment_Ranking();
                fragmentRanking.setArguments(bundle);

                // loading ads for starting the ad when leaving the ranking
                loadAds();

                currentFragment = FRAGMENT_RANKING_TAG;
                fm.beginTransaction().replace(R.id.fragmentContainer, fragmentRanking, FRAGMENT_RANKING_TAG)
                        .commit();
            }

            @Override
            public void menu() {
                checkToGoMenu();
                showAds();
            }
        });

        fragment.setArguments(bundle);

        currentFragment = FRAGMENT_GAME_FINISHED_TAG;
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, FRAGMENT_GAME_FINISHED_TAG).commit();

        //load the ad when the game is finished
        loadAds();
    }

    /**
     * Touch-quiz counterpart of the listener logic used by the other two quizzes. The fragment is
     * passed in because no listener object captured it.
     */
    @Override
    public void allSelectedFinished(Fragment_Touch_It fragment, boolean finished) {
        if(finished){
            DialogFragment_FinishedSelected dialogFinishedSelected = new DialogFragment_FinishedSelected();
            dialogFinishedSelected.setListener(new DialogFragment_FinishedSelected.ClickListener() {
                @Override
                public void continueLessons() {
                    fragment.loadNextLesson();
                }

                @Override
                public void ranking() {
                    // get the gameProgress and finish the game
                    Bundle bundle = fragment.getGameProgress();
                    gameFinishedMethod(bundle);
                }
            });

            fm.beginTransaction().add(dialogFinishedSelected, "dialogFinishedSelectedTag").commit();
        }else{
            fragment.loadNextLesson();
        }
    }

    /**
     * Opens the name-entry dialog for the ranking. The entered name comes back through
     * `theNameIs`.
     */
    @Override
    public void showDialog() {
        DialogFragment_Ranking dialog = new DialogFragment_Ranking();
        fm.beginTransaction().add(dialog, null).commit();
    }

    /**
     * The public `(View)` signature is the form Android requires for an `android:onClick` handler;
     * the method only opens the unlock-information dialog.
     */
    public void learnMore(View view) {
        DialogFragment_moreAboutUnlock dialog = new DialogFragment_moreAboutUnlock();
        fm.beginTransaction().add(dialog, null).commit();
    }

    /**
     * Shows the interstitial, if one is loaded, and then the menu.
     */
    @Override
    public void loadMenu() {
        showAds();
        startMenuFragment();
    }

    @Override
    public void checkForRating() {
        // The Rate me Methode

        boolean dontAskMeAgain = shp.getBoolean("dontAskMeAgain", false);
        boolean dontShowWait = false;

        if(!dontAskMeAgain) {
            // `1000L` makes the product a long (86,400,000 ms per day). The later multiplication
            // by `rateMeTimeLimit` therefore also stays in long arithmetic.
            long milliSecPerDay = 1000L * 60 * 60 * 24;
            long now = System.currentTimeMillis();
            long firstStart = shp.getLong(KEY_SHP_FIRST_START, 0);
            int startCount = shp.getInt(KEY_SHP_START_COUNT, 0);
            long timeSinceStart = now - firstStart;

            int rateMe = shp.getInt(KEY_SHP_RATE_ME_COUNT, 0);
            int rateMeStartLimit = 2;
            long rateMeTimeLimit = 2; // in days

            // The thresholds grow with each time the dialog was shown. Shown 0 times: more than 2
            // launches and more than 2 days. Shown once: more than 5 launches and 30 days. Shown
            // twice: more than 10 launches and 60 days.
            if (rateMe > 0) {
                rateMeStartLimit = rateMe * 5;
                rateMeTimeLimit = rateMe * 30; // in days
            }

            // From the third showing on, the dialog gets `true` under
            // `KEY_BUNDLE_DONT_SHOW_RATE_ME` instead of `false`.
            if(rateMe >= 2){
                dontShowWait = true;
            }

            // Both conditions must hold and are strict. For example, on the first check 3 launches
            // and 2.5 days pass, while 2 launches or exactly 2 days do not.
            if (rateMeStartLimit < startCount && timeSinceStart > rateMeTimeLimit * milliSecPerDay) {
                // show Rate me
                DialogFragment_RateMe rateMefragment = new DialogFragment_RateMe();
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_BUNDLE_DONT_SHOW_RATE_ME, dontShowWait);
                rateMefragment.setArguments(bundle);

                fm.beginTransaction().add(rateMefragment, null).commit();

                // Counting each showing raises the next thresholds, so the prompt gets rarer every
                // time it appears.
                editor.putInt(KEY_SHP_RATE_ME_COUNT, rateMe + 1);
                editor.apply();
            }
        }
    }

    @Override
    public void theNameIs(String text) {
        // Passes the entered name to the ranking fragment found by its tag. This relies on that
        // fragment still being in the container when the dialog returns.
        Fragment_Ranking ranking = (Fragment_Ranking)fm.findFragmentByTag(FRAGMENT_RANKING_TAG);
        ranking.deliverName(text);
    }

    /**
     * Handles the back key by the screen named in `currentFragment` and returns true to consume
     * it. Other keys, and tags without a case, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            switch (currentFragment){
                case FRAGMENT_LAST_OR_FAST_TAG:
                case FRAGMENT_SELECT_LESSON_TAG:
                case FRAGMENT_SETTINGS_TAG:
                case FRAGMENT_LICENSES_TAG:
                case FRAGMENT_SELECT_QUIZ_MODE:

                    // Simple screens return to the menu with back, instead of popping a back
                    // stack.
                    startMenuFragment();

                    return true;
                case FRAGMENT_MENU_TAG:
                    // On the menu, back closes the activity.
                    finish();
                    return true;
                case FRAGMENT_LOOK_UP_TAG:

                    Fragment_LookUp fragment = (Fragment_LookUp)fm.findFragmentByTag(FRAGMENT_LOOK_UP_TAG);
                    // Look-up handles back itself, so it can step back inside its own content.
                    fragment.backKeyPressed();
                    return true;
                case FRAGMENT_TOUCH_IT_TAG:
                    // Leaving a quiz with back asks for confirmation first. The quiz is paused
                    // while the dialog is open.
                    startDialogFragmentSaveProgress();
                    Fragment_Touch_It fragmentTouchIt = (Fragment_Touch_It)fm.findFragmentByTag(FRAGMENT_TOUCH_IT_TAG);
                    if(fragmentTouchIt != null)
                        fragmentTouchIt.pauseTheGame();

                    return true;
                case FRAGMENT_CHOOSE_IT_TAG:

                    startDialogFragmentSaveProgress();
                    Fragment_Choose_It fragmentChooseIt = (Fragment_Choose_It)fm.findFragmentByTag(FRAGMENT_CHOOSE_IT_TAG);
                    if(fragmentChooseIt != null)
                        fragmentChooseIt.pause();

                    return true;
                case FRAGMENT_TYPE_IT_TAG:

                    startDialogFragmentSaveProgress();
                    Fragment_Type_It fragmentTypeIt = (Fragment_Type_It)fm.findFragmentByTag(FRAGMENT_TYPE_IT_TAG);
                    if(fragmentTypeIt != null)
                        fragmentTypeIt.pause();

                    // The typing quiz may have added a `helperWindow` view directly to the root
                    // layout. It is removed here so it does not stay above the dialog.
                    RelativeLayout clipImage = (RelativeLayout)getRootView().findViewById(R.id.helperWindow);
                    if(clipImage != null) {
                        getRootView().removeView(clipImage);
                    }

                    return true;
                case FRAGMENT_GAME_FINISHED_TAG:

                    startDialogFragmentSaveProgress();
                    return true;
                case FRAGMENT_VIEW_SOURCES_TAG:

                    // From the sources view, back goes to the licenses screen. An existing
                    // licenses fragment is reused if found, and `setUpFragmentLicenses` rewires
                    // and commits it.
                    Fragment_Licenses fragmentLicenses = (Fragment_Licenses)fm.findFragmentByTag(FRAGMENT_LICENSES_TAG);
                    if(fragmentLicenses == null)
                        fragmentLicenses = new Fragment_Licenses();

                    setUpFragmentLicenses(fragmentLicenses);

                    return true;
                case FRAGMENT_RANKING_TAG:

                    // Leaving the ranking with back shows the interstitial requested when the game
                    // finished, if it is ready, and then the menu.
                    showAds();
                    startMenuFragment();
                    return true;

            }
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * The public `(View)` signature fits an `android:onClick` handler. Outside a game the button
     * goes straight to the menu. The touch and choose quizzes pause behind the confirmation
     * dialog, while the typing quiz first opens its own pause dialog, which can lead to the
     * ranking confirmation or the save-progress path.
     */
    public void menuButtonClick(View view) {
        switch (currentFragment){
            default:
                startMenuFragment();
                break;
            case FRAGMENT_TOUCH_IT_TAG:
                startDialogFragmentSaveProgress();
                Fragment_Touch_It fragmentTouchIt = (Fragment_Touch_It)fm.findFragmentByTag(FRAGMENT_TOUCH_IT_TAG);
                if(fragmentTouchIt != null)
                    fragmentTouchIt.pauseTheGame();

                break;
            case FRAGMENT_CHOOSE_IT_TAG:

                startDialogFragmentSaveProgress();
                Fragment_Choose_It fragmentChooseIt = (Fragment_Choose_It)fm.findFragmentByTag(FRAGMENT_CHOOSE_IT_TAG);
                if(fragmentChooseIt != null)
                    fragmentChooseIt.pause();

                break;
            case FRAGMENT_TYPE_IT_TAG:

                DialogFragment_TypeItPause fragmentTypeItPause =  new DialogFragment_TypeItPause();
                fragmentTypeItPause.setCallBackListener(new DialogFragment_TypeItPause.CallbackListener() {
                    @Override
                    public void loadRanking() {
                        startDialogFragmentSaveProgress();
                    }

                    @Override
                    public void loadMenu() {
                        checkToGoMenu();
                    }
                });

                fm.beginTransaction().add(fragmentTypeItPause, "DialogFragment_TypeItPause").commit();

                break;
            case FRAGMENT_GAME_FINISHED_TAG:

                startDialogFragmentSaveProgress();
                break;
        }
    }

    /**
     * Looks up the root view on each call. It must be a `RelativeLayout`, because the banner
     * layout params and the `helperWindow` removal rely on that type.
     */
    RelativeLayout getRootView(){
        return findViewById(R.id.root);
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner before `super.onDestroy()`, so the ad view's resources are released
        // while the activity still exists.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }



}
