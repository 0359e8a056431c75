/*
 * SAX handler that collects the character data of each element whose qualified name equals the
 * given tag, ignoring case, into one string that getText returns after parsing.
 */
package es.lorlavan.paysys.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class TagTextHandler extends DefaultHandler {

    private String tagName;
    private String text = "";
    private boolean isTagTullido;


    @Override
    public void characters(char[] ch, int start, int length) {
        // Text is kept only while the last opened element is the target. A nested child element
        // clears the flag, and text from repeated target elements is joined with no separator.
        if (isTagTullido) {
            String parsedString = new String(ch, start, length);
            text = text.concat(parsedString);
        }
    }

    TagTextHandler(String tag) {
        tagName = tag;
    }

    String getText() {
        return text;
    }

    @Override
    public void endElement(String uri, String localName, String aName) {
        if (aName.equalsIgnoreCase(tagName)) {
            isTagTullido = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String aName, Attributes attrs) {
        isTagTullido = aName.equalsIgnoreCase(tagName);
    }

    @Override
    public void processingInstruction(String s, String s1) {

    }
}
