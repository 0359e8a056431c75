/*
 * Walks a cold start to the logged-in keypad and the drawer's welcome. The launcher activity must
 * be MposActivity with the environment dialog showing, and the development button must close that
 * dialog. The intent DemoMerchant.submit returns is then started, and the resulting MposActivity
 * must show the keypad with no environment dialog left. Opening the drawer must make the demo
 * merchant's name visible, and both screens are saved as images.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyEnviromentDialog;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.DemoMerchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class MposActivityTest {

    /**
     * Start, choose the development environment, log in from the drawer: the demo merchant is
     * welcomed and the sale keypad is on screen.
     */
    @Test
    public void demoLoginShowsWelcomeAndKeypad() throws IOException {
        Activity first = AppStart.launch();
        assertTrue(first instanceof MposActivity);
        // getLatestDialog is the dialog shown last, so the environment chooser must be the most
        // recent dialog the launch opened.
        Dialog environments = ShadowDialog.getLatestDialog();
        assertTrue(environments instanceof MyEnviromentDialog && environments.isShowing());
        environments.findViewById(R.id.button_desa).performClick();
        // idle runs the click's queued main-thread work before dismissal is checked.
        AppStart.idle();
        assertFalse(environments.isShowing());

        Activity main = AppStart.start(DemoMerchant.submit((MposActivity) first));
        assertTrue(main instanceof MposActivity);
        // Every dialog shown so far is checked, so an environment chooser shown again after login
        // fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof MyEnviromentDialog && dialog.isShowing());
        }
        // getGlobalVisibleRect is false for a view with no visible part, so this proves the keypad
        // button is on screen, not only inflated.
        assertTrue(main.findViewById(R.id.button_1).getGlobalVisibleRect(new Rect()));
        assertTrue(main.findViewById(R.id.button_pay).getGlobalVisibleRect(new Rect()));
        AppStart.screenshot(main, "keypad");

        ((MposActivity) main).openDrawer();
        // screenshot settles a further second of screen time, letting the drawer's opening
        // animation end before it is drawn.
        AppStart.idle();
        AppStart.screenshot(main, "welcome");
        // texts only gathers views that are shown and visible, so the name must be readable on
        // screen.
        assertTrue(AppStart.texts(main).stream().anyMatch(text -> text.contains("COMERCIO DEMO")));
    }
}
