/*
 * Configures the CAS login form action to bind IDCardUsernamePasswordCredentials under the name
 * "credentials" when no form class is set.
 */
package com.alnerex.cas;

import com.alnerex.cas.support.id.IDCardUsernamePasswordCredentials;

public class IDCardAuthenticationViaFormAction extends org.jasig.cas.web.flow.AuthenticationViaFormAction {
    @Override
    protected void initAction() {
        if (getFormObjectClass() == null) {
            setFormObjectClass(IDCardUsernamePasswordCredentials.class);
            setFormObjectName("credentials");
            this.setValidator(null);
        }
        // The validator is cleared again afterwards, so it stays null whatever inherited
        // initialisation sets.
        super.initAction();
        // 关闭表单校验
        this.setValidator(null);
    }
}
