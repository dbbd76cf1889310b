/*
 * Checks the first start's push registration: the Firebase token must be sent to the server in
 * exactly one update_regid request and kept under the regid preference. Both steps are awaited
 * because they finish after the activity starts; the request's regid field is then compared with
 * the token.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.telriza.rakulpreetsingh.tools.MySharedPreferences;

import org.junit.Test;

public class PushTokenTest extends AppTest {
    @Test
    public void theFirstStartKeepsTheNewTokenAndSendsItToTheServer() {
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertTrue(host.until(() -> network.count("update_regid") == 1, 10000));
        assertTrue(host.until(() -> token.equals(MySharedPreferences.getInstance(activity).getString("regid")), 10000));
        JsonObject sent = network.requests.stream()
                .filter(r -> r.has("action") && r.get("action").getAsString().equals("update_regid")).findFirst().get();
        assertEquals(token, sent.get("regid").getAsString());
    }
}
