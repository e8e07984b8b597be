/*
 * Carries the splash loader's results between components as a Parcelable. The Parcel constructor
 * must read the fields in the order writeToParcel writes them: the questionnaire item, then the
 * result code, then the upgrade flag.
 */
package com.qualadex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * What the splash loader found: the questionnaire to show (if any), the result code the account
 * screen returned, and whether home should offer the upgrade.
 */
public class SplashLoaderResults implements Parcelable {

    public static final Parcelable.Creator<SplashLoaderResults> CREATOR = new Parcelable.Creator<SplashLoaderResults>() {
        @Override
        public SplashLoaderResults createFromParcel(Parcel in) {
            return new SplashLoaderResults(in);
        }

        @Override
        public SplashLoaderResults[] newArray(int size) {
            return new SplashLoaderResults[size];
        }
    };

    public NavigationItemAsset questionnaireNavigationItem;
    public int userAccountResultCode;
    public boolean showUpgrade;

    public SplashLoaderResults() {
    }

    protected SplashLoaderResults(Parcel in) {
        // The NavigationItemAsset class loader lets the item be rebuilt; a null item written by
        // writeParcelable reads back as null.
        questionnaireNavigationItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
        userAccountResultCode = in.readInt();
        // The flag travels as one byte: 1 for true, 0 for false; any nonzero byte reads as true.
        showUpgrade = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(questionnaireNavigationItem, flags);
        dest.writeInt(userAccountResultCode);
        dest.writeByte((byte) (showUpgrade ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
