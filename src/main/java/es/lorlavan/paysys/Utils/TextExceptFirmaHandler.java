/*
 * SAX handler that concatenates the character data of the whole document, except text that follows
 * a Firma start tag (matched ignoring case), and returns it through getText.
 */
package es.lorlavan.paysys.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acumula el texto de todos los elementos excepto el del elemento Firma.
 */
class TextExceptFirmaHandler extends DefaultHandler  {

    private String text = "";
    private boolean isTagTullido;

    @Override
    public void processingInstruction(String s, String s1) {

    }


    @Override
    public void characters(char[] ch, int start, int length) {
        if (isTagTullido) {
            String parsedString = new String(ch, start, length);
            text = text.concat(parsedString);
        }
    }

    String getText() {
        return text;
    }

    @Override
    public void endElement(String uri, String localName, String aName) {
    }

    @Override
    public void startElement(String uri, String localName, String aName, Attributes attrs) {
        // The flag changes only here, so text after a Firma end tag stays skipped until the next
        // element starts. Text before the first element is never kept.
        isTagTullido = !aName.equalsIgnoreCase("Firma");
    }
}
