/*
 * Holds one match's data for a league list: team names, date, shield references, scores, the
 * user's predicted scores, ids and two status values. Every value is a plain String with no
 * parsing or checks. A constructor or setter puts each value in, and its getter returns it
 * unchanged, so any format (a numeric score, say) is whatever the caller stored.
 */
package com.tortalor.misterpredictor.cards;

public class leagueCard {

    private String league;
    private String date;
    private String local;
    private String visitor;
    private String localShield;
    private String visitorShield;
    /**
     * Scores are text, so "2" and "02" stay different values and nothing rejects a non-numeric
     * one; a score never set reads as null.
     */
    private String localScore;
    private String visitorScore;
    /**
     * The prediction values are independent of localScore and visitorScore; nothing here compares
     * them.
     */
    private String prediction_local;
    private String prediction_visitor;
    private String league_id;
    private String match_id;
    private String status;
    private String prediction_status;

    /**
     * Only the league is set; every other field stays null until a setter fills it.
     */
    public leagueCard(String league) {
        this.league = league;
    }

    /**
     * Scores, predictions, ids and both statuses stay null with this constructor.
     */
    public leagueCard(String league, String date, String local, String visitor, String localShield, String visitorShield) {
        this.league = league;
        this.date = date;
        this.local = local;
        this.visitor = visitor;
        this.localShield = localShield;
        this.visitorShield = visitorShield;
    }

    /**
     * Argument order is not field order: localScore and visitorScore come before the two shields,
     * then predictions, ids and statuses. Since all fourteen are Strings, two swapped neighbours
     * still compile.
     */
    public leagueCard(String league, String date, String local, String visitor, String localScore, String visitorScore, String localShield, String visitorShield, String prediction_local, String prediction_visitor, String league_id, String match_id, String status, String prediction_status) {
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
     * Returns match_id; the accessor names spell ID where the fields use _id, as getLeagueID does
     * for league_id.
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Kept apart from status: each has its own field and setter, and setting one leaves the other
     * as it was.
     */
    public String getPredictionStatus() {
        return prediction_status;
    }

    public void setPredictionStatus(String prediction_status) {
        this.prediction_status = prediction_status;
    }
}
