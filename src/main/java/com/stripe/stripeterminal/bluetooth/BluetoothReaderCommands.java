/*
 * Adapts a card-reader controller to the ReaderCommands operations and runs Bluetooth LE discovery
 * of readers. Most commands log a verbose line and then forward straight to the controller.
 * startBleScan builds a ReaderScanCallback that holds the discovery configuration and a weak
 * reference to the caller's listener. It stores that callback and starts a low-latency scan
 * filtered to one service UUID. stopBleScan stops the scan through the stored callback, so it has
 * an effect only after startBleScan. The callback collects devices whose names match and, on each
 * new find, reports the whole collected list to the listener.
 */
package com.stripe.stripeterminal.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import audio.bluetooth.CardReaderListener;

import com.google.common.collect.Maps;

import com.stripe.stripeterminal.callback.ListCallback;
import com.stripe.stripeterminal.logging.Logger;
import com.stripe.stripeterminal.model.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;

public final class BluetoothReaderCommands implements ReaderCommands {
   public static final BluetoothReaderCommands.Companion INSTANCE = new BluetoothReaderCommands.Companion(null);
   /**
    * The logger is created for the ReaderCommands interface class, not for this implementation.
    */
   private static final Logger logger = Logger.Companion.forClass(ReaderCommands.class);
   private ScanCallback scanCallback;
   private final CardReaderListener controller;
   private final BluetoothLeScanner scanner;

   public BluetoothReaderCommands(CardReaderListener controller) {
      super();
      this.controller = controller;
      // The default adapter is null on hardware without Bluetooth; the scanner then stays null,
      // and both scan methods quietly do nothing.
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      this.scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
   }

   @Override
   public void startEmv(Hashtable<String, Object> data) {
      logger.logVerbose("startEmv");
      this.controller.startEmv(data);
   }

   @Override
   public void stopBleScan() {
      logger.logVerbose("stopBLEScan");
      BluetoothLeScanner leScanner = this.scanner;
      if (leScanner != null) {
         ScanCallback callback = this.scanCallback;
         // stopBleScan before any startBleScan has no scan to stop, since no callback has been
         // stored yet.
         if (callback != null) {
            leScanner.stopScan(callback);
         }
      }
   }

   @Override
   public void connectBluetooth(BluetoothDevice bluetoothDevice) {
      logger.logVerbose("connectBT(" + bluetoothDevice.getName() + ')');
      this.controller.connectBT(bluetoothDevice);
   }

   @Override
   public void sendOnlineProcessResult(String tlv) {
      logger.logVerbose("sendOnlineProcessResult");
      this.controller.sendOnlineProcessResult(tlv);
   }

   @Override
   public void getDeviceInfo() {
      logger.logVerbose("getDeviceInfo");
      this.controller.getDeviceInfo();
   }

   @Override
   public void disconnectBluetooth() {
      logger.logVerbose("disconnectBT");
      this.controller.disconnectBT();
   }

   @Override
   public void cancelCheckCard() {
      logger.logVerbose("cancelCheckCard");
      this.controller.cancelCheckCard();
   }

   @Override
   public void selectApplication(int application) {
      logger.logVerbose("selectApplication(" + application + ')');
      this.controller.selectApplication(application);
   }

   @Override
   public void startBleScan(ListCallback listener, DiscoveryConfiguration config) {
      // The listener is held weakly, so once it is garbage-collected, get returns null and later
      // finds are no longer reported.
      WeakReference listenerRef = new WeakReference<>(listener);
      // Each call replaces the stored callback with a new one that has an empty reader map, so
      // stopBleScan acts on the scan from the most recent call.
      this.scanCallback = new BluetoothReaderCommands.ReaderScanCallback(config, listenerRef);
      ScanFilter filter = (new ScanFilter.Builder()).setServiceUuid(ParcelUuid.fromString("0000FFA0-0000-1000-8000-00805F9B34FB")).build();
      ScanSettings settings = (new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
      BluetoothLeScanner leScanner = this.scanner;
      if (leScanner != null) {
         // The callback is stored even when there is no scanner, but no scan starts in that case.
         leScanner.startScan(CollectionsKt.listOf(filter), settings, this.scanCallback);
      }

   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Receives scan results for one startBleScan call and turns matching devices into Reader
    * entries.
    */
   public static final class ReaderScanCallback extends ScanCallback {
      final DiscoveryConfiguration config;
      final WeakReference listenerRef;
      /**
       * Keyed by device name, so a name already seen is not added or reported again during this
       * scan.
       */
      private final HashMap<String, Reader> discoveredReaders = Maps.newHashMap();

      ReaderScanCallback(DiscoveryConfiguration config, WeakReference listenerRef) {
         super();
         this.config = config;
         this.listenerRef = listenerRef;
      }

      @Override
      public void onScanResult(int callbackType, ScanResult result) {
         if (result != null) {
            // A device matches when its name fits any of the configured name filters
            List<String> nameFilters = this.config.getDeviceType().getNameFilters();
            boolean matches;
            // An empty filter list means no device can match.
            if (nameFilters.isEmpty()) {
               matches = false;
            } else {
               Iterator<String> iterator = nameFilters.iterator();

               while(true) {
                  if (!iterator.hasNext()) {
                     matches = false;
                     break;
                  }

                  String filter = iterator.next();
                  BluetoothDevice device = result.getDevice();
                  String name = device.getName();
                  // This is a case-sensitive prefix test, and a device with a null name never
                  // matches; a filter "AB" matches "AB12" but not "ab12".
                  if (name != null && StringsKt.startsWith(name, filter, false)) {
                     matches = true;
                     break;
                  }
               }
            }

            HashMap<String, Reader> readers = this.discoveredReaders;
            BluetoothDevice device = result.getDevice();
            // A result is reported only when it both matches and has a name not yet in the map.
            if (!readers.containsKey(device.getName()) && matches) {
               Map<String, Reader> readerMap = this.discoveredReaders;
               device = result.getDevice();
               // Every matched device is recorded with the CHIPPER_2X model, with the other Reader
               // fields null or false.
               readerMap.put(device.getName(), new Reader(result.getDevice(), null, ReaderModel.CHIPPER_2X, null, false));
               ListCallback listener = (ListCallback)this.listenerRef.get();
               if (listener != null) {
                  // The whole list of readers found so far is sent, not only the new one, and its
                  // order follows the HashMap's values, which is not fixed.
                  listener.onResults(CollectionsKt.toList(this.discoveredReaders.values()));
               }
            }

         }
      }
   }
}
