package pinpad;

import bluetooth.BluetoothLink;

import java.io.IOException;

/**
 * Glue (shared by the start command and the tests) that stands in for the Bluetooth pairing of the
 * PIN pad in Robolectric: a {@link BluetoothLink} that bonds a device named as the PIN pad's serial
 * number (the name the app is configured with in Configuration) and serves the {@link PinPad}
 * stand-in on the socket the app opens, and once the app has connected it, on the next one.
 */
public final class PinPadLink extends BluetoothLink {

    private final PinPad pinPad;

    private PinPadLink(PinPad pinPad) throws IOException {
        super(pinPad.settings().serial, "02:50:50:00:00:01", pinPad::serve, false);
        this.pinPad = pinPad;
    }

    /**
     * Starts a PIN pad stand-in with these settings and bonds it as a Bluetooth device; call it on
     * the test's main thread, and {@link #close} at the end.
     */
    public static PinPadLink attach(PinPad.Settings settings) throws IOException {
        return new PinPadLink(new PinPad(settings));
    }

    public PinPad pinPad() {
        return pinPad;
    }
}
