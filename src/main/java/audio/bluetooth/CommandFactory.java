/*
 * Builds framed, checksummed command and response packets, and picks per-device audio timing
 * values once, when the class loads. The static initializer reads Build.MODEL, and in one branch
 * Build.MANUFACTURER, to set sampleRate, then bufferSize and chunkSize, and scales the last two
 * when the rate is 11025. createBluetoothCommand and createBluetoothResponse each lay out an
 * unescaped body and append a checksum from ChecksumUtil.computeLrc. They then wrap the body in a
 * start byte, escape bytes and an end byte, and log the unescaped body through DebugLog and the
 * static logger. The remaining helpers either hand hex conversion to HexUtils or parse hex text
 * locally.
 */
package audio.bluetooth;

import android.os.Build;

import com.stripe.bbpos.bbdevice001.ChecksumUtil;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

final class CommandFactory
{
  /**
   * Must be assigned before either packet builder runs, since both call logger.log directly and a
   * null here throws NullPointerException.
   */
  static Logger logger;
  private static double sampleRate;
  private static int bufferSize;
  private static int chunkSize;
  private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
  static final byte[] header = { 42, -44, -53, -7 };
  
  static {
    String model = Build.MODEL;
    
    //sampling rate determined by model
    if (model.equalsIgnoreCase("TOOKY T1982") ||
        model.equalsIgnoreCase("Lenovo A65") ||
        model.equalsIgnoreCase("Lenovo A298t") ||
        model.equalsIgnoreCase("Lenovo A360") ||
        model.equalsIgnoreCase("Lenovo A520") ||
        model.equalsIgnoreCase("Lenovo A690") ||
        model.equalsIgnoreCase("Lenovo K800") ||
        model.equalsIgnoreCase("Lenovo S899T") ||
        model.equalsIgnoreCase("Lenovo S920") ||
        model.equalsIgnoreCase("Lenovo P70") ||
        model.equalsIgnoreCase("A500") ||
        model.equalsIgnoreCase("ADR6410LVW") ||
        model.equalsIgnoreCase("LT18i") ||
        model.equalsIgnoreCase("MB612") ||
        model.equalsIgnoreCase("MT865") ||
        model.equalsIgnoreCase("ZTE U788+") ||
        model.equalsIgnoreCase("ZTE U880s") ||
        model.equalsIgnoreCase("ZTE U970") ||
        model.equalsIgnoreCase("ZTE-T U812") ||
        model.equalsIgnoreCase("HTC T328w") ||
        model.equalsIgnoreCase("HTC Z560e") ||
        model.equalsIgnoreCase("HTC One") ||
        model.equalsIgnoreCase("HTC One S") ||
        model.equalsIgnoreCase("HTC One X") ||
        model.equalsIgnoreCase("HTC X920e") ||
        model.equalsIgnoreCase("R811") ||
        model.equalsIgnoreCase("C6603") ||
        model.equalsIgnoreCase("T9200") ||
        model.equalsIgnoreCase("U9500") ||
        model.equalsIgnoreCase("T-Mobile myTouch 3G Slide") ||
        model.equalsIgnoreCase("vivo Y1") ||
        model.equalsIgnoreCase("7260A") ||
        model.equalsIgnoreCase("TCLW989") ||
        model.equalsIgnoreCase("G17") ||
        model.equalsIgnoreCase("GT-I8250") ||
        model.equalsIgnoreCase("F-05E") ||
        model.equalsIgnoreCase("MT620") ||
        model.equalsIgnoreCase("Lenovo A710e") ||
        model.equalsIgnoreCase("C771") ||
        model.equalsIgnoreCase("5860E") ||
        model.equalsIgnoreCase("Prism") ||
        model.equalsIgnoreCase("Huawei-U8665") ||
        model.equalsIgnoreCase("Huawei-M835") ||
        model.equalsIgnoreCase("DROID3") ||
        model.equalsIgnoreCase("MOTWX435KT") ||
        model.equalsIgnoreCase("GT-S6102") ||
        model.equalsIgnoreCase("HUAWEI U8825D") ||
        model.equalsIgnoreCase("E5670") ||
        model.equalsIgnoreCase("Lenovo K860") ||
        model.equalsIgnoreCase("ZTE N881E") ||
        model.equalsIgnoreCase("HUAWEI G6-C00") ||
        model.equalsIgnoreCase("LT22i") ||
        model.equalsIgnoreCase("ZTE N9120") ||
        model.equalsIgnoreCase("HTC 603e") ||
        model.toUpperCase(Locale.ENGLISH).contains("GT-I9500") ||
        model.toUpperCase(Locale.ENGLISH).contains("GT-I9505") ||
        model.toUpperCase(Locale.ENGLISH).contains("GT-I9506") ||
        model.toUpperCase(Locale.ENGLISH).contains("SHV-E300") ||
        model.toUpperCase(Locale.ENGLISH).contains("SGH-I337") ||
        model.toUpperCase(Locale.ENGLISH).contains("SGH-I537") ||
        model.toUpperCase(Locale.ENGLISH).contains("SGH-M919") ||
        model.toUpperCase(Locale.ENGLISH).contains("SCH-I545") ||
        model.toUpperCase(Locale.ENGLISH).contains("SPH-L720") ||
        model.toUpperCase(Locale.ENGLISH).contains("SCH-R970") ||
        model.toUpperCase(Locale.ENGLISH).contains("GT-I9502") ||
        model.toUpperCase(Locale.ENGLISH).contains("GT-I9508") ||
        model.toUpperCase(Locale.ENGLISH).contains("SCH-I959") ||
        model.toUpperCase(Locale.ENGLISH).contains("SGH-N045") ||
        model.toUpperCase(Locale.ENGLISH).contains("SC-04E") ||
        model.toUpperCase(Locale.ENGLISH).contains("SC-01D"))
    {
      // The chain is if/else-if, so a model named in both this list and the next one takes this
      // first value.
      sampleRate = 3000;
    } else if (model.equalsIgnoreCase("Lenovo A288t") ||
               model.equalsIgnoreCase("Lenovo S720") ||
               model.equalsIgnoreCase("M030") ||
               model.equalsIgnoreCase("M031") ||
               model.equalsIgnoreCase("A500") ||
               model.equalsIgnoreCase("ADR6410LVW") ||
               model.equalsIgnoreCase("Milestone 2") ||
               model.equalsIgnoreCase("DROID2") ||
               model.equalsIgnoreCase("ZTE N881E") ||
               model.equalsIgnoreCase("Hyundai H6") ||
               model.equalsIgnoreCase("MT680") ||
               model.equalsIgnoreCase("LG-P970") ||
               model.equalsIgnoreCase("R801") ||
               model.equalsIgnoreCase("TOOKY T1982") ||
               model.equalsIgnoreCase("GT-I8250") ||
               model.equalsIgnoreCase("HTC One X+") ||
               model.equalsIgnoreCase("HUAWEI T8950") ||
               model.equalsIgnoreCase("Lenovo K900") ||
               model.equalsIgnoreCase("HUAWEI U8815") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-N7100") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-N7102") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-N7105") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-N7105") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-N7108") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-I605") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-R950") ||
               model.toUpperCase(Locale.ENGLISH).contains("SGH-I317") ||
               model.toUpperCase(Locale.ENGLISH).contains("SGH-T889") ||
               model.toUpperCase(Locale.ENGLISH).contains("SPH-L900") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-N719") ||
               model.toUpperCase(Locale.ENGLISH).contains("SGH-N025") ||
               model.toUpperCase(Locale.ENGLISH).contains("SC-02E") ||
               model.toUpperCase(Locale.ENGLISH).contains("SHV-E250") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-P7500") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-P7510") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-I905") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-P5100") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-P5110") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-P5113") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-I915"))
    {
      sampleRate = 11025;
    } else {
      // Every model not matched above also ends at 11025, so the times-four scaling at the end of
      // this block applies to it as well.
      sampleRate = 11025;
    }
    
    
    //Buffer and chunk sizes determined by model
    bufferSize = 16;
    // Both sizes start at 16. The chain below overrides one or both for specific models, and only
    // the first branch that matches applies.
    chunkSize  = 16;

    // This chain is independent of the sample-rate lists, so a model can end with 3000 above and
    // still get a larger chunk here.
    if (model.equalsIgnoreCase("Q10") ||
        model.equalsIgnoreCase("GT-I8250") ||
        model.equalsIgnoreCase("Lenovo P700i") ||
        model.equalsIgnoreCase("5860E") ||
        model.equalsIgnoreCase("HYUNDAI H6") ||
        model.equalsIgnoreCase("Lenovo A798t") ||
        model.equalsIgnoreCase("Lenovo A690") ||
        model.equalsIgnoreCase("TOOKY T85") ||
        model.equalsIgnoreCase("L39H") ||
        model.equalsIgnoreCase("C6902") ||
        model.equalsIgnoreCase("C6903") ||
        model.equalsIgnoreCase("C6906") ||
        model.equalsIgnoreCase("T-Mobile G2") ||
        model.equalsIgnoreCase("GHONG W100") ||
        model.equalsIgnoreCase("Lenovo A65") ||
        model.equalsIgnoreCase("GT-S7508") ||
        model.equalsIgnoreCase("vivo S3") ||
        model.equalsIgnoreCase("HUAWEI T8950") ||
        model.equalsIgnoreCase("YUSUN--W 800") ||
        model.equalsIgnoreCase("ZTE-T U830") ||
        model.equalsIgnoreCase("HUAWEI G6-C00") ||
        model.equalsIgnoreCase("Lenovo A390t") ||
        model.equalsIgnoreCase("SCH-I739"))
    {
      chunkSize = 50;
    } else if (model.equalsIgnoreCase("8150") ||
               model.equalsIgnoreCase("Lenovo K860") ||
               model.equalsIgnoreCase("R801") ||
               model.equalsIgnoreCase("P-07C") ||
               model.equalsIgnoreCase("SCH-I400") ||
               model.equalsIgnoreCase("SPH-M910"))
    {
      chunkSize = 100;
    } else if (model.equalsIgnoreCase("GT-N7005") ||
               model.equalsIgnoreCase("LG-P769") ||
               model.equalsIgnoreCase("SAMSUNG-SGH-I717") ||
               model.equalsIgnoreCase("SPH-M830") ||
               model.equalsIgnoreCase("SPH-M950") ||
               model.equalsIgnoreCase("Lenovo A366t") ||
               model.equalsIgnoreCase("Lenovo A520") ||
               model.equalsIgnoreCase("Lenovo A500") ||
               model.toUpperCase(Locale.ENGLISH).contains("SM-N750") ||
               model.toUpperCase(Locale.ENGLISH).contains("SM-N9000") ||
               model.toUpperCase(Locale.ENGLISH).contains("SM-N9002") ||
               model.toUpperCase(Locale.ENGLISH).contains("SM-N9005") ||
               model.toUpperCase(Locale.ENGLISH).contains("SM-N9009") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-I9500") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-I9502") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-I9505") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-I9506") ||
               model.toUpperCase(Locale.ENGLISH).contains("GT-I9508") ||
               model.toUpperCase(Locale.ENGLISH).contains("SHV-E300") ||
               model.toUpperCase(Locale.ENGLISH).contains("SGH-I337") ||
               model.toUpperCase(Locale.ENGLISH).contains("SGH-I537") ||
               model.toUpperCase(Locale.ENGLISH).contains("SGH-M919") ||
               model.toUpperCase(Locale.ENGLISH).contains("SGH-N045") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-R970") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-I545") ||
               model.toUpperCase(Locale.ENGLISH).contains("SCH-I959") ||
               model.toUpperCase(Locale.ENGLISH).contains("SC-04E") ||
               model.toUpperCase(Locale.ENGLISH).contains("SC-01D") ||
               model.toUpperCase(Locale.ENGLISH).contains("SPH-L720") ||
               Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).contains("SAMSUNG"))
    {
      // Besides the listed models, any device whose manufacturer string contains SAMSUNG, in any
      // case, and that matched neither earlier branch gets 25 here. Such a device never reaches
      // the branches below.
      chunkSize = 25;
    } else if (model.equalsIgnoreCase("M9") ||
               model.equalsIgnoreCase("R821T") ||
               model.equalsIgnoreCase("HTC One") ||
               model.equalsIgnoreCase("HTC 802d") ||
               model.equalsIgnoreCase("MT620") ||
               model.equalsIgnoreCase("C771") ||
               model.equalsIgnoreCase("Huawei-M835") ||
               model.equalsIgnoreCase("E5670"))
    {
      // This branch and the two after it are reached only by devices that failed every earlier
      // test, including the manufacturer test.
      bufferSize = 50;
      chunkSize = 50;
    } else if (model.equalsIgnoreCase("SGH-T769")) {
      bufferSize = 25;
    } else if (model.equalsIgnoreCase("Lenovo K900") ||
               model.equalsIgnoreCase("DROID3") ||
               model.equalsIgnoreCase("HTC 603e"))
    {
      bufferSize = 50;
    }
    
    if(sampleRate == 11025) {
      // Multiplying with *= by a double narrows the product back to int. For example, the default
      // 16 becomes 64, a chunk of 25 becomes 100, and a buffer of 50 becomes 200. Devices left at
      // 3000 keep the unscaled sizes.
      bufferSize *= 4.0D;
      chunkSize *= 4.0D;
      
      bufferSize = (int)Math.ceil(bufferSize);
      chunkSize = (int)Math.ceil(chunkSize);
    }
  }
  
  static String byteToHex(byte value) {
    return HexUtils.byteToHex(value);
  }
  
  /**
   * Turns hex text into a string with one char per digit pair, each char in the range 0 to 255.
   * For example, "41 42" and "4142" both give "AB". Null input, or an odd number of characters
   * left after spaces are removed, returns an empty string. A pair that is not valid hex makes
   * Integer.parseInt throw NumberFormatException.
   */
  static String hexToString(String hex) {
    String result = "";
    if (hex == null) {
      return "";
    }
    // Only the space character is removed. Tabs or newlines stay in, where they either fail
    // parsing or make the length odd.
    if (hex.contains(" ")) {
      hex = hex.replaceAll(" ", "");
    }
    if (hex.length() % 2 != 0) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    int i = 0;
    while (i < hex.length()) {
      builder.append((char)Integer.parseInt(hex.substring(i, i + 2), 16));
      i += 2;
    }
    result = builder.toString();
    return result;
  }
  
  static String bytesToHex(byte[] bytes) {
    return HexUtils.bytesToHex(bytes);
  }
  
  /**
   * Builds a fixed four-byte response body: 241 (0xF1), the command class, the command ID, then
   * the checksum of those three bytes. For example, class 0x01 and ID 0x02 give body F1 01 02 c,
   * framed as AA F1 01 02 c BB. A CC is inserted before c when the checksum itself is AA, BB or
   * CC.
   */
  static byte[] createBluetoothResponse(byte commandClass, byte commandID) {
    ByteArrayOutputStream packet = new ByteArrayOutputStream();
    ByteArrayOutputStream checksumInput = new ByteArrayOutputStream();
    packet.write(241);
    packet.write(commandClass);
    packet.write(commandID);
    
    checksumInput.write(241);
    checksumInput.write(commandClass);
    checksumInput.write(commandID);
    
    packet.write(ChecksumUtil.computeLrc(checksumInput.toByteArray()));
    
    // The logged copy holds the same unescaped body without the frame, so log lines show byte
    // values as they were before escaping.
    ByteArrayOutputStream loggedPacket = new ByteArrayOutputStream();
    loggedPacket.write(checksumInput.toByteArray(), 0, checksumInput.size());
    loggedPacket.write(ChecksumUtil.computeLrc(checksumInput.toByteArray()));
    
    byte[] unescaped = packet.toByteArray();
    
    // The stream is reused for the framed output only after its unescaped bytes have been copied
    // out into unescaped.
    packet.reset();
    
    // frame: 0xAA start, 0xCC escapes 0xAA/0xBB/0xCC, 0xBB end
    packet.write(170);
    
    for (int i = 0; i < unescaped.length; i++) {
      // The negative literals are the signed byte forms of 0xAA, 0xBB and 0xCC. The checksum byte
      // is tested too, because it is part of the copied body.
      if ((unescaped[i] == -86) || (unescaped[i] == -69) || (unescaped[i] == -52)) {
        packet.write(204);
      }
      packet.write(unescaped[i]);
    }
    
    packet.write(187);
    DebugLog.appendLog("[CommandFactory] [createBluetoothResponse] out: " + bytesToHex(loggedPacket.toByteArray()));
    logger.log("[CommandFactory] [createBluetoothResponse] out: " + bytesToHex(loggedPacket.toByteArray()));
    return packet.toByteArray();
  }
  
  /**
   * The body is the class, the ID, a two-byte big-endian payload length, the payload, then the
   * checksum over all the preceding body bytes. A null payload is treated as empty and gives
   * length bytes 00 00. For example, a 300-byte payload has length 0x012C, written as 01 2C. Only
   * the low 16 bits of the length are kept, so a payload of 65536 bytes or more reports a wrapped
   * length while all of its bytes are still written.
   */
  static byte[] createBluetoothCommand(byte commandClass, byte commandID, byte[] payload) {
    ByteArrayOutputStream packet = new ByteArrayOutputStream();
    ByteArrayOutputStream checksumInput = new ByteArrayOutputStream();
    
    packet.write(commandClass);
    packet.write(commandID);
    
    int i = 0;
    // The cast to byte can make j negative, but ByteArrayOutputStream.write keeps only the low
    // eight bits, so the byte written is the same.
    int j = payload == null ? 0 : (byte)(payload.length >> 8 & 0xff);
    packet.write(j);
    
    i = payload == null ? 0 : (byte)(payload.length & 0xff);
    packet.write(i);
    if (payload != null) {
      packet.write(payload, 0, payload.length);
    }
    
    // The checksum input rebuilds the same body bytes separately, without the checksum. It must
    // stay in step with the packet layout above if fields are ever added or reordered.
    checksumInput.write(commandClass);
    checksumInput.write(commandID);
    
    i = payload == null ? 0 : (byte)(payload.length >> 8 & 0xff);
    checksumInput.write(i);
    i = payload == null ? 0 : (byte)(payload.length & 0xff);
    checksumInput.write(i);
    if (payload != null) {
      checksumInput.write(payload, 0, payload.length);
    }
    byte b = ChecksumUtil.computeLrc(checksumInput.toByteArray());
    
    packet.write(b);
    
    ByteArrayOutputStream loggedPacket = new ByteArrayOutputStream();
    loggedPacket.write(checksumInput.toByteArray(), 0, checksumInput.size());
    
    b = ChecksumUtil.computeLrc(checksumInput.toByteArray());
    
    loggedPacket.write(b);
    
    // Reassigning the parameter only rebinds the local name and leaves the caller's array
    // untouched. From here it holds the unescaped body to be framed.
    payload = packet.toByteArray();
    
    packet.reset();
    
    // frame: 0xAA start, 0xCC escapes 0xAA/0xBB/0xCC, 0xBB end
    packet.write(170);
    
    // Any body byte equal to 0xAA, 0xBB or 0xCC gets a 0xCC in front, whether it is a length byte,
    // a payload byte or the checksum. The framed packet can therefore grow by up to one byte per
    // body byte, plus the start and end bytes.
    for (int k = 0; k < payload.length; k++) {
      if ((payload[k] == -86) || (payload[k] == -69) || (payload[k] == -52)) {
        packet.write(204);
      }
      packet.write(payload[k]);
    }
    packet.write(187);
    DebugLog.appendLog("[CommandFactory] [createBluetoothCommand] out: " + bytesToHex(loggedPacket.toByteArray()));
    // Unlike the response log line, this one is prefixed with HexUtils.logContext() in
    // parentheses.
    logger.log("(" + HexUtils.logContext() + ") [CommandFactory] [createBluetoothCommand] out: " + bytesToHex(loggedPacket.toByteArray()));
    return packet.toByteArray();
  }
  
  /**
   * Parsing is left entirely to HexUtils.hexToBytes, unlike hexToString above, which strips spaces
   * and parses the text locally.
   */
  static byte[] toBytes(String hexString) {
    return HexUtils.hexToBytes(hexString);
  }
}
