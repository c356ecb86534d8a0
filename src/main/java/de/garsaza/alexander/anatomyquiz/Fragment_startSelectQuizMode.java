/*
 * Lets the user pick one of three quiz modes for a given set of levels. The host passes the levels
 * with setLevels and a callback with setClickListener. Each button then hands that same list to
 * the matching ClickListener method, so both setters must run before a button is pressed.
 */
package de.garsaza.alexander.anatomyquiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.garsaza.alexander.anatomyquiz.helperclasses.LevelInfo;

import java.util.List;

public class Fragment_startSelectQuizMode extends Fragment {

    /**
     * Levels chosen elsewhere; passed on unchanged to whichever mode starts, and null if setLevels
     * was never called.
     */
    private List<LevelInfo.LevelIDs> list;
    private ClickListener listener;

    interface ClickListener {
        public void startChoose(List<LevelInfo.LevelIDs> list);

        public void startTouch(List<LevelInfo.LevelIDs> list);

        public void startType(List<LevelInfo.LevelIDs> list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_quiz_mode, container, false);
        Button buttonStartQuizChoose = view.findViewById(R.id.buttonStart4FieldQuiz);
        Button buttonStartQuizTouch = view.findViewById(R.id.buttonStartTouchQuiz);
        Button buttonStartQuizType = view.findViewById(R.id.buttonStartWordQuiz);

        buttonStartQuizChoose.setOnClickListener(buttonListener);
        buttonStartQuizTouch.setOnClickListener(buttonListener);
        buttonStartQuizType.setOnClickListener(buttonListener);
        return view;
    }

    /**
     * Shared by all three buttons: the 4-field button calls startChoose, the word button calls
     * startType and the touch button calls startTouch.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonStart4FieldQuiz: {
                    listener.startChoose(list);
                    break;
                }
                case R.id.buttonStartWordQuiz: {
                    listener.startType(list);
                    break;
                }
                case R.id.buttonStartTouchQuiz: {
                    listener.startTouch(list);
                    break;
                }
            }
        }
    };

    public void setLevels(List<LevelInfo.LevelIDs> list) {
        this.list = list;
    }

    public void setClickListener(ClickListener listener2) {
        this.listener = listener2;
    }

}
