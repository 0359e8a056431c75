package es.melvono.lorlavan.mPOS.movil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesMposTest {

    @Test
    public void valuesReadBackButAreNotStoredInPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesMpos preferences = new PreferencesMpos(context);
        preferences.setUserName("comercio01");
        preferences.setPrinterId("MP-B20", "00:11:22:AA:BB:CC");
        preferences.setRememberTerminalChoice(true);

        PreferencesMpos reopened = new PreferencesMpos(context);
        assertEquals("comercio01", reopened.getUserName());
        assertEquals("MP-B20/#00:11:22:AA:BB:CC", reopened.getPrinterId());
        assertTrue(reopened.getRememberTerminalChoice());

        String stored = context.getSharedPreferences("mpos20mobilepreferences", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("comercio01"));
        assertFalse(stored, stored.contains("00:11:22:AA:BB:CC"));
        assertFalse(stored, stored.contains("cmVtZW1iZXJUZXJtaW5hbENob2ljZQ=="));
    }
}
