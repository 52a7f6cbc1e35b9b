/*
 * Robolectric tests of JsonConverterFactory's response-body converters, called directly and not
 * through a Retrofit call. The helper body wraps text in a JSON-typed body, and converter fetches
 * the converter for a given type. The tests check the result for JSONObject and String targets,
 * the null for another type, and the IOException for a body that is not JSON.
 */
package com.dravevo.core.net.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Retrofit;

/** The manager replies' converter: JSON bodies become JSONObject, other bodies fail with a message. */
@RunWith(RobolectricTestRunner.class)
public class JsonConverterFactoryRulesTest {

    /**
     * Used only to fill responseBodyConverter's Retrofit argument; no request is made.
     */
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("https://portal.example/")
            .addConverterFactory(JsonConverterFactory.create()).build();

    private static ResponseBody body(String text) {
        // Every body is typed application/json, including the HTML ones.
        return ResponseBody.create(MediaType.parse("application/json"), text);
    }

    @SuppressWarnings("unchecked")
    private <T> Converter<ResponseBody, T> converter(Class<T> type) {
        // The cast is unchecked: the factory returns Converter<ResponseBody, ?>, so the caller
        // must ask for the type that the converter really produces.
        return (Converter<ResponseBody, T>) JsonConverterFactory.create()
                .responseBodyConverter(type, new Annotation[0], retrofit);
    }

    @Test
    public void jsonBodyBecomesJsonObjectAndTextStaysText() throws Exception {
        JSONObject reply = converter(JSONObject.class).convert(body("{\"status\":1,\"message\":\"成功\"}"));
        assertEquals(1, reply.getInt("status"));
        // A String target gets the body text without parsing, even when it is not JSON.
        assertEquals("<html/>", converter(String.class).convert(body("<html/>")));
        // Integer gets null, which in Retrofit means this factory declines the type and the next
        // converter factory is tried.
        assertNull(JsonConverterFactory.create().responseBodyConverter(Integer.class, new Annotation[0], retrofit));
    }

    @Test
    public void nonJsonBodyFailsWithAMessage() throws Exception {
        try {
            converter(JSONObject.class).convert(body("<html>502 Bad Gateway</html>"));
            fail("converted a page");
        } catch (IOException e) {
            // The parse failure comes out as an IOException with a fixed message, not as a
            // JSONException.
            assertEquals("服务器返回的数据格式错误", e.getMessage());
        }
    }
}
