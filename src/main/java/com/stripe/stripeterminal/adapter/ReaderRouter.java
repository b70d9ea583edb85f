/*
 * Routes every reader operation to one of several concrete adapters, choosing the target only in
 * discoverReaders from the discovery configuration's device type and simulated flag. The chosen
 * adapter is kept in delegate and serves connect, collect, update and cancel calls until a later
 * discovery replaces it, so discoverReaders must run first. Before any discovery, the methods that
 * return a value throw UNEXPECTED_SDK_ERROR, while cancel, cancelDiscoverReaders, disconnectReader
 * and installUpdate do nothing.
 */
package com.stripe.stripeterminal.adapter;

import com.stripe.stripeterminal.callback.DeviceEventListener;
import com.stripe.stripeterminal.callback.ListCallback;
import com.stripe.stripeterminal.callback.PercentListener;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.PaymentIntent;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.SoftwareUpdateEstimate;
import com.stripe.stripeterminal.model.TerminalException;
import com.stripe.stripeterminal.devicemodel.PaymentData;

import kotlin.NoWhenBranchMatchedException;

public final class ReaderRouter extends ReaderAdapter {
    /**
     * Null until the first discoverReaders call picks an adapter, and reassigned only there.
     */
    private ReaderAdapter delegate;
    private final ReaderAdapter bbposAdapter;
    /**
     * May be null, in which case COTS discovery is rejected with an error instead of being
     * delegated.
     */
    private final CotsProxyAdapter cotsAdapter;
    private final IpReaderAdapter ipAdapter;
    private final SimulatedBbposAdapter simulatedAdapter;

    public ReaderRouter(ReaderAdapter bbposBluetoothAdapter, CotsProxyAdapter cotsAdapter, IpReaderAdapter ipReaderAdapter, SimulatedBbposAdapter simulatedBbposAdapter) {
        super(null);
        this.bbposAdapter = bbposBluetoothAdapter;
        this.cotsAdapter = cotsAdapter;
        this.ipAdapter = ipReaderAdapter;
        this.simulatedAdapter = simulatedBbposAdapter;
    }

    @Override
    public void cancel() {
        // Copying the field to a local means the null check and the call use the same adapter even
        // if a discovery reassigns delegate in between.
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            operation.cancel();
        }
    }

    @Override
    public void cancelDiscoverReaders(boolean isActive) {
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            operation.cancelDiscoverReaders(isActive);
        }
    }

    @Override
    public SoftwareUpdateEstimate checkForUpdate() throws TerminalException {
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            return operation.checkForUpdate();
        }
        throw new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "DiscoverReaders must be called before checkForUpdate", null, 4, null);
    }

    @Override
    public PaymentData collectPaymentMethod(PaymentIntent paymentIntent, DeviceEventListener listener) throws TerminalException {
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            return operation.collectPaymentMethod(paymentIntent, listener);
        }
        throw new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "DiscoverReaders must be called before collectPaymentMethod", null, 4, null);
    }

    @Override
    public Reader connectReader(Reader reader) throws TerminalException {
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            return operation.connectReader(reader);
        }
        throw new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "DiscoverReaders must be called before connectReader", null, 4, null);
    }

    @Override
    public void disconnectReader() throws TerminalException {
        // Returns quietly when no adapter is selected, unlike connectReader, which throws.
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            operation.disconnectReader();
        }
    }

    @Override
    public void discoverReaders(DiscoveryConfiguration config, ListCallback listener) throws TerminalException {
        ReaderAdapter operation;
        // COTS ignores the simulated flag, while CHIPPER_2X and WISEPAD_3 pick by it: a WISEPAD_3
        // config with isSimulated() true reaches SimulatedBbposAdapter, otherwise the Bluetooth
        // adapter. VERIFONE_P400 and the COTS error both throw before delegate is assigned, so a
        // failed selection leaves the earlier adapter in place.
        switch (config.getDeviceType()) {
            case COTS_DEVICE:
                operation = this.cotsAdapter;
                if (operation == null) {
                    throw new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "The COTS SDK needs to be included", null, 4, null);
                }
                break;
            case CHIPPER_2X:
            case WISEPAD_3:
                operation = config.isSimulated() ? this.simulatedAdapter : this.bbposAdapter;
                break;
            case VERIFONE_P400:
                throw new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "Ip connected reader support coming soon", null, 4, null);
            default:
                throw new NoWhenBranchMatchedException();
        }
        // delegate is assigned before the blocking discovery call so that a cancelDiscoverReaders
        // issued while discovery is still running reaches this same adapter.
        this.delegate = operation;
        operation.discoverReaders(config, listener);
    }

    @Override
    public void installUpdate(SoftwareUpdateEstimate update, PercentListener listener) throws TerminalException {
        // Like disconnectReader, this is a no-op before discovery rather than an error.
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            operation.installUpdate(update, listener);
        }
    }

    @Override
    public PaymentData readReusableCard(DeviceEventListener listener) throws TerminalException {
        ReaderAdapter operation = this.delegate;
        if (operation != null) {
            return operation.readReusableCard(listener);
        }
        throw new TerminalException(TerminalException.ErrorCode.UNEXPECTED_SDK_ERROR, "DiscoverReaders must be called before readReusableCard", null, 4, null);
    }
}
