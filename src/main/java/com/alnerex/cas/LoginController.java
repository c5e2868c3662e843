/*
 * Extends the Spring Web Flow controller so every model it renders carries a casTitle attribute,
 * taken from the configured property.
 */
package com.alnerex.cas;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.webflow.context.ExternalContext;
import org.springframework.webflow.executor.ResponseInstruction;
import org.springframework.webflow.executor.mvc.FlowController;

public class LoginController extends FlowController {
    private String casTitle;

    public String getCasTitle() {
        return casTitle;
    }

    public void setCasTitle(String casTitle) {
        this.casTitle = casTitle;
    }
    @Override
    protected ModelAndView toModelAndView(ResponseInstruction responseInstruction, ExternalContext context) {
        ModelAndView model = super.toModelAndView(responseInstruction, context);
        // Turning null into an empty string updates the field itself, so views never receive null
        // and later calls skip this branch.
        if(casTitle == null)casTitle="";
        model.addObject("casTitle", casTitle);
        return model;
    }
}
