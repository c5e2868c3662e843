/*
 * Checks that an interceptor built with its defaults lets a login GET through: preHandle returns
 * true and no redirect is written.
 */
package com.alnerex.cas;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuthenticationInterceptorTest {

    @Test
    public void letsRequestsThroughWhileTheLicenseCheckIsDisabled() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertTrue(new AuthenticationInterceptor().preHandle(new MockHttpServletRequest("GET", "/cas/login"), response, null));
        // A true result alone would still allow a redirect to have been written, so this confirms
        // that none was.
        assertNull(response.getRedirectedUrl());
    }
}
