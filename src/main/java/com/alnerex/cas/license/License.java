/*
 * Holds a decoded license, made of the set of granted codes and the expiry date.
 */
package com.alnerex.cas.license;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class License {
    private Set<String> codes;
    private Date expire;

    public Set<String> getCodes() {
        return codes;
    }

    /**
     * Copies the array into a HashSet, so duplicates collapse and lookups in hasLicense stay
     * cheap.
     */
    public void setCodes(String[] codes) {
        Set<String> set = new HashSet<>();
        Collections.addAll(set, codes);
        this.codes = set;
    }

    public Date getExpire() {
        return expire;
    }

    public void setExpire(Date expire) {
        this.expire = expire;
    }
}
