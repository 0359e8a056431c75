package es.melvono.lorlavan.mPOS.movil.ui.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import payhost.PaymentHost;

/**
 * The drawer login of the integration environment (1) against the host stand-in: its host names
 * are mapped to this machine. The licence is set on both sides here, after the app has set its
 * own (none), so the test begins behind the licence check.
 */
public final class SsmLogin {

    public static final String LICENCE = "licencia-de-prueba";

    private SsmLogin() {
    }

    /**
     * Launches the app, picks the integration environment in its dialog and gives both sides a
     * licence. The device gets an id first, as a real one has (Robolectric's has none).
     */
    public static MposActivity start(PaymentHost host) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5b0a7e1c9d2f4a63");
        MposActivity main = (MposActivity) AppStart.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_inte).performClick();
        AppStart.idle();
        RedCLSConfigurationLibrary.setAppLicense(LICENCE);
        host.setLicence(LICENCE);
        return main;
    }

    /** Fills the drawer's form and taps the login button. */
    public static void submit(MposActivity main, String user, String password, boolean remember) {
        main.openDrawer();
        AppStart.idle();
        ((EditText) main.findViewById(R.id.ed_text_user)).setText(user);
        ((EditText) main.findViewById(R.id.ed_text_passwd)).setText(password);
        ((CheckBox) main.findViewById(R.id.checkSaveData)).setChecked(remember);
        main.findViewById(R.id.button_login).performClick();
    }

    /**
     * Logs in and starts the screen that the login ends with: the terms while the merchants have
     * not accepted them, else the main screen again.
     */
    public static Activity login(MposActivity main, String user, String password) {
        submit(main, user, password, false);
        AppStart.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 30000);
        return AppStart.start(shadowOf(main).getNextStartedActivity());
    }
}
