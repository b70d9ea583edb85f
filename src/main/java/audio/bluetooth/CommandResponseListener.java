/*
 * Declares callbacks on top of CardReaderListener.DeviceCallback for enable changes, raw and sent
 * data, replies, TLV card-detect results, and tag and configuration update outcomes.
 */
package audio.bluetooth;

import java.util.Hashtable;

interface CommandResponseListener extends CardReaderListener.DeviceCallback {
    void onEnabledChanged(boolean enabled);
    void onRawData(byte[] data);
    void onReply(byte[] data);
    void onSendData(byte[] data);
    void onTlvResult(CardReaderListener.CardDetectResultApi result, byte[] data);
    void onTagUpdate(boolean success, Hashtable<String, String> tags);
    void onConfigUpdate(boolean success, Hashtable<String, String> config);
}
