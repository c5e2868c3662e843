/*
 * Each submit builds a new CasContext for the mode, fetches authenticationViaFormAction from
 * cas-servlet.xml, fills the shared mock request and runs bindAndValidate and then submit in a
 * mock flow. Binding must come first, because submit works on the form object it fills. On
 * "success" the result is the principal of the ticket the action left in request scope; otherwise
 * it is the code of the first global form error.
 */
package com.alnerex.cas;

import static org.junit.Assert.assertEquals;

import org.jasig.cas.web.flow.AuthenticationViaFormAction;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.webflow.action.FormObjectAccessor;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.test.MockRequestContext;

/** The login form of each form mode, bound and submitted by the form action the mode setting picks. */
public class FormModeTest {
    private CasContext context;

    @After
    public void close() {
        context.close();
    }

    private String submit(String mode, String... form) throws Exception {
        // One test submits twice, so the earlier context is closed here and the @After close
        // handles only the last one.
        if (context != null) {
            context.close();
        }
        context = new CasContext("cas.loginForm.mode=" + mode, "logicCheck.enabled=false");
        AuthenticationViaFormAction action = (AuthenticationViaFormAction) context.servletBean("authenticationViaFormAction");
        // The form is given as name/value pairs, e.g. ("cert", "CERT-NONE") adds one parameter. An
        // odd count overruns the array.
        for (int i = 0; i < form.length; i += 2) {
            context.request.addParameter(form[i], form[i + 1]);
        }
        MockRequestContext flow = new MockRequestContext();
        // Wraps the same request the parameters were just added to, so the action binds exactly
        // those.
        flow.setExternalContext(new ServletExternalContext(new MockServletContext(), context.request, context.response));
        action.bindAndValidate(flow);
        if ("success".equals(action.submit(flow).getId())) {
            return context.principal(flow.getRequestScope().getString("ticketGrantingTicketId"));
        }
        // getGlobalError gives the first global error; a failed submit with no global error would
        // throw here.
        return new FormObjectAccessor(flow).getCurrentFormErrors().getGlobalError().getCode();
    }

    @Test
    public void idCardModeLogsInWithIdCardNumberAndPassword() throws Exception {
        // Unlike simple login, idcard mode keeps the ID number itself as the principal.
        assertEquals("440101197803035678", submit("idcard", "username", "440101197803035678", "password", "ww123456"));
    }

    @Test
    public void caModeLogsInAKnownUserNameOnly() throws Exception {
        assertEquals("lisi", submit("ca", "username", "lisi", "expired", "2030-01-01"));
        // An unknown name in ca mode gets the generic bad key, not nouser.
        assertEquals("error.authentication.credentials.bad", submit("ca", "username", "nobody"));
    }

    @Test
    public void caCertModeLogsInAsTheUserOfAKnownCertificate() throws Exception {
        assertEquals("wangwu", submit("cacert", "cert", "CERT-WANGWU-0003"));
        assertEquals("error.authentication.credentials.nouser", submit("cacert", "cert", "CERT-NONE"));
        // An unknown certificate gives nouser, but an empty one gives the generic bad key.
        assertEquals("error.authentication.credentials.bad", submit("cacert", "cert", ""));
    }
}
