/*
 * A singleton decoder that calls the native LICCHK function through JNA. The library is loaded
 * once, in the private constructor, when the class initializes. If loading fails, the error is
 * logged and licchk stays null. Each decode call then fails, logs, and returns null, which
 * LicenseManager treats as no license.
 */
package com.alnerex.cas.license;

import com.sun.jna.Native;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NativeLicenseDecoder implements LicenseDecoder {
    private static Log logger = LogFactory.getLog(NativeLicenseDecoder.class);

    private static NativeLicenseDecoder instance = new NativeLicenseDecoder();

    private LICCHK licchk;

    public static NativeLicenseDecoder getInstance() {
        return instance;
    }

    private NativeLicenseDecoder() {
        try {
            // Asks JNA to turn native memory faults into Java errors where the platform supports
            // it, so the catch in decode can handle them.
            Native.setProtected(true);
            licchk = (LICCHK) Native.loadLibrary("LICCHK", LICCHK.class);
        } catch (Throwable e) {
            logger.error("License check library error,please check if borlndmm.dll,DESUTIL.dll,LICCHK.dll in path", e);
        }
    }

    public String decode(String tokenStr) {
        try {
            // Round-trips the result through the platform default charset. A null result from the
            // native call throws here, is caught, and yields null.
            return new String(licchk.CheckGtisEGOVLicense(tokenStr).getBytes());
        } catch (Throwable e) {
            logger.error("jna invoke error", e);
            return null;
        }
    }
}
