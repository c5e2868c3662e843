/*
 * A test decoder that ignores its input and always returns one fixed token in the SYS/AVA format
 * that LicenseManager parses.
 */
package com.alnerex.cas.license;

public class MockLicenseDecoder implements LicenseDecoder {
    public String decode(String tokenStr) {
        return "SYS100;101;102;110;111;112;113;200;800;202;301;401;500;501;502&VER1&REC000000&EXREC&CPUNUM10&DBS0,1&AVA2012-01-11&ES039771160";
    }
}
