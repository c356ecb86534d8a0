/*
 * Converts a quiz session's progress to and from a single '%'-separated string so that it can be
 * saved and resumed. The layout is QuizMode, the lessons and then the structures, each element
 * followed by '&', and then eight numbers in a fixed order. convertToString and convertToState
 * must list these fields in the same order. currentTotal is not part of the string.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class LessonState {
    public static final String KEY_PLAYER_STATE = "playerStateKey";

    public static final String FLAG_NO_STATE = "everythingGood_NoState";
    public static final String FLAG_CHOOSE_IT = "flagChooseIt";
    public static final String FLAG_TYPE_IT = "flagTypeIt";
    public static final String FLAG_TOUCH_IT = "flagTouchIt";

    public String QuizMode;
    public List<String> Lessons;
    public List<String> Structures;
    public int lessonCount;
    public int structureCount;
    public int score;
    public long time;
    public int comboCount;
    public int correctCount;
    public int totalCorrectCount;
    public int totalStructureCount;
    public int currentTotal;

    /**
     * Example: mode "A", lessons [x, y], structures [s] and counts 0,1,5,900,2,3,4,6 give
     * "A%x&y&%s&%0%1%5%900%2%3%4%6". Values must not contain '%' or '&', or the fields shift when
     * read back.
     */
    public static String convertToString(LessonState played) {
        // A state past the last lesson has nothing left to resume, so it is the no-state marker.
        if (played.lessonCount >= played.Lessons.size())
            return "everythingGood_NoState";
        String state = played.QuizMode + "%";
        for (int i = 0; i < played.Lessons.size(); i++) {
            state += played.Lessons.get(i) + "&";
        }
        state += "%";
        for (int i = 0; i < played.Structures.size(); i++) {
            state += played.Structures.get(i) + "&";
        }
        // The order here has to match the parse order in convertToState, parts[3] to parts[10].
        state += "%" + played.lessonCount + "%" + played.structureCount + "%" + played.score +
                "%" + played.time + "%" + played.comboCount + "%" + played.correctCount + "%" +
                played.totalCorrectCount + "%" + played.totalStructureCount;
        return state;
    }

    /**
     * Expects the full eleven-field layout written by convertToString. The no-state marker has
     * only one field and must be checked for before calling this.
     */
    public static LessonState convertToState(String state) {
        LessonState played = new LessonState();
        String[] parts = state.split("%");
        if (parts.length > 0) {
            played.QuizMode = parts[0];
            // split drops the trailing empty piece left by the final '&'. An empty list is stored
            // as "" and comes back empty.
            String[] lesson = parts[1].isEmpty() ? new String[0] : parts[1].split("&");
            String[] structure = parts[2].isEmpty() ? new String[0] : parts[2].split("&");

            played.Lessons = new ArrayList<>();
            played.Structures = new ArrayList<>();
            for (int i = 0; i < lesson.length; i++) {
                played.Lessons.add(lesson[i]);
            }
            for (int i = 0; i < structure.length; i++) {
                played.Structures.add(structure[i]);
            }

            played.lessonCount = Integer.parseInt(parts[3]);
            played.structureCount = Integer.parseInt(parts[4]);
            played.score = Integer.parseInt(parts[5]);
            played.time = Long.parseLong(parts[6]);
            played.comboCount = Integer.parseInt(parts[7]);
            played.correctCount = Integer.parseInt(parts[8]);
            played.totalCorrectCount = Integer.parseInt(parts[9]);
            played.totalStructureCount = Integer.parseInt(parts[10]);
        }
        return played;
    }
}
