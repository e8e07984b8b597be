package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * The dashboard banner of a transition message: its title, text and the label of the button that
 * opens the message.
 */
public class Banner implements Parcelable {
  public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
    @Override
    public Banner createFromParcel(Parcel in) {
      return new Banner(in);
    }

    @Override
    public Banner[] newArray(int size) {
      return new Banner[size];
    }
  };

  @Expose
  public String title;

  @Expose
  public String text;

  @Expose
  public String button_text;

  public Banner() {
    // Default constructor.
  }

  protected Banner(Parcel in) {
    title = in.readString();
    text = in.readString();
    button_text = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(text);
    dest.writeString(button_text);
  }
}
