/*
 * Holds one song's id, name, URL, category and play flag, and carries it between Android
 * components as a Parcelable: writeToParcel writes the fields in a fixed order and the Parcel
 * constructor reads them back in that same order.
 */
package com.talralix.hardapps.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SongBean implements Parcelable {
    public String id;
    public String name;
    public String song_url;
    public String catid;
    public String catname;

    public boolean isPlaying;

    public SongBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        song_url = in.readString();
        catid = in.readString();
        catname = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        isPlaying = in.readByte() != 0;
    }

    public SongBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, so a new field has to go in the same place
        // in both.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(song_url);
        dest.writeString(catid);
        dest.writeString(catname);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SongBean> CREATOR = new Creator<SongBean>() {
        @Override
        public SongBean createFromParcel(Parcel in) {
            return new SongBean(in);
        }

        @Override
        public SongBean[] newArray(int size) {
            return new SongBean[size];
        }
    };
}
