/*
 * Immutable aspect ratio with a title and X and Y parts that can travel through an Android Parcel.
 * writeToParcel writes the title, X and Y in that order and the Parcel constructor reads them back
 * in the same order, so the two must change together. CREATOR is the static hook Android uses to
 * rebuild instances and arrays from a parcel.
 */
package com.yalantis.ucrop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AspectRatio implements Parcelable {
  public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
    @Override
    public AspectRatio createFromParcel(Parcel in) {
      return new AspectRatio(in);
    }

    @Override
    public AspectRatio[] newArray(int size) {
      return new AspectRatio[size];
    }
  };
  private final String title;
  private final float aspectRatioX, aspectRatioY;

  /**
   * Reads must follow exactly the write order in writeToParcel, or fields receive each other's
   * values.
   */
  protected AspectRatio(Parcel in) {
    title = in.readString();
    aspectRatioX = in.readFloat();
    aspectRatioY = in.readFloat();
  }

  public AspectRatio(String title, float aspectRatioX, float aspectRatioY) {
    this.title = title;
    this.aspectRatioX = aspectRatioX;
    this.aspectRatioY = aspectRatioY;
  }

  public String getTitle() {
    return title;
  }

  public float getAspectRatioX() {
    return aspectRatioX;
  }

  public float getAspectRatioY() {
    return aspectRatioY;
  }

  @Override
  public int describeContents() {
    // Zero signals that the flattened content holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The title may be null; writeString and readString carry a null through unchanged.
    dest.writeString(title);
    dest.writeFloat(aspectRatioX);
    dest.writeFloat(aspectRatioY);
  }
}
