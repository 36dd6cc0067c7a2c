/*
 * Category record with an id and a name that can travel in an Intent or Bundle as a Parcelable.
 */
package com.talralix.hardapps.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryBean implements Parcelable {
    public String id;
    public String name;

    /**
     * Reads the fields in the same order writeToParcel writes them, id then name; changing one
     * order without the other swaps the values.
     */
    public CategoryBean(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public CategoryBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR field to rebuild instances and
     * arrays.
     */
    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel in) {
            return new CategoryBean(in);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
}
