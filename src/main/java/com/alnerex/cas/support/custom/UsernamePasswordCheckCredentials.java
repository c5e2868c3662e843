/*
 * Username and password credentials with one extra boolean flag, which the custom login controller
 * sets on every credentials it builds.
 */
package com.alnerex.cas.support.custom;

import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;

public class UsernamePasswordCheckCredentials extends UsernamePasswordCredentials {

    /** 不带验证信息 **/
    private boolean isSimpleLogin;

    public boolean isSimpleLogin() {
        return isSimpleLogin;
    }

    public void setSimpleLogin(boolean simpleLogin) {
        isSimpleLogin = simpleLogin;
    }
}
