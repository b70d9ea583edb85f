/*
 * Builds ReaderInfo values from two sources, both reached through the one shared Creator held in
 * the static field, because Creator's constructor is private. A RestReader contributes only its
 * device software version. A string map of reader fields is parsed into a battery level and
 * fraction, setting, firmware and hardware versions, the full KSN and a short KSN prefix.
 */
package com.stripe.stripeterminal.reader.info;

import com.stripe.stripeterminal.model.ReaderInfo;
import com.stripe.stripeterminal.devicemodel.RestReader;

import java.util.Hashtable;

public final class ReaderInfoFactory {

  public static final ReaderInfoFactory.Creator factory = new ReaderInfoFactory.Creator();


  public static final class Creator {
    public final ReaderInfo fromRestReader(RestReader restReader) {
      // Only the firmware slot is filled from the REST reader; the other six ReaderInfo fields
      // stay null.
      return new ReaderInfo(null, null, null, null, restReader.getDeviceSwVersion(), null, null);
    }

    public final ReaderInfo fromData(Hashtable<String, String> data) {
      String emvKsn = data.get("emvKsn");
      String batteryPercentage = data.get("batteryPercentage");
      // A missing key leaves both level and fraction null, while a present but non-integer value
      // makes parseInt throw NumberFormatException; for example "75" gives level 75 and fraction
      // 0.75.
      Integer batteryLevel = batteryPercentage != null ? Integer.parseInt(batteryPercentage) : null;
      // Battery percentage expressed as a fraction between 0 and 1
      Float batteryFraction = batteryLevel != null ? Float.valueOf(batteryLevel.intValue() / 100.0F) : null;

      String terminalSettingVersion = data.get("terminalSettingVersion");
      String firmwareVersion = data.get("firmwareVersion");
      String hardwareVersion = data.get("hardwareVersion");
      String emvKsnPrefix = null;
      // Math.min keeps a KSN shorter than five characters whole instead of throwing, so "123"
      // yields prefix "123".
      if (emvKsn != null) {
        // First five characters of the KSN
        emvKsnPrefix = emvKsn.substring(0, Math.min(5, emvKsn.length()));
      }

      return new ReaderInfo(batteryLevel, batteryFraction, terminalSettingVersion, emvKsn, firmwareVersion, hardwareVersion, emvKsnPrefix);
    }

    private Creator() {
    }
  }
}
