/*
 * A Spring MVC interceptor that checks the license before each request reaches its handler. On
 * first use it builds one shared LicenseManager. It wires in the native decoder and loads the
 * license only when the manager reports that checking is enabled. While checking is enabled, it
 * redirects to license.jsp with type 1 when no license is loaded, type 2 when the license has
 * expired, and type 3 when the requested service's application is not covered. Otherwise it passes
 * the request on to the superclass.
 */
package com.alnerex.cas;

import com.alnerex.cas.license.LicenseManager;
import com.alnerex.cas.license.NativeLicenseDecoder;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jasig.cas.authentication.principal.Service;
import org.jasig.cas.web.support.ArgumentExtractor;
import org.jasig.cas.web.support.WebUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class AuthenticationInterceptor extends HandlerInterceptorAdapter {
    private static Log logger = LogFactory.getLog(AuthenticationInterceptor.class);

    /**
     * Created once under the lock in preHandle and shared by all later requests; volatile lets the
     * unlocked null check see the assignment made by another thread.
     */
    private volatile LicenseManager licenseManager;
    /**
     * Passed to WebUtils.getService to find the CAS service named in the request.
     */
    private List<ArgumentExtractor> argumentExtractors;

    public void setArgumentExtractors(List<ArgumentExtractor> argumentExtractors) {
        this.argumentExtractors = argumentExtractors;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (licenseManager == null) {
            synchronized (this) {
                if (licenseManager == null) {
                    logger.info("init license");
                    licenseManager = new LicenseManager();
                    // Any failure while loading is only logged, so the manager stays in place
                    // without a license, and enabled checks then send the type 1 redirect.
                    try {
                        if (licenseManager.isEnable()) {
                            licenseManager.setLicenseDecoder(NativeLicenseDecoder.getInstance());
                            licenseManager.initLicense();
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    }
                }
            }
        }

        if (licenseManager.isEnable()) {
            if (licenseManager.getLicense() == null) {
                response.sendRedirect(request.getContextPath() + "/license.jsp?type=1");
                return false;
            }

            Date expire = licenseManager.getLicense().getExpire();
            if (expire.before(new Date())) {
                response.sendRedirect(request.getContextPath() + "/license.jsp?type=2&expire=" + LicenseManager.df.format(expire));
                return false;
            }

            Service service = WebUtils.getService(argumentExtractors, request);
            if (service != null) {
                String url = service.getId();
                int index = url.indexOf("//");
                index = url.indexOf("/", index + 2);
                String appName = url.substring(index + 1, url.indexOf("/", index + 1));
                if (!licenseManager.hasLicense(appName)) {
                    response.sendRedirect(request.getContextPath() + "/license.jsp?type=3");
                    return false;
                }
            }
        }
        return super.preHandle(request, response, handler);
    }
}
