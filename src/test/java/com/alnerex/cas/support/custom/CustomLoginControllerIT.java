/*
 * customLogin builds a context from the given settings, posts a user card with session S-WANGWU to
 * the controller, expects the JSON success reply and returns the principal of the CASTGC cookie it
 * set. redirect reuses the current context and sets url on the shared request, then reads the
 * redirect from a fresh response. Each servletBean call builds new controller beans that still
 * share one service and registry.
 */
package com.alnerex.cas.support.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnerex.cas.CasContext;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

/** /customLogin as cas-servlet.xml wires it, checking the session at the stub. */
public class CustomLoginControllerIT {
    private static final String SERVICE = "http://app.example/tddj/";

    private CasContext context;

    @After
    public void close() {
        context.close();
    }

    private String customLogin(String userCard, String... settings) throws Exception {
        context = new CasContext(settings);
        context.request.addParameter("user_card", userCard);
        context.request.addParameter("session_id", "S-WANGWU");
        ((CustomLoginController) context.servletBean("customLoginController")).handleRequest(context.request, context.response);
        assertEquals("{result:true}", context.response.getContentAsString());
        // getCookie returns null when no CASTGC was set, which makes this line throw.
        return context.principal(context.response.getCookie("CASTGC").getValue());
    }

    @Test
    public void szCheckLogsInTheUserTheSessionBelongsTo() throws Exception {
        // In sz mode the session is checked against the user card, so the card must name the user
        // the session belongs to.
        assertEquals("wangwu", customLogin("wangwu", "customLogin.customType=sz"));
    }

    @Test
    public void withoutTheCheckTheUserCardIsTakenAsGiven() throws Exception {
        // With ischeck off the session is not consulted and the card is the principal.
        assertEquals("zhangsan", customLogin("zhangsan", "customLogin.ischeck=false"));
    }

    private String redirect(String controller, String url) throws Exception {
        // setParameter replaces the previous url, so both calls inside one loop pass work on the
        // same request.
        context.request.setParameter("url", url);
        MockHttpServletResponse response = new MockHttpServletResponse();
        ((Controller) context.servletBean(controller)).handleRequest(context.request, response);
        return response.getRedirectedUrl();
    }

    @Test
    public void customAndUsbKeyLoginRedirectOnlyToARegisteredService() throws Exception {
        // Both checks are off, and the parameters for both controllers are added once to the
        // shared request.
        context = new CasContext("customLogin.ischeck=false", "logicCheck.enabled=false");
        context.request.addParameter("user_card", "zhangsan");
        context.request.addParameter("u_username", "key");
        context.request.addParameter("username", "zhangsan");
        context.request.addParameter("password", "zs123456");
        for (String controller : new String[] {"customLoginController", "usbKeyLoginController"}) {
            assertEquals(SERVICE, redirect(controller, SERVICE));
            assertNull(redirect(controller, "http://elsewhere.example/"));
        }
    }
}
