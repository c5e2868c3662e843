/*
 * Builds each LicenseManager with the egov.license system property set to "token" and a given
 * decoder, then runs initLicense, which decodes and parses that token. Most decoders here are
 * lambdas that return a fixed decoded string. The property is cleared after every test so no token
 * carries over.
 */
package com.alnerex.cas.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class LicenseManagerTest {

    @After
    public void clearToken() {
        System.clearProperty("egov.license");
    }

    private static LicenseManager managerOf(LicenseDecoder decoder) {
        // Set before initLicense, which reads the token.
        System.setProperty("egov.license", "token");
        LicenseManager manager = new LicenseManager();
        manager.setLicenseDecoder(decoder);
        manager.initLicense();
        return manager;
    }

    @Test
    public void parsesTheCodesAndExpiryOfTheDecodedToken() {
        License license = managerOf(new MockLicenseDecoder()).getLicense();
        assertEquals(15, license.getCodes().size());
        assertTrue(license.getCodes().contains("100") && license.getCodes().contains("502"));
        // Formatted with the manager's own date format, so the check does not depend on the time
        // of day.
        assertEquals("2012-01-11", LicenseManager.df.format(license.getExpire()));
    }

    @Test
    public void leavesNoLicenseWithoutTheMarkerOrADecodedToken() {
        // A decoded string that lacks the marker leaves the license null.
        assertNull(managerOf(token -> "VER1&AVA2030-01-01&").getLicense());
        // no LICCHK library on this machine: the native decoder decodes to null
        assertNull(NativeLicenseDecoder.getInstance().decode("token"));
        assertNull(managerOf(NativeLicenseDecoder.getInstance()).getLicense());
    }

    @Test
    public void grantsAnApplicationByItsExactOrWildcardCode() {
        // Per the test names, SYS831 grants tddj only as an exact code, while SYS830 grants
        // archive as a wildcard.
        LicenseManager exact = managerOf(token -> "SYS831&AVA2030-01-01&");
        assertTrue(exact.hasLicense("tddj"));
        assertFalse(exact.hasLicense("archive"));
        assertTrue(managerOf(token -> "SYS830&AVA2030-01-01&").hasLicense("archive"));
        assertTrue(managerOf(new MockLicenseDecoder()).hasLicense("tdsc"));
        // An application with no matching code is refused even under a valid license.
        assertFalse(managerOf(new MockLicenseDecoder()).hasLicense("unknown"));
    }
}
