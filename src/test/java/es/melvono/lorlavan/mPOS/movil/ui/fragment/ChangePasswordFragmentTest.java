/*
 * Takes a user through an expired password: a first login leaves the account with accepted-free
 * terms, then the host marks its password expired. The next login shows the renew error; accepting
 * it opens ChangePasswordFragment, the old and new passwords are entered, and the success toast is
 * awaited. The final login with the new password must reach the terms screen again. The host is
 * stopped in finally.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.LegalActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PdfViewTestRunner;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.SsmLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payhost.PaymentHost;

@RunWith(PdfViewTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class ChangePasswordFragmentTest {

    /**
     * The host answers a login with an expired password by asking to renew it: the app opens the
     * change password screen, the new password is set at the host, and logs in from then on.
     */
    @Test
    public void expiredPasswordIsRenewedOnScreen() throws Exception {
        PaymentHost host = PaymentHost.start();
        try {
            MposActivity main = SsmLogin.start(host);
            // The terms screen is finished at once so the drawer is in front for the next submit.
            SsmLogin.login(main, "comercio4", "clave-4").finish();
            // Only from here on does the host answer this user's old password with a renew
            // request.
            host.expirePassword("comercio4");

            SsmLogin.submit(main, "comercio4", "clave-4", false);
            String renew = main.getString(R.string.error_renew_password);
            AppStart.idleUntil(() -> AppStart.texts(main).contains(renew), 30000);
            Dialog asked = ShadowDialog.getLatestDialog();
            asked.findViewById(R.id.botonaceptar).performClick();
            // Settling lets the fragment transaction that opens the change screen run before it is
            // looked for.
            AppStart.settle();
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameChange) instanceof ChangePasswordFragment);
            ((EditText) main.findViewById(R.id.et_current_pass)).setText("clave-4");
            ((EditText) main.findViewById(R.id.et_new_pass)).setText("clave-5");
            ((EditText) main.findViewById(R.id.et_new_pass_rep)).setText("clave-5");
            AppStart.screenshot(main, "change-password");
            main.findViewById(R.id.button_accept).performClick();
            String changed = main.getString(R.string.pass_changed_correctly);
            // Success is seen through the latest toast text, polled up to 30000 ms.
            AppStart.idleUntil(() -> changed.equals(ShadowToast.getTextOfLatestToast()), 30000);

            // The new password logs in (to the terms, not accepted yet).
            assertTrue(SsmLogin.login(main, "comercio4", "clave-5") instanceof LegalActivity);
        } finally {
            // Stopping in finally frees the host even when an assertion above fails.
            host.stop();
        }
    }
}
