/*
 * Start screen that offers a quick start or a lesson selection, and forwards both choices to the
 * InterActionListener. It also shows a "new" badge when the number of played lessons stored in
 * preferences differs from the number of lessons defined in the resource array.
 */
package de.garsaza.alexander.anatomyquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;

import java.util.List;

public class Fragment_LastOrFast extends Fragment {

    /**
     * The click listener uses this without a null check, so setInterActionListener must be called
     * before the buttons are tapped.
     */
    private InterActionListener interActionListener;
    interface InterActionListener{

        void startQuickStart();
        void startSelectLesson();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_or_fast, container, false);
        Button button = view.findViewById(R.id.buttonQuickStart);
        Button button2 = view.findViewById(R.id.buttonStartSelectLecture);
        button.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        ImageView newIcon = view.findViewById(R.id.newIcon);
        //here I get all lecture names, that have been played till now and compare the number of entries in our array of played lessons
        // with the number of entries in our Array with possible lecture names
        // ----------------------------------I WANNA SEE IF THERE IS A POSSIBLE NEW LEVEL AVAILABLE---------------
        SharedPreferences usedPreferences = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        // When the key is absent, the long default list stands in for the played lessons. Its
        // entry count is then compared in the same way as a stored value.
        String savedStringSet = usedPreferences.getString("key_for_played_lessons",
                "skeleton_1%skeleton_2%skeleton_7%skeleton_3%skeleton_3_2%skeleton_hand%skeleton_4%skeleton_foot%skeleton_5%skeleton_skull_kaudal%skeleton_6%skeleton_plus_1%skeleton_plus_2%skeleton_lig_elbow%skeleton_lig_pelvis%skeleton_lig_vertebra%muscle_1%muscle_2%muscle_inner_trunk%muscle_3%muscle_back_cut%muscle_back%muscle_inner_back%muscle_shoulder_joint%muscle_3_2%muscle_4%muscle_leg%muscle_face%muscle_neck%muscle_pharynx%organs_1%organs_2%organs_3%organs_4%organs_situs%organs_ren%organs_liver%organs_pancreas%organs_oris%organs_brain%organs_section%vessel_artery_overview%vessel_chest%vessel_arms%vessel_neck%vessel_heart%vessel_brain%vessel_brain2%vessel_situs1%vessel_situs2%vessel_situs3%muscle_hand");
        // Only counts are compared, not names. For example, "a%b%c" splits into 3 entries, and the
        // badge appears if the resource list yields any other count. An empty stored string still
        // splits into one empty entry.
        String[] levelNamesPlayedArray = savedStringSet.split("%");
        List<LevelInfo.LevelIDs> levelsAsListFromXML = LevelInfo.getLevelInfo(getResources().getStringArray(R.array.lessonNamesTopic));
        // A different set of names with the same count leaves the badge as it is. This code only
        // ever makes the badge visible, so otherwise the layout's own visibility applies.
        if (levelNamesPlayedArray.length != levelsAsListFromXML.size()){
            newIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }
    public void setInterActionListener(InterActionListener listener){
        this.interActionListener = listener;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.buttonQuickStart:
                    interActionListener.startQuickStart();
                    break;
                case R.id.buttonStartSelectLecture:
                    interActionListener.startSelectLesson();
                    break;
            }
        }
    };
}
