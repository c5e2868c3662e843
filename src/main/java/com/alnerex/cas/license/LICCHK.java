/*
 * A JNA mapping of the native LICCHK library's one license-check function, which takes and returns
 * a string.
 */
package com.alnerex.cas.license;

import com.sun.jna.Library;

public interface LICCHK extends Library {
    String CheckGtisEGOVLicense(String param);
}
