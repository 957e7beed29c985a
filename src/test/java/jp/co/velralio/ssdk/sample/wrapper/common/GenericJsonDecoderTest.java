package jp.co.velralio.ssdk.sample.wrapper.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Decoding of the device's JSON into the maps and lists the elements read.
 */
public class GenericJsonDecoderTest {

    /** Nested objects and arrays decode, numbers keep their kind and JSON null reads as absent. */
    @Test
    public void decodesNestedValues() {
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it decodes as a Long. 7 stays an
        // Integer, and 0.5 becomes a BigDecimal.
        Element element = new Element(GenericJsonDecoder.decodeToMap(
                "{\"i\":7,\"l\":3000000000,\"d\":0.5,\"n\":null,\"o\":{\"a\":[{\"b\":true}]}}"));
        assertEquals(Integer.valueOf(7), element.getValue("i"));
        assertEquals(Long.valueOf(3000000000L), element.getValue("l"));
        assertEquals(new BigDecimal("0.5"), element.getValue("d"));
        // JSON null reads as absent, giving a null string.
        assertNull(element.getStringValue("n"));
        List<Map<String, Object>> list = new Element(element.getObjectValue("o")).getArrayValue("a");
        assertEquals(Boolean.TRUE, new Element(list.get(0)).getBooleanValue("b"));
    }
}
