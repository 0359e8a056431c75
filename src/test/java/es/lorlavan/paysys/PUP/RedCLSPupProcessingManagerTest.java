/*
 * Wraps pin pad message bodies as the device would send them, runs them through
 * RedCLSPupProcessingManager.responseProcess, and checks the XML that comes back, for PUP versions
 * 184 and 16. Each body is framed by RedCLSPupGenerationManager and padded into a zero-filled
 * 1024-byte buffer, like a real read buffer. The returned string is parsed into a DOM, and fields
 * are looked up by tag name. Only confirmations and unknown ids are expected to give null.
 */
package es.lorlavan.paysys.PUP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedCLSPupProcessingManagerTest {

    /**
     * Thirty NUL characters become thirty '0' characters. This block sits in the 0100 and 0101
     * bodies between the four-digit status and '123456'.
     */
    private static final String ACTION_CODES = new String(new char[30]).replace('\0', '0');
    /**
     * The track is twenty characters long, which is why the 0300 bodies put '0020' just before it.
     * It must come back unchanged in pista2.
     */
    private static final String TRACK2 = "9999000000000001=251";
    /** One key drawer: count, number, data length, versionCI, VCC of CI, CA, CTC and PIN key, PIN key index. */
    private static final String DRAWER = "01" + "01" + "029" + "001" + "AAAAAA" + "BBBBBB" + "CCCCCC" + "DDDDDD" + "07";

    /** Frames a body as the pin pad does and fills the read buffer behind it with zeros. */
    private static byte[] fromPinPad(String body) {
        // The framed bytes are zero-padded up to 1024, so responseProcess has to find the end of
        // the frame inside a longer buffer.
        return Arrays.copyOf(RedCLSPupGenerationManager.finalizacionMSGSinCabecera(body, false), 1024);
    }

    /**
     * The PUP version set on the configuration selects the layout, so the same ids are read from
     * different bodies under 184 and 16. A null result would make the DOM parse fail.
     */
    private static Document parse(int version, String body) throws Exception {
        RedCLSConfigurationPinPadData cfg = new RedCLSConfigurationPinPadData(2, "127.0.0.1", 9876);
        cfg.setPupVersion(version);
        String xml = RedCLSPupProcessingManager.responseProcess(cfg, fromPinPad(body));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Takes tag/value pairs and checks the first element with each tag, using the tag name as the
     * failure message. A missing tag fails on item(0).
     */
    private static void assertFields(Document doc, String... tagsAndValues) {
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            assertEquals(tagsAndValues[i], tagsAndValues[i + 1], doc.getElementsByTagName(tagsAndValues[i]).item(0).getTextContent());
        }
    }

    @Test
    public void messagesTheAppReadsGiveTheFieldsItUsesOnPup184() throws Exception {
        // The values are concatenated in the order they are asserted below. The '001' after
        // clavepista and the '0000' after modelo are not checked. The drawer's length field, 029,
        // counts 3 + 4×6 + 2 characters.
        Document info = parse(184, "2010#TAM" + "PP000000001" + "00002048" + "000" + "001" + "001" + "99" + "01" + "0000"
                + "STUBPUP1" + "0100" + "184" + DRAWER);
        // Drawer fields carry the drawer index as a suffix, so the first drawer's fields are
        // numcajon0, versionCI0 and so on.
        assertFields(info, "id", "2010", "numserie", "PP000000001", "buffer", "00002048", "clavepublica", "000",
                "clavepista", "001", "fabricante", "99", "modelo", "01", "nombresoft", "STUBPUP1", "versionsoft", "0100",
                "versionpup", "184", "cajones", "01", "numcajon0", "01", "versionCI0", "001", "VCCdelaCI0", "AAAAAA",
                "VCCdelaCA0", "BBBBBB", "VCCdelaCTC0", "CCCCCC", "VCCdeClavePin0", "DDDDDD");
        assertFields(parse(184, "1011#TAM0000@00"), "id", "1011", "estadolectura", "0000");
        // The status is the four digits just before ACTION_CODES. Here that is '0000'; the version
        // 16 body ending in '0002' gives estado 0002.
        assertFields(parse(184, "0100#TAM0069999002011100089F0201070000" + ACTION_CODES + "123456"),
                "id", "0100", "contactless", "0", "bin", "999900", "estado", "0000");
        // '@0002' gives tipoinformacion 0002 and longitudFirma 0004, which matches the four
        // characters 'ABCD' that follow. Version 184 also expects the '01%ES1@00' tail.
        assertFields(parse(184, "0101#TAM0069999002011100089F2701400000" + ACTION_CODES + "123456"
                + "@00020004ABCD" + "01%ES1@00"), "id", "0101", "tipoinformacion", "0002", "longitudFirma", "0004");
        // estado comes from the second four-digit group after the track, '0002', not from the
        // '0000' before it.
        assertFields(parse(184, "0300#TAM01020699990020100" + "0020" + TRACK2 + "0000" + "0002" + "123456" + "01%ES1@000"),
                "id", "0300", "estado", "0002", "cifrado", "0", "pista2", TRACK2, "tipotarjeta", "2");
        assertFields(parse(184, "2011#TAM0000"), "id", "2011");
    }

    /**
     * Uses the same ids as version 184, except the read status id is 1010. The bodies are shorter
     * and versionpup has two digits.
     */
    @Test
    public void messagesTheAppReadsGiveTheFieldsItUsesOnPup16() throws Exception {
        Document info = parse(16, "2010#TAM" + "PP000000001" + "00001024" + "000" + "001" + "001" + "99" + "01" + "0000"
                + "OLDPUP01" + "0100" + "16" + DRAWER);
        assertFields(info, "id", "2010", "buffer", "00001024", "versionpup", "16", "nombresoft", "OLDPUP01",
                "cajones", "01", "numcajon0", "01", "versionCI0", "001", "VCCdeClavePin0", "DDDDDD");
        assertFields(parse(16, "1010#TAM0003"), "id", "1010", "estadolectura", "0003");
        assertFields(parse(16, "0100#TAM0069999002011100089F0201070002" + ACTION_CODES + "123456"),
                "id", "0100", "estado", "0002");
        assertFields(parse(16, "0101#TAM0069999002011100089F2701400000" + ACTION_CODES + "123456@00020004ABCD@00"),
                "id", "0101", "tipoinformacion", "0002", "longitudFirma", "0004");
        // No status groups sit between the track and '123456' in this layout, so estado is not
        // asserted.
        assertFields(parse(16, "0300#TAM01020699990020100" + "0020" + TRACK2 + "123456" + "A0000000031010@00"),
                "id", "0300", "cifrado", "0", "pista2", TRACK2, "tipotarjeta", "2");
        assertFields(parse(16, "2011#TAM0000"), "id", "2011");
    }

    /**
     * The two-byte confirmation is padded like any read buffer. responseProcess gives null both
     * for it and for a well-framed body with id 9999. isConfirmation accepts 0x10 0x06 and rejects
     * 0x10 0x15.
     */
    @Test
    public void confirmationsAndUnknownMessagesParseToNothing() throws Exception {
        RedCLSConfigurationPinPadData cfg = new RedCLSConfigurationPinPadData(2, "127.0.0.1", 9876);
        byte[] ack = Arrays.copyOf(new byte[]{0x10, 0x06}, 1024);
        assertNull(RedCLSPupProcessingManager.responseProcess(cfg, ack));
        assertNull(RedCLSPupProcessingManager.responseProcess(cfg, fromPinPad("9999#TAM")));
        assertEquals(true, RedCLSPupProcessingManager.isConfirmation(ack));
        assertEquals(false, RedCLSPupProcessingManager.isConfirmation(new byte[]{0x10, 0x15}));
    }
}
