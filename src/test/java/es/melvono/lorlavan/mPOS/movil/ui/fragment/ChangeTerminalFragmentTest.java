package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        MposActivity main = DemoMerchant.login();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).view.performClick();
        AppStart.settle();
        main.findViewById(R.id.layoutChangeTerminal).performClick();
        AppStart.settle();
        Spinner terminals = main.findViewById(R.id.spinnerTerminalPC);
        assertEquals(4, terminals.getCount());
        terminals.setSelection(2);
        AppStart.settle();
        assertEquals("3", ((MyApp) main.getApplication()).getTerminalTPVPC().getTerminal());

        main.onBackPressed();
        AppStart.settle();
        main.findViewById(R.id.layoutChangeTerminal).performClick();
        AppStart.settle();
        Spinner reopened = main.findViewById(R.id.spinnerTerminalPC);
        AppStart.screenshot(main, "change-terminal");
        assertEquals(2, reopened.getSelectedItemPosition());
        assertTrue(AppStart.texts(main).contains("3"));
    }
}
