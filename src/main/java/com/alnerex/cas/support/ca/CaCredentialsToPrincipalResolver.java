/*
 * Turns CaCredentials into a principal whose id is the credentials' username, with supports
 * limiting it to that type and its subclasses.
 */
package com.alnerex.cas.support.ca;

import org.jasig.cas.authentication.principal.Credentials;
import org.jasig.cas.authentication.principal.CredentialsToPrincipalResolver;
import org.jasig.cas.authentication.principal.Principal;
import org.jasig.cas.authentication.principal.SimplePrincipal;

public final class CaCredentialsToPrincipalResolver implements CredentialsToPrincipalResolver {


    @Override
    public Principal resolvePrincipal(final Credentials credentials) {
        // The unchecked cast relies on supports having been called first; other types throw
        // ClassCastException.
        CaCredentials uCredentials = (CaCredentials) credentials;

        final String principalId = uCredentials.getUsername();

        return new SimplePrincipal(principalId);
    }

    @Override
    public boolean supports(final Credentials credentials) {
        return credentials != null && CaCredentials.class.isAssignableFrom(credentials.getClass());
    }
}
