package app.emv;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a card reader on the headphone jack (a device, which is not rebuilt here). It hears
 * what the app plays (the 8-bit stereo PCM handed to AudioTrack, see {@link #hear}), decodes it with
 * the app's own line code (PulseDecoder), answers each command the way a reader would, computed from
 * the command and its own state (versions and keys, the transaction, the card presented, the CAPKs
 * stored), and plays its answers as the 16-bit mono PCM AudioRecord delivers ({@link #play}),
 * encoded with AudioEncoder. A test or example connects {@link #hear} and {@link #play} to
 * Robolectric's AudioTrack and AudioRecord shadows and plugs the reader in with {@link #plugInto}.
 */
public final class StandInJackReader {
    /** Firmware 7.11.99: the reader takes the long start frame with time, amount and timeouts. */
    private static final byte[] FIRMWARE = {0x07, 0x0B, 0x63};
    private static final byte[] KSN = DataConverter.hexToBytes("FFFF9876543210E00001");
    private static final byte[] DATA_KEY = DataConverter.hexToBytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
    private static final String[] APPLICATIONS = {"VISA CREDIT", "VISA DEBIT"};
    private static final String PAN = "4761739001010119";

    private final PulseDecoder decoder = new PulseDecoder(PulseDecoder.FrameEnd.SILENCE, (int) AudioConfig.sendBitRate,
            44100, PulseDecoder.DecodeMode.NORMAL, null, 0);
    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
    private byte[] playing = new byte[0];
    private int playingAt;
    private int badFrames;
    private int transactions;
    private byte[] amount;
    private boolean waitingForCard;
    private final ByteArrayOutputStream blocks = new ByteArrayOutputStream();
    private byte[] lastSent;

    /** Plugs the reader into the phone's jack (a headset with a microphone), or pulls it out. */
    public void plugInto(Context context, boolean plugged) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0)
                .putExtra("microphone", plugged ? 1 : 0);
        context.sendStickyBroadcast(intent);
    }

    /** The next frames it sends carry a wrong checksum, as after noise on the line. */
    public synchronized void garbleNextFrames(int count) {
        badFrames = count;
    }

    /** A frame sent as it is, e.g. one cut short by noise on the line. */
    public synchronized void sendFrame(byte[] frame) {
        queue(frame);
    }

    /** A chip card is inserted: with a transaction waiting, the reader reports it and offers the card's applications. */
    public synchronized void insertCard() {
        if (waitingForCard) {
            waitingForCard = false;
            send(0x7B, new byte[]{0x01});
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            list.write(0x00);
            for (String label : APPLICATIONS) {
                list.writeBytes(label.getBytes());
                list.write(0x00);
            }
            sendPackets(0x07, APPLICATIONS.length + 1, list.toByteArray());
        }
    }

    /** A card is swiped: with a transaction waiting, the reader reports the track data and the transaction ends. */
    public synchronized void swipeCard() {
        if (waitingForCard) {
            waitingForCard = false;
            amount = null;
            String masked = PAN.substring(0, 6) + "XXXXXX" + PAN.substring(12);
            String tlv = tlv("5A", DataConverter.bytesToHex(masked.getBytes())) + tlv("5F30", "0201")
                    + tlv("DF8116", DataConverter.bytesToHex("APPROVED".getBytes()));
            byte[] value = DataConverter.hexToBytes(tlv);
            ByteArrayOutputStream track = new ByteArrayOutputStream();
            track.write(0x04);
            track.write(0x61);
            track.write(value.length);
            track.writeBytes(value);
            send(0x7B, track.toByteArray());
        }
    }

    /** The app's audio output: 8-bit unsigned stereo samples, decoded frame by frame. */
    public void hear(byte[] pcm) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            feed((short) (((pcm[i] & 0xFF) - 128) * 64));
        }
        for (int i = 0; i < 1000; i++) {
            feed((short) 0);
        }
    }

    /** The app's audio input: 16-bit little-endian mono, in real time; silence when nothing is sent. */
    public int play(byte[] buffer, int offset, int length) {
        try {
            Thread.sleep(length * 1000L / 88200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            for (int i = 0; i < length; i++) {
                if (playingAt >= playing.length && !outgoing.isEmpty()) {
                    playing = outgoing.poll();
                    playingAt = 0;
                }
                buffer[offset + i] = playingAt < playing.length ? playing[playingAt++] : 0;
            }
        }
        return length;
    }

    private void feed(short sample) {
        if (decoder.filterSample(sample)) {
            byte[] frame = decoder.getData();
            synchronized (this) {
                receive(frame);
            }
        }
    }

    private void receive(byte[] frame) {
        if (frame.length >= 4 && frame[0] == (byte) 0xF1) {
            if (Checksum.compute(Arrays.copyOf(frame, 3)) == frame[3] && frame[2] == (byte) 0xF2 && lastSent != null) {
                queue(lastSent);
            }
            return;
        }
        if (frame.length < 5) {
            return;
        }
        int length = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        if (frame.length < length + 5 || Checksum.compute(Arrays.copyOf(frame, length + 4)) != frame[length + 4]) {
            sendControl(frame[0], 0xF2);
            return;
        }
        command(frame[0] & 0xFF, Arrays.copyOfRange(frame, 4, 4 + length));
    }

    private void command(int code, byte[] data) {
        switch (code) {
            case 0x50:
                send(0x51, FIRMWARE);
                break;
            case 0x08:
                send(0x09, deviceInfo());
                break;
            case 0x2A:
                send(0x2B, ksns());
                break;
            case 0x86:
            case 0x87:
                startEmv(code, data);
                break;
            case 0x7E:
                waitingForCard = false;
                amount = null;
                sendControl(0x7E, 0x00);
                break;
            case 0x06:
                selectApplication(data[0] & 0xFF);
                break;
            case 0x12:
                onlineResult(DataConverter.bytesToHex(data));
                break;
            case 0x42:
                encrypt(data);
                break;
            case 0x68:
                capkBlock(data);
                break;
            case 0x76:
                apdu(data);
                break;
            default:
                sendControl(code, 0xF1);
        }
    }

    private byte[] deviceInfo() {
        byte[] info = new byte[76];
        info[1] = 0x7B;
        info[2] = 1;
        info[4] = 1;
        info[6] = FIRMWARE[0];
        info[7] = FIRMWARE[1];
        info[10] = 0x48;
        info[11] = (byte) 0xA7;
        info[12] = 'a';
        info[13] = 0x07;
        System.arraycopy(ksns(), 0, info, 14, 42);
        info[74] = 0;
        info[75] = 0x01;
        return info;
    }

    /** PIN, track and EMV KSN (the transaction counter in the last bytes), then the reader's UID. */
    private byte[] ksns() {
        byte[] ksn = KSN.clone();
        ksn[9] = (byte) (ksn[9] + transactions);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ksn);
        out.writeBytes(ksn);
        out.writeBytes(ksn);
        out.writeBytes(DataConverter.hexToBytes("0102030405060708090A0B0C"));
        out.writeBytes(new byte[10]);
        out.write(0);
        return out.toByteArray();
    }

    /** [prefix, mode, time6, amount flag, amount block 15, 00, ...]: the amount is kept for the online request. */
    private void startEmv(int code, byte[] data) {
        if (code == 0x87 && data.length >= 24 && data[8] == 0x01) {
            amount = Arrays.copyOfRange(data, 9, 24);
        } else {
            amount = null;
        }
        waitingForCard = true;
        send(0x87, new byte[]{0x00});
    }

    private void selectApplication(int choice) {
        if (choice == 0 || choice > APPLICATIONS.length) {
            amount = null;
            send(0x11, new byte[]{0x03});
            return;
        }
        transactions++;
        String aid = choice == 1 ? "A0000000031010" : "A0000000032010";
        String tlv = tlv("5A", PAN) + tlv("5F24", "301231") + tlv("4F", aid) + tlv("9F36", String.format("%04X", transactions));
        if (amount != null) {
            tlv += tlv("9F02", DataConverter.bytesToHex(Arrays.copyOfRange(amount, 0, 6)))
                    + tlv("5F2A", DataConverter.bytesToHex(Arrays.copyOfRange(amount, 12, 14)))
                    + tlv("9C", DataConverter.bytesToHex(Arrays.copyOfRange(amount, 14, 15)));
        }
        tlv += tlv("9F26", DataConverter.bytesToHex(Arrays.copyOf(sha1(DataConverter.hexToBytes(tlv)), 8)));
        byte[] value = DataConverter.hexToBytes(tlv);
        sendPackets(0x0F, (value.length + 199) / 200, value);
    }

    /** The issuer's answer: authorisation response code 8A "00" approves, anything else declines. */
    private void onlineResult(String tlv) {
        String code = TlvParser.findTag(TlvParser.parseTlv(tlv), "8A").value;
        amount = null;
        send(0x11, new byte[]{(byte) ("3030".equalsIgnoreCase(code) ? 0x00 : 0x02)});
    }

    /** [prefix, blocks, block, data]: each block comes back 3DES-encrypted, the first led by the KSN. */
    private void encrypt(byte[] data) {
        int count = data[1] & 0xFF;
        int block = data[2] & 0xFF;
        byte[] plain = Arrays.copyOfRange(data, 3, data.length);
        byte[] padded = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(count);
        packet.write(block);
        if (block == 1) {
            packet.writeBytes(KSN);
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DATA_KEY, "DESede"));
            packet.writeBytes(cipher.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        packet.write(Checksum.computeUnsigned(packet.toByteArray()));
        send(0x43, packet.toByteArray());
    }

    /** [prefix, blocks, block, TLV part]: each block is acknowledged; the whole key is checked and stored. */
    private void capkBlock(byte[] data) {
        int count = data[1] & 0xFF;
        int block = data[2] & 0xFF;
        if (block == 1) {
            blocks.reset();
        }
        blocks.write(data, 3, data.length - 3);
        sendControl(0x68, 0x00);
        if (block == count) {
            java.util.List<TlvEntry> key = TlvParser.parseTlv(DataConverter.bytesToHex(blocks.toByteArray()));
            String checksum = DataConverter.bytesToHex(sha1(DataConverter.hexToBytes(TlvParser.findTag(key, "DF824A").value
                    + TlvParser.findTag(key, "9F22").value + TlvParser.findTag(key, "DF824E").value
                    + TlvParser.findTag(key, "DF824D").value)));
            send(0x69, new byte[]{(byte) (checksum.equalsIgnoreCase(TlvParser.findTag(key, "DF8250").value) ? 0x00 : 0x01)});
        }
    }

    /** [prefix, marker, FF, 00, 00, length 2, type, APDU]: the card in the slot answers a SELECT, and no other command. */
    private void apdu(byte[] data) {
        int length = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        byte[] command = Arrays.copyOfRange(data, 8, 7 + length);
        byte[] value = DataConverter.hexToBytes(command.length >= 4 && command[1] == (byte) 0xA4 ? "9000" : "6D00");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data[1]);
        out.write(value.length);
        out.writeBytes(value);
        out.write(Checksum.computeUnsigned(out.toByteArray()));
        send(0x77, out.toByteArray());
    }

    private static String tlv(String tag, String hex) {
        return tag + TlvParser.encodeLength(hex.length() / 2) + hex;
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multi-packet message: [last, current, up to 200 bytes]. */
    private void sendPackets(int code, int count, byte[] data) {
        if (code == 0x07) {
            int start = 0;
            for (int packet = 1; packet <= count; packet++) {
                int end = start;
                while (data[end] != 0) {
                    end++;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(count);
                out.write(packet);
                out.write(data, start, end + 1 - start);
                send(code, out.toByteArray());
                start = end + 1;
            }
            return;
        }
        for (int packet = 1; packet <= count; packet++) {
            int from = (packet - 1) * 200;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(count);
            out.write(packet);
            out.write(data, from, Math.min(200, data.length - from));
            send(code, out.toByteArray());
        }
    }

    private void sendControl(int code, int status) {
        byte[] frame = {(byte) 0xF1, (byte) code, (byte) status, 0};
        frame[3] = Checksum.compute(Arrays.copyOf(frame, 3));
        queue(frame);
    }

    private void send(int code, byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(code);
        frame.write(0x00);
        frame.write(payload.length >> 8);
        frame.write(payload.length);
        frame.writeBytes(payload);
        frame.write(Checksum.compute(frame.toByteArray()));
        lastSent = frame.toByteArray();
        queue(lastSent);
    }

    private void queue(byte[] frame) {
        byte[] bytes = frame.clone();
        if (badFrames > 0) {
            badFrames--;
            bytes[bytes.length - 1] ^= 0x5A;
        }
        byte[] wave = AudioEncoder.encode(bytes, AudioConfig.receiveBitRate, false, 64, 8, 100);
        byte[] pcm = new byte[wave.length];
        for (int i = 0; i + 1 < wave.length; i += 2) {
            short sample = (short) (((wave[i] & 0xFF) - 128) * 64);
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        outgoing.add(pcm);
    }
}
