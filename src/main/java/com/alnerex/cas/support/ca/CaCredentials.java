/*
 * Mutable credentials bean for a login by name plus an expiry string. Both fields start null and
 * are stored as given, with no parsing or validation.
 */
package com.alnerex.cas.support.ca;

import org.jasig.cas.authentication.principal.Credentials;

public class CaCredentials implements Credentials {

    private String username;

    private String expired;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }
}
