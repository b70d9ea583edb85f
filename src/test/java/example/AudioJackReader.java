package example;

import app.emv.EmvSwipeController2;
import app.emv.ReaderOnJack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

/**
 * The audio-jack reader library as a program uses it, on the stand-in reader plugged into the jack:
 * start audio, read the device info (after the firmware-version handshake), then take one chip
 * payment of MYR 12.50. Each listener call is printed ("listener: name [arguments]").
 * Run: mvn -B -o -q test -Dtest=AudioJackReader
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJackReader {
    @Test
    public void run() {
        ReaderOnJack jack = new ReaderOnJack();
        jack.reader.plugInto(jack.context, true);
        EmvSwipeController2 controller = EmvSwipeController2.getInstance(jack.context, jack.listener());
        controller.runInternalFunction(null);
        controller.getDeviceInfo();
        // Each await blocks until that listener call arrives. The next command goes out only after
        // it, keeping the order the reader answers in.
        jack.await("onReturnDeviceInfo");

        Hashtable<String, Object> payment = new Hashtable<>();
        payment.put("amount", "12.50");
        payment.put("cashbackAmount", "0");
        payment.put("currencyCode", "458");
        payment.put("transactionType", EmvSwipeController2.TransactionType.GOODS);
        payment.put("terminalTime", "260131120000");
        controller.startEmv(payment);
        jack.await("onReturnStartEmvResult");
        // The card goes in only after startEmv has been acknowledged.
        jack.reader.insertCard();
        jack.await("onRequestSelectApplication");
        controller.selectApplication(0);
        // The application is chosen only once the reader asks for it, before online processing is
        // requested.
        jack.await("onRequestOnlineProcess");
        controller.sendOnlineProcessResult("8A023030");
        jack.await("onReturnTransactionResult");
        controller.deleteController();
    }
}
