/*
 * Builds level descriptors from a flat string array read in groups of four: name, id, thumbnail
 * name and description. Each level number is its 1-based group position. Integer division drops a
 * trailing group of fewer than four entries. A second variant leaves out the ids listed in a fixed
 * string, and a lookup returns the level that has a given id.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class LevelInfo {
    public static List<LevelIDs> getLevelInfo(String[] info) {
        List<LevelIDs> levels = new ArrayList<>();
        for (int i = 0; i < info.length / 4; ) {
            LevelIDs level = new LevelIDs();
            // The loop counter advances here: i becomes the 1-based level number and id the
            // 0-based group. Example: the second pass reads info[4] to info[7] as level 2.
            level.level = ++i;
            int id = i - 1;
            level.levelName = info[0 + id * 4];
            level.levelID = info[1 + id * 4];
            level.thumbnailName = info[2 + id * 4];
            level.levelDescription = info[3 + id * 4];
            levels.add(level);
        }
        return levels;
    }

    public static List<LevelIDs> getLevelInfoMinusPro(String[] info) {
        List<LevelIDs> levels = new ArrayList<>();
        String forbiddenIDs = "skeleton_hand%skeleton_foot%skeleton_lig_vertebra" +
                "%muscle_hand" +
                "%organs_section" +
                "%organs_female_genitals" +
                "%organs_orbita_sag" +
                "%organs_orbita_frontal" +
                "%vessel_chest%vessel_arms%vessel_axilla%vessel_heart" +
                "%vessel_situs2" +
                "%vessel_situs3" +
                "%vessel_brain" +
                "%vessel_brain2" +
                "%vessel_retrosinus_artery%organs_retrosinus" +
                "%vessel_retrosinus2_artery%vessel_retrosinus2_vein%organs_retrosinus2" +
                "%vessel_brain%vessel_brain2" +
                "%vessel_neck" +
                "%muscle_neck";
        for (int i = 0; i < info.length / 4; ) {
            LevelIDs level = new LevelIDs();
            level.level = ++i;
            int id = i - 1;
            level.levelName = info[0 + id * 4];
            level.levelID = info[1 + id * 4];
            level.thumbnailName = info[2 + id * 4];
            level.levelDescription = info[3 + id * 4];

            // This is a substring test on the joined list, so any id found anywhere in that text
            // is excluded. Kept levels keep their original numbers, which can leave gaps.
            if (!forbiddenIDs.contains(level.levelID))
                levels.add(level);
        }
        return levels;
    }

    public static LevelIDs getLevelID(String levelID, String[] info) {
        for (LevelIDs level : getLevelInfo(info)) {
            if (level.levelID.equals(levelID))
                return level;
        }
        // With no match, the result is a fresh LevelIDs with null strings and level 0, not null.
        return new LevelIDs();
    }

    public static class LevelIDs {
        public String levelID;
        public String levelName;
        public String levelDescription;
        public String thumbnailName;
        public int level;
        public boolean wasSelected;
    }
}
