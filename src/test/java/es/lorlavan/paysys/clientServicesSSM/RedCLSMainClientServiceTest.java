/*
 * Checks the result codes a merchant login reports when the server cannot be reached and when the
 * device has no network.
 */
package es.lorlavan.paysys.clientServicesSSM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedCLSMainClientServiceTest {

    /** A first login runs init through sendSSMPetition; its transport failure is what the login reports. */
    @Test
    public void loginReportsUnreachableServerAs1010AndNoConnectionAs1004() {
        Context context = RuntimeEnvironment.getApplication();
        // Production host names are not mapped to this machine, so they do not resolve.
        RedCLSConfigurationLibrary.setiEntorno(2);

        RedCLSLoginSsmResponse response = RedCLSMerchantConfigurationManager.login(new RedCLSLoginData(context, "usuario", "clave"));
        // The network is present but the hosts of environment 2 do not resolve, and the failed
        // transport is reported as 1010.
        assertEquals(Integer.valueOf(1010), response.getCode());

        // Once Robolectric's ConnectivityManager shadow has no active network, the same login
        // reports 1004 instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        response = RedCLSMerchantConfigurationManager.login(new RedCLSLoginData(context, "usuario", "clave"));
        assertEquals(Integer.valueOf(1004), response.getCode());
    }
}
