/*
 * Runs EmvSwipeController2 end to end against the ReaderOnJack reader. start plugs the reader in,
 * gets the controller and runs its start-up. Each test then calls a controller method and waits in
 * jack.await for the listener callback named by the given text, getting its full text back. The
 * tests cover device info, chip and swipe payments, encryption, CAPK checks, APDU batches, and
 * busy, unsupported, unanswered and garbled commands. Decoding and plug tracking are also tested
 * directly. tearDown deletes any controller a test created.
 */
package app.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;

/** The reader jobs through EmvSwipeController2, on the stand-in reader plugged into the jack. */
@RunWith(RobolectricTestRunner.class)
public class EmvSwipeControllerTest {
    private final ReaderOnJack jack = new ReaderOnJack();
    private EmvSwipeController2 controller;

    /**
     * Plugging in comes before getInstance and runInternalFunction so the controller finds a
     * reader. noReaderOnTheJack leaves this step out.
     */
    private EmvSwipeController2 start() {
        jack.reader.plugInto(jack.context, true);
        controller = EmvSwipeController2.getInstance(jack.context, jack.listener());
        controller.runInternalFunction(null);
        return controller;
    }

    /**
     * Builds startEmv parameters: a decimal amount string, no cashback, currency 458 and a fixed
     * terminal time, so the online data can be checked for exact values.
     */
    private static Hashtable<String, Object> payment(String amount) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("amount", amount);
        params.put("cashbackAmount", "");
        params.put("currencyCode", "458");
        params.put("transactionType", EmvSwipeController2.TransactionType.GOODS);
        params.put("terminalTime", "260131235959");
        return params;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.deleteController();
        }
    }

    @Test
    public void handshakeThenDeviceInfoAndKsn() {
        start().getDeviceInfo();
        String info = jack.await("onReturnDeviceInfo");
        assertTrue(info, info.contains("firmwareVersion=7.11a.01"));
        assertTrue(info, info.contains("batteryLevel=4.0"));
        controller.getKsn();
        String ksn = jack.await("onReturnKsn");
        assertTrue(ksn, ksn.contains("emvKsn=ffff9876543210e00001"));
    }

    @Test
    public void chipTransactionGoesOnlineAndIsApproved() {
        start().startEmv(payment("12.50"));
        jack.await("onReturnStartEmvResult [SUCCESS");
        jack.reader.insertCard();
        jack.await("onReturnCheckCardResult [INSERTED_CARD");
        assertEquals("onRequestSelectApplication [[VISA CREDIT, VISA DEBIT]]", jack.await("onRequestSelectApplication"));
        controller.selectApplication(0);
        String online = jack.await("onRequestOnlineProcess");
        // The online request text must hold the amount 12.50 as 000000001250 and currency 458 as
        // 0458. It must also hold the id of application 0, which differs from the id that index 1
        // gives in declinedOnlineResultDeclines.
        assertTrue(online, online.contains("9f0206000000001250") && online.contains("5f2a020458") && online.contains("4f07a0000000031010"));
        // This result leads to APPROVED, while 8A023035 in the declined test leads to DECLINED.
        controller.sendOnlineProcessResult("8A023030");
        jack.await("onReturnTransactionResult [APPROVED");
    }

    @Test
    public void declinedOnlineResultDeclines() {
        start().startEmv(payment("3"));
        jack.await("onReturnStartEmvResult");
        jack.reader.insertCard();
        jack.await("onRequestSelectApplication");
        controller.selectApplication(1);
        assertTrue(jack.await("onRequestOnlineProcess").contains("4f07a0000000032010"));
        controller.sendOnlineProcessResult("8A023035");
        jack.await("onReturnTransactionResult [DECLINED");
    }

    @Test
    public void swipeGivesTrackDataAndCancelStopsWaiting() {
        start().startEmv(payment("5.00"));
        jack.await("onReturnStartEmvResult");
        jack.reader.swipeCard();
        String swipe = jack.await("onReturnCheckCardResult [MCR");
        assertTrue(swipe, swipe.contains("maskedPAN=476173XXXXXX0119") && swipe.contains("serviceCode=0201"));
        // A second startEmv after the swipe puts the reader back to waiting for a card, so
        // cancelCheckCard has a wait to stop.
        controller.startEmv(payment("5.00"));
        jack.await("onReturnStartEmvResult");
        controller.cancelCheckCard();
        jack.await("onReturnCancelCheckCardResult [true]");
    }

    @Test
    public void selectingAnApplicationOutsideTheListIsRefused() {
        start().startEmv(payment("1.00"));
        jack.await("onReturnStartEmvResult");
        jack.reader.insertCard();
        jack.await("onRequestSelectApplication");
        // Two applications were offered, so index 2 is past the end and is refused. The selection
        // can still be cancelled afterwards.
        controller.selectApplication(2);
        jack.await("onError [INPUT_OUT_OF_RANGE");
        controller.cancelSelectApplication();
        jack.await("onReturnTransactionResult [CANCELED_OR_TIMEOUT");
    }

    @Test
    public void encryptDataComesBackUnderTheKsn() {
        StringBuilder data = new StringBuilder();
        // Builds 320 bytes as 640 hex digits. The assertion below expects encData to have the same
        // length of 640.
        for (int i = 0; i < 320; i++) {
            data.append(String.format("%02X", i & 0xFF));
        }
        start().encryptData(data.toString());
        String result = jack.await("onReturnEncryptDataResult [true");
        assertTrue(result, result.contains("ksn=ffff9876543210e00001"));
        // Cuts the text after encData= at the first comma, closing brace or bracket, leaving the 8
        // characters of encData= plus the value.
        assertEquals(result, 640 + "encData=".length(), result.substring(result.indexOf("encData=")).replaceAll("[,}\\]].*", "").length());
    }

    @Test
    public void capkUpdateIsCheckedByTheReader() throws Exception {
        CapkInfo capk = new CapkInfo();
        capk.rid = "A000000003";
        capk.keyIndex = "92";
        capk.exponent = "03";
        StringBuilder modulus = new StringBuilder();
        for (int i = 0; i < 176; i++) {
            modulus.append(String.format("%02X", (i * 7 + 1) & 0xFF));
        }
        capk.modulus = modulus.toString();
        capk.hash = "01";
        capk.algorithm = "01";
        // The checksum is the SHA-1 digest of rid, key index, modulus and exponent as bytes, in
        // that order, so the reader accepts this CAPK.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(DataConverter.hexToBytes(capk.rid + capk.keyIndex + capk.modulus + capk.exponent));
        capk.checksum = DataConverter.bytesToHex(digest);
        start().updateCapk(capk);
        jack.await("onReturnUpdateCAPKResult [true]");
        // Changing only the first byte of the checksum makes the same key fail with INPUT_INVALID.
        capk.checksum = "00" + capk.checksum.substring(2);
        controller.updateCapk(capk);
        jack.await("onError [INPUT_INVALID, Invalid input. CAPK checksum error]");
    }

    @Test
    public void batchApduRepliesAreFiledByKey() {
        Hashtable<Integer, String[]> apdus = new Hashtable<>();
        apdus.put(2, new String[]{"15", "00CA9F1700AABB", "CC"});
        apdus.put(1, new String[]{"15", "00A4040007A000", "0000031010"});
        start().viposBatchExchangeApdu(apdus);
        assertEquals("onReturnViposBatchExchangeApduResult [{2=6d00, 1=9000}]", jack.await("onReturnViposBatchExchangeApduResult"));
    }

    @Test
    public void noReaderOnTheJack() {
        controller = EmvSwipeController2.getInstance(jack.context, jack.listener());
        controller.runInternalFunction(null);
        controller.getDeviceInfo();
        jack.await("onNoDeviceDetected");
    }

    @Test
    public void secondCommandWhileOneIsPendingIsBusy() {
        start().getDeviceInfo();
        jack.await("onReturnDeviceInfo");
        // With the reader deafened, the next getDeviceInfo stays pending and the getKsn after it
        // is refused as busy.
        jack.deafen();
        controller.getDeviceInfo();
        // The 500 ms wait lets the first command go out before the second is issued.
        jack.await("(nothing)", 500);
        controller.getKsn();
        jack.await("onError [DEVICE_BUSY");
    }

    @Test
    public void commandTheReaderDoesNotSupport() {
        start().getDeviceInfo();
        jack.await("onReturnDeviceInfo");
        controller.setAutoConfig("0102");
        jack.await("onError [CMD_NOT_AVAILABLE");
    }

    @Test
    public void unansweredCommandIsRetriedFourTimesThenTimesOut() {
        start().getDeviceInfo();
        jack.await("onReturnDeviceInfo");
        jack.deafen();
        jack.await("(nothing)", 300);
        int before = jack.clipsPlayed;
        controller.getKsn();
        jack.await("onError [TIMEOUT");
        // Five clips for one command: the first send and four retries.
        assertEquals(5, jack.clipsPlayed - before);
    }

    @Test
    public void framesWithBadChecksumsAreRetriedAndReported() {
        start().getDeviceInfo();
        jack.await("onReturnDeviceInfo");
        // With the next three frames garbled, one getKsn ends in COMM_ERROR, and the following
        // getKsn gets a clean answer.
        jack.reader.garbleNextFrames(3);
        controller.getKsn();
        jack.await("onError [COMM_ERROR");
        controller.getKsn();
        jack.await("onReturnKsn");
    }

    @Test
    public void laterBatchDoesNotSendTheExtraApdusOfAnEarlierOne() {
        Hashtable<Integer, String[]> first = new Hashtable<>();
        first.put(1, new String[]{"15", "00A4040007A000", "0000031010", "0000CA9F1700"});
        // The first batch carries an extra APDU for key 1. The second batch's reply of only 9000
        // shows that extra was not sent again.
        start().viposBatchExchangeApdu(first);
        assertEquals("onReturnViposBatchExchangeApduResult [{1=6d00}]", jack.await("onReturnViposBatchExchangeApduResult"));
        Hashtable<Integer, String[]> second = new Hashtable<>();
        second.put(1, new String[]{"01", "00A4040007A000", "0000031010"});
        controller.viposBatchExchangeApdu(second);
        assertEquals("onReturnViposBatchExchangeApduResult [{1=9000}]", jack.await("onReturnViposBatchExchangeApduResult"));
    }

    @Test
    public void failedFrameWithTheAudioConfigPrefixIsNoted() {
        start().getDeviceInfo();
        jack.await("onReturnDeviceInfo");
        jack.reader.sendFrame(DataConverter.hexToBytes("4B0000FE00"));
        // Polls the receiver's flag up to 50 times at 100 ms, about five seconds in all.
        for (int i = 0; i < 50 && !SessionManager.audioReceiver.gotSpecialFrame; i++) {
            jack.await("(nothing)", 100);
        }
        assertTrue(SessionManager.audioReceiver.gotSpecialFrame);
    }

    @Test
    public void decoderResetAfterSomeSamplesStillDecodesAFrame() {
        PulseDecoder decoder = new PulseDecoder(PulseDecoder.FrameEnd.SILENCE, AudioConfig.receiveBitRate, 44100,
                AudioConfig.decodeMode, null, AudioConfig.decoderFlags);
        // Feeds 21 silent samples and then resets, so the frame below must decode from the reset
        // state.
        for (int i = 0; i < 21; i++) {
            decoder.filterSample((short) 0);
        }
        decoder.reset();
        byte[] frame = DataConverter.hexToBytes("5100000307116300");
        byte[] wave = AudioEncoder.encode(frame, AudioConfig.receiveBitRate, false, 64, 8, 100);
        byte[] decoded = null;
        for (int i = 0; i < wave.length + 2000; i += 2) {
            // Each 8-bit wave byte is centred on 128 and scaled by 64 into a 16-bit sample. The
            // loop steps by 2, and after the wave 1000 zero samples follow so the SILENCE frame
            // end is reached.
            if (decoder.filterSample(i < wave.length ? (short) (((wave[i] & 0xFF) - 128) * 64) : 0)) {
                decoded = decoder.getData();
            }
        }
        assertTrue(decoded != null && decoded.length >= frame.length);
        // The decoder may return more bytes than were sent, so only the first frame.length bytes
        // are compared.
        assertEquals(DataConverter.bytesToHex(frame), DataConverter.bytesToHex(Arrays.copyOf(decoded, frame.length)));
    }

    @Test
    public void unpluggedDeviceIsNoLongerPresent() {
        DeviceEventForwarder forwarder = new DeviceEventForwarder(null);
        forwarder.onDevicePlugged();
        forwarder.onDeviceUnplugged();
        assertFalse(forwarder.devicePresent);
    }
}
