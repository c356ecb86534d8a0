/*
 * Field-only pair of a player name and a score.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

@SuppressWarnings("ALL")
public class RankingData {
    // data
    public String name;
    public int score;
}
