/*
 * Loads a license from the egov.license system property and answers whether an application is
 * licensed. initLicense needs a decoder set first, then parses the SYS field into
 * semicolon-separated codes and the AVA field into a yyyy-MM-dd expiry. hasLicense maps an
 * application name to a code through codeMap and accepts the exact code or a broader one.
 */
package com.alnerex.cas.license;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LicenseManager {
    /**
     * Shared formatter, used to parse the expiry here and by the interceptor to format it in the
     * type 2 redirect.
     */
    public static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    private Map<String, String> codeMap;

    private License license;

    private LicenseDecoder licenseDecoder;

    public LicenseManager() {
        initCodeMap();
    }

    /*
     * Maps application names to their license codes.
     */
    private void initCodeMap() {
        codeMap = new HashMap<String, String>();
        codeMap.put("platform", "810");
        codeMap.put("fileCenter", "811");
        codeMap.put("egovgis", "812");
        codeMap.put("office", "813");
        codeMap.put("tddj", "831");
        codeMap.put("archive", "832");
        codeMap.put("zfjc", "833");
        codeMap.put("landresource", "834");
        codeMap.put("jsegov-bl", "835");
        codeMap.put("tdsc", "836");
    }

    public void initLicense() {
        if (licenseDecoder == null) return;

        String token = System.getProperty("egov.license");
        if (token == null) return;

        token = licenseDecoder.decode(token);
        if (token == null) return;

        // Each field starts after its marker and ends at the next "&". For
        // "SYS810;811&AVA2030-01-01&", codesStr is "810;811" and expireStr is "2030-01-01".
        int index = token.indexOf("SYS");
        if (index == -1) return;
        String codesStr = token.substring(index + 3, token.indexOf("&", index));

        index = token.indexOf("AVA");
        String expireStr = token.substring(index + 3, token.indexOf("&", index));
        Date expire = null;
        try {
            expire = df.parse(expireStr);
        } catch (ParseException ignored) {
        }
        // An expiry that fails to parse leaves license null, so the license counts as absent.
        if (expire != null) {
            license = new License();
            license.setCodes(codesStr.split(";"));
            license.setExpire(expire);
        }
    }

    public void setLicenseDecoder(LicenseDecoder licenseDecoder) {
        this.licenseDecoder = licenseDecoder;
    }

    /**
     * Returns false in every case, so the interceptor creates no decoder and runs none of its
     * license checks.
     */
    public boolean isEnable() {
        return false;
    }

    public License getLicense() {
        return license;
    }

    /**
     * Also accepts codes with trailing digits zeroed, so "813" is granted by "813", "810" or
     * "800". An unmapped application, or no loaded license, gives false.
     */
    public boolean hasLicense(String appName) {
        if (license != null) {
            String code = codeMap.get(appName);
            Set<String> codes = license.getCodes();
            if (code != null) {
                if (codes.contains(code)) {
                    return true;
                }
                if (codes.contains(code.substring(0, 2) + "0")) {
                    return true;
                }
                if (codes.contains(code.substring(0, 1) + "00")) {
                    return true;
                }
            }
        }
        return false;
    }
}
