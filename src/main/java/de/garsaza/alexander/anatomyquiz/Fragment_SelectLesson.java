/*
 * Shows a scrollable list of anatomy lessons that the user can filter by four categories, reorder
 * by one of three resource-backed orderings, multi-select and start as a quiz. onCreate reads
 * preferences and builds levelInfo and filteredLevelInfo, and onCreateView then wires a
 * RecyclerView whose nested adapter maps adapter position p to filteredLevelInfo[p - 1], between a
 * header row and a trailing row. Checkbox and spinner changes rebuild the filtered list and reset
 * the adapter, which clears the selection kept both in the adapter's flags and in levelsSelected.
 * The start button expands the selection into a lesson list for the InterActionListener, which
 * must be set before any row or button callback fires. An AsyncTask per bound row loads thumbnails
 * and structure text off the main thread.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelData;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fragment_SelectLesson extends Fragment
{
    /**
     * Preference key for the %-separated string of unlocked lesson IDs read and extended by
     * videoWatched.
     */
    public static final String LEVELS = "levels";
    /**
     * Preference key holding the spinner index for the lesson ordering: 1 and 2 pick the body-part
     * and quick-start arrays, and any other value picks the topic array.
     */
    public static final String ORDER = "howToOrder";
    private RecyclerView recyclerView;
    /**
     * Full lesson list for the current ordering, rebuilt by filteredLevels from the string array
     * that ORDER selects.
     */
    private List<LevelInfo.LevelIDs> levelInfo;
    /**
     * Chosen lessons stored as level minus one, which the start button uses as indices into a
     * freshly loaded list for the same ordering; it is cleared whenever the adapter is reset.
     */
    private List<Integer> levelsSelected;
    private RelativeLayout startSelected;
    private Resources resources;
    private SharedPreferences shp;
    private InterActionListener listener;
    private SharedPreferences.Editor editor;
    private String watchedVids;
    private SelectLevelAdapter adapter;
    private RelativeLayout filterContainer;
    /**
     * Adapter view types: position 0 is HEADER, the last position is COMING_SOON and every
     * position between is a ROW.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;
    private static final int COMING_SOON = 2;
    /**
     * Current vertical offset of the filter bar, kept between minus its height and 0 by the scroll
     * listener.
     */
    private float translation = 0;
    /**
     * Category filters toggled by the checkboxes; a false flag drops that category from
     * filteredLevelInfo and keeps the start button from adding its unchosen lessons.
     */
    private boolean bSkeleton = true;
    private boolean bMuscle = true;
    private boolean bOrgans = true;
    private boolean bVessel = true;
    /**
     * Lessons actually shown, in display order; row p of the adapter shows element p - 1.
     */
    private List<LevelInfo.LevelIDs> filteredLevelInfo;
    /**
     * Counts how many times onCreate has run while help was still enabled, capped by the check
     * below.
     */
    private final String KEY_SHOW_HELP_COUNT = "countOfShowHelp";
    private boolean showHelp = true;
    /**
     * Language preference passed to Database.getLessonData by the thumbnail loader; it falls back
     * to "latin" when unset.
     */
    String language;
    static final String CONTAINS_SKELETON = "skeleton";
    static final String CONTAINS_MUSCLE = "muscle";
    static final String CONTAINS_ORGANS = "organs";
    static final String CONTAINS_VESSEL = "vessel";
    /**
     * %-separated lesson IDs, each followed by a %, that updateWatchedVids assigns to watchedVids
     * and videoWatched uses as the default when LEVELS is unset.
     */
    public static final String DEFAULT_UNLOCKED ="skeleton_1%muscle_1%organs_1%vessel_artery_overview%skeleton_2%skeleton_7%skeleton_3%skeleton_3_2%skeleton_4%skeleton_5%skeleton_skull_kaudal%skeleton_6%skeleton_plus_1%skeleton_plus_2%skeleton_lig_elbow%skeleton_lig_pelvis%muscle_1%muscle_2%muscle_inner_trunk%muscle_3%muscle_back_cut%muscle_back%muscle_inner_back%muscle_shoulder_joint%muscle_3_2%muscle_4%muscle_leg%muscle_face%muscle_neck%muscle_pharynx%organs_1%organs_2%organs_3%organs_4%organs_situs%organs_ren%organs_liver%organs_pancreas%organs_oris%organs_brain%vessel_artery_overview%vessel_neck%vessel_situs1%";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is non-null here because onCreate runs while the fragment is attached; all
        // later preference reads and writes go through shp and editor.
        shp = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        language = shp.getString("newBetterLanguage", "latin");
        editor = shp.edit();

        // Help shows on the first two creations only: a stored 0 shows help and stores 1, a 1
        // shows help and stores 2, and from 2 on the count stays put and help is off.
        int countOfShowHelp = shp.getInt(KEY_SHOW_HELP_COUNT, 0);
        if (countOfShowHelp < 2) {
            showHelp = true;
            editor.putInt(KEY_SHOW_HELP_COUNT, ++countOfShowHelp);
            editor.apply();
        } else {
            showHelp = false;
        }

        updateWatchedVids();
        levelsSelected = new ArrayList<>();
        // Loads the topic ordering first; filteredLevels below replaces it with whatever ordering
        // ORDER holds, using resources assigned just before.
        levelInfo = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic));
        resources = getResources();
        filteredLevels();
    }

    /**
     * Forwards to the listener, so setInterActionListener must have been called first.
     */
    private void notUnlocked(String description, int pos) {
        listener.notUnlocked(description, pos);
    }


    /**
     * commit writes synchronously. Setting the adapter again resets the row selection and the
     * chosen lessons, so the list is scrolled back to pos below the filter bar.
     */
    public void videoWatched(String lvl, int pos) {
        // Taken before updateAdapter so the same layout manager can restore the position after the
        // adapter is reset.
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Appends the new ID with a trailing % to the stored list, so each entry stays
        // %-terminated like DEFAULT_UNLOCKED.
        watchedVids = shp.getString(LEVELS, DEFAULT_UNLOCKED);
        watchedVids+= lvl+"%";
        editor.putString(LEVELS, watchedVids);
        editor.commit();
        updateWatchedVids();
        updateAdapter();
        // The offset equals the bar's height minus its translation: with a 120 px bar slid up by
        // 40 px, the offset is 120 - (-40) = 160.
        lm.scrollToPositionWithOffset(pos, (int) (filterContainer.getHeight() - filterContainer.getTranslationY()));
    }

    /**
     * Sets watchedVids to the DEFAULT_UNLOCKED constant without reading preferences, so after
     * videoWatched the field holds the default again while LEVELS keeps the appended list.
     */
    private void updateWatchedVids() {
        watchedVids = DEFAULT_UNLOCKED;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_level, container, false);

        recyclerView = v.findViewById(R.id.selectLevelContainer);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        // One adapter instance lives for the whole view; every later refresh re-sets this same
        // object on the RecyclerView.
        adapter = new SelectLevelAdapter(inflater, this);
        // No item animator, so rows swap in place when the adapter is re-set after a filter or
        // order change.
        recyclerView.setItemAnimator(null);
        filterContainer = v.findViewById(R.id.filterGroup);
        startSelected = v.findViewById(R.id.startSelected);
        Spinner spinner = v.findViewById(R.id.spinnerOrder);
        CheckBox cbSkeleton = v.findViewById(R.id.cbSkeleton);
        CheckBox cbMuscle = v.findViewById(R.id.cbMuscle);
        CheckBox cbOrgans = v.findViewById(R.id.cbOrgans);
        CheckBox cbVessel = v.findViewById(R.id.cbVessel);

        // All four boxes share cbListener, which tells them apart by view ID.
        cbSkeleton.setOnCheckedChangeListener(cbListener);
        cbMuscle.setOnCheckedChangeListener(cbListener);
        cbOrgans.setOnCheckedChangeListener(cbListener);
        cbVessel.setOnCheckedChangeListener(cbListener);

        // First attach: onAttachedToRecyclerView sizes the selection flags to the current
        // filteredLevelInfo, which onCreate has already built.
        updateAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // slide the filter bar out while scrolling down and back in while scrolling up
                if (dy < 0) {
                    // Example with a 120 px bar: translation 0 and dy = 50 gives -50; dy = 100
                    // then gives max(-150, -120) = -120; dy = -30 gives min(-90, 0) = -90.
                    translation = Math.min(translation - dy, 0);
                }
                if (dy > 0) {
                    translation = Math.max(translation - dy, -(filterContainer.getHeight()));
                }
                filterContainer.setTranslationY(translation);
            }
        });
        startSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's focus count, not levelsSelected, decides whether anything is
                // chosen; with none, a toast is shown instead.
                if (adapter.getFocusedCount() > 0) {
                    // Sorted ascending so that, in the loop below, the first index found for each
                    // category is also its smallest.
                    Collections.sort(levelsSelected);
                    {
                        List<LevelInfo.LevelIDs> quiz = new ArrayList<>();
                        // Reloads the list for the stored ordering, so the indices in
                        // levelsSelected (level minus one) point into a list built from the same
                        // array the rows were shown from.
                        int topic = shp.getInt(ORDER, 0);
                        List<LevelInfo.LevelIDs> sortedLevelInfo;
                        switch (topic) {
                            case 1:
                                sortedLevelInfo = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesBodyPart));

                                break;
                            case 2:
                                sortedLevelInfo = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesQuickStart));
                                break;
                            default:
                                sortedLevelInfo = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic));
                        }
                        // 1000 means no lesson of that category is selected; the checks below rely
                        // on real indices staying under 1000.
                        int skeletonIndex = 1000, muscleIndex = 1000, organsIndex = 1000, vesselIndex = 1000;
                        // Each chosen lesson goes into quiz in ascending index order, is flagged
                        // wasSelected, and sets the first index of every category whose word its
                        // levelID contains.
                        for (Integer x : levelsSelected) {
                            LevelInfo.LevelIDs id = sortedLevelInfo.get(x);
                            id.wasSelected = true;
                            // Categories are detected by substring, so one ID containing two
                            // category words counts for both.
                            if (1000 == skeletonIndex && id.levelID.contains(CONTAINS_SKELETON)) {
                                skeletonIndex = x;
                            }
                            if (1000 == muscleIndex && id.levelID.contains(CONTAINS_MUSCLE)) {
                                muscleIndex = x;
                            }
                            if (1000 == organsIndex && id.levelID.contains(CONTAINS_ORGANS)) {
                                organsIndex = x;
                            }
                            if (1000 == vesselIndex && id.levelID.contains(CONTAINS_VESSEL)) {
                                vesselIndex = x;
                            }
                            quiz.add(id);
                        }
                        // Starts at the smallest first-selected index of all four categories and
                        // walks to the end. Example: chosen indices 3 (skeleton) and 7 (muscle)
                        // start the walk at 3; an unchosen skeleton lesson at 5 is added because 3
                        // < 5, a muscle lesson at 5 is not because 7 > 5, and an organs lesson at
                        // 5 is added because organsIndex is still 1000.
                        for (int x = Math.min(Math.min(skeletonIndex, muscleIndex), Math.min(organsIndex, vesselIndex));
                             x < sortedLevelInfo.size(); ++x) {
                            LevelInfo.LevelIDs id = sortedLevelInfo.get(x);
                            // Skips lessons the user chose; this compares objects from the same
                            // sortedLevelInfo list.
                            if (!quiz.contains(id)) {
                                // Automatically added lessons get wasSelected false, which
                                // separates them from the chosen ones in the list sent to
                                // startQuiz.
                                if (bSkeleton && (skeletonIndex < x || skeletonIndex == 1000) && id.levelID.contains(CONTAINS_SKELETON)) {
                                    id.wasSelected = false;
                                    // IDs found in this %-separated list, the one that also gives
                                    // rows the onlyInPro background and click handling, are never
                                    // added; the test is a substring check on the whole string.
                                    if (!"skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck"
                                            .contains(id.levelID)) {
                                        quiz.add(id);
                                    }
                                }
                                if (bMuscle && (muscleIndex < x || muscleIndex == 1000) && id.levelID.contains(CONTAINS_MUSCLE)) {
                                    id.wasSelected = false;
                                    if (!"skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck"
                                            .contains(id.levelID)) {
                                        quiz.add(id);
                                    }
                                }
                                if (bOrgans && (organsIndex < x || organsIndex == 1000) && id.levelID.contains(CONTAINS_ORGANS)) {
                                    id.wasSelected = false;
                                    if (!"skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck"
                                            .contains(id.levelID)) {
                                        quiz.add(id);
                                    }
                                }
                                if (bVessel && (vesselIndex < x || vesselIndex == 1000) && id.levelID.contains(CONTAINS_VESSEL)) {
                                    id.wasSelected = false;
                                    if (!"skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck"
                                            .contains(id.levelID)) {
                                        quiz.add(id);
                                    }
                                }
                            }
                        }
                        // quiz holds the chosen lessons first in index order, then the added ones
                        // in list order.
                        listener.startQuiz(quiz);
                    }
                } else {
                    M.toast(getContext(), R.string.noLevelsSelected);
                }
            }
        });


        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getContext(), R.array.order, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter1);
        // Restores the saved ordering before the listener is attached.
        spinner.setSelection(shp.getInt(ORDER, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // commit stores the new index before filteredLevels reads ORDER back from the
                // preferences.
                editor.putInt(ORDER, position);
                editor.commit();
                // Rebuilding and re-setting the adapter also drops any current selection, since
                // the old indices belong to the previous ordering.
                filteredLevels();
                updateAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startSelected.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        return v;
    }

    /**
     * Loads levelInfo for the stored ordering, then copies it into filteredLevelInfo without the
     * lessons of any unchecked category.
     */
    private void filteredLevels() {
        switch (shp.getInt(ORDER, 0)) {
            case 1:
                levelInfo = LevelInfo.getLevelInfo(resources.getStringArray(R.array.lessonNamesBodyPart));
                break;
            case 2:
                levelInfo = LevelInfo.getLevelInfo(resources.getStringArray(R.array.lessonNamesQuickStart));
                break;
            default:
                levelInfo = LevelInfo.getLevelInfo(resources.getStringArray(R.array.lessonNamesTopic));
        }

        // A copy, so removals here leave levelInfo whole.
        filteredLevelInfo = new ArrayList<>(levelInfo);
        List<Integer> toBeRemoved = new ArrayList<>();
        // Walks backwards so the collected indices are in descending order; removing the highest
        // first keeps the lower indices pointing at the same elements.
        for (int x = filteredLevelInfo.size() - 1; x >= 0; --x) {
            if (!bSkeleton && filteredLevelInfo.get(x).levelID.contains(CONTAINS_SKELETON)) {
                toBeRemoved.add(x);
            }
            if (!bMuscle && filteredLevelInfo.get(x).levelID.contains(CONTAINS_MUSCLE)) {
                toBeRemoved.add(x);
            }
            if (!bOrgans && filteredLevelInfo.get(x).levelID.contains(CONTAINS_ORGANS)) {
                toBeRemoved.add(x);
            }
            if (!bVessel && filteredLevelInfo.get(x).levelID.contains(CONTAINS_VESSEL)) {
                toBeRemoved.add(x);
            }
        }
        for (Integer x : toBeRemoved) {
            // The cast to int calls remove by index rather than remove by value on the Integer.
            filteredLevelInfo.remove((int)x);
        }
    }

    /**
     * Field initializer, so the listener exists before onCreateView attaches it; IDs that match no
     * case change no flag but still refilter.
     */
    CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbSkeleton:
                    bSkeleton = isChecked;
                    break;
                case R.id.cbMuscle:
                    bMuscle = isChecked;
                    break;
                case R.id.cbOrgans:
                    bOrgans = isChecked;
                    break;
                case R.id.cbVessel:
                    bVessel = isChecked;
                    break;
            }
            // filteredLevels must run before updateAdapter, because re-attaching sizes the
            // selection flags from filteredLevelInfo.
            filteredLevels();
            updateAdapter();
        }
    };

    /**
     * Resets the list after any change to filteredLevelInfo: re-setting the adapter re-runs
     * onAttachedToRecyclerView, which clears the row flags and focus count, so levelsSelected is
     * cleared here to match.
     */
    private void updateAdapter() {
        // toggleStart runs after this, so it reads the focus count already reset to 0 and shows
        // the inactive colour.
        recyclerView.setAdapter(adapter);
        toggleStart();
        // The null check covers a call before onCreate has created the list.
        if(levelsSelected != null) levelsSelected.clear();
    }

    public void setInterActionListener(InterActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host: notUnlocked via the fragment's private helper, startQuiz from the
     * start button, onlyInPro for taps on restricted rows and startShowContent from a row's
     * content button.
     */
    public interface InterActionListener {
        void notUnlocked(String description, int pos);

        void startQuiz(List<LevelInfo.LevelIDs> selectedLevels);

        void onlyInPro();

        void startShowContent(String lvlID);
    }

    /**
     * Colours the start bar by the adapter's focus count: theme colour when at least one row is
     * chosen, otherwise the fixed ARGB literal.
     */
    private void toggleStart() {
        int countOfSelected = adapter.getFocusedCount();
        if (countOfSelected > 0) {
            startSelected.setBackgroundColor(getResources().getColor(R.color.myThemeColor));
        } else {
            startSelected.setBackgroundColor(0xEE888888);
        }
    }

    /**
     * Lays out one header, one row per entry of the fragment's filteredLevelInfo and one trailing
     * row, and keeps per-position selection flags that it mirrors into the fragment's
     * levelsSelected.
     */
    static class SelectLevelAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private Fragment_SelectLesson ref;
        /**
         * Selection flag per adapter position, including the header and trailing positions, sized
         * when the adapter is attached.
         */
        private boolean[] booleans;
        /**
         * Number of true entries in booleans, kept in step by the row click handler.
         */
        private int focusedCount = 0;
        /**
         * Placeholder set on every bind until the thumbnail task delivers the real image.
         */
        private Drawable whiteDrawable;

        public SelectLevelAdapter(LayoutInflater inflater, Fragment_SelectLesson ref) {
            this.inflater = inflater;
            this.ref = ref;
            whiteDrawable = ref.getResources().getDrawable(R.drawable.white_background);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // getItemCount is filteredLevelInfo size plus 2, so the fragment must have filtered
            // its list before each attach.
            booleans = new boolean[getItemCount()];
            for (int i = 0; i < getItemCount(); i++) {
                booleans[i] = false;
            }
            // Reset together with the flags; setAdapter with this same instance lands here again,
            // which is how updateAdapter clears the selection.
            focusedCount = 0;
            super.onAttachedToRecyclerView(recyclerView);
        }

        private int getFocusedCount() {
            return focusedCount;
        }

        class SelectLevelViewHolder extends RecyclerView.ViewHolder {
            TextView levelTitle, levelDescription, descriptionHolder;
            RelativeLayout rowBackground;
            ImageView thumbnail, newIcon;
            ProgressBar loadingBar;
            Button showContent;
            /**
             * Adapter position this holder is bound to, set on each bind and used both by the
             * click handler and to discard stale thumbnail results.
             */
            int position = 0;

            public SelectLevelViewHolder(View itemView) {
                super(itemView);
                levelTitle = itemView.findViewById(R.id.tvDescription);
                levelDescription = itemView.findViewById(R.id.tvAuthor);
                descriptionHolder = itemView.findViewById(R.id.descriptionHolder);
                showContent = itemView.findViewById(R.id.showContent);
                rowBackground = itemView.findViewById(R.id.rowBackground);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                loadingBar = itemView.findViewById(R.id.loadingBar);
                newIcon = itemView.findViewById(R.id.newIcon);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        switch (v.getId()) {
                            case (R.id.rowBackground):
                                // Row p shows filteredLevelInfo[p - 1]; an ID found in the
                                // restricted list only triggers onlyInPro and never changes
                                // selection.
                                if ("skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck"
                                        .contains(ref.filteredLevelInfo.get(position - 1).levelID)) {
                                    ref.listener.onlyInPro();
                                }
                                else if (!booleans[position]) {
                                    // Selecting: the flag is keyed by adapter position, while
                                    // levelsSelected gets the lesson's level minus one.
                                    rowBackground.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.grid_background_focused));
                                    booleans[position] = true;
                                    focusedCount++;
                                    if (ref.showHelp) {
                                        if (focusedCount == 1) {
                                            M.toast(ref.getContext(), R.string.clickStart);
                                        }
                                    }
                                    ref.toggleStart();
                                    // The help toast above appears only when this is the first
                                    // chosen row and help is still on.
                                    ref.levelsSelected.add(ref.filteredLevelInfo.get(position - 1).level - 1);
                                } else {
                                    rowBackground.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.grid_background));
                                    booleans[position] = false;
                                    // Deselecting mirrors selection: count down, recolour the
                                    // start bar, then drop the matching index from levelsSelected.
                                    focusedCount--;
                                    ref.toggleStart();
                                    // indexOf returns an int, so remove by index takes out exactly
                                    // that entry instead of treating the number as a value.
                                    ref.levelsSelected.remove(ref.levelsSelected.indexOf(ref.filteredLevelInfo.get(position - 1).level - 1));
                                }
                                break;
                            case (R.id.showContent):
                                // Sends the text the thumbnail task placed in descriptionHolder,
                                // so before that task finishes it is whatever the layout holds.
                                String lvls = descriptionHolder.getText().toString();
                                ref.listener.startShowContent(lvls);
                                break;
                        }
                    }
                };
                rowBackground.setOnClickListener(listener);
                showContent.setOnClickListener(listener);
            }
        }

        /**
         * Sets up a spinner inside the header row layout with the same ordering entries; this one
         * gets no listener or saved selection.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
                Spinner spinner = itemView.findViewById(R.id.spinnerOrder);
                ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(ref.getContext(), R.array.order, android.R.layout.simple_spinner_item);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter1);
            }
        }

        /**
         * Trailing row with no bound data.
         */
        class ComingSoonViewHolder extends RecyclerView.ViewHolder {
            public ComingSoonViewHolder(View v) {
                super(v);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v;
            // Any type other than ROW or COMING_SOON, meaning HEADER, gets the header layout.
            if (viewType == ROW) {
                v = inflater.inflate(R.layout.recycler_view_select_level_row, parent, false);
                return new SelectLevelViewHolder(v);
            } else if (viewType == COMING_SOON) {
                v = inflater.inflate(R.layout.recycler_view_coming_soon, parent, false);
                return new ComingSoonViewHolder(v);
            } else {
                v = inflater.inflate(R.layout.recycler_view_header, parent, false);
                return new HeaderViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == ROW) {
                SelectLevelViewHolder viewHolder = (SelectLevelViewHolder) holder;
                // The placeholder goes first so a recycled holder does not show the previous row's
                // thumbnail while the new one loads.
                viewHolder.thumbnail.setImageDrawable(whiteDrawable);
                viewHolder.position = position;
                // Position is stored before the task starts, because the task captures it to check
                // the holder later; it gets the thumbnail name and level ID.
                new MyAsyncThumbnailLoader(ref, viewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ref.filteredLevelInfo.get(position - 1).thumbnailName, ref.filteredLevelInfo.get(position - 1).levelID);
                viewHolder.thumbnail.setColorFilter(null);
                // Background priority: chosen, then restricted, then normal.
                if (booleans[position]) {
                    viewHolder.rowBackground.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.grid_background_focused));
                }
                else if ("skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck"
                        .contains(ref.filteredLevelInfo.get(position - 1).levelID)) {
                    viewHolder.rowBackground.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.grid_background_only_in_pro));
                } else {
                    viewHolder.rowBackground.setBackgroundDrawable(inflater.getContext().getResources().getDrawable(R.drawable.grid_background));
                }
                viewHolder.levelTitle.setText(ref.filteredLevelInfo.get(position - 1).levelName);
                viewHolder.levelDescription.setText(ref.filteredLevelInfo.get(position - 1).levelDescription);
                // Lesson IDs already shown to the user, %-separated; the default list applies
                // until anything is stored under this key.
                String viewed = ref.shp.getString("key_for_played_lessons", "skeleton_1%skeleton_2%skeleton_7%skeleton_3%skeleton_3_2%skeleton_hand%skeleton_4%skeleton_foot%skeleton_5%skeleton_skull_kaudal%skeleton_6%skeleton_plus_1%skeleton_plus_2%skeleton_lig_elbow%skeleton_lig_pelvis%skeleton_lig_vertebra%muscle_1%muscle_2%muscle_inner_trunk%muscle_3%muscle_back_cut%muscle_back%muscle_inner_back%muscle_shoulder_joint%muscle_3_2%muscle_4%muscle_leg%muscle_face%muscle_neck%muscle_pharynx%organs_1%organs_2%organs_3%organs_4%organs_situs%organs_ren%organs_liver%organs_pancreas%organs_oris%organs_brain%organs_section%vessel_artery_overview%vessel_chest%vessel_arms%vessel_neck%vessel_heart%vessel_brain%vessel_brain2%vessel_situs1%vessel_situs2%vessel_situs3%muscle_hand");
                // The first time a lesson is bound it gets the new icon and its ID is appended, so
                // later binds find it and hide the icon. Example: an ID missing from the list
                // shows the icon once and is stored as "…%" plus the ID.
                if (!Arrays.asList(viewed.split("%")).contains(ref.filteredLevelInfo.get(position-1).levelID)) {
                    viewHolder.newIcon.setVisibility(View.VISIBLE);
                    ref.editor.putString("key_for_played_lessons", viewed + "%" + ref.filteredLevelInfo.get(position-1).levelID);
                    ref.editor.apply();
                } else {
                    viewHolder.newIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Rows plus header plus trailing row: 3 filtered lessons give 5 items, positions 0 to
            // 4.
            return ref.filteredLevelInfo.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 filtered lessons, position 0 is HEADER, 4 is COMING_SOON and 1 to 3 are ROW.
            if (position == 0) {
                return HEADER;
            } else if (ref.filteredLevelInfo.size() + 1 == position) {
                return COMING_SOON;
            } else {
                return ROW;
            }
        }
    }

    /**
     * Loads one row's thumbnail and structure list in the background, then applies them only if
     * the holder still shows the row it was started for.
     */
    static class MyAsyncThumbnailLoader extends AsyncTask<String, Void, Drawable> {
        private Fragment_SelectLesson ref;
        private SelectLevelAdapter.SelectLevelViewHolder holder;
        /**
         * Collects one bullet line per structure; each task instance starts with an empty string.
         */
        private String description = "";
        /**
         * Position the holder had when the task was created, compared with its current position in
         * onPostExecute.
         */
        private int position;

        public MyAsyncThumbnailLoader(Fragment_SelectLesson ref, SelectLevelAdapter.SelectLevelViewHolder holder) {
            this.ref = ref;
            this.holder = holder;
            this.position = holder.position;
        }

        @Override
        protected Drawable doInBackground(String... objects) {
            // Resolves the drawable by name in the package of this class and loads it; objects[0]
            // is the thumbnail name and objects[1] the level ID.
            int id = ref.resources.getIdentifier(objects[0], "drawable", Fragment_SelectLesson.class.getPackage().getName());
            Drawable thumbnail = ref.resources.getDrawable(id);
            // Queries the lesson's structures in the fragment's current language, still off the
            // main thread.
            List<LevelData> lData =Database.getLessonData(objects[1], ref.language);
            for (LevelData ld : lData) {
                // Each line is a space, a bullet, a space, the structure and a newline, e.g. " •
                // name\n".
                description+= " \u2022 "+ld.structure+"\n";
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Drawable thumbnail) {
            // A holder bound to another row meanwhile keeps that row's own task.
            if (holder.position != position)
                return;
            // Runs on the main thread: shows the image, hides the loading bar and fills the text
            // that the content button later sends.
            holder.thumbnail.setImageDrawable(thumbnail);
            holder.loadingBar.setVisibility(View.GONE);
            holder.descriptionHolder.setText(description);
        }
    }
}
