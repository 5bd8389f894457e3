/*
 * All six values are kept exactly as the strings given, rank and points included, so nothing is
 * parsed or checked here. avatar and user_id are stored but have no getter, so only rank, display
 * name, isocode and points total can be read back.
 */
package com.tortalor.misterpredictor.cards;

/**
 * Plain holder for one player in a ranking's standings.
 */
public class groupCard {

    private String rank;
    private String displayName;
    private String avatar;
    private String user_id;
    private String isocode;
    private String points_total;

    public groupCard(String rank, String displayName, String avatar, String user_id, String isocode, String points_total) {
        this.rank = rank;
        this.displayName = displayName;
        this.avatar = avatar;
        this.user_id = user_id;
        this.isocode = isocode;
        this.points_total = points_total;
    }

    public String getRank() {
        return rank;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIsocode() {
        return isocode;
    }

    public String getPoints_total() {
        return points_total;
    }
}
