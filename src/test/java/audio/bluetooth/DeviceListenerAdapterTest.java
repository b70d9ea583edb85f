/*
 * Checks that the adapter turns each reader SDK event into the matching CardReaderListener
 * callback, translating enum values where the two sides name them differently, and that decodeTlv
 * splits EMV tag-length-value hex into a flat map. A dynamic proxy implements the callbacks and
 * records each method name and argument array in order, so a test can read back what the listener
 * was given.
 */
package audio.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.stripe.bbpos.bbdevice001.core.BatteryLevel;
import com.stripe.bbpos.bbdevice001.core.CardDetectResult;
import com.stripe.bbpos.bbdevice001.core.DisplayMessage;
import com.stripe.bbpos.bbdevice001.core.EntryMode;
import com.stripe.bbpos.bbdevice001.core.ErrorCode;
import com.stripe.bbpos.bbdevice001.core.TransactionResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceListenerAdapterTest {
    /**
     * expect clears the names before each event, but argument arrays keep accumulating, so the
     * last entry belongs to the latest callback.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
    private final DeviceListenerAdapter adapter = new DeviceListenerAdapter(CardReaderListener.create(
            RuntimeEnvironment.getApplication(),
            (CardReaderListener.Callbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CardReaderListener.Callbacks.class}, (proxy, method, arguments) -> {
                        calls.add(method.getName());
                        args.add(arguments);
                        return null;
                    })));

    private void expect(String callback, Runnable event) {
        calls.clear();
        event.run();
        // Asserts exactly one callback per event: a missing call or an extra one both fail.
        assertEquals(Arrays.asList(callback), calls);
    }

    @Test
    public void routesEachReaderEventToTheCallbackOfItsMeaning() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        expect("onBTConnected", () -> adapter.onBTv4Connected(device));
        assertSame(device, args.get(args.size() - 1)[0]);
        // activeDevice is static state on CardReaderListener, set on connect and cleared again on
        // disconnect.
        assertSame(device, CardReaderListener.activeDevice);
        expect("onBTDisconnected", adapter::onBTv4Disconnected);
        assertNull(CardReaderListener.activeDevice);
        expect("onRequestStartEmv", adapter::onRequestStartEmv);
        expect("onSerialConnected", adapter::onSerialConnected);
        expect("onSessionInitialized", adapter::onSessionInitialized);
        expect("onAudioDeviceUnplugged", adapter::onDeviceUnplugged);
        expect("onAudioDevicePlugged", adapter::onDevicePlugged);
        expect("onWaitingReprintOrPrintNext", adapter::onWaitingReprintOrPrintNext);
        expect("onReturnDeviceInfo", () -> adapter.onReturnDeviceInfo(new Hashtable<>()));
        expect("onWaitingForCard", () -> adapter.onWaitingForCard(EntryMode.SWIPE_OR_INSERT));
        expect("onRequestDisplayText", () -> adapter.onRequestDisplayText(DisplayMessage.REMOVE_CARD));
        expect("onReturnCheckCardResult", () -> adapter.onReturnCheckCardResult(CardDetectResult.MCR, new Hashtable<>()));
        // The SDK's magnetic-read result MCR reaches the callback as MSR.
        assertEquals(CardReaderListener.CardDetectResultApi.MSR, args.get(args.size() - 1)[0]);
        expect("onRequestOnlineProcess", () -> adapter.onRequestOnlineProcess("9F390105"));
        expect("onRequestSelectApplication", () -> adapter.onRequestSelectApplication(new ArrayList<>(Arrays.asList("VISA")), false));
        expect("onReturnTransactionResult", () -> adapter.onReturnTransactionResult(TransactionResult.DECLINED));
        expect("onReturnCancelCheckCardResult", () -> adapter.onReturnCancelCheckCardResult(true));
        expect("onBatteryLow", () -> adapter.onBatteryLow(BatteryLevel.LOW));
        expect("onError", () -> adapter.onError(ErrorCode.CMD_NOT_SUPPORT, "x"));
        // CMD_NOT_SUPPORT reaches the callback as CMD_NOT_AVAILABLE; the message text is not
        // checked.
        assertEquals(CardReaderListener.ErrorCodeApi.CMD_NOT_AVAILABLE, args.get(args.size() - 1)[0]);
    }

    @Test
    public void decodesNestedAndMultiByteTlvTags() {
        // 9F39 takes a two-byte tag because its first byte has the low five bits all set; 70 is a
        // constructed tag whose length 0A covers the next ten bytes, 5A0442424242 (six) and
        // 9F020101 (four), and those inner tags land in the same flat map beside 70 itself.
        Map<String, String> tags = CardReaderListener.decodeTlv("9F390105" + "700A" + "5A0442424242" + "9F020101");
        assertEquals("05", tags.get("9F39"));
        assertEquals("42424242", tags.get("5A"));
        assertEquals("01", tags.get("9F02"));
        assertTrue(tags.containsKey("70"));
        // Input that is not hex yields an empty map rather than an exception.
        assertTrue(CardReaderListener.decodeTlv("not hex").isEmpty());
    }
}
