package es.lorlavan.paysys.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RedCLSJSONParserTest {

    @Test
    public void gettersGiveNullForAbsentNullOrWrongTypedFields() throws Exception {
        JSONObject json = new JSONObject("{\"code\":\"7\",\"desc\":null,\"texto\":\"abc\",\"n\":5,"
                + "\"mensaje\":\"{\\\"respCode\\\":0}\",\"ids\":[3,4],\"csb\":[\"a\"]}");

        assertEquals(Integer.valueOf(7), RedCLSJSONParser.getJsonInt(json, "code"));
        assertNull(RedCLSJSONParser.getJsonInt(json, "texto"));
        assertNull(RedCLSJSONParser.getJsonInt(json, "falta"));
        assertEquals("5", RedCLSJSONParser.getJsonString(json, "n"));
        assertNull(RedCLSJSONParser.getJsonString(json, "desc"));
        assertNull(RedCLSJSONParser.getJsonString(json, "falta"));
        assertEquals(0, RedCLSJSONParser.getJsonObject(json, "mensaje").getInt("respCode"));
        assertNull(RedCLSJSONParser.getJsonObject(json, "texto"));
        assertNull(RedCLSJSONParser.getJsonArray(json, "falta"));
        assertEquals(Arrays.asList(3, 4), RedCLSJSONParser.getJsonArrayListInteger(json, "ids"));
        assertEquals(Arrays.asList("a"), RedCLSJSONParser.getJsonArrayListString(json, "csb"));
        assertTrue(RedCLSJSONParser.getJsonArrayListString(json, "falta").isEmpty());
    }
}
