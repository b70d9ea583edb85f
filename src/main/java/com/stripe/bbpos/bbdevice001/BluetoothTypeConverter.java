package com.stripe.bbpos.bbdevice001;

import audio.bluetooth.CardReaderListener;
import com.stripe.bbpos.bbdevice001.core.PhoneEntryResult;
import com.stripe.bbpos.bbdevice001.core.PinEntryResult;

/**
 * Conversion from the Bluetooth controller's types to this package's reader types: the twin of
 * {@link TypeConverter} for {@link CardReaderListener}. Values map by constant name, with the same
 * renames and merges as TypeConverter.
 *
 * <p>{@code null} inputs, and values without a mapping, give {@code null}.</p>
 */
final class BluetoothTypeConverter {

    /**
     * A constant the target enum lacks makes valueOf throw IllegalArgumentException; catching it
     * is what turns unmapped values into null.
     */
    private static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        try {
            return value == null ? null : Enum.valueOf(type, value.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static Device.BatteryLevel toBatteryLevel(CardReaderListener.BatteryLevelApi apiLevel) {
        return byName(Device.BatteryLevel.class, apiLevel);
    }

    static Device.InputSource toInputSource(CardReaderListener.PinEntrySourceApi apiSource) {
        return byName(Device.InputSource.class, apiSource);
    }

    static Device.CheckCardMode toLocalEntryMode(CardReaderListener.EntryModeApi apiMode) {
        return byName(Device.CheckCardMode.class, apiMode);
    }

    static PinEntryResult toPinEntryResult(CardReaderListener.PinEntryResultApi apiResult) {
        return byName(PinEntryResult.class, apiResult);
    }

    static PhoneEntryResult toPhoneEntryResult(CardReaderListener.PhoneEntryResultApi apiResult) {
        return byName(PhoneEntryResult.class, apiResult);
    }

    static Device.DisplayMessage toLocalDisplayMessage(CardReaderListener.DisplayMessageApi apiMessage) {
        return byName(Device.DisplayMessage.class, apiMessage);
    }

    static Device.ConnectionMode toConnectionMode(CardReaderListener.ContactlessStatusApi apiStatus) {
        return byName(Device.ConnectionMode.class, apiStatus);
    }

    static Device.CardStatus toLocalCardStatus(CardReaderListener.CardDetectResultApi apiResult) {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        // The same holds for the null checks below.
        if (apiResult == null) {
            return null;
        }
        switch (apiResult) {
            // The magnetic-stripe result is MSR here and MCR locally.
            case MSR:
                return Device.CardStatus.MCR;
            default:
                // Every other result must have a same-named constant in Device.CardStatus, or it
                // becomes null.
                return byName(Device.CardStatus.class, apiResult);
        }
    }

    static Device.ErrorCode toLocalErrorCode(CardReaderListener.ErrorCodeApi apiCode) {
        if (apiCode == null) {
            return null;
        }
        // The error facets that collapse to ErrorCode.INPUT_INVALID, as in TypeConverter.
        switch (apiCode) {
            case INPUT_OUT_OF_RANGE:
            case INPUT_INVALID_FORMAT:
            case CASHBACK_NOT_SUPPORTED:
                return Device.ErrorCode.INPUT_INVALID;
            default:
                // Codes with no same-named local constant become null, not INPUT_INVALID.
                return byName(Device.ErrorCode.class, apiCode);
        }
    }

    static Device.TlvResult toLocalTlvResult(CardReaderListener.TlvErrorApi apiStatus) {
        if (apiStatus == null) {
            return null;
        }
        // The same renames as TypeConverter.toLocalTlvResult; the other results keep their names.
        switch (apiStatus) {
            case LENGTH_INCORRECT:
                return Device.TlvResult.INVALID_LENGTH;
            case TLV_INCORRECT:
                return Device.TlvResult.INVALID_TLV_FORMAT;
            case BOOTLOADER_NOT_SUPPORT:
                return Device.TlvResult.BOOTLOADER_NOT_SUPPORTED;
            default:
                // Any result added to only one of the two enums comes out as null.
                return byName(Device.TlvResult.class, apiStatus);
        }
    }

    static Device.TransactionResult toLocalTransactionResult(CardReaderListener.TransactionResultApi apiResult) {
        if (apiResult == null) {
            return null;
        }
        switch (apiResult) {
            // A device error surfaces to callers as DECLINED, as in TypeConverter.
            case DEVICE_ERROR:
                return Device.TransactionResult.DECLINED;
            default:
                return byName(Device.TransactionResult.class, apiResult);
        }
    }
}
