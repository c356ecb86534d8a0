/*
 * Builds the main menu. Five buttons share one click listener, which forwards each press to the
 * OnFragmentInteraction callback given through setOnFragmentInteraction, so the host must register
 * that callback for any button to act. While the view is built, the screen also reads the stored
 * list of played lessons from shared preferences to decide whether to show a badge icon. It also
 * checks whether another named package is installed and, if so, adds a dialog fragment.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;
import de.garsaza.alexander.anatomyquiz.helperclasses.M;

public class Fragment_Menu extends Fragment {
    /**
     * Set from outside by setOnFragmentInteraction and not saved by the fragment, so after the
     * framework recreates this fragment it is null until the host sets it again.
     */
    private OnFragmentInteraction fragmentInteraction;

    /**
     * Actions the menu asks its host to run; each of the five buttons maps to exactly one of these
     * methods in clickListener.
     */
    interface OnFragmentInteraction {
        public void startLearning();

        public void startLookUp();


        void startRanking();

        void startSettings();

        void startLicenses();
    }

    /**
     * Empty public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public Fragment_Menu() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);


        Button buttonStartLearning = view.findViewById(R.id.buttonStartLearning);
        Button buttonStartLookUp = view.findViewById(R.id.buttonStartLookUp);
        Button buttonStartTouchQuiz = view.findViewById(R.id.buttonStartTouchQuiz);
        Button buttonStartWordQuiz = view.findViewById(R.id.buttonStartWordQuiz);
        Button buttonLicenses = view.findViewById(R.id.buttonLicenses);
        ImageView newIconView = view.findViewById(R.id.newIcon);

        buttonStartLearning.setOnClickListener(clickListener);
        buttonStartLookUp.setOnClickListener(clickListener);
        buttonStartTouchQuiz.setOnClickListener(clickListener);
        buttonStartWordQuiz.setOnClickListener(clickListener);
        buttonLicenses.setOnClickListener(clickListener);

        // Played lessons are stored as one string with '%' between names; when the key is absent
        // the default below is used, a list of 52 names.
        SharedPreferences shp = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        String listString = shp.getString("key_for_played_lessons",
                "skeleton_1%" + "skeleton_2%" + "skeleton_7%" + "skeleton_3%"
                        + "skeleton_3_2%" + "skeleton_hand%" + "skeleton_4%"
                        + "skeleton_foot%" + "skeleton_5%" + "skeleton_skull_kaudal%" + "skeleton_6%"
                        + "skeleton_plus_1%" + "skeleton_plus_2%"
                        + "skeleton_lig_elbow%" + "skeleton_lig_pelvis%" + "skeleton_lig_vertebra%"
                        + "muscle_1%" + "muscle_2%" + "muscle_inner_trunk%" + "muscle_3%"
                        + "muscle_back_cut%" + "muscle_back%" + "muscle_inner_back%"
                        + "muscle_shoulder_joint%" + "muscle_3_2%" + "muscle_4%" + "muscle_leg%"
                        + "muscle_face%"  + "muscle_neck%" + "muscle_pharynx%"
                        + "organs_1%" + "organs_2%" + "organs_3%" + "organs_4%" + "organs_situs%"
                        + "organs_ren%" + "organs_liver%" + "organs_pancreas%" + "organs_oris%"
                        + "organs_brain%" + "organs_section%"
                        + "vessel_artery_overview%" + "vessel_chest%" + "vessel_arms%" + "vessel_neck%" + "vessel_heart%"
                        + "vessel_brain%" + "vessel_brain2%" + "vessel_situs1%" + "vessel_situs2%" + "vessel_situs3%"
                        + "muscle_hand");
        // String.split drops trailing empty pieces, so a final '%' adds no entry; the 52-name
        // default yields 52 strings.
        String[] strings = listString.split("%");
        // Only the counts are compared, not the names: with 52 stored names and 52 levels built by
        // LevelInfo from the topic array the badge stays hidden, while 52 against 53 shows it.
        if ( strings.length != LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic)).size()) {
            newIconView.setVisibility(View.VISIBLE);
        }

        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // next line is itself the installed check.
        PackageManager manager = getContext().getPackageManager();
        try {
            manager.getPackageInfo("com.example.anatomyquizpro", PackageManager.GET_ACTIVITIES);
            M.log("is installed");
            // Added with an empty tag through the activity's fragment manager; because this runs
            // in onCreateView, each rebuild of the menu view while the package is present adds the
            // dialog again.
            DialogFragment_ProIsInstalled dialogFragment_proIsInstalled = new DialogFragment_ProIsInstalled();
            getActivity().getSupportFragmentManager().beginTransaction().add(dialogFragment_proIsInstalled,"").commit();
        } catch (PackageManager.NameNotFoundException e) {
            M.log("Pro is not installed");
        }

        return view;
    }

    /**
     * One listener serves all five buttons and picks the callback by the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each click does nothing while no interaction listener is set.
                case R.id.buttonStartLearning: {
                    if (fragmentInteraction != null)
                        fragmentInteraction.startLearning();
                    break;
                }
                case R.id.buttonStartLookUp: {
                    if (fragmentInteraction != null)
                        fragmentInteraction.startLookUp();
                    break;
                }
                case R.id.buttonStartTouchQuiz: {
                    if (fragmentInteraction != null)
                        fragmentInteraction.startRanking();
                    break;
                }
                case R.id.buttonStartWordQuiz: {
                    if (fragmentInteraction != null)
                        fragmentInteraction.startSettings();
                    break;
                }
                case R.id.buttonLicenses: {
                    if (fragmentInteraction != null)
                        fragmentInteraction.startLicenses();
                    break;
                }
            }
        }
    };

    /**
     * The host calls this to receive button actions; passing null turns every button into a no-op.
     */
    void setOnFragmentInteraction(OnFragmentInteraction fragmentInteraction) {
        this.fragmentInteraction = fragmentInteraction;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
