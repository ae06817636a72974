/*
 * Holds one station on the metro map: its ids, line position, icon, title, anchor point and
 * bounds, opening and closing times, train count, schedule date lists and exits. It also carries
 * mutable route state: a starred flag, a Status, and change and stop index arrays set by callers.
 * writeToParcel and the Parcel constructor copy every field in the same order except departures
 * and arrivals, which are not parcelled. An unparcelled copy therefore has null for both lists.
 */
package com.pritelix.metrokievfree.model;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetroModel implements Parcelable {
    private int metroId;
    private int lineId;
    private int lineIndex;
    private int iconRes;
    private String title;
    private Point anchor;
    private Rect bounds;

    /**
     * Boxed Boolean, so setStarred(null) is accepted. Keep it non-null, because writeToParcel
     * unboxes it, and a null would throw there.
     */
    private Boolean starred = false;
    /**
     * Must stay non-null when parcelled, because writeToParcel calls status.name().
     */
    private Status status = Status.DEFAULT;
    private int[] changeIndexes;
    private int[] stopIndexes;
    private String openTime;

    private String closeTime;
    private int trainCount;

    /**
     * Starts as an empty list so the Parcel constructor's readTypedList has a list to fill. Field
     * initializers run before the constructor body.
     */
    private ArrayList<ExitModel> exits = new ArrayList<>();
    private List<Date> departures;
    private List<Date> arrivals;

    /**
     * starred starts false and status starts DEFAULT. changeIndexes, stopIndexes and exits keep
     * their initial values (null, null and an empty list) until their setters are called.
     */
    public MetroModel(int metroId, int lineId, int lineIndex, int iconRes,
                      String title, Point anchor, Rect bounds, String openTime,
                      String closeTime, int trainCount, List<Date> departures,
                      List<Date> arrivals) {
        this.metroId = metroId;
        this.lineId = lineId;
        this.lineIndex = lineIndex;
        this.iconRes = iconRes;
        this.title = title;
        this.anchor = anchor;
        this.bounds = bounds;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.trainCount = trainCount;
        this.departures = departures;
        this.arrivals = arrivals;
    }

    public List<Date> getArrivals() {
        return arrivals;
    }

    public Status getStatus() {
        return status;
    }

    public int[] getStopIndexes() {
        return stopIndexes;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public Point getAnchor() {
        return anchor;
    }

    public int getTrainCount() {
        return trainCount;
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds or removes exits changes
     * this model.
     */
    public ArrayList<ExitModel> getExits() {
        return exits;
    }

    public List<Date> getDepartures() {
        return departures;
    }

    public int getMetroId() {
        return metroId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int[] getChangeIndexes() {
        return changeIndexes;
    }

    public int getLineId() {
        return lineId;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getTitle() {
        return title;
    }

    public Boolean isStarred() {
        return starred;
    }

    public void setArrivals(List<Date> arrivals) {
        this.arrivals = arrivals;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStopIndexes(int[] stopIndexes) {
        this.stopIndexes = stopIndexes;
    }

    public void setExits(ArrayList<ExitModel> exits) {
        this.exits = exits;
    }

    public void setDepartures(List<Date> departures) {
        this.departures = departures;
    }

    public void setChangeIndexes(int[] changeIndexes) {
        this.changeIndexes = changeIndexes;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.metroId);
        dest.writeInt(this.lineId);
        dest.writeInt(this.lineIndex);
        dest.writeInt(this.iconRes);
        dest.writeString(this.title);
        dest.writeParcelable(this.anchor, flags);
        dest.writeParcelable(this.bounds, flags);
        // The flag is written as an int: 1 for true, 0 for false. The constructor treats only 1 as
        // true.
        dest.writeInt(this.starred ? 1 : 0);
        // Status is stored by constant name. The constructor reads it back with Status.valueOf,
        // which throws if the name is no longer a constant.
        dest.writeString(this.status.name());
        // A null array is written as length -1, and createIntArray reads that back as null. This
        // keeps unset index arrays null across a Parcel.
        dest.writeIntArray(this.changeIndexes);
        dest.writeIntArray(this.stopIndexes);
        dest.writeString(this.openTime);
        dest.writeString(this.closeTime);
        dest.writeInt(this.trainCount);
        // departures and arrivals are not written here, so they are lost in a Parcel round trip.
        dest.writeTypedList(this.exits);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Point and Rect are loaded with
     * their own class loaders because writeParcelable records the class name.
     */
    protected MetroModel(Parcel in) {
        this.metroId = in.readInt();
        this.lineId = in.readInt();
        this.lineIndex = in.readInt();
        this.iconRes = in.readInt();
        this.title = in.readString();
        this.anchor = in.readParcelable(Point.class.getClassLoader());
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
        this.starred = in.readInt() == 1;
        this.status = Status.valueOf(in.readString());
        this.changeIndexes = in.createIntArray();
        this.stopIndexes = in.createIntArray();
        this.openTime = in.readString();
        this.closeTime = in.readString();
        this.trainCount = in.readInt();
        // Fills the list created by the field initializer, using ExitModel's CREATOR for each
        // element.
        in.readTypedList(exits, ExitModel.CREATOR);
    }

    public static final Parcelable.Creator<MetroModel> CREATOR = new Parcelable.Creator<MetroModel>() {
        @Override
        public MetroModel createFromParcel(Parcel source) {
            return new MetroModel(source);
        }

        @Override
        public MetroModel[] newArray(int size) {
            return new MetroModel[size];
        }
    };

    /**
     * Values cross a Parcel by name, so renaming a constant breaks reading any parcel written with
     * the old name.
     */
    public enum Status {
        DEFAULT,
        EMPTY,
        CHANGE_FIRST,
        CHANGE_SECOND,
        DESTINATION
    }
}
