/*
 * Checks that RedCLSConnectionPinPadWifi sends a message bigger than the pin pad buffer as several
 * framed blocks, waiting for an acknowledgement after each one. A local ServerSocket stands in for
 * the pin pad, and the connection sends an MSG1000 from a second thread. The test thread reads the
 * frames with readFrame, checks each one's checksum and size, and answers every intermediate block
 * until the final one. Finally, the bodies joined together must equal the original message body.
 * Robolectric supplies the Context returned by APP.
 */
package es.lorlavan.paysys.ConnectionPinPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDeferPaymentData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedCLSConnectionPinPadWifiTest {

    /**
     * Its only real value is the Context; the other callbacks do nothing, and the DCC and defer
     * selections return null.
     */
    private static final RedCLSPinPadInterface APP = new RedCLSPinPadInterface() {
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void conexionPinPadRealizada() { }
        public void pinPadNoEncontrado() { }
        public String seleccionMonedaPagoDCC(RedCLSDccSelectionData dccData) { return null; }
        public String selectionDeferPayment(RedCLSDeferPaymentData deferPaymentData) { return null; }
    };

    /** Reads one frame: up to DLE ETX or DLE ETB and the two check bytes after it. */
    private static byte[] readFrame(InputStream in) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int previous = -1;
        int c;
        // Reads one byte at a time. If the stream ends before a terminator, it returns whatever it
        // has read.
        while ((c = in.read()) >= 0) {
            frame.write(c);
            // DLE followed by ETX or ETB ends the frame; the two check bytes after it are read as
            // well.
            if (previous == 0x10 && (c == 0x03 || c == 0x17)) {
                frame.write(in.read());
                frame.write(in.read());
                return frame.toByteArray();
            }
            previous = c;
        }
        return frame.toByteArray();
    }

    @Test
    public void aMessageLargerThanThePinPadBufferGoesOutInConfirmedBlocks() throws Exception {
        // Port 0 takes any free port on loopback. The 10 s timeout makes accept fail instead of
        // hanging if no connection comes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            RedCLSConfigurationPinPadData cfg = new RedCLSConfigurationPinPadData(2, "127.0.0.1", server.getLocalPort());
            // With a 64-byte buffer, every intermediate frame must be exactly 64 bytes, as checked
            // below.
            cfg.setSizeBufferPinPad(64);
            cfg.setTimeOutUser(5000);
            final RedCLSConnectionPinPadWifi wifi = new RedCLSConnectionPinPadWifi(APP, cfg);
            wifi.connectWithDevice();
            Socket pad = server.accept();
            // Waits at most 100 × 50 ms = 5 s for the connection flag.
            for (int i = 0; i < 100 && !wifi.isDeviceConnected(); i++) {
                Thread.sleep(50);
            }
            // A 150-character text of 'P' makes the message larger than one 64-byte frame.
            final byte[] message = RedCLSPupGenerationManager.MSG1000(cfg, 12.34, new String(new char[150]).replace('\0', 'P'));
            final Exception[] failure = new Exception[1];
            // sendMessage runs on its own thread because it waits for the acknowledgements this
            // thread sends; on one thread the two would block each other. The array carries any
            // exception out of the lambda.
            Thread app = new Thread(() -> {
                try {
                    wifi.sendMessage(message);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            app.start();

            InputStream in = pad.getInputStream();
            StringBuilder received = new StringBuilder();
            List<byte[]> blocks = new ArrayList<>();
            byte[] frame;
            do {
                frame = readFrame(in);
                blocks.add(frame);
                int n = frame.length;
                String body = RedCLSPupUtils.recuperaMsgSinCabeceras(frame);
                // The checksum covers the body plus the DLE and terminator at n-4 and n-3. It is
                // compared with the last two bytes read big-endian; in a 64-byte frame these are
                // bytes 60-61 and 62-63.
                int crc = RedCLSPupUtils.calculateChecksum((body + new String(frame, n - 4, 2, "ISO-8859-1")).toCharArray());
                assertEquals(crc, ((frame[n - 2] & 0xFF) << 8) | (frame[n - 1] & 0xFF));
                received.append(body);
                // ETB (0x17) as terminator means more blocks follow; ETX ends the loop.
                if (frame[n - 3] == 0x17) {
                    assertEquals(64, n);
                    // DLE ACK lets the sender go on with the next block.
                    pad.getOutputStream().write(new byte[]{0x10, 0x06});
                }
            } while (frame[frame.length - 3] == 0x17);
            app.join(5000);

            assertNull(failure[0]);
            // Each frame carries fewer than 64 body bytes, so a body of more than 150 characters
            // needs at least three.
            assertTrue(blocks.size() >= 3);
            assertEquals(RedCLSPupUtils.recuperaMsgSinCabeceras(message), received.toString());
            wifi.closeConnection();
            pad.close();
        }
    }
}
