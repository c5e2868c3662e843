/*
 * Converts an encoded license token into the plain-text form that LicenseManager parses;
 * initLicense treats a null result as no license.
 */
package com.alnerex.cas.license;

public interface LicenseDecoder {
    String decode(String tokenStr);
}
