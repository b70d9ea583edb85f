/*
 * Checks that an AspectRatio written to an Android Parcel and read back keeps its title, including
 * a null one, and both of its sides.
 */
package com.yalantis.ucrop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioTest {
  /**
   * setDataPosition(0) rewinds the parcel; without it CREATOR would start reading at the end of
   * what was written. The parcel is recycled only after the read.
   */
  private static AspectRatio roundTrip(AspectRatio ratio) {
    Parcel parcel = Parcel.obtain();
    ratio.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    AspectRatio read = AspectRatio.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return read;
  }

  @Test
  public void parcelRoundTripKeepsTitleAndBothSides() {
    AspectRatio read = roundTrip(new AspectRatio("16:9", 16f, 9f));
    assertEquals("16:9", read.getTitle());
    assertEquals(16f, read.getAspectRatioX(), 0f);
    assertEquals(9f, read.getAspectRatioY(), 0f);
  }

  @Test
  public void parcelRoundTripCarriesNullTitle() {
    AspectRatio read = roundTrip(new AspectRatio(null, 4f, 3f));
    assertNull(read.getTitle());
    assertEquals(3f, read.getAspectRatioY(), 0f);
  }
}
