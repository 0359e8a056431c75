package es.lorlavan.paysys.Operative.Managers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSEnrollmentLibrary;
import payhost.PaymentHost;

/**
 * Refunds, date query and totals of environment 0 against the payment host stand-in, reached over
 * HTTPS by the library's own connections.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RedCLSRefundManagerTest {

    private PaymentHost host;

    @Before
    public void startHost() throws Exception {
        host = PaymentHost.start();
        RedCLSConfigurationLibrary.setiEntorno(0);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void refundsUpToWhatRemainsAndTheDayShowsIt() {
        Context context = RuntimeEnvironment.getApplication();
        RedCLSTerminalData terminal = RedCLSEnrollmentLibrary.loginWithSSMDemo().getMerchantList().get(0).getTerminalList().get(0);
        RedCLSTransactionData paid = new RedCLSAlipayManager(context, new RedCLSAlipayData(terminal, 20.0, "281234567890123456", "F1"))
                .peticionAlipay().getTransactionData();

        RedCLSRefundResponse first = RedCLSRefundManager.peticionDevolucion(context,
                new RedCLSRefundData(terminal, new RedCLSTransactionData(12.5, paid.getIdentifierRTS(), paid.getOrder())));
        RedCLSRefundResponse second = RedCLSRefundManager.peticionDevolucion(context,
                new RedCLSRefundData(terminal, new RedCLSTransactionData(10.0, paid.getIdentifierRTS(), paid.getOrder())));
        assertEquals("Autorizada", first.getResult());
        assertEquals(328, second.getStatus());

        List<String> types = new ArrayList<>();
        for (RedCLSTransactionData op : RedCLSQueryManager.peticionConsultaFecha(context, new RedCLSQueryData(terminal, new Date(), new Date()))
                .getTransactionDataList()) {
            types.add(op.getType() + " " + op.getAmount());
        }
        assertEquals(Arrays.asList("Devolucion 12.50", "Autorizacion 20.00"), types);
        assertEquals(7.5, RedCLSQueryManager.peticionConsultaTotalesDia(context, new RedCLSQueryData(terminal, new Date())).getNetTotal(), 0.001);
    }
}
