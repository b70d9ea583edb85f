/*
 * Declares the reader operations callers use, covering BLE discovery start and stop, Bluetooth
 * connect and disconnect, and device info. It also covers the EMV steps: start, application
 * selection, online result and card-check cancel.
 */
package com.stripe.stripeterminal.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Hashtable;

import com.stripe.stripeterminal.callback.ListCallback;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;

public interface ReaderCommands {
   void cancelCheckCard();

   void connectBluetooth(BluetoothDevice bluetoothDevice);

   void disconnectBluetooth();

   void getDeviceInfo();

   void startBleScan(ListCallback listener, DiscoveryConfiguration config);

   void selectApplication(int application);

   void sendOnlineProcessResult(String tlv);

   void startEmv(Hashtable<String, Object> data);

   void stopBleScan();
}
