/*
 * Declares what a pin pad link must provide: finding and connecting to the device, reporting
 * whether it is connected, exposing its configuration, sending message bytes, reading replies
 * within a timeout, and closing the link.
 */
package es.lorlavan.paysys.ConnectionPinPad;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;

import java.util.concurrent.TimeoutException;

public interface RedCLSConnectionPinPad {

    void cleanQueue();

    int closeConnection();

    void connectWithDevice();

    RedCLSConfigurationPinPadData getConfigurationPinPad();

    boolean isDeviceConnected();

    boolean isUsbConnected();

    byte[] readStreamTimeOut() throws RedCLSProcesoErroneoException, TimeoutException;

    void sendMessage(byte[] bytes) throws RedCLSProcesoErroneoException;

    void sendMessageFractionated(RedCLSConnectionPinPad connectionPinPad, String str, int num) throws RedCLSProcesoErroneoException;
}
