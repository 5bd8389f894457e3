/*
 * Checks how prototype.getPostStringRequest turns a query-style string into its POST body. The
 * body is split back on & into a set, so pair order does not matter. A repeated key keeps its last
 * value, text after a second = is dropped ("a=1=2" sends "a=1"), and a pair without = makes the
 * method return null.
 */
package com.tortalor.misterpredictor.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** prototype.getPostStringRequest's form parsing: the pairs the POST sends. */
@RunWith(RobolectricTestRunner.class)
public class prototypeTest {

    private static Set<String> sent(String params) throws Exception {
        StringRequest request = prototype.getPostStringRequest("http://api.backend.example/misterpredictor/api/users/get/", params, null);
        return request == null ? null : new HashSet<>(Arrays.asList(new String(request.getBody(), "UTF-8").split("&")));
    }

    @Test
    public void formIsParsedIntoPairs() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList("user_id=u7", "round=current")), sent("user_id=u7&round=current"));
        assertEquals(new HashSet<>(Arrays.asList("page=2")), sent("page=1&page=2"));
        assertEquals(new HashSet<>(Arrays.asList("a=1")), sent("a=1=2"));
        assertNull(sent("user_id=u7&status"));
    }
}
