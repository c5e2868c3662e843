/*
 * Builds a principal from CaCertCredentials using the username the certificate handler stored on
 * them, so it relies on authentication running first; supports accepts that type and its
 * subclasses only.
 */
package com.alnerex.cas.support.cert;

import org.jasig.cas.authentication.principal.Credentials;
import org.jasig.cas.authentication.principal.CredentialsToPrincipalResolver;
import org.jasig.cas.authentication.principal.Principal;
import org.jasig.cas.authentication.principal.SimplePrincipal;

public final class CaCertCredentialsToPrincipalResolver implements CredentialsToPrincipalResolver {


    @Override
    public Principal resolvePrincipal(final Credentials credentials) {
        CaCertCredentials uCredentials = (CaCertCredentials) credentials;

        // This is the value copied from the LOGIN_NAME column during authentication.
        final String principalId = uCredentials.getUsername();

        return new SimplePrincipal(principalId);
    }

    @Override
    public boolean supports(final Credentials credentials) {
        return credentials != null && CaCertCredentials.class.isAssignableFrom(credentials.getClass());
    }
}
