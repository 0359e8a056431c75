package es.lorlavan.paysys.clientServicesSSM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedCLSMerchantDataTest {

    @Test
    public void merchantListSurvivesParcelRoundTrip() {
        RedCLSLoginSsmResponse response = RedCLSEnrollmentLibrary.loginWithSSMDemo();
        List<RedCLSTerminalData> terminals = response.getMerchantList().get(1).getTerminalList();
        response.getMerchantList().add(new RedCLSMerchantData("999008881", null, terminals, "OFICIAL", "REDUCIDO", "clave", true));

        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        List<RedCLSMerchantData> merchants = new RedCLSLoginSsmResponse(parcel).getMerchantList();
        parcel.recycle();

        assertEquals(3, merchants.size());
        RedCLSMerchantData first = merchants.get(0);
        assertEquals("777888991", first.getFuc());
        assertEquals(Arrays.asList("100101", "100301", "100201"), first.getServices());
        assertFalse(first.isAcceptTYC());
        assertEquals(3, first.getTerminalList().size());
        assertEquals("3", first.getTerminalList().get(2).getTerminal());
        assertEquals(Arrays.asList("100101", "100201"), first.getTerminalList().get(2).getServices());
        RedCLSMerchantData last = merchants.get(2);
        assertEquals("999008881", last.getFuc());
        assertNull(last.getServices());
        assertTrue(last.isAcceptTYC());
        assertEquals("033333337", last.getTerminalList().get(0).getFuc());
    }
}
