/*
 * Checks both CRC routines against standard check values. Then, for every listed PUP version, it
 * checks that each generated outgoing frame has its markers and a correct CRC, and strips back to
 * its body, id and declared length.
 */
package es.lorlavan.paysys.PUP;

import static org.junit.Assert.assertEquals;

import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class RedCLSPupUtilsTest {

    @Test
    public void checkAlgorithmsAreTheNamedCrcs() {
        // For the input '123456789', 0x29B1 is the check value of CRC-16/CCITT-FALSE and 0x31C3 is
        // that of CRC-16/XMODEM.
        assertEquals(0x29B1, RedCLSPupUtils.calculateChecksum("123456789".toCharArray()));
        assertEquals(0x31C3, RedCLSPupUtils.CRC16Telecarga("123456789".toCharArray()));
    }

    @Test
    public void eachSentMessageFramesAndStripsBackToItsBodyAndId() throws Exception {
        for (int version : new int[]{14, 15, 16, 171, 184}) {
            RedCLSConfigurationPinPadData cfg = new RedCLSConfigurationPinPadData(2, "127.0.0.1", 9876);
            cfg.setPupVersion(version);
            byte[][] frames = {
                    RedCLSPupGenerationManager.MSG2000(cfg, ""),
                    RedCLSPupGenerationManager.MSG1000(cfg, 12.34, ""),
                    RedCLSPupGenerationManager.MSG1001(cfg, 1, "1234", "REF"),
                    RedCLSPupGenerationManager.MSG0110(cfg, "0110002600088A023035%%@000"),
                    RedCLSPupGenerationManager.MSG0111(cfg, 1, ""),
                    RedCLSPupGenerationManager.MSG2001(cfg, "")};
            String[] ids = {"2000", "1000", "1001", "0110", "0111", "2001"};
            for (int i = 0; i < frames.length; i++) {
                byte[] frame = frames[i];
                int n = frame.length;
                // A frame is two marker bytes, the body, two end-marker bytes and a two-byte CRC,
                // so the body spans n - 6 bytes starting at index 2.
                String framed = new String(frame, 2, n - 6, StandardCharsets.ISO_8859_1);
                String where = version + "/" + ids[i];
                assertEquals(where, RedCLSPupUtils.DlSx(), new String(frame, 0, 2, StandardCharsets.ISO_8859_1));
                assertEquals(where, RedCLSPupUtils.DlEx(), new String(frame, n - 4, 2, StandardCharsets.ISO_8859_1));
                // The CRC covers the body and the end marker but not the start marker. It is
                // stored high byte first, and masking with 0xFF undoes sign extension.
                int crc = RedCLSPupUtils.calculateChecksum((framed + RedCLSPupUtils.DlEx()).toCharArray());
                assertEquals(where, crc, ((frame[n - 2] & 0xFF) << 8) | (frame[n - 1] & 0xFF));
                // The connections hand on frames in zero-filled buffers of the pin pad's size.
                byte[] read = Arrays.copyOf(frame, 1024);
                String body = RedCLSPupUtils.recuperaMsgSinCabeceras(read);
                assertEquals(where, framed, body);
                assertEquals(where, ids[i], RedCLSPupUtils.recuperaStringIdMsg(read));
                // Characters 4 to 7 of a body hold the body's own length in decimal, so a
                // 30-character body reads '0030' there.
                assertEquals(where, body.length(), Integer.parseInt(body.substring(4, 8)));
            }
        }
    }
}
