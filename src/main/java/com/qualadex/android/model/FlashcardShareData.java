package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * How flashcards are shared: the message that goes with a shared card and the link it points to.
 */
public class FlashcardShareData implements Parcelable {
  public static final Parcelable.Creator<FlashcardShareData> CREATOR = new Parcelable.Creator<FlashcardShareData>() {
    @Override
    public FlashcardShareData createFromParcel(Parcel in) {
      return new FlashcardShareData(in);
    }

    @Override
    public FlashcardShareData[] newArray(int size) {
      return new FlashcardShareData[size];
    }
  };

  @Expose
  public String message;

  @Expose
  public String url;

  public FlashcardShareData() {
    // Default constructor.
  }

  protected FlashcardShareData(Parcel in) {
    message = in.readString();
    url = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(message);
    dest.writeString(url);
  }
}
