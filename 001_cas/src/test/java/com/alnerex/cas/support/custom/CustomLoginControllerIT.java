package com.alnerex.cas.support.custom;

import static org.junit.Assert.assertEquals;

import com.alnerex.cas.CasContext;

import org.junit.After;
import org.junit.Test;

/** /customLogin as cas-servlet.xml wires it, checking the session at the stub. */
public class CustomLoginControllerIT {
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
        return context.principal(context.response.getCookie("CASTGC").getValue());
    }

    @Test
    public void szCheckLogsInTheUserTheSessionBelongsTo() throws Exception {
        assertEquals("wangwu", customLogin("wangwu", "customLogin.customType=sz"));
    }

    @Test
    public void withoutTheCheckTheUserCardIsTakenAsGiven() throws Exception {
        assertEquals("zhangsan", customLogin("zhangsan", "customLogin.ischeck=false"));
    }
}
