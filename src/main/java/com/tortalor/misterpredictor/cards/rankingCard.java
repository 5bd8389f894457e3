package com.tortalor.misterpredictor.cards;

/**
 * Plain holder for one ranking. The ranking list fills id, name and description; the profile fills
 * id, name, position and points. Fields the used constructor does not take stay null.
 */
public class rankingCard {

    private String id;
    private String league;
    private String description;
    private String position;
    private String points;

    public rankingCard(String id, String league, String description) {
        this.id = id;
        this.league = league;
        this.description = description;
    }

    public rankingCard(String id, String league, String position, String points) {
        this.id = id;
        this.league = league;
        this.position = position;
        this.points = points;
    }

    public String getId() {
        return id;
    }

    public String getLeague() {
        return league;
    }

    public String getDescription() {
        return description;
    }

    public String getPosition() {
        return position;
    }

    public String getPoints() {
        return points;
    }
}
