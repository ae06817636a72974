package com.pritelix.metrokievfree.model;

/**
 * One news row read off the news page. Each value stays null until its setter is called.
 */
public class StationNames {
    private String title;
    private String date;
    private String description;
    private String link;

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
