package com.stripe.bbpos.bbdevice001;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Writes bytes to a BLE GATT characteristic in chunks of the MTU size minus 5.
 * Writes are spaced at least 8 ms apart. After each write it waits on a shared lock,
 * with a timeout. In alt mode a secondary characteristic is written and the wait is shorter.
 */
final class GattWriter extends ByteSink {

	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private BluetoothGattCharacteristic altCharacteristic;
	private Object lock; // lock waited on after each write
	private int mtuSize = 100;
	private long lastWriteTime = 0;

	GattWriter(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Object lock, BluetoothGattCharacteristic altCharacteristic) {
		this.gatt = gatt;
		this.characteristic = characteristic;
		this.altCharacteristic = altCharacteristic;
		this.lock = lock;
	}

	@Override
	void reset() {
	}

	private void log(String msg) {
	}

	@SuppressLint("NewApi") @Override
	synchronized void send(byte[] bytes) {
		if(DeviceConfig.altMode) {
			int maxSize = mtuSize - 5;
			int offset = 0;
			while(offset < bytes.length) {
				byte[] temp = new byte[Math.min(maxSize, bytes.length - offset)];
				System.arraycopy(bytes, offset, temp, 0, temp.length);
				altCharacteristic.setValue(temp);
				long elapsed = System.currentTimeMillis() - lastWriteTime;
				if(elapsed < 8) {
					try {
						Thread.sleep(8 - elapsed);
					}catch(Exception ex) {
					}
				}
				lastWriteTime = System.currentTimeMillis();
				synchronized (lock) {
					gatt.writeCharacteristic(altCharacteristic); // written under the lock, so its completion cannot notify before the wait
					try { lock.wait(200); }catch (InterruptedException e) { e.printStackTrace(); } // wait until notified or timed out
				}
				offset += maxSize;
			}
		}else {
			int maxSize = mtuSize - 5;
			int offset = 0;
			byte[] temp = new byte[Math.min(maxSize, bytes.length)];
			while(offset < bytes.length) {
				int length = Math.min(maxSize, bytes.length - offset);
				if(temp.length != length) {
					temp = new byte[Math.min(maxSize, bytes.length - offset)];
				}
				System.arraycopy(bytes, offset, temp, 0, temp.length);
				characteristic.setValue(temp);
				long elapsed = System.currentTimeMillis() - lastWriteTime;
				if(elapsed < 8) {
					try {
						Thread.sleep(8 - elapsed);
					}catch(Exception ex) {
					}
				}
				lastWriteTime = System.currentTimeMillis();
				synchronized (lock) {
					gatt.writeCharacteristic(characteristic); // written under the lock, so its completion cannot notify before the wait
					try { lock.wait(3000); }catch (InterruptedException e) { e.printStackTrace(); } // wait until notified or timed out
				}
				offset += maxSize;
			}
		}
		if(!DeviceConfig.altMode) {
			Runtime.getRuntime().runFinalization();
			Runtime.getRuntime().gc();
		}
	}

	void setMtuSize(int inputMtuSize) {
		log("[setMtuSize] inputMtuSize : " + inputMtuSize);
		mtuSize = inputMtuSize;
	}

}
