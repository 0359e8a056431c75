package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs' way in: the app started, environment 0 chosen and the demo merchant logged in from
 * the drawer (its first terminal, 777888991/1, is the app's TPV-PC terminal), then the screens they
 * use.
 */
public final class DemoMerchant {

    static final String FUC = "777888991";
    private static final int[] DIGITS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    private DemoMerchant() {
    }

    public static MposActivity login() {
        MposActivity login = (MposActivity) AppStart.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_desa).performClick();
        AppStart.idle();
        MposActivity main = (MposActivity) AppStart.start(submit(login));
        AppStart.settle();
        return main;
    }

    /** The demo user and password in the drawer's form, login; the screen it starts. */
    public static Intent submit(MposActivity login) {
        login.openDrawer();
        AppStart.idle();
        ((EditText) login.findViewById(R.id.ed_text_user)).setText("user");
        ((EditText) login.findViewById(R.id.ed_text_passwd)).setText("password");
        login.findViewById(R.id.button_login).performClick();
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Shows the transactions page and waits for the search to list that many rows. */
    static RecyclerView transactions(MposActivity main, int rows) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        return listed(main, rows);
    }

    static RecyclerView listed(MposActivity main, int rows) {
        RecyclerView list = main.findViewById(R.id.transactionList);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && !busy(), 20000);
        AppStart.settle();
        return list;
    }

    /** Whether a progress dialog (a task at work) is on screen. */
    static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the detail of the listed row whose texts hold that one. */
    static void open(MposActivity main, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowTexts(list, i).contains(text)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                AppStart.settle();
                return;
            }
        }
        throw new AssertionError("No row with " + text);
    }

    static String rowTexts(RecyclerView list, int i) {
        StringBuilder sb = new StringBuilder();
        collect(list.findViewHolderForAdapterPosition(i).itemView, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The dialog on screen that holds that view, once shown (dialogs come from other threads). */
    static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        AppStart.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /**
     * On the detail: the button, the amount typed in the dialog it opens (when it asks for one);
     * the text of the answer once the host gave it, which is then accepted.
     */
    static String answer(MposActivity main, int button, String amount) {
        main.findViewById(button).performClick();
        if (amount != null) {
            Dialog dialog = dialogWith(R.id.texto_numerico);
            ((EditText) dialog.findViewById(R.id.texto_numerico)).setText(amount);
            dialog.findViewById(R.id.botonaceptar).performClick();
        }
        Dialog result = dialogWith(R.id.textomensaje);
        AppStart.idleUntil(() -> !busy(), 20000);
        String text = ((TextView) result.findViewById(R.id.textomensaje)).getText().toString();
        result.findViewById(R.id.botonaceptar).performClick();
        return text;
    }

    /** Configuration page, PIN pad entry, the bonded device of that name; back to the keypad. */
    public static void choosePinPad(MposActivity main, String name) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).view.performClick();
        AppStart.settle();
        main.findViewById(R.id.layoutPinpad).performClick();
        AppStart.settle();
        ListView list = main.findViewById(R.id.pinpadList);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        AppStart.idle();
        tabs.getTabAt(0).view.performClick();
        AppStart.settle();
    }

    /**
     * On the keypad: the operation's toggle, the amount typed, Pay (and Card, for a sale); the
     * paying screen that opens for it.
     */
    public static Activity pay(MposActivity main, int operation, String amount) {
        return pay(main, operation, amount, R.id.button_card);
    }

    /** The same with that payment method for a sale; the screen that opens for it. */
    public static Activity pay(MposActivity main, int operation, String amount, int method) {
        main.findViewById(operation).performClick();
        main.findViewById(R.id.button_cancel).performClick();
        for (char c : amount.toCharArray()) {
            main.findViewById(c == '.' ? R.id.button_punto : DIGITS[c - '0']).performClick();
        }
        main.findViewById(R.id.button_pay).performClick();
        AppStart.idle();
        if (operation == R.id.checkVenta) {
            ShadowDialog.getLatestDialog().findViewById(method).performClick();
            AppStart.idle();
        }
        return AppStart.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Waits for the paying screen to end in the activity it opens, starts that one and destroys
     * the paying screen as Android does once it finished (else its PIN pad link, which the app
     * leaves open, would reconnect it to a later test's PIN pad).
     */
    static Activity paid(Activity paying) {
        AppStart.idleUntil(() -> shadowOf(paying).peekNextStartedActivity() != null, 60000);
        Activity next = AppStart.start(shadowOf(paying).getNextStartedActivity());
        if (paying.isFinishing()) {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(paying);
            instrumentation.callActivityOnStop(paying);
            instrumentation.callActivityOnDestroy(paying);
        }
        return next;
    }

}
