/*
 * Writes each byte array to an output stream. Before the write it prepares the link according to
 * the device model or hardware flags, and a finally block undoes that preparation afterwards. An
 * IOException is printed and not passed on.
 */
package com.stripe.bbpos.bbdevice001;

import java.io.IOException;
import java.io.OutputStream;

final class DeviceStreamWriter extends ByteSink {
	private OutputStream outputStream;
	private PowerHelper powerHelper;
	private PowerControl powerHelperWisePOSSeven;

	DeviceStreamWriter(DeviceConfig config, OutputStream outputStream, PowerControl powerHelperWisePOSSeven, PowerHelper powerHelper) {
		this.outputStream = outputStream;
		this.powerHelperWisePOSSeven = powerHelperWisePOSSeven;
		this.powerHelper = powerHelper;
	}

	@Override
	void reset() {

	}

	@Override
	void send(byte[] bytes) {
		try {
			// prepare the device before writing
			if(Device.getModel() == Device.Model.WisePOS_SEVEN) {
				String status = powerHelperWisePOSSeven.getStatus();
				// If the status is anything but "1", including null, the helper is switched with
				// setState(0) and given 80 ms before the write.
				if(status == null || !status.equalsIgnoreCase("1")) {
					powerHelperWisePOSSeven.setState(0);
					try {
						Thread.sleep(80);
					}catch(Exception ex) {
					}
				}
			}else if(Device.getModel() == Device.Model.WisePOSPlus) {
				if(powerHelper == null) {
					powerHelper = new PowerHelper();
				}
				// The helper is created the first time it is needed and started only if it is not
				// already running; nothing stops it after the write.
				if(!powerHelper.isRunning()) {
					powerHelper.start();
				}
			}else if(DeviceFlags.hwMode == 1 && DeviceFlags.hwSubMode == 1) {
				Device.hwLink.activate();
			}

			try {
				outputStream.write(bytes);
			} finally {
				if(Device.getModel() == Device.Model.WisePOS_SEVEN) {
					powerHelperWisePOSSeven.setState(1);
				}else if(DeviceFlags.hwMode == 1 && DeviceFlags.hwSubMode == 1) {
					Device.hwLink.deactivate();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
