package printers;

import bluetooth.BluetoothLink;

import java.io.IOException;

/**
 * Glue that stands in for the Bluetooth pairing of a printer in Robolectric: a
 * {@link BluetoothLink} that bonds a device with the printer's name and address (as Configuration
 * lists it) and serves a {@link ThermalPrinter} on each socket the app opens. Each socket's connect
 * is held back until the next one is made, for a later connection (the Yello activity first opens
 * one to see whether the printer answers).
 */
public final class PrinterLink extends BluetoothLink {

    private PrinterLink(String name, String address, ThermalPrinter printer) throws IOException {
        super(name, address, printer::serve, true);
    }

    /**
     * Bonds the printer as a Bluetooth device and serves it; call it on the test's main thread,
     * and {@link #close} at the end.
     */
    public static PrinterLink attach(String name, String address, ThermalPrinter printer) throws IOException {
        return new PrinterLink(name, address, printer);
    }
}
