/*
 * Runs logins through the authentication manager that CasContext wires from the webapp's
 * configuration, and compares the returned principal or refusal code. Two tests switch off the
 * business check, so only the name-and-password lookup decides. The third test leaves the check on
 * and points it at a closed local port. Every test must assign context, because close dereferences
 * it after each one.
 */
package com.alnerex.cas;

import static org.junit.Assert.assertEquals;

import com.alnerex.cas.support.custom.UsernamePasswordCheckCredentials;

import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;
import org.junit.After;
import org.junit.Test;

public class CustomMsgAuthenticationHanderTest {
    private CasContext context;

    @After
    public void close() {
        context.close();
    }

    /**
     * Fills any subclass in place and returns the same object, so flags set on it beforehand, such
     * as simpleLogin, are kept.
     */
    private static UsernamePasswordCredentials credentials(UsernamePasswordCredentials credentials, String username, String password) {
        credentials.setUsername(username);
        credentials.setPassword(password);
        return credentials;
    }

    @Test
    public void refusesAWrongPasswordAnUnknownUserAndAnEmptyUserName() {
        context = new CasContext("logicCheck.enabled=false");
        assertEquals("error.authentication.credentials.password", context.login(credentials(new UsernamePasswordCredentials(), "lisi", "wrong")));
        assertEquals("error.authentication.credentials.nouser", context.login(credentials(new UsernamePasswordCredentials(), "nobody", "ls123456")));
        // An empty name gets its own key, distinct from the nouser key that an unknown name gets.
        assertEquals("error.authentication.credentials.bad.usernameorpassword.username", context.login(credentials(new UsernamePasswordCredentials(), "", "ls123456")));
    }

    @Test
    public void simpleLoginTakesNoPasswordAndLogsInAsTheLoginName() {
        context = new CasContext("logicCheck.enabled=false");
        UsernamePasswordCheckCredentials simple = new UsernamePasswordCheckCredentials();
        simple.setSimpleLogin(true);
        // The ID number typed as the name with a null password logs in as "lisi", so the principal
        // is the stored login name rather than what was typed.
        assertEquals("lisi", context.login(credentials(simple, "310101198502023456", null)));
    }

    @Test
    public void aBusinessCheckThatCannotBeReachedRefusesTheLogin() {
        // Port 1 on localhost is expected to refuse the connection. The login is then refused with
        // a message text, not a message key, as its code.
        context = new CasContext("logicCheck.url=http://localhost:1/logicCheck");
        assertEquals("您所提供的凭证未通过当前认证！", context.login(credentials(new UsernamePasswordCredentials(), "lisi", "ls123456")));
    }
}
