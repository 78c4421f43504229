/*
 * Carries one leaderboard row as text: position, team name, company, site, step total, step
 * average and a type. The same class serves every kind of row, and nothing here checks the type
 * value.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One row of a team or individual leaderboard.
 */
public class LeaderBoardModel {

    private String company;
    /**
     * Position and step counts are text, so sorting them as strings puts "10" before "9". Parse
     * them first to order rows by number.
     */
    private String pos;
    private String site;
    private String step_avg;
    private String step_total;
    private String team_name;
    private String type;

    public String getCompany() {
        return company;
    }

    public String getPos() {
        return pos;
    }

    public String getSite() {
        return site;
    }

    public String getStep_avg() {
        return step_avg;
    }

    public String getStep_total() {
        return step_total;
    }

    public String getTeam_name() {
        return team_name;
    }

    public String getType() {
        return type;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setStep_avg(String step_avg) {
        this.step_avg = step_avg;
    }

    public void setStep_total(String step_total) {
        this.step_total = step_total;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
