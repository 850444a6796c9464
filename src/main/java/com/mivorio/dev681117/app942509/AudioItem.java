/*
 * Parcelable with no state: writeToParcel writes nothing and createFromParcel reads nothing, so
 * each unparcelling yields a fresh empty instance, and the private constructor leaves CREATOR as
 * the way to get one.
 */
package com.mivorio.dev681117.app942509;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(final Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };

    private AudioItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }
}
