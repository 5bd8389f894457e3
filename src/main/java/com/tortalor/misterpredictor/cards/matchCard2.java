/*
 * Holds one match's data as sixteen String fields, the same set as matchCard. Its full constructor
 * stops at prediction_status, so the two team ids can only be filled through setLocalID and
 * setVisitorID afterwards. Nothing is validated or derived: each value is returned exactly as
 * stored, and any field not given a value reads as null.
 */
package com.tortalor.misterpredictor.cards;

public class matchCard2 {

    /**
     * Declared first, yet no constructor takes them; only the setters fill them.
     */
    private String localID;
    private String visitorID;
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
     * Every field starts null; fill the card through setters.
     */
    public matchCard2() {
    }

    /**
     * Only league and date are set; the rest stays null.
     */
    public matchCard2(String league, String date) {
        this.league = league;
        this.date = date;
    }

    /**
     * Names, scores and shields; predictions, all ids and both statuses stay null.
     */
    public matchCard2(String league, String date, String local, String visitor, String localScore, String visitorScore, String localShield, String visitorShield) {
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
     * Fourteen arguments: matchCard's full list minus the two team ids, which stay null here.
     * Arguments of one type swapped, such as local and visitor, compile without error.
     */
    public matchCard2(String league, String date, String local, String visitor, String localScore, String visitorScore, String localShield, String visitorShield, String prediction_local, String prediction_visitor, String league_id, String match_id, String status, String prediction_status) {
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
     * Scores are kept as given text; nothing converts them or compares them with the predictions.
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
     * Returns match_id; ID in accessor names maps to _id in the fields.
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
     * Independent of prediction_status; each has its own setter.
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
     * Null until setLocalID is called, even after the full constructor.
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
