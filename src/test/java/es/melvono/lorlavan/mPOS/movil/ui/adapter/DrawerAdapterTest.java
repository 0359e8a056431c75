/*
 * Drives the drawer login end to end against a PaymentHost that each test starts first and stops
 * in a finally block. SsmLogin launches the app, picks the environment and gives app and host the
 * same licence; its submit and login fill the drawer form and follow the started screen. The first
 * test checks that a first login reaches the terms screen with the merchant list and that a wrong
 * password is refused on screen. The second ticks terminals to remember, accepts the terms,
 * relaunches the app and checks the automatic login, a link payment request and logout. Each wait
 * polls AppStart.idleUntil with a timeout in milliseconds.
 */
package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.activity.LegalActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PdfViewTestRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import payhost.PaymentHost;

/**
 * The runner comes from PdfViewTestRunner, native graphics gives the screenshots real pixels, and
 * AppStart.SCREEN fixes the device configuration.
 */
@RunWith(PdfViewTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class DrawerAdapterTest {

    /**
     * Integration environment: the first login of a user runs init, register and login at the
     * host and ends on the terms of its merchants; a later login with a wrong password is refused
     * on screen.
     */
    @Test
    public void firstLoginRegistersAndWrongPasswordIsRefused() throws Exception {
        // Started before the app so the login requests have a host to reach; stopping it in
        // finally keeps a failed assertion from leaving it running.
        PaymentHost host = PaymentHost.start();
        try {
            MposActivity main = SsmLogin.start(host);
            // This user has not accepted terms yet, so the login ends on LegalActivity rather than
            // the main screen.
            Activity terms = SsmLogin.login(main, "comercio1", "clave-1");
            assertTrue(terms instanceof LegalActivity);
            // List equality is order-sensitive, so the merchants must arrive in exactly this order
            // under the MERCHANTS extra.
            assertEquals(Arrays.asList("777888991", "033333337"), terms.getIntent().getStringArrayListExtra("MERCHANTS"));
            // Finishing the terms leaves the main activity in front for the second submit on the
            // same drawer.
            terms.finish();

            SsmLogin.submit(main, "comercio1", "otra-clave", false);
            String refused = main.getString(R.string.error_pwd_login);
            // Passes once the error string appears among the texts on main's screen; fails after
            // 30000 ms.
            AppStart.idleUntil(() -> AppStart.texts(main).contains(refused), 30000);
            AppStart.screenshot(main, "ssm-refused");
        } finally {
            host.stop();
        }
    }

    /**
     * Remember me: the terminals ticked in the selector are registered for auto-login (the terms
     * accepted on the way); on the next start they log in with no credentials, the virtual one
     * sends a PayGold request signed for that login, behind a locked form whose button logs out.
     */
    @Test
    public void rememberedTerminalsLogInOnNextStartUntilLogout() throws Exception {
        PaymentHost host = PaymentHost.start();
        try {
            MposActivity first = SsmLogin.start(host);
            // Submitting with remember ticked leads to the terminal selector dialog instead of a
            // started screen.
            SsmLogin.submit(first, "comercio2", "clave-2", true);
            // The latest dialog is checked for the terminal list, so any earlier dialog without
            // that view keeps the wait going.
            AppStart.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ListViewTerminals) != null, 30000);
            Dialog selector = ShadowDialog.getLatestDialog();
            AppStart.screenshot(first, "terminal-selector");
            ListView terminals = selector.findViewById(R.id.ListViewTerminals);
            // getChildAt counts the laid-out rows; rows 1, 0 and 3 are ticked and row 2 is left
            // out.
            terminals.getChildAt(1).findViewById(R.id.checkbox).performClick();
            terminals.getChildAt(0).findViewById(R.id.checkbox).performClick();
            terminals.getChildAt(3).findViewById(R.id.checkbox).performClick();
            selector.findViewById(R.id.rememberDataButton).performClick();
            // Remembering goes on to the terms screen, which is driven into a running activity
            // once its intent is queued.
            AppStart.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null, 30000);
            Activity legal = AppStart.start(shadowOf(first).getNextStartedActivity());
            View accept = legal.findViewById(R.id.acceptConditionsBtn);
            // The accept button is waited on until it is visible before it is tapped.
            AppStart.idleUntil(() -> accept.getVisibility() == View.VISIBLE, 30000);
            accept.performClick();
            AppStart.idleUntil(legal::isFinishing, 30000);

            MyApp app = (MyApp) legal.getApplication();
            // With the app's data cleared, the relaunch below has only what the remember step
            // stored to log in with.
            app.clearData();
            MposActivity restarted = (MposActivity) AppStart.launch();
            AppStart.idleUntil(() -> shadowOf(restarted).peekNextStartedActivity() != null, 30000);
            // The relaunched activity starts another MposActivity, and the rest of the test works
            // on that one.
            MposActivity main = (MposActivity) AppStart.start(shadowOf(restarted).getNextStartedActivity());
            main.openDrawer();
            AppStart.screenshot(main, "auto-login");
            assertTrue(AppStart.texts(main).contains(main.getString(R.string.welcome) + "COMERCIO DEMO"));
            // Two terminals result from the remembered login, though three rows were ticked.
            assertEquals(2, app.getTerminalTPVPCList().size());
            Button logout = main.findViewById(R.id.button_login);
            assertEquals(main.getString(R.string.loginClose), logout.getText().toString());
            // A disabled user field together with the close label shows that the form is locked
            // while logged in.
            assertTrue(!main.findViewById(R.id.ed_text_user).isEnabled());
            // Keys 1 then 2 enter 12 before pay opens the payment dialog.
            main.findViewById(R.id.button_1).performClick();
            main.findViewById(R.id.button_2).performClick();
            main.findViewById(R.id.button_pay).performClick();
            AppStart.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_paygold).performClick();
            Activity paying = AppStart.start(shadowOf(main).getNextStartedActivity());
            ((EditText) paying.findViewById(R.id.et_mail)).setText("cliente@example.com");
            paying.findViewById(R.id.button_next).performClick();
            String sent = paying.getString(R.string.paygold_request_sent_correctly);
            AppStart.idleUntil(() -> AppStart.texts(paying).contains(sent), 30000);

            // The button reference taken before the payment is reused; logout returns its label to
            // log in and empties the user field.
            logout.performClick();
            AppStart.idle();
            assertEquals(main.getString(R.string.log_in), logout.getText().toString());
            assertEquals("", ((EditText) main.findViewById(R.id.ed_text_user)).getText().toString());
        } finally {
            host.stop();
        }
    }
}
