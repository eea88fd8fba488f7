/*
 * Checks how RegistrationResponse reads gateway replies. A reply that isn't readable JSON is an
 * error with code 0 and an empty message and token. A JSON reply gives its error code and message,
 * or the token nested under info.
 */
package com.belvator.parentalcontrol.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvator.parentalcontrol.sdk.registration.RegistrationResponse;

import org.junit.Test;

/** How gateway replies are read. */
public class SDKResponseTest {

    @Test
    public void aMissingOrUnreadableReplyIsAnErrorWithoutCode() {
        // Null, empty and an HTML body all take the same path, and none of them may throw in the
        // constructor.
        for (String raw : new String[]{null, "", "<html>502</html>"}) {
            RegistrationResponse response = new RegistrationResponse(raw);
            assertEquals(0, response.getErrorCode());
            assertTrue(response.hasErrors());
            assertEquals("", response.getErrorMessage());
            assertEquals("", response.getLoginToken());
        }
    }

    @Test
    public void errorAndSuccessRepliesAreRead() {
        RegistrationResponse error = new RegistrationResponse(
                "{\"response\":0,\"error_code\":11608,\"error_message\":\"Invalid product key\"}");
        assertEquals(11608, error.getErrorCode());
        assertEquals("Invalid product key", error.getErrorMessage());
        assertTrue(error.hasErrors());
        // Here success_code is a string and the token sits at info.token; a success reply still
        // reports error code 0.
        RegistrationResponse token = new RegistrationResponse(
                "{\"response\":1,\"success_code\":\"200\",\"success_message\":\"ok\",\"info\":{\"token\":\"t-1\"}}");
        assertFalse(token.hasErrors());
        assertEquals(0, token.getErrorCode());
        assertEquals("t-1", token.getLoginToken());
    }
}
