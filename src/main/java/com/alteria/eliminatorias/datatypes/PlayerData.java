/*
 * Holds one player as read from the data, with only getters, and derives the age from the birth
 * date text on each call instead of storing it. Height and weight stay text and the goals are a
 * count. playerPosition is a string rather than a PlayerPosition, so a caller converting it with
 * valueOf must handle a name outside the enum.
 */
package com.alteria.eliminatorias.datatypes;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Serializable player snapshot. The position is one of the PlayerPosition names held as text, and
 * the birth date is text in the form "yyyy-MM-dd".
 */
public class PlayerData implements Serializable {

    private static final long serialVersionUID = -21876396258041458L;

    /**
     * The positions a player can hold, by the names the data uses.
     */
    public enum PlayerPosition {
        Arquero, Defensor, Volante, Delantero
    }

    /**
     * Format of playerBirthDate.
     */
    private static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd";

    private String playerName;

    private String playerPosition;

    private String playerBirthDate;

    private String playerHeight;

    private String playerWeight;

    private int playerGoalsScored;

    private String playerTeam;

    private String playerImageUrl;

    /**
     * Leaves the goals at 0 and every other field null.
     */
    public PlayerData() {
        // Do nothing
    }

    /**
     * Age in whole years on today's date, from the birth date. 0 when the birth date is missing or
     * not in the "yyyy-MM-dd" form.
     */
    public int getPlayerAge() {
        int age = 0;
        if (this.playerBirthDate != null) {
            try {
                Calendar birth = Calendar.getInstance();
                // A new SimpleDateFormat is made per call; the parse uses the default time zone,
                // the same one Calendar.getInstance gives for today, so the fields compared below
                // agree.
                birth.setTime(new SimpleDateFormat(BIRTH_DATE_FORMAT).parse(this.playerBirthDate));
                Calendar today = Calendar.getInstance();
                age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                // One year less while this year's birthday is still to come.
                if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                    // For a birth in month 6 on day 15, read on month 6 day 14, the month test
                    // fails, the day test holds and the year difference drops by one; read on day
                    // 15 it stays.
                    age--;
                }
            } catch (ParseException e) {
                age = 0;
            }
        }
        return age;
    }

    @Override
    public String toString() {
        // Lists every field, the raw birth date included, but not the derived age.
        return "PlayerData [playerName=" + this.playerName + ", playerPosition=" + this.playerPosition + ", playerBirthDate=" + this.playerBirthDate + ", playerHeight=" + this.playerHeight
            + ", playerWeight=" + this.playerWeight + ", playerGoalsScored=" + this.playerGoalsScored + ", playerTeam=" + this.playerTeam + ", playerImageUrl=" + this.playerImageUrl + "]";
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerPosition() {
        return playerPosition;
    }

    public String getPlayerBirthDate() {
        return playerBirthDate;
    }

    public String getPlayerHeight() {
        return playerHeight;
    }

    public String getPlayerWeight() {
        return playerWeight;
    }

    public int getPlayerGoalsScored() {
        return playerGoalsScored;
    }

    public String getPlayerTeam() {
        return playerTeam;
    }

    public String getPlayerImageUrl() {
        return playerImageUrl;
    }

}
