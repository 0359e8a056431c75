/*
 * Checks RedCLSXmlParser's tag lookup and how a SOAP reply carrying escaped XML is turned into
 * plain XML.
 */
package es.lorlavan.paysys.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RedCLSXmlParserTest {

    @Test
    public void parserCampoRespuestaFindsTagsInAnyCaseAndGivesNullWhenAbsent() {
        String xml = "<mensaje><Id>0100</Id><peta>9F0206</peta><vacio></vacio></mensaje>";
        // Lookup ignores case both ways: 'id' finds <Id> and 'PETA' finds <peta>. An absent
        // element, an empty one, and text with no tags all give null.
        assertEquals("0100", RedCLSXmlParser.parserCampoRespuesta(xml, "id"));
        assertEquals("9F0206", RedCLSXmlParser.parserCampoRespuesta(xml, "PETA"));
        assertNull(RedCLSXmlParser.parserCampoRespuesta(xml, "contactless"));
        assertNull(RedCLSXmlParser.parserCampoRespuesta(xml, "vacio"));
        assertNull(RedCLSXmlParser.parserCampoRespuesta("Imposible realizar la conexión", "id"));
    }

    @Test
    public void soapReplyIsUnescapedAndUnwrappedOnceWhateverTheCalls() {
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><ns:trataOperacionPinPadResponse xmlns:ns=\"urn:x\"><ns:return>"
                + "&lt;?xml version=&quot;1.0&quot;?&gt;&lt;Respuesta&gt;&lt;PinPad&gt;&lt;Accion&gt;1&lt;/Accion&gt;&lt;/PinPad&gt;"
                + "&lt;Literal&gt;Operaci&oacute;n &amp;amp; fin&lt;/Literal&gt;&lt;/Respuesta&gt;"
                + "</ns:return></ns:trataOperacionPinPadResponse></soapenv:Body></soapenv:Envelope>";

        // realizarConversionDeHtml unescapes one level: &lt; becomes <, &oacute; becomes ó, and
        // &amp;amp; becomes &amp;. removeSoapEnvelope then keeps only the ns:return element.
        String inner = RedCLSXmlParser.removeSoapEnvelope(RedCLSConversionHTML.realizarConversionDeHtml(reply));

        assertEquals("<ns:return><Respuesta><PinPad><Accion>1</Accion></PinPad><Literal>Operación &amp; fin</Literal></Respuesta></ns:return>", inner);
        // Stripping an already stripped reply changes nothing. The remaining &amp; is unescaped
        // when the Literal field is read.
        assertEquals(inner, RedCLSXmlParser.removeSoapEnvelope(inner));
        assertEquals("1", RedCLSXmlParser.parserCampoRespuesta(inner, "accion"));
        assertEquals("Operación & fin", RedCLSXmlParser.parserCampoRespuesta(inner, "Literal"));
    }
}
