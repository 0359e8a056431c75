/*
 * Checks the change terminal screen under the fourth tab. The first test picks spinner position 2,
 * expects terminal "3" to become the app's terminal, and expects the same position chosen on
 * reopening. The second connects a PIN pad with its own serial and, for each pair of spinner
 * position and amount, changes the terminal, pays by card and checks the first listed row. Across
 * those loops the PIN pad manager object must stay the same one, so opening the screen must not
 * reconnect.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pinpad.PinPad;

/**
 * Native graphics and the AppStart.SCREEN qualifiers set how the screen is rendered for the
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class ChangeTerminalFragmentTest {

    /**
     * Change terminal lists the logged-in merchant's TPV-PC terminals; the one chosen becomes the
     * app's terminal and is shown chosen when the screen is opened again.
     */
    @Test
    public void chosenTerminalBecomesTheAppsTerminal() throws Exception {
        // The demo login supplies the merchant whose TPV-PC terminals fill the spinner.
        MposActivity main = DemoMerchant.login();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).view.performClick();
        AppStart.settle();
        main.findViewById(R.id.layoutChangeTerminal).performClick();
        AppStart.settle();
        Spinner terminals = main.findViewById(R.id.spinnerTerminalPC);
        // The demo merchant has four terminals in the spinner.
        assertEquals(4, terminals.getCount());
        // Position 2 holds terminal "3", which the app's chosen terminal must match.
        terminals.setSelection(2);
        AppStart.settle();
        assertEquals("3", ((MyApp) main.getApplication()).getTerminalTPVPC().getTerminal());

        // Going back and reopening rebuilds the screen, so the selection below is read from the
        // app, not left over from the old spinner.
        main.onBackPressed();
        AppStart.settle();
        main.findViewById(R.id.layoutChangeTerminal).performClick();
        AppStart.settle();
        Spinner reopened = main.findViewById(R.id.spinnerTerminalPC);
        AppStart.screenshot(main, "change-terminal");
        assertEquals(2, reopened.getSelectedItemPosition());
        assertTrue(AppStart.texts(main).contains("3"));
    }

    /**
     * Change terminal, a card payment, and again to another merchant's terminal: the host books
     * each payment on the terminal chosen before it, though the PIN pad stayed connected; opening
     * the screen (its spinner writes back the same terminal) keeps the connection.
     */
    @Test
    public void cardPaymentGoesToTheTerminalChosenBeforeIt() throws Exception {
        PinPad.Settings pinPad = new PinPad.Settings();
        // A serial of its own keeps this test's PIN pad apart from one another test connects to.
        pinPad.serial = "PP0000000N1";
        try (AppStart.StandIns standIns = AppStart.standIns(pinPad)) {
            MposActivity main = DemoMerchant.login();
            MyApp app = (MyApp) main.getApplication();
            DemoMerchant.choosePinPad(main, pinPad.serial);
            TabLayout tabs = main.findViewById(R.id.tabs);
            // Each pair is a spinner position and an amount: position 1 with 7.35, then position 3
            // with 41.20.
            for (String[] payment : new String[][]{{"1", "7.35"}, {"3", "41.20"}}) {
                Object connected = app.getRedCLSPinPadManager();
                tabs.getTabAt(3).view.performClick();
                AppStart.settle();
                main.findViewById(R.id.layoutChangeTerminal).performClick();
                AppStart.settle();
                // The same manager object before and after opening the screen shows the connection
                // was not replaced.
                assertSame(connected, app.getRedCLSPinPadManager());
                ((Spinner) main.findViewById(R.id.spinnerTerminalPC)).setSelection(Integer.parseInt(payment[0]));
                AppStart.settle();
                // Back closes the change screen before the first tab is tapped for the keypad.
                main.onBackPressed();
                tabs.getTabAt(0).view.performClick();
                AppStart.settle();

                Activity receipt = DemoMerchant.paid(DemoMerchant.pay(main, R.id.checkVenta, payment[1]));
                receipt.findViewById(R.id.button_finish).performClick();
                AppStart.idle();
                String row = DemoMerchant.rowTexts(DemoMerchant.transactions(main, 1), 0);
                // Row 0 must show the amount with a plus sign and euro sign together with the text
                // T.2.
                assertTrue(row, row.contains("+" + payment[1] + " €") && row.contains("T.2"));
            }
        }
    }
}
