/*
 * Reuses the CAS login form action, removing its validator once inherited initialisation finishes.
 */
package com.alnerex.cas;

public class AuthenticationViaFormAction extends org.jasig.cas.web.flow.AuthenticationViaFormAction {
    @Override
    protected void initAction() {
        super.initAction();
        // 关闭表单校验
        this.setValidator(null);
    }
}
