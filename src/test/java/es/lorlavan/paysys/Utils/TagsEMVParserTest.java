/*
 * Parses TLV hex in which constructed tag 70 wraps two inner tags. It checks that the inner tags
 * and the ones that follow, including one with an 0x81 long length, come out keyed by upper-case
 * tag, even for the lower-case 9f02.
 */
package es.lorlavan.paysys.Utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class TagsEMVParserTest {

    @Test
    public void readsTwoByteTagsLongLengthsAndConstructedTags() {
        StringBuilder longValue = new StringBuilder();
        // 130 bytes exceed 127, so the length of 9F10 needs the long form 81 82, where 0x82 is
        // 130.
        for (int i = 0; i < 130; i++) {
            longValue.append("AB");
        }
        // 70 (constructed, long length) holding 9F02 and 50; then 5F2A, 9F10 with 0x81 length, 95
        String inner = "9f0206000000001500" + "50094D41455354524F2043";
        // The inner part is 40 hex characters, so 70 is followed by 81 14 for its 20 bytes.
        String tlv = "7081" + String.format("%02X", inner.length() / 2) + inner
                + "5F2A020978" + "9F108182" + longValue + "95050000008000";

        Map<String, String> tags = new TagsEMVParser().parse(tlv);

        assertEquals("000000001500", tags.get("9F02"));
        assertEquals("4D41455354524F2043", tags.get("50"));
        assertEquals("0978", tags.get("5F2A"));
        assertEquals(longValue.toString(), tags.get("9F10"));
        assertEquals("0000008000", tags.get("95"));
    }
}
