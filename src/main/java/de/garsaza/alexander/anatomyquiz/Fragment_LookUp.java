/*
 * Lets the user search anatomy structure names across every lesson in a chosen term language, view
 * one structure's labelled image, and pick result rows to start a quiz. onCreate reads the stored
 * language, and loadData builds one record per structure from Database plus the list of names for
 * the search dropdown. searchJob filters those records into filteredLessonInfo, which
 * SelectLevelAdapter reads directly by position. Row taps record selection flags in the adapter
 * and level IDs in LessonsSelected, and the start button hands the matching lesson IDs to the host
 * through InterActionListener. Images are decoded on the AsyncTask thread pool and set when each
 * task finishes.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.garsaza.alexander.anatomyquiz.helperclasses.AutoResizeTextView;
import de.garsaza.alexander.anatomyquiz.helperclasses.Database;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelData;
import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The host must call setInterActionListener before the user can tap start, a locked row or back,
 * since those paths call listener without a null check.
 */
public class Fragment_LookUp extends Fragment {
    public static final String ORDER = "howToOrder";
    /**
     * The list the adapter shows; adapter positions index straight into it. loadData replaces it
     * with a new empty list, and searchJob clears and refills it in place.
     */
    private List<LessonInfoAndData> filteredLessonInfo;
    private RecyclerView recyclerView;
    private AutoCompleteTextView inputSearch;
    private TextView noItems;
    private RelativeLayout structureContainer;
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int ROW = 1;
    /**
     * One record per structure per lesson for the current language, rebuilt by each loadData call.
     */
    private List<LessonInfoAndData> listInfoData;
    /**
     * Level IDs of chosen rows, one entry per chosen row, so a lesson with two chosen structures
     * appears twice.
     */
    private List<String> LessonsSelected;
    /**
     * Never changed in this class, so the hint toast shows each time the selection count rises to
     * one.
     */
    private boolean showHelp = true;
    private SharedPreferences shp;
    private SharedPreferences.Editor editor;
    private float translation = 0;
    private InterActionListener listener;
    private SelectLevelAdapter adapter;
    private RelativeLayout startSelected;
    private RadioGroup radioLangOfTerm;
    /**
     * Term language code as stored in preferences: "english", "germanLang", "spanishLang",
     * "baguette" or "latin". It is passed to Database.getLessonData.
     */
    private String language;
    /**
     * Deduplicated structure names for the dropdown, rebuilt by loadData.
     */
    private String[] structureNames;
    private ImageView structureView;
    private TextView structureLookUpName;
    private RelativeLayout langOfTermContainer;
    private ProgressBar loadingBarStructure;


    /*
     * AsyncTask thumbnail loader
     */
    static class MyAsyncThumbnailLoader extends AsyncTask<LessonInfoAndData, Void, Drawable> {
        private Fragment_LookUp ref;
        private SelectLevelAdapter.SelectLevelViewHolder holder;

        private int position;

        /**
         * Snapshots the holder's bound position so onPostExecute can tell whether the holder was
         * rebound while decoding.
         */
        private MyAsyncThumbnailLoader(Fragment_LookUp ref, SelectLevelAdapter.SelectLevelViewHolder holder) {
            super();
            this.ref = ref;
            this.holder=holder;
            this.position=holder.position;
        }

        @Override
        protected Drawable doInBackground(LessonInfoAndData... info) {
            M.log("Name: "+info[0].DrawableName);

            // The name is resolved to an id in the app package; getIdentifier returns 0 for an
            // unknown name and getDrawable then throws Resources.NotFoundException on the worker
            // thread.
            Drawable background = ref.getResources().getDrawable(ref.getResources().getIdentifier(info[0].DrawableName, "drawable", "de.garsaza.alexander.anatomyquiz"));

            //Add top layer
            Drawable pointerAndLabels = ref.getResources().getDrawable(ref.getResources().getIdentifier(info[0].LayerResource, "drawable", "de.garsaza.alexander.anatomyquiz"));

            // Layer order sets draw order: the pointer and label drawable is painted over the
            // background.
            return new LayerDrawable(new Drawable[]{background, pointerAndLabels});
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A holder bound to another row meanwhile keeps that row's own task.
            if(holder.position!=position)
                return;
            // Replaces the white placeholder set in onBindViewHolder and hides the row's spinner.
            holder.thumbnail.setImageDrawable(drawable);
            holder.loadingBar.setVisibility(View.GONE);
        }
    }
    /*
     * AsyncTask thumbnail loader for pro content
     */
    static class MyAsyncThumbnailLoaderPro extends AsyncTask<LessonInfoAndData, Void, Drawable> {
        private Fragment_LookUp ref;
        private SelectLevelAdapter.SelectLevelViewHolder holder;

