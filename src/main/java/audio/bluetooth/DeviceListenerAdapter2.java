package audio.bluetooth;

final class DeviceListenerAdapter2 implements com.stripe.bbpos.bbdevice001.r_2.b_2 {
  private CardReaderListener device;
  
  DeviceListenerAdapter2(CardReaderListener paramBBDeviceController) {
    this.device = paramBBDeviceController;
  }
}
