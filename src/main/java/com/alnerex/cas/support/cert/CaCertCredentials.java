/*
 * Mutable credentials bean that pairs a certificate string with a login name. The certificate is
 * kept exactly as set, and the name stays null until its setter is called.
 */
package com.alnerex.cas.support.cert;

import org.jasig.cas.authentication.principal.Credentials;

public class CaCertCredentials implements Credentials {

    private String cert;

    /** 由CaCertCredentialsAuthenticationHandler按证书查出的登录名 **/
    private String username;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