        private int position;

        private MyAsyncThumbnailLoaderPro(Fragment_LookUp ref, SelectLevelAdapter.SelectLevelViewHolder holder) {
            super();
            this.ref = ref;
            this.holder=holder;
            this.position=holder.position;
        }

        @Override
        protected Drawable doInBackground(LessonInfoAndData... info) {

            // Rows in the locked list get only the lesson's thumbnail, with no structure layer on
            // top.
            return ref.getResources().getDrawable(ref.getResources().getIdentifier(info[0].thumbnailName, "drawable", "de.garsaza.alexander.anatomyquiz"));
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A holder bound to another row meanwhile keeps that row's own task.
            if(holder.position!=position)
                return;
            holder.thumbnail.setImageDrawable(drawable);
            holder.loadingBar.setVisibility(View.GONE);
        }
    }
    /*
     * AsyncTask for structure in LookUp
     */
    static class MyAsyncStructureLoader extends AsyncTask<LessonInfoAndData, Void, Drawable> {
        private Fragment_LookUp ref;

        /**
         * Only one image view exists, so this loader does no stale check; when several run, the
         * last to finish sets the image.
         */
        private MyAsyncStructureLoader(Fragment_LookUp ref) {
            super();
            this.ref = ref;
        }

        @Override
        protected Drawable doInBackground(LessonInfoAndData... info) {


            Drawable background = ref.getResources().getDrawable(ref.getResources().getIdentifier(info[0].DrawableName, "drawable", "de.garsaza.alexander.anatomyquiz"));

            //Add top layer
            Drawable pointerAndLabels= ref.getResources().getDrawable(ref.getResources().getIdentifier(info[0].LayerResource, "drawable", "de.garsaza.alexander.anatomyquiz"));

            Drawable[] layers = new Drawable[2];
            layers[0] = background;
            layers[1] = pointerAndLabels;

            // Same two-layer stack as the row thumbnail, shown full size in the structure view.
            return new LayerDrawable(layers);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // Runs on the main thread, so it may touch the fragment's views directly.
            ref.structureView.setImageDrawable(drawable);

            ref.loadingBarStructure.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the same preference file the rest of the app reads, to pick up the chosen term
        // language.
        shp = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        // Falls back to "latin" when no language has been stored.
        language = shp.getString("newBetterLanguage", "latin");
        this.editor = shp.edit();


        //Set up set of selected lessons
        LessonsSelected = new ArrayList<>();


        // Must run here, before onCreateView, because that method hands structureNames to the
        // dropdown adapter.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_look_up, container, false);

        //Recycler with the search results
        recyclerView = v.findViewById(R.id.selectLevelContainer);
        // Rows stack vertically, one per matching structure.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads filteredLessonInfo through this fragment reference, so it stays in
        // step with searches without a copy.
        adapter = new SelectLevelAdapter(inflater, this);
        // No item animator, so rebinding after a search does not animate rows.
        recyclerView.setItemAnimator(null);

        //Start button
        startSelected = v.findViewById(R.id.startSelected);


        //Search field
        inputSearch = v.findViewById(R.id.inputSearch);

        //Structure container
        structureContainer = v.findViewById(R.id.structureContainer);
        // Hidden until a row's show button opens it; the back arrow and backKeyPressed hide it
        // again.
        structureContainer.setVisibility(View.GONE);

        structureLookUpName = v.findViewById(R.id.structureLookUpName);
        structureView = v.findViewById(R.id.structureView);

        noItems = v.findViewById(R.id.noItems);

        langOfTermContainer = v.findViewById(R.id.langOfTermContainer);

        ImageView arrowToList = v.findViewById(R.id.backArrowStructure);
        radioLangOfTerm = v.findViewById(R.id.lookUpLangRadio);


        arrowToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                structureContainer.setVisibility(View.GONE);
            }
        });

        loadingBarStructure = v.findViewById(R.id.loadingBarStructure);

        //adapter to allow searching
        ArrayAdapter<String> lookUpAdapter = new ArrayAdapter<> (getContext(),android.R.layout.simple_dropdown_item_1line,structureNames);
        // Suggests structure names as the user types; picking one triggers searchJob through the
        // item click listener.
        inputSearch.setAdapter(lookUpAdapter);

        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field itself also runs a search, so an empty field resets the list.
                searchJob();
            }
        });


        inputSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchJob();
            }
        });

        //Which language of term
        switch (language) {
            // Sets the radio button and the hint to match the stored language before the change
            // listener is attached, so this check does not reload data.
            case "english":
                radioLangOfTerm.check(R.id.english);
                inputSearch.setHint(getResources().getString(R.string.searchInEnglish));
                break;
            case "germanLang":
                radioLangOfTerm.check(R.id.german);
                inputSearch.setHint(getResources().getString(R.string.searchInGerman));
                break;
            case "spanishLang":
                radioLangOfTerm.check(R.id.spanish);
                inputSearch.setHint(getResources().getString(R.string.searchInSpanish));
                break;
            case "baguette":
                radioLangOfTerm.check(R.id.french);
                inputSearch.setHint(getResources().getString(R.string.searchInFrench));
                break;
            // Any unknown stored value is treated as Latin.
            case "latin":
            default:
                radioLangOfTerm.check(R.id.latin);
                inputSearch.setHint(getResources().getString(R.string.searchInLating));
                break;
        }

        radioLangOfTerm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch updates only the field and the hint; the choice is not written back
                // to preferences here.
                switch (checkedId) {
                    case R.id.english:
                        language="english";
                        inputSearch.setHint(getResources().getString(R.string.searchInEnglish));
                        break;
                    case R.id.german:
                        language="germanLang";
                        inputSearch.setHint(getResources().getString(R.string.searchInGerman));
                        break;
                    case R.id.spanish:
                        language="spanishLang";
                        inputSearch.setHint(getResources().getString(R.string.searchInSpanish));
                        break;
                    case R.id.french:
                        language="baguette";
                        inputSearch.setHint(getResources().getString(R.string.searchInFrench));
                        break;
                    case R.id.latin:
                        language="latin";
                        inputSearch.setHint(getResources().getString(R.string.searchInLating));
                        break;
                }
                // Rebuilds records and names in the new language and swaps in a fresh empty
                // filteredLessonInfo, so earlier results are dropped from the data the adapter
                // reads.
                loadData();
                //adapter to allow searching
                ArrayAdapter<String> lookUpAdapter = new ArrayAdapter<> (getContext(),android.R.layout.simple_dropdown_item_1line,structureNames);
                // A new dropdown adapter is needed because structureNames now points to a new
                // array.
                inputSearch.setAdapter(lookUpAdapter);

            }

                });

        // The list is empty at this point, so this attaches the adapter with zero rows and greys
        // the start button.
        updateAdapter();

        startSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // focusedCount counts chosen rows; with none chosen a toast is shown instead of
                // starting.
                if(adapter.getFocusedCount()>0){
                    String[] topicLevel = getResources().getStringArray(R.array.lessonNamesTopic);

                    //Get IDs and turn them into a list, set the ones that are selected
                    List<LevelInfo.LevelIDs> allIDs = LevelInfo.getLevelInfo(topicLevel);
                    List<LevelInfo.LevelIDs> selectedIDs = new ArrayList<>();
                    // LessonsSelected holds a lesson once per chosen row; selectedIDs gets it
                    // once.
                    HashSet<String> chosenLessons = new HashSet<>(LessonsSelected);

                    // Outer loop over allIDs keeps the lesson order of the topic array, not the
                    // order in which rows were tapped.
                    for (LevelInfo.LevelIDs ids:allIDs) {
                        for (String s:chosenLessons) {
                            if(s.equals(ids.levelID)){

                                // Marks the shared LevelIDs object itself, which the quiz receives
                                // through selectedIDs.
                                ids.wasSelected=true;
                                selectedIDs.add(ids);

                            }
                        }
                    }


                    // Hands only the chosen lessons to the host, which runs the quiz.
                    listener.startQuiz(selectedIDs);
                }
                else{
                    M.toast(getContext(),R.string.noLevelsSelected);
                }

            }
        });

        return v;
    }

    /**
     * Runs a search on the current text: hides the keyboard and language picker, rebuilds
     * filteredLessonInfo, then reattaches the adapter.
     */
    private void searchJob(){
        //Close radio langOfTermContainer
        langOfTermContainer.setVisibility(View.GONE);

        //Close soft keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
        }
        //Remove focus
        View v = getActivity().getCurrentFocus();
        if(v!=null){
            v.clearFocus();
        }

        //Clear last list
        filteredLessonInfo.clear();


        //Get what word the person is looking for
        String toLookFor = inputSearch.getText().toString();


        //search for it and update adapter
        if(toLookFor.equals("")){
            // An empty query shows the language picker again and leaves the list empty; the
            // no-items label is not changed in this branch.
            langOfTermContainer.setVisibility(View.VISIBLE);
            updateAdapter();
        }
        else {
            for (LessonInfoAndData info :
                    listInfoData) {
                // Case-sensitive substring match: query "ab" matches "xaby" but not "xABy". A
                // record whose name appears in several lessons matches once per lesson.
                if (info.structure.contains(toLookFor)) {
                    filteredLessonInfo.add(info);
                }
            }


            //toggle whether no item was found
            if (filteredLessonInfo.size() == 0) {
                // The label shows only after a non-empty query found nothing.
                noItems.setVisibility(View.VISIBLE);
            } else {
                noItems.setVisibility(View.GONE);
            }

            // Reattaching resets the selection flags to the new row count and clears
            // LessonsSelected, so earlier choices never carry over into new results.
            updateAdapter();
        }


    }


    /**
     * Opens the overlay over the list with the name shown at once and the image filled in when the
     * loader finishes.
     */
    private void showStructure(LessonInfoAndData info){
        structureContainer.setVisibility(View.VISIBLE);
        structureLookUpName.setText(info.structure);

        MyAsyncStructureLoader myLoaderStructure = new MyAsyncStructureLoader(this);
        // Thread pool executor so decoding a structure image does not wait behind row thumbnail
        // loads.
        myLoaderStructure.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
    }


    /**
     * Flattens every lesson's structures into listInfoData in the current language and resets the
     * filtered list; it needs resources, so the fragment must be attached.
     */
    private void loadData() {
        listInfoData=new ArrayList<>();

        //load data
        List<LevelInfo.LevelIDs> allIDs = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic));
        // A set, so each name appears once in the dropdown even when several lessons share it; the
        // array order follows the set and is not sorted.
        HashSet<String> allStructureNames=new HashSet<>();


        for (LevelInfo.LevelIDs ids:allIDs) {

            // One LevelData per structure in the lesson, read in the selected language.
            List<LevelData> myData = Database.getLessonData(ids.levelID,language);
            for (LevelData data:myData){
                // Lesson fields are copied into each structure record so a row can show its lesson
                // name and be mapped back to its levelID.
                LessonInfoAndData datum= new LessonInfoAndData();
                datum.level=ids.level;
                datum.levelName=ids.levelName;
                datum.levelID=ids.levelID;
                datum.thumbnailName=ids.thumbnailName;
                datum.levelDescription=ids.levelDescription;
                datum.wasSelected=ids.wasSelected;

                datum.DrawableName=data.drawableName;
                datum.structure=data.structure;
                datum.LayerResource=data.layerName;
                datum.PointerResource=data.pointerName;
                listInfoData.add(datum);
                allStructureNames.add(data.structure);
            }

        }


        //Add them to search options
        structureNames=new String [allStructureNames.size()];
        // Fills the presized array in place.
        allStructureNames.toArray(structureNames);

        //Reset the filtered list
        filteredLessonInfo = new ArrayList<>();
    }



    /**
     * setAdapter reattaches the same adapter, which runs onAttachedToRecyclerView and so resizes
     * and clears the selection flags for the current list.
     */
    private void updateAdapter(){
        recyclerView.setAdapter(adapter);

        // Greys or colours the start button from the adapter's count.
        toggleStart();
        if(LessonsSelected!=null){
            // Keeps the chosen lesson IDs in step with the flags just cleared by reattaching.
            LessonsSelected.clear();
        }

    }

    /*
     * One class for level info and structure data
     */
    private static class LessonInfoAndData{
        /**
         * Lesson-level fields, copied from LevelInfo.LevelIDs.
         */
        private int level;
        private String levelName;
        private String levelID;
        private String thumbnailName;
        private String levelDescription;
        private boolean wasSelected;

        /**
         * Structure-level fields from LevelData; DrawableName and LayerResource are resource names
         * resolved by the loaders.
         */
        private String DrawableName;
        private String structure;

        private String LayerResource;
        private String PointerResource;

    }


    /*
     * Recycler View adapter for the search results, with ViewHolder
     */
    static class SelectLevelAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        /**
         * Selection flag per row position, sized to the item count when attached; onBindViewHolder
         * reads it to restore the highlight of recycled rows.
         */
        private boolean[] booleans;
        private Fragment_LookUp ref;
        /**
         * Number of true entries in booleans; toggleStart and the start button read it.
         */
        private int focusedCount=0;

        /**
         * Placeholder loaded once and shown in every row while its thumbnail loads.
         */
        private Drawable whiteDrawable;

        private SelectLevelAdapter(LayoutInflater inflater, Fragment_LookUp ref) {
            this.inflater = inflater;
            this.ref=ref;

            whiteDrawable = ref.getResources().getDrawable(R.drawable.white_background);

        }
        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Allocates one flag per current row, all false, and resets the count; this is the
            // only place the array is sized.
            booleans=new boolean[getItemCount()];
            for (int i = 0; i <getItemCount() ; i++) {
                booleans[i]=false;
            }
            focusedCount=0;
            super.onAttachedToRecyclerView(recyclerView);
        }

        private int getFocusedCount(){
            return focusedCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int ViewType) {

            final View v = inflater.inflate(R.layout.recycler_view_look_up, viewGroup, false);
            return new SelectLevelViewHolder(v);

        }
        /**
         * Row views plus the position it currently shows; the click listener reads that field at
         * click time.
         */
        class SelectLevelViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rowBackground;
            AutoResizeTextView structureName;
            TextView LessonName;
            Button showStructure;
            ImageView thumbnail;
            ProgressBar loadingBar;
            /**
             * Set in each bind, so the listener and loaders use the row this holder shows now.
             */
            int position =0;

            private SelectLevelViewHolder(View v) {
                super(v);

                structureName = v.findViewById(R.id.tvDescription);
                LessonName = v.findViewById(R.id.tvAuthor);
                showStructure = v.findViewById(R.id.showContent);

                rowBackground = v.findViewById(R.id.rowBackground);
                thumbnail = v.findViewById(R.id.thumbnail);
                loadingBar = v.findViewById(R.id.loadingBar);

                // One listener serves both the row and its button; the view id picks the action.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.rowBackground:
                                //background chosen
                                if(!"skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck".contains(ref.filteredLessonInfo.get(position).levelID)){
                                    // Toggles the row: the flag, focusedCount and one
                                    // LessonsSelected entry move together.
                                    if(!booleans[position]){
                                        rowBackground.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.grid_background_focused));
                                        booleans[position]=true;
                                        focusedCount++;

                                        ref.toggleStart();

                                        //Add lesson to list of lessons to quiz
                                        ref.LessonsSelected.add(ref.filteredLessonInfo.get(position).levelID);

                                        // Only fires when the count goes from zero to one.
                                        if(ref.showHelp && focusedCount==1){
                                            M.toast(ref.getContext(),R.string.clickStart);

                                        }

                                    }
                                    else{
                                        rowBackground.setBackground(inflater.getContext().getResources().getDrawable((R.drawable.grid_background)));
                                        booleans[position]=false;
                                        focusedCount--;

                                        ref.toggleStart();

                                        //Remove lesson from list of lessons to quiz
                                        ref.LessonsSelected.remove(ref.filteredLessonInfo.get(position).levelID);


                                    }

                                }
                                else{
                                    ref.listener.onlyInPro();
                                }


                                break;
                            // Opens the full structure image for this row.
                            case R.id.showContent:
                                //Show content
                                ref.showStructure(ref.filteredLessonInfo.get(position));
                                break;
                        }

                    }
                };
                rowBackground.setOnClickListener(clickListener);
                showStructure.setOnClickListener(clickListener);



            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Guards against binding when the filtered list is empty.
            if(ref.filteredLessonInfo.size()>0){
                if (getItemViewType(position) == ROW) {

                    SelectLevelViewHolder viewHolder = (SelectLevelViewHolder) holder;

                    //Placeholder thumbnail while loading
                    viewHolder.thumbnail.setImageDrawable(whiteDrawable);
                    // Stored so the click listener and the loaders act on the row this holder
                    // currently shows.
                    viewHolder.position=position;
                    // Locked rows load only the lesson thumbnail; the others load the layered
                    // structure image.
                    if ("skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck".contains(ref.filteredLessonInfo.get(position).levelID)) {

                        MyAsyncThumbnailLoaderPro thumbnailLoaderPro = new MyAsyncThumbnailLoaderPro(ref,viewHolder);
                        thumbnailLoaderPro.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ref.filteredLessonInfo.get(position));
                    } else {
                        MyAsyncThumbnailLoader thumbnailLoader = new MyAsyncThumbnailLoader(ref,viewHolder);
                        thumbnailLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ref.filteredLessonInfo.get(position));
                    }

                    //visuals of row
                    if ("skeleton_hand%skeleton_foot%skeleton_lig_vertebra%muscle_hand%organs_section%organs_female_genitals%organs_orbita_sag%organs_orbita_frontal%vessel_chest%vessel_arms%vessel_axilla%vessel_heart%vessel_situs2%vessel_situs3%vessel_brain%vessel_brain2%vessel_retrosinus_artery%organs_retrosinus%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2%vessel_brain%vessel_brain2%vessel_neck%muscle_neck".contains(ref.filteredLessonInfo.get(position).levelID)) {
                        // Locked rows get their own background and no show button, so their
                        // structure cannot be opened from here.
                        viewHolder.rowBackground.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.grid_background_only_in_pro));
                        viewHolder.showStructure.setVisibility(View.GONE);

                    } else {
                        viewHolder.showStructure.setVisibility(View.VISIBLE);

                        // Restores the highlight from the flags, since a recycled view may still
                        // show another row's state.
                        if (booleans[position]) {
                            viewHolder.rowBackground.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.grid_background_focused));
                        } else {
                            viewHolder.rowBackground.setBackground(inflater.getContext().getResources().getDrawable(R.drawable.grid_background));
                        }
                    }

                    //Set structure name:
                    viewHolder.structureName.setText(ref.filteredLessonInfo.get(position).structure);
                    // Shows which lesson the structure belongs to, since one name may appear in
                    // several lessons.
                    viewHolder.LessonName.setText(ref.filteredLessonInfo.get(position).levelName);

                }
            }

        }

        @Override
        public int getItemCount() {
            // Reads the fragment's current list, so the count follows every search without a
            // separate copy.
            return ref.filteredLessonInfo.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so onBindViewHolder's ROW check always passes.
            return ROW;
        }
    }

    //Interface to communicate with the host
    public interface InterActionListener {
        /**
         * Receives the chosen lessons, with wasSelected set on each one.
         */
        void startQuiz(List<LevelInfo.LevelIDs> selectedLevelIDs);
        void startMenu();
        void onlyInPro();
        void startShowContent(String levelID);
    }

    /**
     * Must be set before start, back or a locked-row tap, since those call the listener directly.
     */
    public void setInterActionListener(InterActionListener listener){
        this.listener=listener;
    }

    /**
     * Gives the start button the theme colour while at least one row is chosen, and a fixed color
     * otherwise.
     */
    private void toggleStart() {
        if (adapter.getFocusedCount() > 0) {
            startSelected.setBackgroundColor(getResources().getColor(R.color.myThemeColor));
        } else {
            startSelected.setBackgroundColor(0xEE888888);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Back first closes an open structure overlay; only when it is already hidden does the host go
     * to the menu.
     */
    public void backKeyPressed() {
        if(structureContainer.getVisibility()==View.VISIBLE){
            structureContainer.setVisibility(View.GONE);
        }
        else{
            listener.startMenu();
        }


    }
}
