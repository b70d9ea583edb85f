/*
 * Decodes reply packets from a card-reader device and turns them into callbacks on an
 * EmvSwipeController. handlePacket is the single entry point: it skips repeated packets, then
 * switches on the command code, parses the payload by fixed offsets, length bytes or TLV, and in
 * most branches calls recordPacket to ACK before invoking the matching controller callback.
 * Multi-packet replies are joined in the shared buffer and packetIndex by assembleMessage or
 * assembleChecked, which NAK out-of-order packets and return the hex of the whole message only
 * once the last packet is in. Swipe data is unpacked by the inner TrackData class according to its
 * leading format byte, and FF61-tagged messages by EncryptedCardData. lastCommand and lastPayload
 * hold the most recently acknowledged packet for duplicate detection, and reset clears them.
 */
package app.emv;

import app.emv.EmvSwipeController2.CardDetectResult;
import app.emv.EmvSwipeController2.DeviceErrorCode;
import app.emv.EmvSwipeController2.DisplayMessage;
import app.emv.EmvSwipeController2.Outcome;
import app.emv.EmvSwipeController2.PowerStatus;
import app.emv.EmvSwipeController2.TlvStatus;
import app.emv.EmvSwipeController2.TransactionResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 设备返回的数据的处理工具类
 */
final class MessageHandler {

    /**
     * 电池电压对照表，下标即电量百分比
     */
    private static final double[] batteryVoltageTable = {3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555, 3.565,
            3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637,
            3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684,
            3.688, 3.692, 3.695, 3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 3.726, 3.73, 3.734, 3.738, 3.743,
            3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823,
            3.83, 3.837, 3.843, 3.85, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932,
            3.94, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077,
            4.092, 4.11};

    /**
     * 解密密钥的一部分
     */
    static final byte[] maskKey = {0x00, 0x00, 0x00, 0x00};

    static final byte[] cipherNameBytes = {68, 69, 83, 101, 100, 101, 47, 69};

    /**
     * 最后处理的命令
     */
    private byte lastCommand;
    /**
     * payload
     */
    private byte[] lastPayload;

    /**
     * Application names gathered across the packets of a command 0x07 reply. A new list replaces
     * it whenever packet 1 arrives, and that same list object is handed to
     * onRequestSelectApplication once the final packet is in.
     */
    private ArrayList<String> receivedStrings;

    /**
     * Collects the payload bytes that follow the two index bytes of a multi-packet reply.
     * assembleMessage and assembleChecked share it, so only one such reply can be assembled at a
     * time, and any packet with index 1 clears it.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Number of packets accepted so far in the current multi-packet reply; the next packet must
     * carry index packetIndex + 1. Case 0x07 uses the same counter, so its application list and
     * the assembled replies depend on one shared count.
     */
    private int packetIndex = 0;

    /**
     * Receives every decoded result and also sends the ACK and NAK frames back to the device.
     */
    private EmvSwipeController controller;

    /**
     * Binds the handler to the controller it reports to; the buffer starts empty and the packet
     * counter at zero.
     */
    MessageHandler(EmvSwipeController controller) {
        this.controller = controller;
    }

    /**
     * 解析CAPK列表
     */
    private List<CapkInfo> parseCardRecords(List<TlvEntry> cardRecords) {
        // Walks a parsed TLV list. Each FF8242 entry becomes one CapkInfo filled from its
        // children. Each FF8241 entry is a nested list that is handled by recursion, so records at
        // any depth end up in one flat list in document order. Entries with other tags are
        // skipped, and a record missing a child tag leaves that field as CapkInfo initialised it.
        List<CapkInfo> capkList = new ArrayList<CapkInfo>();
        for (int i = 0; i < cardRecords.size(); i++) {
            TlvEntry entry = cardRecords.get(i);
            if (entry.tag.equalsIgnoreCase("FF8242")) //文件
            {
                List<TlvEntry> children = entry.children;
                CapkInfo capk = new CapkInfo();

                for (int i1 = 0; i1 < children.size(); i1++) {
                    TlvEntry child = children.get(i1);
                    if (child.tag.equalsIgnoreCase("DF824A")) {
                        capk.rid = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF824B")) {
                        capk.hash = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF824D")) {
                        capk.exponent = child.value;
                        // Keeps only the first six hex characters, which is three bytes; for
                        // example a value of 01000100 becomes 010001.
                        if (capk.exponent.length() > 6) {
                            capk.exponent = capk.exponent.substring(0, 6);
                        }
                    } else if (child.tag.equalsIgnoreCase("DF824E")) {
                        capk.modulus = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF824F")) {
                        capk.algorithm = child.value;
                    } else if (child.tag.equalsIgnoreCase("DF8250")) {
                        capk.checksum = child.value;
                    } else if (child.tag.equalsIgnoreCase("9F22")) {
                        capk.keyIndex = child.value;
                        // Keeps only the last two hex characters, which is the final byte; for
                        // example 0000F7 becomes F7.
                        if (capk.keyIndex.length() > 2) {
                            capk.keyIndex = capk.keyIndex
                                    .substring(capk.keyIndex.length() - 2, capk.keyIndex.length());
                        }
                    }
                }
                capkList.add(capk);
            } else if (entry.tag.equalsIgnoreCase("FF8241")) //文件列表
            {
                // A list wrapper adds its inner records in place, so the caller never sees the
                // FF8241 level.
                capkList.addAll(parseCardRecords(entry.children));
            }
        }
        return capkList;
    }

