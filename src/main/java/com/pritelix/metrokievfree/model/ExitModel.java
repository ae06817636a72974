/*
 * Describes one way out of a station, read by Gson from JSON keys such as id, wagonno and the
 * three localized names, and passed between Android components as a Parcelable. getType treats any
 * id below 1 as a transfer and anything else as a street exit. hasEscalator is true for any
 * positive escalator value. position is filled by the caller through setPosition, not from the
 * source data. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, so a new field needs matching changes in both.
 */
package com.pritelix.metrokievfree.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExitModel implements Parcelable {
    @SerializedName("id")
    private int exitId;
    @SerializedName("wagonno")
    private int wagonNumber;
    @SerializedName("nameuk")
    private String nameUk;
    @SerializedName("nameen")
    private String nameEn;
    @SerializedName("nameru")
    private String nameRu;
    @SerializedName("time")
    private int travelTime;
    @SerializedName("escalator")
    private int escalator;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lon")
    private double longitude;

    private int position;

    public int getWagonNumber() {
        return wagonNumber;
    }

    public int getExitId() {
        return exitId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getPosition() {
        return position;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameRu() {
        return nameRu;
    }

    public String getNameUk() {
        return nameUk;
    }

    public int getTravelTime() {
        return travelTime;
    }

    public ExitType getType() {
        // For example, an id of 0 or -2 gives TRANSFER, and an id of 5 gives EXIT.
        return exitId < 1 ? ExitType.TRANSFER : ExitType.EXIT;
    }

    public boolean hasEscalator() {
        return escalator > 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in ExitModel(Parcel), since a Parcel
        // carries no field names.
        dest.writeInt(this.exitId);
        dest.writeInt(this.wagonNumber);
        dest.writeString(this.nameUk);
        dest.writeString(this.nameEn);
        dest.writeString(this.nameRu);
        dest.writeInt(this.travelTime);
        dest.writeInt(this.escalator);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.position);
    }

    public ExitModel() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    protected ExitModel(Parcel in) {
        this.exitId = in.readInt();
        this.wagonNumber = in.readInt();
        this.nameUk = in.readString();
        this.nameEn = in.readString();
        this.nameRu = in.readString();
        this.travelTime = in.readInt();
        this.escalator = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.position = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, including inside MetroModel's
     * typed exit list.
     */
    public static final Parcelable.Creator<ExitModel> CREATOR = new Parcelable.Creator<ExitModel>() {
        @Override
        public ExitModel createFromParcel(Parcel source) {
            return new ExitModel(source);
        }

        @Override
        public ExitModel[] newArray(int size) {
            return new ExitModel[size];
        }
    };

    public enum ExitType {
        EXIT,
        TRANSFER
    }
}
