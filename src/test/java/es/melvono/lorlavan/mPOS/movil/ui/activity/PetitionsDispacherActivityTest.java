package es.melvono.lorlavan.mPOS.movil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.SsmLogin;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.DemoMerchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pinpad.PinPad;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class PetitionsDispacherActivityTest {

    /**
     * With a terminal remembered for auto-login and the PIN pad chosen, another app asks for 12.50
     * with its invoice: the dispatcher logs in with no credentials and opens the card payment,
     * handing it the caller's result; the PIN pad reads the card, the host authorises, and the
     * payment returns RESULT_OK.
     */
    @Test
    public void paymentRequestOfAnotherAppIsPaidByCardAndAnswered() throws Exception {
        try (AppStart.StandIns standIns = AppStart.standIns(new PinPad.Settings())) {
            MposActivity main = SsmLogin.start(standIns.host);
            SsmLogin.submit(main, "comercio5", "clave-5", true);
            // Polls until the newest dialog is the terminal selector, i.e. until it contains the
            // terminal list.
            AppStart.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ListViewTerminals) != null, 30000);
            Dialog selector = ShadowDialog.getLatestDialog();
            ((ListView) selector.findViewById(R.id.ListViewTerminals)).getChildAt(0).findViewById(R.id.checkbox).performClick();
            selector.findViewById(R.id.rememberDataButton).performClick();
            // The activity started after remembering is taken off main's queue but never started;
            // the test stays on main to choose the PIN pad.
            AppStart.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 30000);
            shadowOf(main).getNextStartedActivity();
            DemoMerchant.choosePinPad(main, standIns.pinPad.pinPad().settings().serial);

            // A plain Activity plays the calling app, so the request goes through
            // startActivityForResult with request code 7.
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // The amount goes in as the double 12.5; the transaction is expected to store it as
            // "12.50".
            Intent request = new Intent("es.lorlavan.paysys.mPOSLorlavan_PAYMENT_REQUEST").putExtra("amount", 12.5).putExtra("invoice", "FACT0001");
            caller.startActivityForResult(request, 7);
            Intent sent = shadowOf(caller).getNextStartedActivity();
            // resolveActivity finds the manifest's handler for the action. The class name is then
            // set because AppStart.start reads the class from getComponent, which an implicit
            // intent lacks.
            ResolveInfo handler = caller.getPackageManager().resolveActivity(sent, 0);
            Activity dispatcher = AppStart.start(sent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
            AppStart.idleUntil(() -> shadowOf(dispatcher).peekNextStartedActivity() != null, 30000);
            Intent pay = shadowOf(dispatcher).getNextStartedActivity();
            assertTrue(dispatcher.isFinishing());
            // With FLAG_ACTIVITY_FORWARD_RESULT, Android sends the payment's result to the
            // original caller rather than to the finishing dispatcher.
            assertTrue((pay.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

            Activity paying = AppStart.start(pay);
            // The payment finishing marks the end; its result code is then read from the shadow.
            AppStart.idleUntil(paying::isFinishing, 60000);
            assertEquals(Activity.RESULT_OK, shadowOf(paying).getResultCode());
            // ShoppingCart is a process-wide singleton, so its transaction data is what this
            // payment left there.
            RedCLSTransactionData paid = ShoppingCart.getInstance().getRedCLSTransactionData();
            assertEquals("12.50", paid.getAmount());
            assertEquals("FACT0001", paid.getInvoice());
        }
    }
}
