package es.lorlavan.paysys.ConnectionPinPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDeferPaymentData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pinpad.PinPad;
import pinpad.PinPadLink;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedCLSConnectionPinPadBluetoothTest {

    @Test
    public void theBondedPinPadAnswersInitAmountAndADecliningHostThroughTheAppsLink() throws Exception {
        PinPad.Settings settings = new PinPad.Settings();
        try (PinPadLink link = PinPadLink.attach(settings)) {
            final boolean[] connected = new boolean[1];
            RedCLSPinPadInterface app = new RedCLSPinPadInterface() {
                public Context getContext() { return RuntimeEnvironment.getApplication(); }
                public void conexionPinPadRealizada() { connected[0] = true; }
                public void pinPadNoEncontrado() { }
                public String seleccionMonedaPagoDCC(RedCLSDccSelectionData dccData) { return null; }
                public String selectionDeferPayment(RedCLSDeferPaymentData deferPaymentData) { return null; }
            };
            RedCLSConfigurationPinPadData cfg = new RedCLSConfigurationPinPadData(0, settings.serial);
            cfg.setTimeOutMsg(5000);
            RedCLSConnectionPinPadBluetooth bluetooth = new RedCLSConnectionPinPadBluetooth(app, cfg);
            bluetooth.connectWithDevice();
            for (int i = 0; i < 250 && !connected[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(connected[0]);

            // init: the 2010 names PUP 184 where the PIN pad manager looks for it, and its serial
            bluetooth.sendMessage(RedCLSPupGenerationManager.MSG2000(cfg, ""));
            byte[] msg2010 = bluetooth.readStreamTimeOut();
            assertEquals("184", RedCLSPupUtils.recuperaMsgSinCabeceras(msg2010).substring(56, 59));
            cfg.setPupVersion(184);
            assertEquals(settings.serial, field(cfg, msg2010, "numserie"));

            // amount: 1010 (read started), then the chip card's 0100 carrying the amount
            bluetooth.sendMessage(RedCLSPupGenerationManager.MSG1000(cfg, 12.50, ""));
            assertEquals("0000", field(cfg, bluetooth.readStreamTimeOut(), "estadolectura"));
            byte[] msg0100 = bluetooth.readStreamTimeOut();
            assertEquals("0100", field(cfg, msg0100, "id"));
            assertEquals("0000", field(cfg, msg0100, "estado"));
            assertTrue(field(cfg, msg0100, "peta").startsWith("9F0206000000001250"));

            // a 0110 whose ARC is 05 (as the app's own offline decline builds it): the card's 0101 is no TC
            bluetooth.sendMessage(RedCLSPupGenerationManager.MSG0110(cfg, "0110002600088A023035%%@000"));
            byte[] msg0101 = bluetooth.readStreamTimeOut();
            assertEquals("0101", field(cfg, msg0101, "id"));
            assertEquals(Boolean.FALSE, RedCLSiTPVPCUtils.analizarTagEmv9F27(msg0101));
            bluetooth.closeConnection();
        }
    }

    private static String field(RedCLSConfigurationPinPadData cfg, byte[] frame, String name) throws Exception {
        return RedCLSXmlParser.parserCampoRespuesta(RedCLSPupProcessingManager.responseProcess(cfg, frame), name);
    }
}