    /**
     * 比较2个Byte数组是否相等
     */
    private boolean bytesEqual(byte[] a, byte[] b) {
        // Two null arrays count as equal, and a null never equals a non-null array; otherwise the
        // arrays must match in length and in every byte. Used for duplicate-packet detection and
        // for matching the audio configuration acknowledgement.
        if (a == null && b == null) return true;
        if (a == null && b != null) return false;
        if (a != null && b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * 将数据包组装为完整的标签帧信息
     */
    private String assembleMessage(DataCommand packet) {
        // Payload layout is [final index][current index][data...], with indexes counted from 1.
        // Index 1 starts a new message by clearing the shared buffer. Each accepted packet is
        // appended and then ACKed through recordPacket. The method returns null until the packet
        // whose index equals the final index arrives, and then returns the whole buffer as hex.
        // Example: packets 03 01 AA, 03 02 BB and 03 03 CC return null, null and the hex of AA BB
        // CC.
        byte[] data = packet.getPayload();
        int finalPacketIndex = data[0] & 0xFF;
        int currentPacketIndex = data[1] & 0xFF;
        if (currentPacketIndex == 1) {
            this.buffer.reset();
            this.packetIndex = 0;
        }
        // A gap or repeat, such as index 3 arriving right after index 1, is NAKed and ignored. The
        // buffer is kept, so if the device resends the expected packet, assembly resumes.
        if (this.packetIndex + 1 != currentPacketIndex) {
            controller.sendNak(packet.getCode());
            return null;
        }

        this.buffer.write(data, 2, data.length - 2);
        this.packetIndex++;
        // Each accepted packet is ACKed and recorded as the last packet for duplicate detection
        // before completion is checked.
        this.recordPacket(packet);

        // Completion is judged only by the index, so a message whose first packet is also its last
        // (01 01 ...) completes at once.
        if (currentPacketIndex == finalPacketIndex) {
            byte[] complete = this.buffer.toByteArray();
            return FrameEncoder.bytesToHex(complete);
        }
        return null;
    }

    /**
     * 解析TagValue列表
     */
    private Hashtable<String, String> parseTagValues(List<TlvEntry> tagValues) {
        // Builds a map from FF8240 entries: the DF24 child supplies the key and the 9F06 child the
        // value. A missing child leaves an empty string in its place, a later entry with the same
        // key overwrites an earlier one, and entries with any other top-level tag are ignored.
        Hashtable<String, String> dict = new Hashtable<String, String>();
        for (int i = 0; i < tagValues.size(); i++) {
            TlvEntry entry = tagValues.get(i);
            if (entry.tag.equalsIgnoreCase("FF8240")) //TagValues
            {
                List<TlvEntry> children = entry.children;
                String Tag = "";
                String Value = "";
                for (int i1 = 0; i1 < children.size(); i1++) {
                    TlvEntry child = children.get(i1);
                    if (child.tag.equalsIgnoreCase("DF24")) {
                        Tag = child.value;
                    } else if (child.tag.equalsIgnoreCase("9F06")) {
                        Value = child.value;
                    }
                }
                dict.put(Tag, Value);
            }
        }

        return dict;
    }

    /**
     * 与assembleMessage相同，但数据包最后一个字节为校验字节
     */
    private String assembleChecked(DataCommand packet) {
        // Uses the same packet protocol as assembleMessage, but drops the payload's last byte
        // before the index bytes are read, so that byte never reaches the buffer. The byte is not
        // verified here; case 0x43 checks it before calling. Example: the payload 02 01 11 22 C5
        // appends 11 22 and waits for packet 2.
        byte[] data = packet.getPayload();

        byte[] checkedData = new byte[data.length - 1];
        System.arraycopy(data, 0, checkedData, 0, checkedData.length);

        int finalPacketIndex = checkedData[0] & 0xFF;
        int currentPacketIndex = checkedData[1] & 0xFF;
        if (currentPacketIndex == 1) {
            this.buffer.reset();
            this.packetIndex = 0;
        }
        if (this.packetIndex + 1 != currentPacketIndex) {
            controller.sendNak(packet.getCode());
            return null;
        }

        this.buffer.write(checkedData, 2, checkedData.length - 2);
        this.packetIndex++;
        this.recordPacket(packet);

        if (currentPacketIndex == finalPacketIndex) {
            byte[] complete = this.buffer.toByteArray();
            return FrameEncoder.bytesToHex(complete);
        }
        return null;
    }

    /**
     * 更新命令标签
     */
    private void recordPacket(DataCommand packet) {
        // Remembers the packet as the last one handled and sends an ACK for its command code.
        // Branches of handlePacket that do not call this send no ACK and leave the previous packet
        // as the reference for duplicate detection.
        lastCommand = packet.getCode();
        lastPayload = packet.getPayload();
        controller.sendAck(lastCommand);
    }

    /**
     * 重置
     */
    void reset() {
        // Forgets the last packet, so the next packet is never treated as a repeat even if it
        // exactly matches the previous one. The multi-packet buffer and packetIndex are left as
        // they are.
        lastCommand = (byte) 0x00;
        lastPayload = null;
    }

    /**
     * 接收返回数据并解析
     */
    synchronized void handlePacket(DataCommand packet) {
        // Holds this handler's monitor, so packets are decoded one at a time; the threads started
        // by case 0x43 and by the default branch run outside it. Every branch returns directly.
        // Any exception thrown while parsing falls to the catch at the end, which prints it and
        // NAKs the command; one example is an array index past the end of a payload shorter than a
        // case expects.
        byte command = packet.getCode();

        // Only packets with a non-zero flag are checked for repeats. If both the command and the
        // payload match the last recorded packet, the packet is ACKed again and not decoded a
        // second time, so a resent packet does not fire its callback twice.
        if (packet.getFlag() != 0) {
            //如果上一个命令和当前命令一样，则不再继续处理
            if (command == lastCommand && bytesEqual(packet.getPayload(), lastPayload))
            {
                this.recordPacket(packet);
                return;
            }
        }

        try {
            String result;
            Hashtable<String, String> dictionary;
            switch (command) {
                // The first payload byte is the detection result. Codes 00 to 03, 05, 06 and 0A
                // carry nothing else. Codes 04, 07 and 08 carry swipe data after that byte, which
                // TrackData parses. Code 09 may or may not carry swipe data. Any other code is
                // neither ACKed nor reported.
                case 0x7B: { //7B 设备检测卡命令
                    byte resultCode = packet.getPayload()[0];//返回码

                    if (resultCode == (byte) 0x00) {
                        this.recordPacket(packet);
                        controller.onReturnCheckCardResult(CardDetectResult.NONE);
                    } else if (resultCode == (byte) 0x01) {
                        this.recordPacket(packet);
                        controller.onReturnCheckCardResult(CardDetectResult.INSERTED_CARD);
                    } else if (resultCode == (byte) 0x02) {
                        this.recordPacket(packet);
                        controller.onReturnCheckCardResult(CardDetectResult.NOT_ICC);
                    } else if (resultCode == (byte) 0x03) {
                        this.recordPacket(packet);
                        controller.onReturnCheckCardResult(CardDetectResult.BAD_SWIPE);
                    } else if (resultCode == (byte) 0x04) {
                        // Strips the result byte so that TrackData finds the format byte at index
                        // 0.
                        byte[] header = packet.getPayload();

                        byte[] trackData = new byte[header.length - 1];
                        System.arraycopy(header, 1, trackData, 0, trackData.length);
                        TrackData track = new TrackData(trackData);
                        this.recordPacket(packet);

                        dictionary = track.toHashtable();
                        controller.onReturnCheckCardResultWithData(CardDetectResult.MCR, dictionary);
                    } else if (resultCode == (byte) 0x05) {
                        this.recordPacket(packet);
                        controller.onReturnCheckCardResult(CardDetectResult.MAG_HEAD_FAIL);
                    } else if (resultCode == (byte) 0x06) {
                        this.recordPacket(packet);
                        controller.onReturnCheckCardResult(CardDetectResult.NO_RESPONSE);
                    } else if (resultCode == (byte) 0x07) { //Track2 only
                        byte[] header = packet.getPayload();

                        byte[] trackData = new byte[header.length - 1];
                        System.arraycopy(header, 1, trackData, 0, trackData.length);
                        TrackData track = new TrackData(trackData);
                        this.recordPacket(packet);
                        dictionary = track.toHashtable();
                        controller.onReturnCheckCardResultWithData(CardDetectResult.TRACK2_ONLY, dictionary);
                    } else if (resultCode == (byte) 0x08) { //NFC
                        byte[] header = packet.getPayload();

                        byte[] trackData = new byte[header.length - 1];
                        System.arraycopy(header, 1, trackData, 0, trackData.length);

                        TrackData track = new TrackData(trackData);
                        this.recordPacket(packet);

                        dictionary = track.toHashtable();
                        controller.onReturnCheckCardResultWithData(CardDetectResult.NFC_TRACK2, dictionary);
                    } else if (resultCode == (byte) 0x09) //Insert ICC Card Bundle:
                    {
                        byte[] header = packet.getPayload();
                        // A bare 09 reports that the chip reader should be used and carries no
                        // data; a longer payload also reports the swipe data that was read.
                        if (header.length > 1) {
                            byte[] trackData = new byte[header.length - 1];
                            System.arraycopy(header, 1, trackData, 0, trackData.length);
                            TrackData track = new TrackData(trackData);
                            this.recordPacket(packet);
                            dictionary = track.toHashtable();
                            controller.onReturnCheckCardResultWithData(CardDetectResult.USE_ICC_CARD, dictionary);
                        } else {
                            this.recordPacket(packet);
                            controller.onReturnCheckCardResult(CardDetectResult.USE_ICC_CARD);
                        }
                    } else if (resultCode == (byte) 0x0A) {
                        this.recordPacket(packet);
                        controller.onError(DeviceErrorCode.INPUT_INVALID, "");//命令不支持
                    }
                    return;
                }
                // A one-byte payload is a plain status, where 00 means success. A ten-byte payload
                // is treated as success and passed on whole as hex in the KSN parameter of the
                // callback. Any other length is NAKed without an ACK.
                case (byte) 0x87: { //87 启动EMV流程
                    byte[] checksumPayload87 = packet.getPayload();

                    if (checksumPayload87.length == 1) {
                        if (checksumPayload87[0] == (byte) 0x00) {
                            this.recordPacket(packet);
                            controller.onReturnStartEmvResult(Outcome.SUCCESS);
                        } else {
                            this.recordPacket(packet);
                            controller.onReturnStartEmvResult(Outcome.FAIL);
                        }
                        return;
                    }

                    if (checksumPayload87.length == 10) {
                        this.recordPacket(packet);
                        controller.onReturnStartEmvResultWithKsn(Outcome.SUCCESS, FrameEncoder.bytesToHex(checksumPayload87));
                        return;
                    }

                    controller.sendNak(command);
                    return;
                }
                // Power-down notice; the payload is not read.
                case 0x05: //05
                    this.recordPacket(packet);
                    controller.onPowerDown();
                    return;
                // Application list sent over several packets. It uses the same index bytes as
                // assembleMessage but keeps its own list. Each packet after the first adds one
                // string, read from offset 2 up to the first zero byte or the end of the payload;
                // packet 1 only opens a fresh list. Unlike assembleMessage, an out-of-order packet
                // is dropped silently with no NAK. Example: packets 03 01, 03 02 41 00 and 03 03
                // 42 deliver a list of two one-character strings after the third packet.
                case 0x07: { //07 请求选择EMV应用列表
                    byte[] bytes1 = packet.getPayload();

                    int lastPacketIndex = bytes1[0] & 0xFF;
                    int currentPacketIndex = bytes1[1] & 0xFF;
                    if (currentPacketIndex == 0x01) {
                        receivedStrings = new ArrayList<String>();
                        packetIndex = 0;
                    }
                    if (packetIndex + 1 != currentPacketIndex) {
                        return;
                    }

                    ByteArrayOutputStream ms = new ByteArrayOutputStream();
                    int k = 2;
                    while (k < bytes1.length && bytes1[k] != (byte) 0x00) {
                        ms.write(bytes1[k]);
                        k++;
                    }
                    // Any text in the first packet is skipped; only later packets add entries.
                    if (currentPacketIndex != 1) {
                        String str5 = new String(ms.toByteArray());
                        receivedStrings.add(str5);
                    }

                    this.packetIndex++;
                    this.recordPacket(packet);
                    if (currentPacketIndex == lastPacketIndex) {
                        controller.onRequestSelectApplication(receivedStrings);
                    }
                    return;
                }
                case 0x0B: //0B 请求输入PIN码
                    this.recordPacket(packet);
                    controller.onRequestPinEntry();
                    return;
                // Device information with a fixed layout. Byte 1 is a model code, bytes 2–3 the
                // hardware version, 4–5 the bootloader version, 6–7 the firmware version, 8 the
                // USB flag, 9 the charging flag and 10–11 a raw battery reading. Later fields are
                // read only when the payload is long enough to hold them: 12 is a firmware suffix,
                // 13 capability bits, 14–55 the KSNs and UID, 64–73 a CSN, 74 a CSN length
                // followed by the CSN, and then a format ID byte. A payload shorter than 12 bytes
                // throws and is NAKed.
                case 0x09: { //09 读取设备信息
                    byte[] bytes = packet.getPayload();
                    Hashtable<String, String> deviceInfo = new Hashtable<>();
                    String hardwareVersion = "";
                    String firmwareVersion;

                    // Byte 1 chooses default track support. Any other value leaves these keys out
                    // unless byte 13, if present, sets them below.
                    if (bytes[1] == 0x0C) {
                        deviceInfo.put("isSupportedTrack1", "true");//是否支持轨道1数据读取
                        deviceInfo.put("isSupportedTrack2", "true");//是否支持轨道2数据读取
                        deviceInfo.put("isSupportedTrack3", "false");//是否支持轨道3数据读取
                    } else if (bytes[1] == 0x17) {
                        deviceInfo.put("isSupportedTrack1", "false");
                        deviceInfo.put("isSupportedTrack2", "true");
                        deviceInfo.put("isSupportedTrack3", "true");
                    } else if (bytes[1] == 0x7B) {
                        deviceInfo.put("isSupportedTrack1", "true");
                        deviceInfo.put("isSupportedTrack2", "true");
                        deviceInfo.put("isSupportedTrack3", "true");
                    }

                    // If either version byte is FF, hardwareVersion stays empty, and that also
                    // suppresses the battery percentage below.
                    if (bytes[2] != (byte) 0xFF && bytes[3] != (byte) 0xFF) {
                        hardwareVersion = (bytes[2] & 0xFF) + "." + (bytes[3] & 0xFF);
                    }
                    String bootloaderVersion = (bytes[4] & 0xFF) + "." + (bytes[5] & 0xFF);
                    firmwareVersion = (bytes[6] & 0xFF) + "." + (bytes[7] & 0xFF);

                    boolean isUsbConnected = bytes[8] == (byte) 0x01;
                    boolean isCharging = bytes[9] == (byte) 0x01;

                    // Bytes 10–11 form a big-endian reading that is scaled to millivolts, rounded,
                    // and divided by 1000 to give volts with three decimals. Example: 43 35 is
                    // 17205, and 17205 / 47 * 69 / 5 * 3 / 4.096 ≈ 3699.96, which rounds to 3700
                    // and becomes 3.7.
                    byte[] bytes11 = new byte[2];
                    System.arraycopy(bytes, 10, bytes11, 0, bytes11.length);
                    String str = FrameEncoder.bytesToHex(bytes11);
                    int rawVoltage = Integer.parseInt(str, 16);
                    double voltage = ((double) rawVoltage / 47) * 69 / 5 * 3 / 4.096;
                    voltage = Math.round(voltage);
                    voltage = voltage / 1000;
                    String batteryLevel = voltage + "";  //电池电压

                    // Byte 12 is appended as a one-character suffix. It gets a dot when the major
                    // version is above 8, or when the major version is 8 and the minor version is
                    // above 2, and no dot otherwise. Example: 9.1 with suffix byte 41 gives 9.1.A,
                    // while 8.2 with the same byte gives 8.2A.
                    if (bytes.length >= 13) {
                        if ((bytes[6] & 0xFF) > 8) {
                            firmwareVersion = firmwareVersion + "." + (new String(new byte[]{bytes[12]}));
                        } else if ((bytes[6] & 0xFF) < 8) {
                            firmwareVersion = firmwareVersion + (new String(new byte[]{bytes[12]}));
                        } else if ((bytes[7] & 0xFF) > 2) {
                            firmwareVersion = firmwareVersion + "." + (new String(new byte[]{bytes[12]}));
                        } else {
                            firmwareVersion = firmwareVersion + (new String(new byte[]{bytes[12]}));
                        }
                    }

                    deviceInfo.put("isSupportedNfc", "");
                    // Byte 13 is a capability mask that overrides the model defaults: 0x10 for
                    // NFC, 0x04 for track 3, 0x02 for track 2 and 0x01 for track 1. Example: 0x13
                    // reports NFC and tracks 1 and 2 but not track 3. Without byte 13,
                    // isSupportedNfc stays an empty string.
                    if (bytes.length >= 14) {
                        byte nfcMask = (byte) 0x10;
                        byte tempNfcValue = bytes[13];
                        byte tempNfcresult = (byte) (tempNfcValue & nfcMask);
                        boolean tempNFC = (tempNfcresult != 0);
                        deviceInfo.put("isSupportedNfc", tempNFC ? "true" : "false");

                        byte a_track3 = (byte) 0x04;
                        byte tempTrack3Value = bytes[13];
                        byte tempTrack3result = (byte) (tempTrack3Value & a_track3);
                        boolean tempTrack3 = (tempTrack3result != 0);
                        deviceInfo.put("isSupportedTrack3", tempTrack3 ? "true" : "false");

                        byte a_track2 = (byte) 0x02;
                        byte tempTrack2Value = bytes[13];
                        byte tempTrack2result = (byte) (tempTrack2Value & a_track2);
                        boolean tempTrack2 = (tempTrack2result != 0);
                        deviceInfo.put("isSupportedTrack2", tempTrack2 ? "true" : "false");

                        byte a_track1 = (byte) 0x01;
                        byte tempTrack1Value = bytes[13];
                        byte tempTrack1result = (byte) (tempTrack1Value & a_track1);
                        boolean tempTrack1 = (tempTrack1result != 0);
                        deviceInfo.put("isSupportedTrack1", tempTrack1 ? "true" : "false");
                    }

                    String pinKsn = "";
                    String trackKsn = "";
                    String emvKsn = "";
                    String uid = "";
                    // With at least 56 bytes, the PIN KSN, track KSN and EMV KSN take ten bytes
                    // each from offset 14, followed by a twelve-byte UID at offset 44.
                    if (bytes.length >= 56) {
                        byte[] bytes3 = new byte[10];
                        System.arraycopy(bytes, 14, bytes3, 0, bytes3.length);
                        pinKsn = FrameEncoder.bytesToHex(bytes3);

                        byte[] bytes4 = new byte[10];
                        System.arraycopy(bytes, 24, bytes4, 0, bytes4.length);
                        trackKsn = FrameEncoder.bytesToHex(bytes4);

                        byte[] bytes5 = new byte[10];
                        System.arraycopy(bytes, 34, bytes5, 0, bytes5.length);
                        emvKsn = FrameEncoder.bytesToHex(bytes5);

                        byte[] bytes6 = new byte[12];
                        System.arraycopy(bytes, 44, bytes6, 0, bytes6.length);
                        uid = FrameEncoder.bytesToHex(bytes6);

                        // When the PIN KSN begins with 888888 and the track KSN begins with 8001
                        // to 8008, the PIN KSN is rebuilt from the track KSN's first four hex
                        // digits, then 01, then the PIN KSN from its seventh digit on. Example:
                        // 888888AB… with track KSN 8003… becomes 800301AB….
                        if (pinKsn.startsWith("888888")) {
                            if (trackKsn.startsWith("8001") || trackKsn.startsWith("8002") || trackKsn.startsWith("8003") || trackKsn.startsWith("8004") || trackKsn.startsWith("8005") || trackKsn.startsWith("8006") || trackKsn.startsWith("8007") || trackKsn.startsWith("8008")) {
                                pinKsn = trackKsn.substring(0, 4) + "01" + pinKsn.substring(6);
                            }
                        }
                    }

                    // The scan moves up the table and stops at the first entry the voltage does
                    // not exceed; the percentage is the index of the last entry that was exceeded.
                    // Example: 3.7 V exceeds entry 42 (3.698) but not entry 43 (3.702), which
                    // gives 42. A reading at or below 3.397 gives 0, and anything above 4.11 gives
                    // 100.
                    if (!hardwareVersion.equals("")) {
                        double voltageValue = Double.parseDouble(batteryLevel);
                        int percentage = 0;
                        for (int i = 0; i < batteryVoltageTable.length; i++) {
                            if (voltageValue > batteryVoltageTable[i]) {
                                percentage = i;
                            } else {
                                break;
                            }
                        }
                        deviceInfo.put("batteryPercentage", percentage + "");
                    }

                    // A fixed ten-byte CSN at offsets 64–73 is read first. A length-prefixed CSN
                    // at byte 74 replaces it when present and non-zero.
                    String csn = "";
                    if (bytes.length >= 74) {
                        byte[] bytes7 = new byte[10];
                        System.arraycopy(bytes, 64, bytes7, 0, bytes7.length);
                        csn = FrameEncoder.bytesToHex(bytes7);
                    }

                    int csnlengthbyte = 74;
                    int formatIndex = csnlengthbyte;
                    // Byte 74 is a CSN length; the CSN follows it, and the format ID byte follows
                    // the CSN. Example: length 08 puts the CSN at 75–82 and the format ID at 83. A
                    // declared length that runs past the end of the payload NAKs the whole packet
                    // and nothing is reported.
                    if (bytes.length >= csnlengthbyte + 1) {
                        byte csnlength = bytes[csnlengthbyte];
                        formatIndex = csnlengthbyte + 1;
                        if (csnlength > 0) {
                            if (bytes.length < formatIndex + csnlength) {
                                controller.sendNak(command);
                                return;
                            } else {
                                byte[] bytes8 = new byte[csnlength];
                                System.arraycopy(bytes, formatIndex, bytes8, 0, bytes8.length);
                                csn = FrameEncoder.bytesToHex(bytes8);
                                formatIndex = formatIndex + csnlength;
                            }
                        } else {
                            formatIndex = formatIndex + csnlength;
                        }
                    }
                    String formatId = "";
                    // The format ID is reported on its own and is also appended to the firmware
                    // version as a hex pair after a dot.
                    if (bytes.length >= formatIndex + 1) {
                        formatId = FrameEncoder.byteToHex(bytes[formatIndex]);

                        firmwareVersion = firmwareVersion + "." + (FrameEncoder.byteToHex(bytes[formatIndex]));
                    }

                    deviceInfo.put("bootloaderVersion", bootloaderVersion + "");
                    deviceInfo.put("firmwareVersion", firmwareVersion + "");
                    deviceInfo.put("isUsbConnected", isUsbConnected + "");
                    deviceInfo.put("isCharging", isCharging + "");
                    deviceInfo.put("batteryLevel", batteryLevel + "");
                    deviceInfo.put("hardwareVersion", hardwareVersion + "");
                    deviceInfo.put("pinKsn", pinKsn + "");
                    deviceInfo.put("trackKsn", trackKsn + "");
                    deviceInfo.put("emvKsn", emvKsn + "");
                    deviceInfo.put("uid", uid + "");
                    deviceInfo.put("csn", csn + "");
                    deviceInfo.put("formatID", formatId + "");
                    // These keys are always present and always empty.
                    deviceInfo.put("terminalSettingVersion", "");
                    deviceInfo.put("deviceSettingVersion", "");
                    deviceInfo.put("productID", "");
                    deviceInfo.put("vendorID", "");

                    // The ACK is sent only after all parsing has succeeded, so a payload that
                    // throws above is NAKed instead.
                    this.recordPacket(packet);
                    controller.onReturnDeviceInfo(deviceInfo);
                    return;
                }
                case 0x0D: //0D 请求检查服务器连接情况
                    this.recordPacket(packet);
                    controller.onRequestCheckServerConnectivity();
                    return;
                // Online-processing request assembled from several packets. If the message is
                // tagged FF61, its last byte must match the checksum of the bytes between the
                // first byte and the last, and EncryptedCardData then extracts the finalMessage
                // that is reported. Any other message is passed on as raw hex.
                case 0x0F: { //0F 请求联机处理
                    result = assembleMessage(packet);
                    if (result == null) return;
                    if (result.toUpperCase(Locale.ENGLISH).startsWith("FF61"))//检查FF61标签
                    {
                        // The checksum input leaves out byte 0 and the trailing checksum byte. For
                        // a 20-byte message, bytes 1 to 18 go to Checksum.compute and the result
                        // is compared with byte 19.
                        byte[] checksumPacketBytes = FrameEncoder.hexToBytes(result);
                        byte[] checksumMsgBytes = new byte[checksumPacketBytes.length - 2];
                        System.arraycopy(checksumPacketBytes, 1, checksumMsgBytes, 0, checksumMsgBytes.length);
                        if (Checksum.compute(checksumMsgBytes) != checksumPacketBytes[checksumPacketBytes.length - 1]) {
                            controller.onError(DeviceErrorCode.CRC_ERROR, "");
                            return;
                        }
                        EncryptedCardData cardData = new EncryptedCardData(FrameEncoder.hexToBytes(result));
                        dictionary = cardData.toHashtable();
                        controller.onRequestOnlineProcess((String) dictionary.get("finalMessage"));
                    } else {
                        controller.onRequestOnlineProcess(result);
                    }
                    return;
                }
                // Same FF61 handling as 0x0F, but the result goes to onReturnBatchData.
                case 0x15: { //15 批量数据返回
                    result = assembleMessage(packet);
                    if (result == null) return;
                    if (result.toUpperCase(Locale.ENGLISH).startsWith("FF61"))//检查FF61标签
                    {
                        byte[] checksumPacketBytes = FrameEncoder.hexToBytes(result);
                        byte[] checksumMsgBytes = new byte[checksumPacketBytes.length - 2];
                        System.arraycopy(checksumPacketBytes, 1, checksumMsgBytes, 0, checksumMsgBytes.length);
                        if (Checksum.compute(checksumMsgBytes) != checksumPacketBytes[checksumPacketBytes.length - 1]) {
                            controller.onError(DeviceErrorCode.CRC_ERROR, "");
                            return;
                        }
                        EncryptedCardData cardData = new EncryptedCardData(FrameEncoder.hexToBytes(result));
                        dictionary = cardData.toHashtable();
                        controller.onReturnBatchData((String) dictionary.get("finalMessage"));
                    } else {
                        controller.onReturnBatchData(result);
                    }
                    return;
                }
                // The transaction log is forwarded as assembled hex without further parsing.
                case 0x17: //17 交易日志
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onReturnTransactionLog(result);
                    return;
                // Reversal data. An FF61 message is checked against its checksum as in 0x0F and
                // then cut down to its body; any other message is forwarded whole.
                case 0x19: { //19 冲正数据
                    result = assembleMessage(packet);
                    if (result == null) return;
                    if (result.toUpperCase(Locale.ENGLISH).startsWith("FF61"))//检查FF61标签
                    {
                        byte[] checksumPacketBytes = FrameEncoder.hexToBytes(result);
                        byte[] checksumMsgBytes = new byte[checksumPacketBytes.length - 2];
                        System.arraycopy(checksumPacketBytes, 1, checksumMsgBytes, 0, checksumMsgBytes.length);
                        if (Checksum.compute(checksumMsgBytes) != checksumPacketBytes[checksumPacketBytes.length - 1]) {
                            controller.onError(DeviceErrorCode.CRC_ERROR, "");
                            return;
                        }

                        // Bytes 2–3 give the body length, and the body starts at byte 4, which is
                        // hex character 8. Example: a length of 00 10 keeps hex characters 8 to
                        // 39, the sixteen bytes after the header.
                        int length = (checksumPacketBytes[2] & 0xFF) << 8 | checksumPacketBytes[3] & 0xFF;
                        result = result.substring(8, 8 + length * 2);
                    }

                    controller.onReturnReversalData(result);
                    return;
                }
                // The first byte is the transaction result code, and each listed code maps onto
                // one TransactionResult. Code 0E is ACKed and reported as invalid input. Any
                // unlisted code is NAKed without an ACK. Every mapped result is reported together
                // with an empty map.
                case 0x11: { //11 EMV交易结果
                    byte[] dataBytes = packet.getPayload();

                    TransactionResult terminationReason;

                    int data_0 = dataBytes[0] & 0xFF;

                    if (data_0 == 0x00) {
                        terminationReason = TransactionResult.APPROVED;
                    } else if (data_0 == 0x01) {
                        terminationReason = TransactionResult.TERMINATED;
                    } else if (data_0 == 0x02) {
                        terminationReason = TransactionResult.DECLINED;
                    } else if (data_0 == 0x03) {
                        terminationReason = TransactionResult.CANCELED_OR_TIMEOUT;
                    } else if (data_0 == 0x04) {
                        terminationReason = TransactionResult.CAPK_FAIL;
                    } else if (data_0 == 0x05) {
                        terminationReason = TransactionResult.NOT_ICC;
                    } else if (data_0 == 0x06) {
                        terminationReason = TransactionResult.CARD_BLOCKED;
                    } else if (data_0 == 0x07) {
                        terminationReason = TransactionResult.DEVICE_ERROR;
                    } else if (data_0 == 0x08) {
                        terminationReason = TransactionResult.CARD_NOT_SUPPORTED;
                    } else if (data_0 == 0x09) {
                        terminationReason = TransactionResult.MISSING_MANDATORY_DATA;
                    } else if (data_0 == 0x0a) {
                        terminationReason = TransactionResult.NO_EMV_APPS;
                    } else if (data_0 == 0x0b) {
                        terminationReason = TransactionResult.INVALID_ICC_DATA;
                    } else if (data_0 == 0x0c) {
                        terminationReason = TransactionResult.CONDITION_NOT_SATISFIED;
                    } else if (data_0 == 0x0d) {
                        terminationReason = TransactionResult.APPLICATION_BLOCKED;
                    } else if (data_0 == 0x14) {
                        terminationReason = TransactionResult.ICC_CARD_REMOVED;
                    } else if (data_0 == 0x0E) {
                        this.recordPacket(packet);
                        controller.onError(DeviceErrorCode.INPUT_INVALID, "");
                        return;
                    } else {
                        controller.sendNak(command);
                        return;
                    }
                    dictionary = new Hashtable<String, String>();
                    recordPacket(packet);
                    controller.onReturnTransactionResult(terminationReason, dictionary);
                    return;
                }
                // The advice request is passed on as assembled hex.
                case 0x1B: //1B
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onRequestAdviceProcess(result);
                    return;
                // Referral request in a single packet; the whole payload is passed on as hex.
                case 0x1D: //1D
                    result = FrameEncoder.bytesToHex(packet.getPayload());
                    recordPacket(packet);
                    controller.onRequestReferProcess(result);
                    return;
                // Terminal time request; the payload is not read.
                case (byte) 0x81: //81 请求设置终端时间
                    recordPacket(packet);
                    controller.onRequestTerminalTime();
                    return;
                // Maps the first payload byte onto a DisplayMessage: 01 to 1B in sequence, plus 1F
                // for LAST_PIN_TRY. Codes 1C to 1E and any other value are ACKed but produce no
                // callback.
                case 0x21: { //21 请求显示信息
                    byte returnValue = packet.getPayload()[0];
                    DisplayMessage displayMessage;
                    if (returnValue == (byte) 0x01) {
                        displayMessage = DisplayMessage.AMOUNT;
                    } else if (returnValue == (byte) 0x02) {
                        displayMessage = DisplayMessage.AMOUNT_OK_OR_NOT;
                    } else if (returnValue == (byte) 0x03) {
                        displayMessage = DisplayMessage.APPROVED;
                    } else if (returnValue == (byte) 0x04) {
                        displayMessage = DisplayMessage.CALL_YOUR_BANK;
                    } else if (returnValue == (byte) 0x05) {
                        displayMessage = DisplayMessage.CANCEL_OR_ENTER;
                    } else if (returnValue == (byte) 0x06) {
                        displayMessage = DisplayMessage.CARD_ERROR;
                    } else if (returnValue == (byte) 0x07) {
                        displayMessage = DisplayMessage.DECLINED;
                    } else if (returnValue == (byte) 0x08) {
                        displayMessage = DisplayMessage.ENTER_AMOUNT;
                    } else if (returnValue == (byte) 0x09) {
                        displayMessage = DisplayMessage.ENTER_PIN;
                    } else if (returnValue == (byte) 0x0A) {
                        displayMessage = DisplayMessage.INCORRECT_PIN;
                    } else if (returnValue == (byte) 0x0B) {
                        displayMessage = DisplayMessage.INSERT_CARD;
                    } else if (returnValue == (byte) 0x0C) {
                        displayMessage = DisplayMessage.NOT_ACCEPTED;
                    } else if (returnValue == (byte) 0x0D) {
                        displayMessage = DisplayMessage.PIN_OK;
                    } else if (returnValue == (byte) 0x0E) {
                        displayMessage = DisplayMessage.PLEASE_WAIT;
                    } else if (returnValue == (byte) 0x0F) {
                        displayMessage = DisplayMessage.PROCESSING_ERROR;
                    } else if (returnValue == (byte) 0x10) {
                        displayMessage = DisplayMessage.REMOVE_CARD;
                    } else if (returnValue == (byte) 0x11) {
                        displayMessage = DisplayMessage.USE_CHIP_READER;
                    } else if (returnValue == (byte) 0x12) {
                        displayMessage = DisplayMessage.USE_MAG_STRIPE;
                    } else if (returnValue == (byte) 0x13) {
                        displayMessage = DisplayMessage.TRY_AGAIN;
                    } else if (returnValue == (byte) 0x14) {
                        displayMessage = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    } else if (returnValue == (byte) 0x15) {
                        displayMessage = DisplayMessage.TRANSACTION_TERMINATED;
                    } else if (returnValue == (byte) 0x16) {
                        displayMessage = DisplayMessage.TRY_ANOTHER_INTERFACE;
                    } else if (returnValue == (byte) 0x17) {
                        displayMessage = DisplayMessage.ONLINE_REQUIRED;
                    } else if (returnValue == (byte) 0x18) {
                        displayMessage = DisplayMessage.PROCESSING;
                    } else if (returnValue == (byte) 0x19) {
                        displayMessage = DisplayMessage.WELCOME;
                    } else if (returnValue == (byte) 0x1A) {
                        displayMessage = DisplayMessage.PRESENT_ONLY_ONE_CARD;
                    } else if (returnValue == (byte) 0x1B) {
                        displayMessage = DisplayMessage.CAPK_LOADING_FAILED;
                    } else if (returnValue == (byte) 0x1F) {
                        displayMessage = DisplayMessage.LAST_PIN_TRY;
                    } else {
                        this.recordPacket(packet);
                        return;
                    }
                    this.recordPacket(packet);
                    controller.onRequestDisplayText(displayMessage);
                    return;
                }
                case 0x23: //23 清除设备的屏幕显示
                    this.recordPacket(packet);
                    controller.onRequestClearDisplay();
                    return;
                case 0x25: //25 请求最终确认
                    this.recordPacket(packet);
                    controller.onRequestFinalConfirm();
                    return;
                // ICC power-on reply laid out as KSN (10 bytes), ATR length (2 bytes, big-endian),
                // ATR, and a one-byte checksum. An empty payload reports failure, and a checksum
                // mismatch is reported as UNKNOWN.
                case 0x27: { //27 上电IC卡
                    byte[] checksumPayloadBytes = packet.getPayload();
                    //没成功
                    if (checksumPayloadBytes == null || checksumPayloadBytes.length == 0) {
                        this.recordPacket(packet);
                        controller.onReturnPowerOnIccResult(false, "", "", 0);
                        return;
                    }
                    // The checksum covers every byte except the last and is compared as an
                    // unsigned value.
                    byte[] checksumBytes = new byte[checksumPayloadBytes.length - 1];
                    System.arraycopy(checksumPayloadBytes, 0, checksumBytes, 0, checksumBytes.length);
                    if ((checksumPayloadBytes[checksumPayloadBytes.length - 1] & 0xFF) !=
                            Checksum.computeUnsigned(checksumBytes)) {
                        this.recordPacket(packet);
                        controller.onError(DeviceErrorCode.UNKNOWN, "");
                        return;
                    }

                    byte[] ksnBytes = new byte[10];
                    System.arraycopy(checksumPayloadBytes, 0, ksnBytes, 0, ksnBytes.length);
                    int atrLength = (checksumPayloadBytes[10] & 0xFF) << 8;
                    atrLength |= checksumPayloadBytes[11] & 0xFF;
                    // The ATR is everything between offset 12 and the checksum, whatever the
                    // length field says; the length field is passed on alongside it. Example: a
                    // 20-byte payload yields a 7-byte ATR.
                    byte[] atrBytes = new byte[checksumPayloadBytes.length - 13];
                    System.arraycopy(checksumPayloadBytes, 12, atrBytes, 0, atrBytes.length);
                    //ATR:设备在上电后返回的数据
                    //KSN(10个字节)  ATR长度(2个字节)  ATR(不定长)
                    this.recordPacket(packet);
                    controller.onReturnPowerOnIccResult(
                            true,
                            FrameEncoder.bytesToHex(ksnBytes),
                            FrameEncoder.bytesToHex(atrBytes),
                            atrLength);//上电成功
                    return;
                }
                // A first byte of 00 means the card was powered off; any other value reports
                // false.
                case 0x29: { //29 掉电IC卡
                    byte powerOffResult = packet.getPayload()[0];
                    this.recordPacket(packet);
                    controller.onReturnPowerOffIccResult(powerOffResult == (byte) 0x00); //掉电成功
                    return;
                }
                // Payload layout is [type][length][data...][checksum]. After the checksum check,
                // length bytes are taken from offset 2. Type 21 goes to onApduReply and type 1B to
                // onApduResponse; anything else is reported as UNKNOWN after the ACK. Example: 21
                // 02 90 00 followed by the checksum passes 9000 to onApduReply.
                case 0x77: { //77 ICC指令返回
                    byte[] checksumPayloadBytes1 = packet.getPayload();
                    //没成功
                    if (checksumPayloadBytes1 == null || checksumPayloadBytes1.length == 0) {
                        this.recordPacket(packet);
                        controller.onReturnViposExchangeApduResult("");
                        return;
                    }
                    byte[] checksumBytes1 = new byte[checksumPayloadBytes1.length - 1];
                    System.arraycopy(checksumPayloadBytes1, 0, checksumBytes1, 0, checksumBytes1.length);
                    if ((checksumPayloadBytes1[checksumPayloadBytes1.length - 1] & 0xFF) !=
                            Checksum.computeUnsigned(checksumBytes1)) {
                        this.recordPacket(packet);
                        controller.onError(DeviceErrorCode.UNKNOWN, "");
                        return;
                    }
                    int dataLength = checksumPayloadBytes1[1] & 0xFF;
                    byte[] dataBytes1 = new byte[dataLength];
                    System.arraycopy(checksumPayloadBytes1, 2, dataBytes1, 0, dataBytes1.length);
                    this.recordPacket(packet);
                    if (checksumPayloadBytes1[0] == (byte) 0x21) {
                        controller.onApduReply(FrameEncoder.bytesToHex(dataBytes1));        //成功
                    } else if (checksumPayloadBytes1[0] == (byte) 0x1B) {
                        controller.onApduResponse(FrameEncoder.bytesToHex(dataBytes1));        //成功
                    } else {
                        controller.onError(DeviceErrorCode.UNKNOWN, "");
                    }
                    return;
                }
                // An empty payload reports failure through one of two callbacks, chosen by
                // EmvSwipeController.volumeAdjustFlag. Otherwise the packets are assembled first,
                // and the checksum, the two-byte length and the result are read from the assembled
                // message rather than from each packet, laid out as [length hi][length
                // lo][result...][checksum].
                case 0x79: { //79 NFC指令返回
                    byte[] checksumPayloadBytes2 = packet.getPayload();
                    //没成功
                    if (checksumPayloadBytes2 == null || checksumPayloadBytes2.length == 0) {
                        this.recordPacket(packet);
                        if (!EmvSwipeController.volumeAdjustFlag) {
                            controller.onReturnApduResult(false, "", 0);
                        } else {
                            controller.onReturnApduResultWithPkcs7Padding(false, "");
                        }
                        return;
                    }
                    result = assembleMessage(packet);
                    if (result == null) return;
                    byte[] apduPacketBytes = FrameEncoder.hexToBytes(result);
                    byte[] checksumBytes2 = new byte[apduPacketBytes.length - 1];
                    System.arraycopy(apduPacketBytes, 0, checksumBytes2, 0, checksumBytes2.length);
                    if ((apduPacketBytes[apduPacketBytes.length - 1] & 0xFF) !=
                            Checksum.computeUnsigned(checksumBytes2)) {
                        controller.onError(DeviceErrorCode.UNKNOWN, "");
                        return;
                    }
                    int apduResultLeh = (apduPacketBytes[0] & 0xFF) << 8;
                    apduResultLeh |= apduPacketBytes[1] & 0xFF;

                    // The result leaves out the two length bytes and the trailing checksum. The
                    // length field is reported but not used to cut the result. Example: a 10-byte
                    // message gives a 7-byte result.
                    byte[] apduResultBytes = new byte[apduPacketBytes.length - 3];
                    System.arraycopy(apduPacketBytes, 2, apduResultBytes, 0, apduResultBytes.length);
                    if (!EmvSwipeController.volumeAdjustFlag) {
                        controller.onReturnApduResult(
                                true,
                                FrameEncoder.bytesToHex(apduResultBytes),
                                apduResultLeh);//成功
                    } else {
                        controller.onReturnApduResultWithPkcs7Padding(true, FrameEncoder.bytesToHex(apduResultBytes));//成功
                    }
                    return;
                }
                // Contactless card data. Only a packet that arrives empty reports failure;
                // otherwise the assembled hex is reported as success.
                case 0x2D: { //2D 读取非接卡的帧数据
                    byte[] checksumPayloadBytes3 = packet.getPayload();
                    //没成功
                    if (checksumPayloadBytes3 == null || checksumPayloadBytes3.length == 0) {
                        this.recordPacket(packet);
                        controller.onReturnEmvCardDataResult(false, "");
                        return;
                    }
                    result = assembleMessage(packet);
                    if (result == null) return;

                    controller.onReturnEmvCardDataResult(true, result);
                    return;
                }
                // A non-empty payload is [length hi][length lo][data...], and the data is reported
                // with the declared length. An empty payload reports failure with length 0. A
                // one-byte payload throws and is NAKed by the outer catch.
                case 0x37: { //37 上电非接卡
                    byte[] checksumPayloadBytes5 = packet.getPayload();
                    //成功
                    if (checksumPayloadBytes5 != null && checksumPayloadBytes5.length != 0) {
                        int apduResultLength3 = (checksumPayloadBytes5[0] & 0xFF) << 8;
                        apduResultLength3 |= checksumPayloadBytes5[1] & 0xFF;
                        byte[] apduResultBytes3 = new byte[checksumPayloadBytes5.length - 2];
                        System.arraycopy(checksumPayloadBytes5, 2, apduResultBytes3, 0, apduResultBytes3.length);
                        this.recordPacket(packet);
                        controller.onReturnPowerOnNfcResult(true, FrameEncoder.bytesToHex(apduResultBytes3), apduResultLength3);                    //上电成功
                    } else {
                        this.recordPacket(packet);
                        controller.onReturnPowerOnNfcResult(false, "", 0);//上电失败
                    }
                    return;
                }
                case 0x39: { //39 掉电非接卡
                    byte powerOffNfcResult = packet.getPayload()[0];
                    if (powerOffNfcResult == (byte) 0x00) {
                        this.recordPacket(packet);
                        controller.onReturnPowerOffNfcResult(true); //掉电成功
                    } else {
                        this.recordPacket(packet);
                        controller.onReturnPowerOffNfcResult(false);  //掉电失败
                    }
                    return;
                }
                // Encrypted PIN reply: a ten-byte KSN, then an eight-byte encrypted PIN block at
                // offset 10. Bytes after offset 17 are not read, and the result is always reported
                // as success.
                case 0x41: { //41 加密PIN结果
                    byte[] pinPayload = packet.getPayload();
                    byte[] pinKsnBytes = new byte[10];
                    System.arraycopy(pinPayload, 0, pinKsnBytes, 0, pinKsnBytes.length);
                    byte[] epbBytes = new byte[8];
                    System.arraycopy(pinPayload, 10, epbBytes, 0, epbBytes.length);
                    this.recordPacket(packet);
                    Hashtable<String, String> pinResult = new Hashtable<String, String>();
                    pinResult.put("epb", FrameEncoder.bytesToHex(epbBytes));
                    pinResult.put("ksn", FrameEncoder.bytesToHex(pinKsnBytes));
                    controller.onReturnEncryptPinResult(true, pinResult);
                    return;
                }
                // Encrypted data that arrives in chunks. A one-byte payload is reported as a
                // communication error. Otherwise the packet's last byte must match the checksum of
                // the rest before assembleChecked appends the packet without that byte. Once the
                // message is complete, its first 20 hex characters (ten bytes) are reported as the
                // KSN and the rest as encData.
                case 0x43: { //43 加密数据结果
                    byte[] encryptDataBytes = packet.getPayload();

                    //没成功
                    if (encryptDataBytes.length == 1) {
                        this.recordPacket(packet);
                        controller.onError(DeviceErrorCode.COMM_ERROR, "");
                        return;
                    }

                    byte[] checksumBytesEnc = new byte[encryptDataBytes.length - 1];
                    System.arraycopy(encryptDataBytes, 0, checksumBytesEnc, 0, checksumBytesEnc.length);

                    //CRC校验失败
                    if ((encryptDataBytes[encryptDataBytes.length - 1] & 0xFF) != Checksum.computeUnsigned(checksumBytesEnc)) {
                        this.recordPacket(packet);
                        controller.onError(DeviceErrorCode.UNKNOWN, "");
                        return;
                    }
                    result = assembleChecked(packet);
                    if (result != null) {
                        String ksnFixString = result.substring(0, 20);
                        String encryptDataString = result.substring(20);

                        Hashtable<String, String> dictionary1 = new Hashtable<String, String>();
                        dictionary1.put("ksn", ksnFixString);
                        dictionary1.put("encData", encryptDataString);
                        controller.onReturnEncryptDataResult(true, dictionary1);
                        return;
                    } else {
                        //数据未接收完整，稍后请求下一块
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // While chunks remain, this thread waits 100 ms and then calls
                                // sendDataChunk(null), so the call happens after handlePacket has
                                // returned and released its lock. An interrupted sleep is ignored
                                // and the call is still made.
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                controller.sendDataChunk(null);
                            }
                        });
                        thread.start();
                        return;
                    }
                }
                // The event ID is the whole payload as hex, or an empty string when there is no
                // payload.
                case 0x45: { //45 从设备获取事件ID
                    byte[] eventPayload = packet.getPayload();
                    String eventID = "";
                    if (eventPayload != null && eventPayload.length > 0) {
                        eventID = FrameEncoder.bytesToHex(eventPayload);
                    }
                    this.recordPacket(packet);
                    controller.onRequestVerifyID(eventID);
                    return;
                }
                // The packet is ACKed before the result is read. Codes 00 to 03 map onto
                // TlvStatus, and anything else is reported as UNKNOWN.
                case 0x47: { // 47 设置终端参数信息
                    byte updateResult = packet.getPayload()[0];
                    this.recordPacket(packet);
                    if (updateResult == (byte) 0x00) {
                        controller.onReturnUpdateTerminalSettingResult(TlvStatus.SUCCESS);
                    } else if (updateResult == (byte) 0x01) {
                        controller.onReturnUpdateTerminalSettingResult(TlvStatus.TAG_NOT_FOUND);
                    } else if (updateResult == (byte) 0x02) {
                        controller.onReturnUpdateTerminalSettingResult(TlvStatus.LENGTH_INCORRECT);
                    } else if (updateResult == (byte) 0x03) {
                        controller.onReturnUpdateTerminalSettingResult(TlvStatus.TLV_INCORRECT);
                    } else {
                        controller.onError(DeviceErrorCode.UNKNOWN, "");
                    }
                    return;
                }
                // Code 00 is followed by the setting value, which is reported as the hex of every
                // byte after the status. Code 01 reports TAG_NOT_FOUND and code 02 reports
                // TLV_INCORRECT, both with an empty value. Anything else is reported as UNKNOWN.
                case 0x49: { //49 读取终端设置
                    byte readResult = packet.getPayload()[0];
                    if (readResult == (byte) 0x00) {
                        byte[] valueBytes = new byte[packet.getPayload().length - 1];
                        System.arraycopy(packet.getPayload(), 1, valueBytes, 0, valueBytes.length);

                        String settingValue = FrameEncoder.bytesToHex(valueBytes);

                        this.recordPacket(packet);
                        controller.onReturnReadTerminalSettingResultWithValue(TlvStatus.SUCCESS, settingValue);
                    } else if (readResult == (byte) 0x01) {
                        this.recordPacket(packet);
                        controller.onReturnReadTerminalSettingResultWithValue(TlvStatus.TAG_NOT_FOUND, "");
                    } else if (readResult == (byte) 0x02) {
                        this.recordPacket(packet);
                        controller.onReturnReadTerminalSettingResultWithValue(TlvStatus.TLV_INCORRECT, "");
                    } else {
                        this.recordPacket(packet);
                        controller.onError(DeviceErrorCode.UNKNOWN, "");
                    }
                    return;
                }
                // Audio configuration acknowledgement. The flag is set only when the payload
                // matches AudioConfig.expectedAck byte for byte. No ACK is sent, and lastCommand
                // is not updated.
                case 0x4B: //4B 音频配置确认
                    AudioConfig.setAcked(bytesEqual(packet.getPayload(), AudioConfig.expectedAck));
                    return;
                // Three firmware version bytes. They are read from offset 2 when the packet flag
                // has bit 0x80 set, which needs at least 5 bytes, and from offset 0 otherwise,
                // which needs at least 3. A payload that is too short is NAKed; a good one goes to
                // the controller without an ACK.
                case 0x51: { //51 固件版本
                    byte[] checksumPayloadByte51 = packet.getPayload();
                    byte[] checksumBytes51 = new byte[3];
                    if ((packet.getFlag() & 0x80) != 0) {
                        if (checksumPayloadByte51.length >= 5) {
                            System.arraycopy(checksumPayloadByte51, 2, checksumBytes51, 0, checksumBytes51.length);
                            controller.setFirmwareVersion(checksumBytes51);
                        } else {
                            controller.sendNak(command);
                        }
                    } else {
                        if (checksumPayloadByte51.length >= 3) {
                            System.arraycopy(checksumPayloadByte51, 0, checksumBytes51, 0, checksumBytes51.length);
                            controller.setFirmwareVersion(checksumBytes51);
                        } else {
                            controller.sendNak(command);
                        }
                    }
                    return;
                }
                // Contactless exchange reply laid out as [length hi][length lo][data...]. Fewer
                // than two bytes means no response. A one-byte body of 01 with length 1 also means
                // no response, and 02 with length 1 means the card is not powered. Anything else
                // is success, reported with the data and the declared length.
                case 0x3B: { //3B 非接卡数据交换
                    byte[] checksumPayloadBytes4 = packet.getPayload();
                    //没成功
                    if (checksumPayloadBytes4 == null || checksumPayloadBytes4.length == 0 || checksumPayloadBytes4.length == 1) {
                        this.recordPacket(packet);
                        controller.onReturnNfcDataResult(PowerStatus.NO_RESPONSE, "", 0);
                        return;
                    }
                    int apduResultLength4 = (checksumPayloadBytes4[0] & 0xFF) << 8;
                    apduResultLength4 |= checksumPayloadBytes4[1] & 0xFF;
                    byte[] apduResultBytes4 = new byte[checksumPayloadBytes4.length - 2];
                    System.arraycopy(checksumPayloadBytes4, 2, apduResultBytes4, 0, apduResultBytes4.length);
                    this.recordPacket(packet);
                    if (FrameEncoder.bytesToHex(apduResultBytes4).equals("01") && apduResultLength4 == 1) {
                        controller.onReturnNfcDataResult(PowerStatus.NO_RESPONSE, "", 0);
                    } else if (FrameEncoder.bytesToHex(apduResultBytes4).equals("02") && apduResultLength4 == 1) {
                        controller.onReturnNfcDataResult(PowerStatus.NOT_YET_POWER_ON, "", 0);
                    } else {
                        controller.onReturnNfcDataResult(PowerStatus.SUCCESS, FrameEncoder.bytesToHex(apduResultBytes4), apduResultLength4);
                    }
                    return;
                }
                // Works like 0x3B but with a trailing checksum, and no branch sends an ACK. On
                // success the reported string is the hex of the whole checked part, length bytes
                // included. Example: the payload 00 02 AB CD followed by the checksum reports
                // 0002ABCD.
                case 0x3D: { //3D Felica卡数据交换
                    byte[] checksumPayloadBytes_FELICA = packet.getPayload();
                    //没成功
                    PowerStatus powerStatus = PowerStatus.NO_RESPONSE;
                    String apduResult = "";
                    if (checksumPayloadBytes_FELICA == null || checksumPayloadBytes_FELICA.length == 0 || checksumPayloadBytes_FELICA.length == 1) {
                        controller.onReturnFelicaCardDataResult(powerStatus, apduResult);
                    } else {
                        byte[] checksumBytes4_FELICA = new byte[checksumPayloadBytes_FELICA.length - 1];
                        System.arraycopy(checksumPayloadBytes_FELICA, 0, checksumBytes4_FELICA, 0, checksumBytes4_FELICA.length);
                        if ((checksumPayloadBytes_FELICA[checksumPayloadBytes_FELICA.length - 1] & 0xFF) ==
                                Checksum.computeUnsigned(checksumBytes4_FELICA)) {
                            // The length and the body are read from the checked bytes, that is,
                            // the payload without its checksum.
                            int apduResultLength4 = (checksumBytes4_FELICA[0] & 0xFF) << 8;
                            apduResultLength4 |= checksumBytes4_FELICA[1] & 0xFF;
                            byte[] apduResultBytes4 = new byte[checksumBytes4_FELICA.length - 2];
                            System.arraycopy(checksumBytes4_FELICA, 2, apduResultBytes4, 0, apduResultBytes4.length);
                            if (FrameEncoder.bytesToHex(apduResultBytes4).equals("01") && apduResultLength4 == 1) {
                                powerStatus = PowerStatus.NO_RESPONSE;
                                controller.onReturnFelicaCardDataResult(powerStatus, "");
                            } else if (FrameEncoder.bytesToHex(apduResultBytes4).equals("02") && apduResultLength4 == 1) {
                                powerStatus = PowerStatus.NOT_YET_POWER_ON;
                                controller.onReturnFelicaCardDataResult(powerStatus, "");
                            } else {
                                powerStatus = PowerStatus.SUCCESS;
                                controller.onReturnFelicaCardDataResult(powerStatus, FrameEncoder.bytesToHex(checksumBytes4_FELICA));
                            }
                        } else {
                            controller.onError(DeviceErrorCode.UNKNOWN, "");
                        }
                    }
                    return;
                }
                // KSN reply with fixed offsets: PIN KSN at 0–9, track KSN at 10–19, EMV KSN at
                // 20–29, UID at 30–41, then an optional ten-byte CSN at 42–51. An empty payload
                // reports null.
                case 0x2B: { //2B 获取KSN
                    byte[] payload = packet.getPayload();
                    //没成功
                    if (payload == null || payload.length == 0) {
                        this.recordPacket(packet);
                        controller.onReturnKsn(null);
                        return;
                    }
                    Hashtable<String, String> dict = new Hashtable<String, String>();
                    byte[] pinKsnBytes = new byte[10];
                    byte[] trackKsnBytes = new byte[10];
                    byte[] emvKsnBytes = new byte[10];
                    byte[] uid = new byte[12];
                    System.arraycopy(payload, 0, pinKsnBytes, 0, pinKsnBytes.length);
                    System.arraycopy(payload, 0 + 10, trackKsnBytes, 0, trackKsnBytes.length);
                    System.arraycopy(payload, 0 + 20, emvKsnBytes, 0, emvKsnBytes.length);
                    System.arraycopy(payload, 0 + 30, uid, 0, uid.length);
                    String pinKsn = FrameEncoder.bytesToHex(pinKsnBytes);
                    String trackKsn = FrameEncoder.bytesToHex(trackKsnBytes);
                    String emvKsn = FrameEncoder.bytesToHex(emvKsnBytes);

                    // Same PIN KSN rewrite as in the device information reply. A PIN KSN starting
                    // with 888888, paired with a track KSN starting with 8001–8008, takes the
                    // track KSN's first four digits followed by 01.
                    if (pinKsn.startsWith("888888")) {
                        if (trackKsn.startsWith("8001") || trackKsn.startsWith("8002") || trackKsn.startsWith("8003")
                                || trackKsn.startsWith("8004") || trackKsn.startsWith("8005") ||
                                trackKsn.startsWith("8006") || trackKsn.startsWith("8007") || trackKsn.startsWith("8008")) {
                            pinKsn = trackKsn.substring(0, 4) + "01" + pinKsn.substring(6);
                        }
                    }

                    String csn = "";
                    if (payload.length >= 52) {
                        byte[] bytes7 = new byte[10];
                        System.arraycopy(payload, 30 + 12, bytes7, 0, bytes7.length);
                        csn = FrameEncoder.bytesToHex(bytes7);
                    }

                    // Byte 52, when present, is a CSN length, and the CSN starts at 53. It
                    // replaces the fixed CSN only when the payload is long enough to hold it.
                    // Example: length 08 on a 61-byte payload reads bytes 53–60.
                    if (payload.length >= 53) {
                        byte csnLength = payload[52];
                        if (payload.length >= 53 + csnLength) {
                            byte[] bytes8 = new byte[csnLength];
                            System.arraycopy(payload, 53, bytes8, 0, bytes8.length);
                            csn = FrameEncoder.bytesToHex(bytes8);
                        }
                    }
                    dict.put("pinKsn", pinKsn);
                    dict.put("trackKsn", trackKsn);
                    dict.put("emvKsn", emvKsn);
                    dict.put("uid", FrameEncoder.bytesToHex(uid));
                    dict.put("csn", csn);

                    this.recordPacket(packet);
                    controller.onReturnKsn(dict);
                    return;
                }
                // This reply and 0x93 below are forwarded as assembled hex without the FF61
                // handling that 0x15 applies.
                case 0x4D: //4D 批量数据返回
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onReturnBatchData(result);
                    return;
                // This reply and 0x97 below are forwarded as assembled hex without the FF61
                // handling that 0x0F applies.
                case (byte) 0x95: //95 请求联机处理
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onRequestOnlineProcess(result);
                    return;
                case (byte) 0x97: //97 请求联机处理
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onRequestOnlineProcess(result);
                    return;
                case (byte) 0x93: //93 批量数据返回
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onReturnBatchData(result);
                    return;
                // The assembled hex is parsed as TLV and flattened into CapkInfo records.
                case 0x61: //61 读取CAPK的列表
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onReturnCAPKList(parseCardRecords(TlvParser.parseTlv(result)));
                    return;
                // Only the first parsed record is reported; when none is found, null is reported.
                case 0x65: { //65 读取CAPK的详细信息
                    result = assembleMessage(packet);
                    if (result == null) return;
                    List<CapkInfo> capks = parseCardRecords(TlvParser.parseTlv(result));
                    //读取成功
                    if (capks.size() > 0) {
                        controller.onReturnCAPKDetail(capks.get(0));
                    }
                    //读取失败
                    else {
                        controller.onReturnCAPKDetail(null);
                    }
                    return;
                }
                // The location is the value of the DF824A tag that TlvParser.findTag returns from
                // the payload's TLV; an empty payload reports an empty string.
                case 0x67: { //67 读取CAPK的位置
                    if (packet.getPayload() == null || packet.getPayload().length == 0) {
                        this.recordPacket(packet);
                        controller.onReturnCAPKLocation("");
                        return;
                    }
                    String msgHex67 = FrameEncoder.bytesToHex(packet.getPayload());
                    String capkLocation67 = TlvParser.findTag(TlvParser.parseTlv(msgHex67), "DF824A").value;
                    //读取成功
                    if (capkLocation67 != null) {
                        this.recordPacket(packet);
                        controller.onReturnCAPKLocation(capkLocation67);
                    }
                    //读取失败
                    else {
                        this.recordPacket(packet);
                        controller.onReturnCAPKLocation("");
                    }
                    return;
                }
                // The ACK goes out before the payload is read. Result 00 is success, and any other
                // byte is failure.
                case 0x69: { //69 更新CAPK
                    this.recordPacket(packet);
                    byte updateCapkResult = packet.getPayload()[0];
                    if (updateCapkResult == (byte) 0x00) {
                        controller.onReturnUpdateCAPKResult(true);
                    } else {
                        controller.onReturnUpdateCAPKResult(false);
                    }
                    return;
                }
                // FF8240 entries become a tag-to-value map through parseTagValues.
                case 0x6B: //6B EMV报告列表
                    result = assembleMessage(packet);
                    if (result == null) return;
                    dictionary = parseTagValues(TlvParser.parseTlv(result));
                    controller.onReturnEmvReportList(dictionary);
                    return;
                case 0x6D: //6D EMV报告
                    result = assembleMessage(packet);
                    if (result == null) return;
                    controller.onReturnEmvReport(result);
                    return;
                // Standby notice; it is neither ACKed nor recorded.
                case 0x4E: //4E
                    controller.onEnterStandbyMode();
                    return;
                // Any unlisted command is handled on a new thread that acts only on a frame
                // starting with 50 01; other frames get no reply. The payload reference is
                // captured so the thread can read it after handlePacket returns. Exceptions on
                // that thread are swallowed, so a malformed frame ends with no callback.
                default: {
                    final byte[] frame = packet.getPayload();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Two checks are made. First, the last byte is compared with the
                                // checksum of everything before it. Then bytes 3–4 are read as a
                                // data length, and the checksum of the first length + 5 bytes is
                                // compared with the byte right after them. Example: 50 01 xx 00 04
                                // d1 d2 d3 d4 cs has length 4, so both checks compare bytes 0–8
                                // against byte 9.
                                if (frame[0] == 0x50 && frame[1] == 0x01) {
                                    //整帧 crc 验证
                                    byte[] crc = new byte[frame.length - 1];
                                    System.arraycopy(frame, 0, crc, 0, crc.length);
                                    byte crc1 = Checksum.compute(crc);
                                    if (crc1 == frame[crc.length]) {
                                        // The frame must hold the five header bytes, the data and
                                        // the checksum before the second copy is made.
                                        if (frame.length > 2 && frame[0] == (byte) 0x50 && frame[1] == (byte) 0x01 && frame.length >= 5) {
                                            int dataLength = (frame[3] & 0xFF) << 8 | frame[4] & 0xFF;
                                            if (frame.length >= dataLength + 6) {
                                                byte[] crcByte = new byte[dataLength + 5];
                                                System.arraycopy(frame, 0, crcByte, 0, crcByte.length);
                                                byte crcByte1 = Checksum.compute(crcByte);
                                                if (crcByte1 == frame[crcByte.length]) {
                                                    byte[] data = new byte[dataLength];
                                                    System.arraycopy(frame, 5, data, 0, data.length);
                                                    String data1 = FrameEncoder.bytesToHex(data);
                                                    // TLV tags D7, D3, D4 and DF3A in the data section
                                                    // become the linked-device parameters.
                                                    List<TlvEntry> tlvEntries = TlvParser.parseTlv(data1);
                                                    String D7 = TlvParser.findTag(tlvEntries, "D7").value;
                                                    String D3 = TlvParser.findTag(tlvEntries, "D3").value;
                                                    String D4 = TlvParser.findTag(tlvEntries, "D4").value;
                                                    String DF3A = TlvParser.findTag(tlvEntries, "DF3A").value;
                                                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                                                    hashtable.put("firmwareVersion", D7);
                                                    hashtable.put("productId", D3);
                                                    hashtable.put("packetFormatId", D4);
                                                    hashtable.put("maxSendPacketSize", DF3A);
                                                    controller.startLinkedDevice(hashtable);
                                                }
                                            }
                                        }
                                    } else {
                                        controller.onError(DeviceErrorCode.CRC_ERROR, "");
                                    }
                                    //reset 为新的数据接收空数组
                                    EmvSwipeController.receiveBuffer = new byte[0];
                                    //唤醒线程
                                    synchronized (EmvSwipeController.lock) {
                                        // This runs after either checksum outcome, so a thread
                                        // waiting on EmvSwipeController.lock is woken whether or
                                        // not the frame was accepted.
                                        EmvSwipeController.lock.notifyAll();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }).start();

                    return;
                }
            }

        } catch (Exception ex) {
            // A parsing error makes no callback. lastCommand keeps its previous value unless the
            // failing branch had already called recordPacket.
            ex.printStackTrace();
            controller.sendNak(command);
            return;
        }

    }

    /**
     * Code of the last packet passed to recordPacket; it is 0 at start and after reset.
     */
    byte getLastCommand() {
        return lastCommand;
    }

    /**
     * Unpacks the swipe-data block of a card detection reply. The first byte selects one of eight
     * layouts (16, 54, 36, 46, 55, 60, 61 and 64 hex), and each layout writes only the fields it
     * carries. An unknown format byte leaves every field empty.
     */
    private class TrackData {
        /**
         * Every field starts as an empty string, so a format that skips a field still reports it
         * as empty.
         */
        private String formatId = "";
        private String maskedPan = "";
        private String pan = "";
        private String expiryDate = "";
        private String cardholderName = "";
        private String ksn = "";
        private String serviceCode = "";
        private String track1Length = "";
        private String track2Length = "";
        private String track3Length = "";
        private String encTracks = "";
        private String encTrack1 = "";
        private String encTrack2 = "";
        private String encTrack3 = "";
        private String partialTrack = "";
        private String finalMessage = "";
        private String randomNumber = "";
        private String encWorkingKey = "";

        /**
         * Offsets are fixed for each format and read with System.arraycopy, so a block shorter
         * than its layout throws out of the constructor, and handlePacket answers with a NAK.
         */
        private TrackData(byte[] mBuffer) {

            int len;
            if (mBuffer[0] == (byte) 0x16) {
                // Format 16 records its ID as the decimal string 22, whereas the other formats use
                // FrameEncoder.byteToHex.
                formatId += (mBuffer[0] & 0xFF);
                len = mBuffer[1] & 0xFF;
                byte[] maskedPan0 = new byte[2];
                System.arraycopy(mBuffer, 2, maskedPan0, 0, maskedPan0.length);
                String maskedPanStr = FrameEncoder.bytesToHex(maskedPan0);
                byte[] maskedPan1 = new byte[2];
                System.arraycopy(mBuffer, 4, maskedPan1, 0, maskedPan1.length);
                String maskedPanStr1 = FrameEncoder.bytesToHex(maskedPan1);
                maskedPan = maskedPanStr;
                // len is the PAN length in digits. The gap between the four leading and the four
                // trailing hex digits is filled with X. Example: len 16 gives 4 digits, 8 X and 4
                // digits.
                for (int i = 0; i < len - maskedPanStr.length() - maskedPanStr1.length(); i++) maskedPan += "X";
                maskedPan += maskedPanStr1;
                byte[] bytes2 = new byte[2];
                System.arraycopy(mBuffer, 6, bytes2, 0, bytes2.length);
                expiryDate = FrameEncoder.bytesToHex(bytes2);
                byte[] bytes3 = new byte[26];
                System.arraycopy(mBuffer, 8, bytes3, 0, bytes3.length);
                // The 26 bytes at offset 8 are kept as text. The cardholder name is the part
                // before the first ^, or the whole text when there is none.
                partialTrack = new String(bytes3);
                int seperatorIndex = partialTrack.indexOf("^");
                cardholderName = (seperatorIndex > -1) ? partialTrack.substring(0, seperatorIndex) : partialTrack;
                byte[] bytes4 = new byte[10];
                System.arraycopy(mBuffer, 34, bytes4, 0, bytes4.length);
                ksn = FrameEncoder.bytesToHex(bytes4);
                byte[] bytes5 = new byte[64];
                System.arraycopy(mBuffer, 44, bytes5, 0, bytes5.length);
                encTracks = FrameEncoder.bytesToHex(bytes5);
            } else if (mBuffer[0] == (byte) 0x54) {
                formatId += FrameEncoder.byteToHex(mBuffer[0]);
                int pos = 2;
                // Byte 2 is a presence mask. Fields follow in bit order from 0x80 down to 0x01,
                // and pos moves past each field that is present, so every offset depends on the
                // bits before it. Example: mask C2 puts the masked PAN at 3–8, the expiry at 9–10
                // and track 2 at 11–34.
                int flag = mBuffer[pos] & 0xFF;
                if ((flag & 0x80) != 0) {
                    len = mBuffer[pos + 1] & 0xFF;
                    byte[] maskedPanByte1 = new byte[3];
                    System.arraycopy(mBuffer, pos + 2, maskedPanByte1, 0, maskedPanByte1.length);
                    String maskedPanStr1 = FrameEncoder.bytesToHex(maskedPanByte1);
                    byte[] maskedPanByte2 = new byte[2];
                    System.arraycopy(mBuffer, pos + 2 + 3, maskedPanByte2, 0, maskedPanByte2.length);
                    String maskedPanStr2 = FrameEncoder.bytesToHex(maskedPanByte2);
                    maskedPan = maskedPanStr1;
                    for (int i = 0; i < len - maskedPanStr1.length() - maskedPanStr2.length(); i++) maskedPan += "X";
                    maskedPan += maskedPanStr2;
                    pos += 7;
                } else {
                    // Without a masked PAN, the fields start right after the mask byte.
                    pos = 3;
                }
                if ((flag & 0x40) != 0) {
                    byte[] _expiryDate = new byte[2];
                    System.arraycopy(mBuffer, pos, _expiryDate, 0, _expiryDate.length);
                    expiryDate = FrameEncoder.bytesToHex(_expiryDate);
                    pos += 2;
                }
                if ((flag & 0x20) != 0) {
                    byte[] _cardholderName = new byte[26];
                    System.arraycopy(mBuffer, pos, _cardholderName, 0, _cardholderName.length);
                    cardholderName = new String(_cardholderName);
                    pos += _cardholderName.length;
                }
                if ((flag & 0x10) != 0) { //KSN
                    byte[] _ksn = new byte[10];
                    System.arraycopy(mBuffer, pos, _ksn, 0, _ksn.length);
                    ksn = FrameEncoder.bytesToHex(_ksn);
                    pos += _ksn.length;
                }
                if ((flag & 0x08) != 0) { //Service code
                    byte[] _serviceCode = new byte[2];
                    System.arraycopy(mBuffer, pos, _serviceCode, 0, _serviceCode.length);
                    // The two service code bytes give four hex digits; the first is dropped,
                    // leaving three.
                    serviceCode = FrameEncoder.bytesToHex(_serviceCode).substring(1);
                    pos += _serviceCode.length;
                }
                if ((flag & 0x04) != 0) { //Track1
                    byte[] _encTrack1 = new byte[64];
                    System.arraycopy(mBuffer, pos, _encTrack1, 0, _encTrack1.length);
                    encTrack1 = FrameEncoder.bytesToHex(_encTrack1);
                    pos += _encTrack1.length;
                }
                if ((flag & 0x02) != 0) { //Track2
                    byte[] _encTrack2 = new byte[24];
                    System.arraycopy(mBuffer, pos, _encTrack2, 0, _encTrack2.length);
                    encTrack2 = FrameEncoder.bytesToHex(_encTrack2);
                    pos += _encTrack2.length;
                }
                if ((flag & 0x01) != 0) { //Track3
                    byte[] _encTrack3 = new byte[56];
                    System.arraycopy(mBuffer, pos, _encTrack3, 0, _encTrack3.length);
                    encTrack3 = FrameEncoder.bytesToHex(_encTrack3);
                }
            } else if (mBuffer[0] == (byte) 0x36) {
                formatId += FrameEncoder.byteToHex(mBuffer[0]);
                len = mBuffer[1] & 0xFF;
                byte[] maskedPanByte1 = new byte[3];
                System.arraycopy(mBuffer, 2, maskedPanByte1, 0, maskedPanByte1.length);
                String maskedPanStr1 = FrameEncoder.bytesToHex(maskedPanByte1);
                byte[] maskedPanByte2 = new byte[2];
                System.arraycopy(mBuffer, 5, maskedPanByte2, 0, maskedPanByte2.length);
                String maskedPanStr2 = FrameEncoder.bytesToHex(maskedPanByte2);
                maskedPan = maskedPanStr1;
                for (int i = 0; i < len - maskedPanStr1.length() - maskedPanStr2.length(); i++) maskedPan += "X";
                maskedPan += maskedPanStr2;
                byte[] _expiryDate = new byte[2];
                System.arraycopy(mBuffer, 7, _expiryDate, 0, _expiryDate.length);
                expiryDate = FrameEncoder.bytesToHex(_expiryDate);
                byte[] _cardholderName = new byte[26];
                System.arraycopy(mBuffer, 9, _cardholderName, 0, _cardholderName.length);
                cardholderName = new String(_cardholderName);
                byte[] _ksn = new byte[10];
                System.arraycopy(mBuffer, 35, _ksn, 0, _ksn.length);
                ksn = FrameEncoder.bytesToHex(_ksn);
                //0xFF 表示无此轨道
                int track1LengthValue = mBuffer[45] == (byte) 0xFF ? 0 : mBuffer[45] & 0xFF;
                int track2LengthValue = mBuffer[46] == (byte) 0xFF ? 0 : mBuffer[46] & 0xFF;
                track1Length = "" + track1LengthValue;
                track2Length = "" + track2LengthValue;
                // Both encrypted tracks are kept together as the 120 bytes from offset 47.
                byte[] encTracksByte = new byte[120];
                System.arraycopy(mBuffer, 47, encTracksByte, 0, encTracksByte.length);
                encTracks = FrameEncoder.bytesToHex(encTracksByte);
            } else if (mBuffer[0] == (byte) 0x46) {
                // Format 46 carries the PAN in clear, as ten bytes of packed digits cut to len
                // characters, and carries the encrypted tracks as text of computed length.
                formatId += FrameEncoder.byteToHex(mBuffer[0]);
                len = mBuffer[1] & 0xFF;
                byte[] _pan = new byte[10];
                System.arraycopy(mBuffer, 2, _pan, 0, _pan.length);
                pan = FrameEncoder.bytesToHex(_pan).substring(0, len);
                byte[] _expiryDate = new byte[2];
                System.arraycopy(mBuffer, 12, _expiryDate, 0, _expiryDate.length);
                expiryDate = FrameEncoder.bytesToHex(_expiryDate);
                byte[] _ksn = new byte[10];
                System.arraycopy(mBuffer, 14, _ksn, 0, _ksn.length);
                ksn = FrameEncoder.bytesToHex(_ksn);
                track2Length = "" + (mBuffer[24] & 0xFF);
                track3Length = "" + (mBuffer[25] & 0xFF);
                byte[] _encTrack2 = new byte[40];
                System.arraycopy(mBuffer, 26, _encTrack2, 0, _encTrack2.length);
                // The track 2 text is cut to ((length + 1) / 2 + 1) * 2 characters, and track 3
                // below is cut to ((length + 1) / 2 + 2) * 2. Example: a track 2 length of 37
                // keeps 40 characters, and a track 3 length of 0 keeps 4.
                encTrack2 = new String(_encTrack2).substring(0, (((mBuffer[24] & 0xFF) + 1) / 2 + 1) * 2);
                byte[] _encTrack3 = new byte[108];
                System.arraycopy(mBuffer, 66, _encTrack3, 0, _encTrack3.length);
                encTrack3 = new String(_encTrack3).substring(0, (((mBuffer[25] & 0xFF) + 1) / 2 + 2) * 2);
                byte[] _randomNumber = new byte[8];
                System.arraycopy(mBuffer, 174, _randomNumber, 0, _randomNumber.length);
                randomNumber = FrameEncoder.bytesToHex(_randomNumber);
                // The service code is optional and present only when the block extends past offset
                // 182; the first three of its four hex digits are kept.
                if (mBuffer.length > 182) {
                    byte[] _serviceCode = new byte[2];
                    System.arraycopy(mBuffer, 182, _serviceCode, 0, _serviceCode.length);
                    serviceCode = FrameEncoder.bytesToHex(_serviceCode).substring(0, 3);
                }
            } else if (mBuffer[0] == (byte) 0x55) {
                // Fixed layout: PAN at 2–11, expiry at 12–13, encrypted working key at 14–29, a
                // 16-byte KSN at 30–45, track lengths at 46 and 47, encrypted track 2 at 48–87 and
                // track 3 at 88–191, and an optional service code at 192–193.
                formatId += FrameEncoder.byteToHex(mBuffer[0]);
                len = mBuffer[1] & 0xFF;
                byte[] _pan = new byte[10];
                System.arraycopy(mBuffer, 2, _pan, 0, _pan.length);
                pan = FrameEncoder.bytesToHex(_pan).substring(0, len);
                // expiryDate
                byte[] _expiryDate = new byte[2];
                System.arraycopy(mBuffer, 12, _expiryDate, 0, _expiryDate.length);
                expiryDate = FrameEncoder.bytesToHex(_expiryDate);
                byte[] _encWorkingKey = new byte[16];
                System.arraycopy(mBuffer, 14, _encWorkingKey, 0, _encWorkingKey.length);
                encWorkingKey = FrameEncoder.bytesToHex(_encWorkingKey);
                byte[] _ksn = new byte[16];
                System.arraycopy(mBuffer, 30, _ksn, 0, _ksn.length);
                ksn = FrameEncoder.bytesToHex(_ksn);
                //Track data Length Type 2 / Type 3
                track2Length = "" + (mBuffer[46] & 0xFF);
                track3Length = "" + (mBuffer[47] & 0xFF);
                //Encrypted Track 2 and 3 data
                byte[] _encTrack2 = new byte[40];
                System.arraycopy(mBuffer, 48, _encTrack2, 0, _encTrack2.length);
                encTrack2 = FrameEncoder.bytesToHex(_encTrack2);
                byte[] _encTrack3 = new byte[104];
                System.arraycopy(mBuffer, 88, _encTrack3, 0, _encTrack3.length);
                encTrack3 = FrameEncoder.bytesToHex(_encTrack3);
                if (mBuffer.length >= 194) {
                    byte[] _serviceCode = new byte[2];
                    System.arraycopy(mBuffer, 192, _serviceCode, 0, _serviceCode.length);
                    serviceCode = FrameEncoder.bytesToHex(_serviceCode).substring(0, 3);
                }
            } else if (mBuffer[0] == (byte) 0x60) {
                formatId += FrameEncoder.byteToHex(mBuffer[0]);
                // Bytes 5–6 are a 16-bit presence mask. The bytes from offset 7 up to, but not
                // including, the last byte are passed through CipherUtil.transform with a 24-byte
                // key, and the result must end with its own checksum. Fields are then read from
                // the result in mask-bit order, starting at offset 0.
                int flag = (mBuffer[5] & 0xFF) << 8 | mBuffer[6] & 0xFF;
                int len2 = mBuffer.length - 8;
                byte[] data = new byte[len2];
                System.arraycopy(mBuffer, 7, data, 0, data.length);
                //解密密钥由各处的片段异或得到
                byte[] header = new byte[24];
                // Each group of four key bytes is the XOR of two four-byte fragments held in
                // different classes, combined in the order shown. Changing any of those constants
                // changes this key.
                header[0] = (byte) (DataCommand.KEY_A[0] ^ EmvSwipeController.cipherSpecBytes[0]);
                header[1] = (byte) (DataCommand.KEY_A[1] ^ EmvSwipeController.cipherSpecBytes[1]);
                header[2] = (byte) (DataCommand.KEY_A[2] ^ EmvSwipeController.cipherSpecBytes[2]);
                header[3] = (byte) (DataCommand.KEY_A[3] ^ EmvSwipeController.cipherSpecBytes[3]);

                header[4] = (byte) (FrameEncoder.HEADER_MAGIC[0] ^ AudioTransmitter.checkBytesB[0]);
                header[5] = (byte) (FrameEncoder.HEADER_MAGIC[1] ^ AudioTransmitter.checkBytesB[1]);
                header[6] = (byte) (FrameEncoder.HEADER_MAGIC[2] ^ AudioTransmitter.checkBytesB[2]);
                header[7] = (byte) (FrameEncoder.HEADER_MAGIC[3] ^ AudioTransmitter.checkBytesB[3]);

                header[8] = (byte) (Checksum.seedBytes[0] ^ AudioReceiver.keyBytes[0]);
                header[9] = (byte) (Checksum.seedBytes[1] ^ AudioReceiver.keyBytes[1]);
                header[10] = (byte) (Checksum.seedBytes[2] ^ AudioReceiver.keyBytes[2]);
                header[11] = (byte) (Checksum.seedBytes[3] ^ AudioReceiver.keyBytes[3]);

                header[12] = (byte) (PulseDecoder.SYNC_BYTES[0] ^ Logger.markerBytes[0]);
                header[13] = (byte) (PulseDecoder.SYNC_BYTES[1] ^ Logger.markerBytes[1]);
                header[14] = (byte) (PulseDecoder.SYNC_BYTES[2] ^ Logger.markerBytes[2]);
                header[15] = (byte) (PulseDecoder.SYNC_BYTES[3] ^ Logger.markerBytes[3]);

                header[16] = (byte) (AudioDecoder.SYNC_PATTERN[0] ^ Packet.markerB[0]);
                header[17] = (byte) (AudioDecoder.SYNC_PATTERN[1] ^ Packet.markerB[1]);
                header[18] = (byte) (AudioDecoder.SYNC_PATTERN[2] ^ Packet.markerB[2]);
                header[19] = (byte) (AudioDecoder.SYNC_PATTERN[3] ^ Packet.markerB[3]);

                header[20] = (byte) (maskKey[0] ^ ControlPacket.signatureBytes[0]);
                header[21] = (byte) (maskKey[1] ^ ControlPacket.signatureBytes[1]);
                header[22] = (byte) (maskKey[2] ^ ControlPacket.signatureBytes[2]);
                header[23] = (byte) (maskKey[3] ^ ControlPacket.signatureBytes[3]);
                byte[] dData = CipherUtil.transform(data, header);
                byte[] crcData = new byte[dData.length - 1];
                System.arraycopy(dData, 0, crcData, 0, crcData.length);
                byte crc = Checksum.compute(crcData);
                // On a mismatch, CRC_ERROR is reported and the constructor returns with only
                // formatId set; the caller still reports the result with otherwise empty data.
                if (crc != dData[dData.length - 1]) {
                    controller.onError(DeviceErrorCode.CRC_ERROR, "");
                    return;
                }
                int pos = 0;
                int keys = 0;
                // Bit 8000: the top three bits of the first two bytes give the key type. For
                // example, 40 00 gives 2, which widens track 2 to 48 bytes below.
                if ((flag & 0x8000) != 0) {
                    keys = (dData[0] & 0xFF) << 8 | dData[1] & 0xFF;
                    keys = (keys >>> 13) & 0x07;
                    pos = 2;
                }
                if ((flag & 0x4000) != 0) {
                    int len3 = dData[pos] & 0xFF;
                    byte[] _maskedPan = new byte[3];
                    System.arraycopy(dData, pos + 1, _maskedPan, 0, _maskedPan.length);
                    String maskedPanStr1 = FrameEncoder.bytesToHex(_maskedPan);
                    // When the prefix's hex ends in ff, only its first four digits are kept, so
                    // the masked run gets one more X. Example: len 16 with prefix 1234ff and
                    // suffix 5678 gives 1234XXXXXXXX5678.
                    if (maskedPanStr1.endsWith("ff")) maskedPanStr1 = maskedPanStr1.substring(0, 4);
                    byte[] maskedPan2 = new byte[2];
                    System.arraycopy(dData, pos + 4, maskedPan2, 0, maskedPan2.length);
                    String maskedPanStr2 = FrameEncoder.bytesToHex(maskedPan2);
                    maskedPan = maskedPanStr1;
                    for (int i = 0; i < len3 - maskedPanStr1.length() - maskedPanStr2.length(); i++) maskedPan += "X";
                    maskedPan += maskedPanStr2;
                    pos += 6;
                }
                if ((flag & 0x2000) != 0) {
                    byte[] _expiryDate = new byte[2];
                    System.arraycopy(dData, pos, _expiryDate, 0, _expiryDate.length);
                    expiryDate = FrameEncoder.bytesToHex(_expiryDate);
                    pos += 2;
                }
                if ((flag & 0x1000) != 0) {
                    byte[] _cardHolderName = new byte[26];
                    System.arraycopy(dData, pos, _cardHolderName, 0, _cardHolderName.length);
                    cardholderName = new String(_cardHolderName);
                    pos += _cardHolderName.length;
                }
                if ((flag & 0x0800) != 0) {
                    byte[] _serviceCode = new byte[2];
                    System.arraycopy(dData, pos, _serviceCode, 0, _serviceCode.length);
                    serviceCode = FrameEncoder.bytesToHex(_serviceCode).substring(0, 3);
                    pos += _serviceCode.length;
                }
                if ((flag & 0x0400) != 0) {
                    // Bit 0400: a digit count followed by ceil(count / 2) packed bytes, cut back
                    // to count digits. Example: 19 digits take 10 bytes, and the twentieth hex
                    // digit is dropped.
                    int len5 = dData[pos] & 0xFF;
                    int len6 = (int) Math.ceil((double) len5 / (double) 2);
                    byte[] _ksn = new byte[len6];
                    System.arraycopy(dData, pos + 1, _ksn, 0, _ksn.length);
                    ksn = FrameEncoder.bytesToHex(_ksn).substring(0, len5);
                    pos += _ksn.length + 1;
                }
                if ((flag & 0x0200) != 0) {
                    // Each track entry is a length byte followed by a fixed-size encrypted block:
                    // 80 bytes for track 1, 40 or 48 for track 2, and 112 for track 3. An absent
                    // track reports length 0.
                    track1Length = "" + (dData[pos] & 0xFF);
                    byte[] _encTrack1 = new byte[80];
                    System.arraycopy(dData, pos + 1, _encTrack1, 0, _encTrack1.length);
                    encTrack1 = FrameEncoder.bytesToHex(_encTrack1);
                    pos += _encTrack1.length + 1;
                } else {
                    track1Length = "0";
                }
                if ((flag & 0x0100) != 0) { //Track2
                    track2Length = "" + (dData[pos] & 0xFF);
                    int len6 = 40;
                    // Key type 2 widens the encrypted track 2 block from 40 to 48 bytes, which
                    // shifts every field after it.
                    if (keys == 2) len6 = 48;
                    byte[] _encTrack2 = new byte[len6];
                    System.arraycopy(dData, pos + 1, _encTrack2, 0, _encTrack2.length);
                    encTrack2 = FrameEncoder.bytesToHex(_encTrack2);
                    pos += _encTrack2.length + 1;
                } else {
                    track2Length = "0";
                }
                if ((flag & 0x0080) != 0) { //Track3
                    track3Length = "" + (dData[pos] & 0xFF);
                    byte[] _encTrack3 = new byte[112];
                    System.arraycopy(dData, pos + 1, _encTrack3, 0, _encTrack3.length);
                    encTrack3 = FrameEncoder.bytesToHex(_encTrack3);
                    pos += _encTrack3.length + 1;
                } else {
                    track3Length = "0";
                }
                if ((flag & 0x0040) != 0) {
                    int len4 = dData[pos] & 0xFF;
                    byte[] _pan = new byte[10];
                    System.arraycopy(dData, pos + 1, _pan, 0, _pan.length);
                    // Bit 0040: the clear PAN, as a digit count followed by ten packed bytes, cut
                    // to that count.
                    pan = FrameEncoder.bytesToHex(_pan).substring(0, len4);
                }
            } else if (mBuffer[0] == (byte) 0x61) {
                formatId += FrameEncoder.byteToHex(mBuffer[0]);
                len = mBuffer[1] & 0xFF;
                byte[] _data = new byte[len];
                System.arraycopy(mBuffer, 2, _data, 0, _data.length);
                // Format 61 carries a length byte and that many bytes of TLV, parsed by
                // EmvSwipeController.parseTlvString. The maskedPAN value is the hex of text and is
                // turned back into a string.
                Hashtable<String, String> st = EmvSwipeController.parseTlvString(FrameEncoder.bytesToHex(_data));
                maskedPan = new String(FrameEncoder.hexToBytes(st.get("maskedPAN")));
                finalMessage = st.get("finalMessage");
                serviceCode = st.get("serviceCode");
            } else if (mBuffer[0] == (byte) 0x64) {
                // Fixed layout: masked PAN prefix at 2–4 and suffix at 5–6, expiry at 7–8, random
                // number at 9–16, a 16-byte KSN at 17–32, track lengths at 33 and 34, encrypted
                // track 2 at 35–58 and track 3 at 59–114. An optional service code follows at
                // 115–116, and an optional clear PAN at 117–126, cut to the masked PAN length.
                formatId += FrameEncoder.byteToHex(mBuffer[0]);
                len = mBuffer[1] & 0xFF;
                byte[] maskedPanByte1 = new byte[3];
                System.arraycopy(mBuffer, 2, maskedPanByte1, 0, maskedPanByte1.length);
                String maskedPanStr1 = FrameEncoder.bytesToHex(maskedPanByte1);
                byte[] maskedPanByte2 = new byte[2];
                System.arraycopy(mBuffer, 5, maskedPanByte2, 0, maskedPanByte2.length);
                String maskedPanStr2 = FrameEncoder.bytesToHex(maskedPanByte2);
                maskedPan = maskedPanStr1;
                for (int i = 0; i < len - maskedPanStr1.length() - maskedPanStr2.length(); i++) maskedPan += "X";
                maskedPan += maskedPanStr2;
                byte[] _expiryDate = new byte[2];
                System.arraycopy(mBuffer, 7, _expiryDate, 0, _expiryDate.length);
                expiryDate = FrameEncoder.bytesToHex(_expiryDate);
                byte[] _randomNumber = new byte[8];
                System.arraycopy(mBuffer, 9, _randomNumber, 0, _randomNumber.length);
                randomNumber = FrameEncoder.bytesToHex(_randomNumber);
                byte[] _ksn = new byte[16];
                System.arraycopy(mBuffer, 17, _ksn, 0, _ksn.length);
                ksn = FrameEncoder.bytesToHex(_ksn);
                track2Length = "" + (mBuffer[33] & 0xFF);
                track3Length = "" + (mBuffer[34] & 0xFF);
                byte[] _encTrack2 = new byte[24];
                System.arraycopy(mBuffer, 35, _encTrack2, 0, _encTrack2.length);
                encTrack2 = FrameEncoder.bytesToHex(_encTrack2);
                byte[] _encTrack3 = new byte[56];
                System.arraycopy(mBuffer, 59, _encTrack3, 0, _encTrack3.length);
                encTrack3 = FrameEncoder.bytesToHex(_encTrack3);
                if (mBuffer.length >= 117) {
                    byte[] _serviceCode = new byte[2];
                    System.arraycopy(mBuffer, 115, _serviceCode, 0, _serviceCode.length);
                    serviceCode = FrameEncoder.bytesToHex(_serviceCode).substring(0, 3);
                }
                if (mBuffer.length >= 127) {
                    byte[] _pan = new byte[10];
                    System.arraycopy(mBuffer, 117, _pan, 0, _pan.length);
                    pan = FrameEncoder.bytesToHex(_pan).substring(0, len);
                }
            }
        }

        /**
         * Copies every field into a map under fixed keys and adds an empty mac. It logs the fields
         * at debug level, except pan and cardholderName.
         */
        private Hashtable<String, String> toHashtable() {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("formatID", formatId);
            dict.put("maskedPAN", maskedPan);
            dict.put("pan", pan);
            dict.put("expiryDate", expiryDate);
            dict.put("cardholderName", cardholderName);
            dict.put("ksn", ksn);
            dict.put("serviceCode", serviceCode);
            dict.put("track1Length", track1Length);
            dict.put("track2Length", track2Length);
            dict.put("track3Length", track3Length);
            dict.put("encTracks", encTracks);
            dict.put("encTrack1", encTrack1);
            dict.put("encTrack2", encTrack2);
            dict.put("encTrack3", encTrack3);
            dict.put("partialTrack", partialTrack);
            dict.put("finalMessage", finalMessage);
            dict.put("randomNumber", randomNumber);
            dict.put("encWorkingKey", encWorkingKey);
            dict.put("mac", "");
            String msg = "";
            msg += "formatID: " + formatId + "\n";
            msg += "maskedPAN: " + maskedPan + "\n";
            msg += "expiryDate: " + expiryDate + "\n";
            msg += "ksn: " + ksn + "\n";
            msg += "serviceCode: " + serviceCode + "\n";
            msg += "track1Length: " + track1Length + "\n";
            msg += "track2Length: " + track2Length + "\n";
            msg += "track3Length: " + track3Length + "\n";
            msg += "encTracks: " + encTracks + "\n";
            msg += "encTrack1: " + encTrack1 + "\n";
            msg += "encTrack2: " + encTrack2 + "\n";
            msg += "encTrack3: " + encTrack3 + "\n";
            msg += "partialTrack: " + partialTrack + "\n";
            msg += "finalMessage: " + finalMessage + "\n";
            msg += "randomNumber: " + randomNumber + "\n";
            msg += "encWorkingKey: " + encWorkingKey + "\n";
            Logger.debug(msg);

            return dict;
        }
    }

    /**
     * Parses an assembled FF61 message. Byte 1 is the format ID, bytes 2–3 are a big-endian
     * length, and the next that many bytes are the finalMessage that handlePacket passes on. The
     * other fields come from a length header at 7–12 and a run of fields packed from offset 13.
     */
    private class EncryptedCardData {
        /**
         * Unlike in TrackData, these fields have no defaults; the constructor assigns every one of
         * them.
         */
        private String formatId;
        private String finalMessage;
        private String encCardData;
        private String encCardRandomNumber;
        private String ksn;
        private String encPan;
        private String encPanRandomNumber;
        private String panSequenceNumber;
        private String expiryDate;
        private String macData;
        private String macRandomNumber;

        /**
         * Bytes 7–8 give the encrypted card data length, and bytes 9–12 give single-byte lengths
         * for the card random number, the PAN random number, the KSN and the encrypted PAN. The
         * fields follow from offset 13 in a different order: card data, card random number, KSN,
         * encrypted PAN, PAN random number, then fixed 3, 4, 4 and 4 bytes. Example: lengths 0010,
         * 08, 08, 0A and 08 put the KSN at 37–46.
         */
        private EncryptedCardData(byte[] mBuffer) {
            int len;
            // Byte 0 is not read. For messages from handlePacket it is the FF of the FF61 tag,
            // which makes this ID 61.
            formatId = FrameEncoder.byteToHex(mBuffer[1]);
            len = (mBuffer[2] & 0xFF) << 8 | mBuffer[3] & 0xFF;
            byte[] data0 = new byte[len];
            System.arraycopy(mBuffer, 2 + 2, data0, 0, data0.length);
            // When len is at least 9, the length header at 7–12 lies inside this span, so
            // finalMessage includes it.
            finalMessage = FrameEncoder.bytesToHex(data0);
            int encCardDataLength = (mBuffer[7] & 0xFF) << 8 | mBuffer[8] & 0xFF;
            int encCardRandomNumberLength = mBuffer[9] & 0xFF;
            int encPanRandomNumberLength = mBuffer[10] & 0xFF;
            int ksnLength = mBuffer[11] & 0xFF;
            int encPanLength = mBuffer[12] & 0xFF;
            byte[] data1 = new byte[encCardDataLength];
            System.arraycopy(mBuffer, 13, data1, 0, data1.length);
            encCardData = FrameEncoder.bytesToHex(data1);
            byte[] data2 = new byte[encCardRandomNumberLength];
            System.arraycopy(mBuffer, 13 + data1.length, data2, 0, data2.length);
            encCardRandomNumber = FrameEncoder.bytesToHex(data2);
            byte[] data3 = new byte[ksnLength];
            System.arraycopy(mBuffer, 13 + data1.length + data2.length, data3, 0, data3.length);
            ksn = FrameEncoder.bytesToHex(data3);
            byte[] data4 = new byte[encPanLength];
            System.arraycopy(mBuffer, 13 + data1.length + data2.length + data3.length, data4, 0, data4.length);
            encPan = FrameEncoder.bytesToHex(data4);
            byte[] data5 = new byte[encPanRandomNumberLength];
            System.arraycopy(mBuffer, 13 + data1.length + data2.length + data3.length + data4.length, data5, 0, data5.length);
            encPanRandomNumber = FrameEncoder.bytesToHex(data5);
            byte[] data6 = new byte[3];
            System.arraycopy(mBuffer, 13 + data1.length + data2.length + data3.length + data4.length + data5.length, data6, 0, data6.length);
            // The PAN sequence number and the expiry are taken as text; the other fields are taken
            // as hex.
            panSequenceNumber = new String(data6);
            byte[] data7 = new byte[4];
            System.arraycopy(mBuffer, 13 + data1.length + data2.length + data3.length + data4.length + data5.length + data6.length, data7, 0, data7.length);
            expiryDate = new String(data7);
            byte[] data8 = new byte[4];
            System.arraycopy(mBuffer, 13 + data1.length + data2.length + data3.length + data4.length + data5.length + data6.length + data7.length, data8, 0, data8.length);
            macData = FrameEncoder.bytesToHex(data8);
            byte[] data9 = new byte[4];
            System.arraycopy(mBuffer, 13 + data1.length + data2.length + data3.length + data4.length + data5.length + data6.length + data7.length + data8.length, data9, 0, data9.length);
            macRandomNumber = FrameEncoder.bytesToHex(data9);
        }

        /**
         * Copies the parsed fields into a map under fixed keys and logs all of them at debug
         * level.
         */
        private Hashtable<String, String> toHashtable() {
            Hashtable<String, String> dict = new Hashtable<String, String>();
            dict.put("formatID", formatId);
            dict.put("finalMessage", finalMessage);
            dict.put("encCardData", encCardData);
            dict.put("encCardRandomNumber", encCardRandomNumber);
            dict.put("ksn", ksn);
            dict.put("encPan", encPan);
            dict.put("encPanRandomNumber", encPanRandomNumber);
            dict.put("panSequenceNumber", panSequenceNumber);
            dict.put("expiryDate", expiryDate);
            dict.put("macData", macData);
            dict.put("macRandomNumber", macRandomNumber);
            String msg = "";
            msg += "formatID: " + formatId + "\r\n";
            msg += "finalMessage: " + finalMessage + "\r\n";
            msg += "encCardData: " + encCardData + "\r\n";
            msg += "encCardRandomNumber: " + encCardRandomNumber + "\r\n";
            msg += "ksn: " + ksn + "\r\n";
            msg += "encPan: " + encPan + "\r\n";
            msg += "encPanRandomNumber: " + encPanRandomNumber + "\r\n";
            msg += "panSequenceNumber: " + panSequenceNumber + "\r\n";
            msg += "expiryDate: " + expiryDate + "\r\n";
            msg += "macData: " + macData + "\r\n";
            msg += "macRandomNumber: " + macRandomNumber + "\r\n";
            Logger.debug(msg);

            return dict;
        }
    }
}
