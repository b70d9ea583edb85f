/*
 * Simulates a card reader without hardware: discovery repeatedly reports one fake reader,
 * connecting builds a reader whose info comes from a fixed property table, and payment collection
 * replays a fixed card payload after timed pauses. Steps wait in two-second pauses through
 * sleepMillis, so the calls block the calling thread. Two volatile cancel flags are shared with
 * other threads: cancel sets the collection flag and cancelDiscoverReaders sets the discovery
 * flag, while each long-running method resets both at its start and polls its own. Connection
 * progress is reported to the shared ReaderStateMachine.
 */
package com.stripe.stripeterminal.adapter;

import com.google.common.collect.Lists;
import com.stripe.stripeterminal.ReaderStateMachine;
import com.stripe.stripeterminal.callback.DeviceEventListener;
import com.stripe.stripeterminal.callback.ListCallback;
import com.stripe.stripeterminal.callback.PercentListener;
import com.stripe.stripeterminal.model.CardInputOptions;
import com.stripe.stripeterminal.model.DeviceEvent;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.devicemodel.Clock;
import com.stripe.stripeterminal.devicemodel.PaymentData;
import com.stripe.stripeterminal.model.ReaderInfo;
import com.stripe.stripeterminal.reader.info.ReaderInfoFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SimulatedBbposAdapter extends ReaderAdapter {
    private final Clock clock;
    /**
     * This is the cancel flag polled during card collection. discoveryCancelState is the one polled during
     * discovery.
     */
    private volatile CancelState collectCancelState;
    /**
     * Filled only in the constructor and never changed afterwards.
     */
    private final Hashtable<String, String> properties;
    private final ReaderStateMachine stateMachine;
    /**
     * Set by cancelDiscoverReaders and polled by the discovery loop; volatile, so a write from
     * another thread is seen by the loop.
     */
    private volatile CancelState discoveryCancelState;
    public static final Companion Companion = new Companion(null);
    // Simulated card read payload; the current date is inserted when the class is loaded.
    private static final String SIMULATED_CARD_DATA = "C00A30000300000001A002AFC408405551FFFFFF9969C2820178ED628F74F21CC5F7019BF3B77AC1894464570F45E522ADDAA4F12CE8AC800592A7A4D0FCEB4686F0859003D645D3B8B7C8EAC57F9D92EB9225E77B87FB206F74C49E2BE35664114A34FFF3056211B1D24F29BA8CE002763482B9FD1AF5C43AC9D8FF82EE9D649041AB980416C215291A110669FE009E381429AD71D3423DB0A992CFC88FC566A4DEF42E035473889A57E6A70B38098D27A888B7F42DEB9031A265BDBDD52013BE725B305C70CB3BDB8FB3D2EB9D615750738023DD648A82085A5AA095E1307DC793E744AA5523B8287F8E57B2AB8818B3AF06928FC334F6E22804423EAF9FE63CF34F3D8C58A5005BE6C700EED9FD03B853564F1CF39AF2FEF222B8F1847F57FA2CF61BDE0F79BB6C455DF9B879BC766A655401DCED61F66D92D15FC77DF5C2E6785FB44B929861478F1DEC8FFB31E77EF72E4D6BD4D7C172FC5382B796249E9C84E3D12587B18780881F2860314D20D051362C3533561A54D5CB6B0EA8E421DDC76B2767B79CA8028B3C154255D4F1A300C70A30000200000001A0027BC81804CE4718EC2BA3F33687E9AA68C50A225525270F1E760DBC4F07A0000000031010500B566973612043726564697482021C008407A00000000310108A025A338E0C00000000000000005E031F03950580800080009A03"
            + new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date())
            + "9B0268009C01005F200F4E414D452F43415244484F4C4445525F24032212315F25031809015F2A0208405F3401009F01060000000000019F02060000000100009F03060000000000009F0607A00000000310109F07023D009F090200A09F0D05B0D88098009F0E0500004000009F0F05B0D88098009F100706310A03A0B0009F120D537472697065204372656469749F160F3132333435363738393031323334359F1A0208409F1C0830303030303030319F1E0831323334353637389F21031406329F260804B10CA9646475979F2701809F33036020C89F34035E03009F3501219F360200219F3704C4299DB69F3901059F4005F00000B0019F4104000006879F4E0D54657374204D65726368616E74DF826E0F434842323034373434303033363530DF834F0F434842323034373434303033363530DF83620101";

    /**
     * CANCELED_SILENTLY ends discovery without an error, and CANCELED_WITH_ERROR makes discovery
     * throw CANCELED; collection treats both cancel states alike.
     */
    private enum CancelState {
        NOT_CANCELED,
        CANCELED_SILENTLY,
        CANCELED_WITH_ERROR
    }

    public SimulatedBbposAdapter(Clock clock, ReaderStateMachine stateMachine) {
        super(null);
        this.clock = clock;
        this.stateMachine = stateMachine;
        this.properties = new Hashtable<>();
        this.discoveryCancelState = CancelState.NOT_CANCELED;
        this.collectCancelState = this.discoveryCancelState;
        // These values feed ReaderInfoFactory when the simulated reader connects.
        this.properties.put("batteryPercentage", "80");
        this.properties.put("terminalSettingVersion", "SZZZ_Generic_v36");
        this.properties.put("firmwareVersion", "1.00.03.32");
        this.properties.put("emvKsn", "30000888");
    }

    /**
     * Both flags are cleared, so a cancel requested before an operation begins is discarded and
     * only a cancel made during it counts.
     */
    private final void resetCancelState() {
        this.discoveryCancelState = CancelState.NOT_CANCELED;
        this.collectCancelState = this.discoveryCancelState;
    }

    /**
     * Runs in two two-second stages with a cancel check after each: first it offers the card input
     * modes, then it reports REMOVE_CARD and parses the fixed payload. A cancel during either
     * pause throws CANCELED; one arriving after the second check has no effect. A full run takes
     * about four seconds.
     */
    private final PaymentData collectCardPayment(DeviceEventListener listener, boolean disableTapToPay) throws TerminalException {
        resetCancelState();
        long delay = 2000;
        sleepMillis(delay);
        if (this.collectCancelState != CancelState.NOT_CANCELED) {
            throw new TerminalException(TerminalException.ErrorCode.CANCELED, "The operation was canceled by the user.", null, 4, null);
        }
        ArrayList<CardInputOptions.CardInputMode> options = Lists.newArrayList(CardInputOptions.CardInputMode.INSERT, CardInputOptions.CardInputMode.SWIPE);
        // readReusableCard passes true, so it offers only insert and swipe, while
        // collectPaymentMethod also offers tap.
        if (!disableTapToPay) {
            options.add(CardInputOptions.CardInputMode.TAP);
        }
        listener.onRequestCardInputOptions(new CardInputOptions(options));
        sleepMillis(delay);
        if (this.collectCancelState != CancelState.NOT_CANCELED) {
            throw new TerminalException(TerminalException.ErrorCode.CANCELED, "The operation was canceled by the user.", null, 4, null);
        }
        listener.onDeviceEvent(DeviceEvent.REMOVE_CARD);
        return PaymentData.Factory.fromTlv(SIMULATED_CARD_DATA);
    }

    /**
     * An interrupt during the pause surfaces as UNEXPECTED_SDK_ERROR, so callers only have to
     * handle TerminalException.
     */
    private final void sleepMillis(long delay) throws TerminalException {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            throw new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "Sleep failed", null, 4, null);
        }
    }

    @Override
    public void cancel() {
        // Only the collection flag is set; a running discovery is unaffected and is stopped
        // through cancelDiscoverReaders.
        this.collectCancelState = CancelState.CANCELED_WITH_ERROR;
    }

    @Override
    public void cancelDiscoverReaders(boolean isActive) {
        // With isActive true discovery ends normally; with false discoverReaders throws CANCELED.
        this.discoveryCancelState = isActive ? CancelState.CANCELED_SILENTLY : CancelState.CANCELED_WITH_ERROR;
    }

    @Override
    public SoftwareUpdateEstimate checkForUpdate() throws TerminalException {
        sleepMillis(2000);
        // Returns the same fixed estimate on every call, after a two-second pause.
        return new SoftwareUpdateEstimate(true, false, false, SoftwareUpdateEstimate.TimeEstimate.LESS_THAN_ONE_MINUTE, "1.00.03.32-SZZZ_Generic_v37-30000");
    }

    @Override
    public PaymentData collectPaymentMethod(PaymentIntent paymentIntent, DeviceEventListener listener) throws TerminalException {
        return collectCardPayment(listener, false);
    }

    @Override
    public Reader connectReader(Reader reader) throws TerminalException {
        // The state machine sees onConnecting before the pause and onConnected after it. The
        // returned reader is a new SimulatedReader carrying info built from properties, not the
        // reader passed in, of which only the device type is kept.
        this.stateMachine.onConnecting(reader);
        sleepMillis(2000);
        SimulatedReader simulatedReader = new SimulatedReader(reader.getDeviceType(), ReaderInfoFactory.factory.fromData(this.properties));
        this.stateMachine.onConnected(simulatedReader);
        return simulatedReader;
    }

    @Override
    public void disconnectReader() {
        // Disconnecting only notifies the state machine and never throws.
        this.stateMachine.onDisconnected();
    }

    // Reports the simulated reader every two seconds until discovery is canceled or times out.
    @Override
    public void discoverReaders(DiscoveryConfiguration config, ListCallback listener) throws TerminalException {
        resetCancelState();
        // Discovered readers carry null info; info is attached only by connectReader.
        ArrayList list = Lists.newArrayList(new SimulatedReader(config.getDeviceType(), null));
        long startTime = this.clock.currentTimeMillis();
        long lastReportTime = this.clock.currentTimeMillis();
        CancelState cancelState;
        // The loop re-reads the clock without sleeping. The first report comes after two seconds,
        // then about every two seconds; the timeout is in seconds and 0 means none. With a
        // 10-second timeout, reports arrive near 2, 4, 6, 8 and possibly 10 seconds, then
        // BLUETOOTH_SCAN_TIMED_OUT is thrown once 10000 ms have passed.
        while (true) {
            cancelState = this.discoveryCancelState;
            if (cancelState != CancelState.NOT_CANCELED) {
                break;
            }
            if (this.clock.currentTimeMillis() - lastReportTime >= 2000) {
                listener.onResults(list);
                lastReportTime = this.clock.currentTimeMillis();
            }
            if (config.getTimeout() != 0 && this.clock.currentTimeMillis() - startTime >= config.getTimeout() * 1000) {
                throw new TerminalException(TerminalException.ErrorCode.BLUETOOTH_SCAN_TIMED_OUT, "Bluetooth scan timed out.", null, 4, null);
            }
        }
        // A silent cancel falls through and returns normally.
        if (cancelState == CancelState.CANCELED_WITH_ERROR) {
            throw new TerminalException(TerminalException.ErrorCode.CANCELED, "DiscoverReaders was canceled by the user.", null, 4, null);
        }
    }

    @Override
    public void installUpdate(SoftwareUpdateEstimate update, PercentListener listener) throws TerminalException {
        // Reports progress eleven times, 0.0, 0.1 and so on up to 1.0, pausing two seconds after
        // each, so an install takes about 22 seconds; no cancel flag is checked.
        for (int i = 0; i <= 10; i++) {
            listener.onPercent(i / 10.0f);
            sleepMillis(2000);
        }
    }

    @Override
    public PaymentData readReusableCard(DeviceEventListener listener) throws TerminalException {
        return collectCardPayment(listener, true);
    }

    /**
     * Every simulated reader reports the same device name, whatever its device type.
     */
    private final class SimulatedReader extends Reader {
        private final String readerName;

        public SimulatedReader(ReaderModel deviceType, ReaderInfo readerInfo) {
            super(null, null, deviceType, readerInfo, true);
            this.readerName = "CHB20SIMULATOR";
        }

        @Override
        public String getDeviceName() {
            return this.readerName;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Holds no state; the marker constructor simply delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
