/*
 * Keeps the CardReaderListener given at construction and declares no methods beyond its
 * constructor.
 */
package audio.bluetooth;

final class DeviceListenerAdapter2 implements com.stripe.bbpos.bbdevice001.core.b_2 {
  private CardReaderListener controller;
  
  DeviceListenerAdapter2(CardReaderListener controller) {
    this.controller = controller;
  }
}
