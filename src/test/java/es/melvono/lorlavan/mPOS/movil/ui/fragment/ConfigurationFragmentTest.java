/*
 * Checks the configuration tab in two tests. The first gives the Bluetooth shadow two bonded
 * devices, expects each list to show only the matching one, and checks that tapping them sets the
 * app's PIN pad serial and the stored printer id. It then grants the call permission and expects
 * the support entry, once confirmed, to start a call to the support number. The second logs in as
 * the demo merchant and expects Legal conditions to start LegalActivity.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.activity.LegalActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics and the AppStart.SCREEN qualifiers make the configuration screenshot render at a
 * fixed size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class ConfigurationFragmentTest {

    /**
     * Configuration lists the bonded devices as PIN pads or printers by their names; the ones
     * tapped become the app's PIN pad and printer, and the support entry calls the support line.
     */
    @Test
    public void pinPadAndPrinterChosenAmongBondedDevicesAndSupportCalled() throws Exception {
        MposActivity main = (MposActivity) AppStart.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_desa).performClick();
        // The adapter must be enabled and hold the bonded devices before the tab is opened, so the
        // lists are built from them.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device(adapter, "PP1234567", "02:50:50:00:00:07"),
                device(adapter, "MP-B20 Impresora", "02:50:50:00:00:08"))));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).view.performClick();
        AppStart.settle();

        main.findViewById(R.id.layoutPinpad).performClick();
        AppStart.settle();
        // The PIN pad list must hold only the device named PP1234567, out of the two bonded.
        tapOnly(main.findViewById(R.id.pinpadList), "PP1234567");
        main.findViewById(R.id.layoutPrinter).performClick();
        AppStart.settle();
        tapOnly(main.findViewById(R.id.printerList), "MP-B20 Impresora");
        AppStart.screenshot(main, "configuration");
        assertEquals("PP1234567", ((TextView) main.findViewById(R.id.pinpadSelected)).getText().toString());
        assertEquals("MP-B20 Impresora", ((TextView) main.findViewById(R.id.printerSelected)).getText().toString());
        assertEquals("PP1234567", ((MyApp) main.getApplication()).getNumSerialPinPad());
        // The printer id is stored as its name, then /#, then its address.
        assertEquals("MP-B20 Impresora/#02:50:50:00:00:08", new PreferencesMpos(main).getPrinterId());

        // Granting the call permission lets the support action start a call.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.layoutSupport).performClick();
        AppStart.idle();
        // The support entry asks first in a dialog; only its accept button starts the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.botonaceptar).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + main.getString(R.string.supportPhone), call.getDataString());
    }

    /** After the demo login (its terminals have no user), Legal conditions opens the terms screen. */
    @Test
    public void legalConditionsOpenAfterDemoLogin() {
        MposActivity main = DemoMerchant.login();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).view.performClick();
        AppStart.settle();
        main.findViewById(R.id.layoutLegalConditions).performClick();
        // The terms screen is checked only by the class of the next started intent, not by
        // starting it.
        assertEquals(LegalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a remote device for the address with the given name, marked bonded, for the adapter's
     * bonded set.
     */
    private static BluetoothDevice device(BluetoothAdapter adapter, String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    /** The list shows that one device only; taps it. */
    private static void tapOnly(ListView list, String name) {
        // Exactly one item, with the given name, must be listed before row 0 is clicked with its
        // id.
        assertEquals(1, list.getCount());
        assertEquals(name, list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppStart.idle();
    }
}
