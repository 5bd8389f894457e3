/*
 * Carries one match between two teams as sixteen String fields: names, date, scores, shields,
 * predictions, ids and statuses, plus an id for each team. It is a passive holder. Constructors
 * fill some or all fields, setters replace single values, and getters return them as stored. No
 * method checks or derives anything, so a field never given a value reads as null.
 */
package com.tortalor.misterpredictor.cards;

public class matchCard {

    private String league;
    private String date;
    private String local;
    private String visitor;
    private String localScore;
    private String visitorScore;
    private String localShield;
    private String visitorShield;
    private String prediction_local;
    private String prediction_visitor;
    private String league_id;
    private String match_id;
    private String status;
    private String prediction_status;
    /**
     * Team ids, separate from match_id and league_id; only the full constructor or the two setters
     * fill them.
     */
    private String localID;
    private String visitorID;


    /**
     * Leaves every field null, for callers that fill the card entirely through setters.
     */
    public matchCard() {
    }

    /**
     * Only league and date are set; the rest stays null.
     */
    public matchCard(String league, String date) {
        this.league = league;
        this.date = date;
    }

    /**
     * Names, scores and shields only; predictions, all four ids and both statuses stay null.
     */
    public matchCard(String league, String date, String local, String visitor, String localScore, String visitorScore, String localShield, String visitorShield) {
        this.league = league;
        this.date = date;
        this.local = local;
        this.visitor = visitor;
        this.localScore = localScore;
        this.visitorScore = visitorScore;
        this.localShield = localShield;
        this.visitorShield = visitorShield;
    }

    /**
     * Sixteen String arguments in field order, ending with the two team ids. Because all share one
     * type, the compiler will not catch two swapped arguments such as localScore and visitorScore.
     */
    public matchCard(String league, String date, String local, String visitor, String localScore, String visitorScore, String localShield, String visitorShield, String prediction_local, String prediction_visitor, String league_id, String match_id, String status, String prediction_status, String localID, String visitorID) {
        this.league = league;
        this.date = date;
        this.local = local;
        this.visitor = visitor;
        this.localScore = localScore;
        this.visitorScore = visitorScore;
        this.localShield = localShield;
        this.visitorShield = visitorShield;
        this.prediction_local = prediction_local;
        this.prediction_visitor = prediction_visitor;
        this.league_id = league_id;
        this.match_id = match_id;
        this.status = status;
        this.prediction_status = prediction_status;
        this.localID = localID;
        this.visitorID = visitorID;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    /**
     * Stored as text, so "0" and null differ: null only means no score was ever given to this
     * card.
     */
    public String getLocalScore() {
        return localScore;
    }

    public void setLocalScore(String localScore) {
        this.localScore = localScore;
    }

    public String getVisitorScore() {
        return visitorScore;
    }

    public void setVisitorScore(String visitorScore) {
        this.visitorScore = visitorScore;
    }

    public String getLocalShield() {
        return localShield;
    }

    public void setLocalShield(String localShield) {
        this.localShield = localShield;
    }

    public String getVisitorShield() {
        return visitorShield;
    }

    public void setVisitorShield(String visitorShield) {
        this.visitorShield = visitorShield;
    }

    /**
     * Returns match_id; accessors spell ID where the fields use _id.
     */
    public String getMatchID() {
        return match_id;
    }

    public void setMatchID(String match_id) {
        this.match_id = match_id;
    }

    public String getLeagueID() {
        return league_id;
    }

    public void setLeagueID(String league_id) {
        this.league_id = league_id;
    }

    public String getPredictionLocal() {
        return prediction_local;
    }

    public void setPredictionLocal(String prediction_local) {
        this.prediction_local = prediction_local;
    }

    public String getPredictionVisitor() {
        return prediction_visitor;
    }

    public void setPredictionVisitor(String prediction_visitor) {
        this.prediction_visitor = prediction_visitor;
    }

    /**
     * status and prediction_status are separate fields; setting one leaves the other unchanged.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPredictionStatus() {
        return prediction_status;
    }

    public void setPredictionStatus(String prediction_status) {
        this.prediction_status = prediction_status;
    }

    /**
     * Null unless the full constructor or setLocalID supplied it.
     */
    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getVisitorID() {
        return visitorID;
    }

    public void setVisitorID(String visitorID) {
        this.visitorID = visitorID;
    }
}
