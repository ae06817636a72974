/*
 * A serializable record of an action taken on a path, with a count, a timestamp and an optional
 * image name. Gson reads path, action, date and imageName under the given keys. count has no
 * annotation, so Gson matches it by its field name. date starts as the construction time, and
 * imageName stays null until setImageName is called.
 */
package com.pritelix.metrokievfree.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ActionEntry implements Serializable {
    @SerializedName("path")
    private String path;
    @SerializedName("action")
    private String action;
    private int count = 0;
    @SerializedName("date")
    private Date date = new Date();
    @SerializedName("imageName")
    private String imageName;

    public ActionEntry(String path, String action, int count) {
        this.path = path;
        this.action = action;
        this.count = count;
    }

    public String getAction() {
        return action;
    }

    public Date getDate() {
        return date;
    }

    public String getImageName() {
        return imageName;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
