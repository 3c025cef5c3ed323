package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app offered by the app picker. Only the name and package cross a Parcel; the icon
 * is looked up again from the package by whoever receives it.
 */
public class AddAppData implements Parcelable {
    private final String name;
    private final Drawable icon;
    private final String packageName;

    public AddAppData(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
    }

    public static final Creator<AddAppData> CREATOR = new Creator<AddAppData>() {
        @Override
        public AddAppData createFromParcel(Parcel in) {
            return new AddAppData(in.readString(), null, in.readString());
        }

        @Override
        public AddAppData[] newArray(int size) {
            return new AddAppData[size];
        }
    };
}
