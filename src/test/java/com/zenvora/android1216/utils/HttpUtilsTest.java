/*
 * Checks HttpUtils' form map and JSON helpers on a small bean whose third field is null.
 */
package com.zenvora.android1216.utils;

import static org.junit.Assert.assertEquals;

import com.zenvora.android1216.utils.HttpUtils.HttpUtils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

public class HttpUtilsTest {
    /**
     * Field order and the null field matter: getMap drops the null and Gson skips it, giving the
     * exact JSON below.
     */
    static class Entity {
        String name = "hero";
        Integer level = 5;
        String missing = null;
    }

    @Test
    public void beanBecomesFormMapWithoutNulls() {
        Map<String, String> expected = new HashMap<>();
        expected.put("name", "hero");
        expected.put("level", "5");
        assertEquals(expected, HttpUtils.getMap(new Entity()));
    }

    @Test
    public void jsonIsEmptyForNothingAndGsonOtherwise() throws Exception {
        assertEquals("", HttpUtils.toJson(null));
        assertEquals("", HttpUtils.toJson(""));
        Buffer body = new Buffer();
        // The body holds Gson's JSON of the bean, keys in field order.
        HttpUtils.getEncryptionBody(new Entity()).writeTo(body);
        assertEquals("{\"name\":\"hero\",\"level\":5}", body.readUtf8());
    }
}
