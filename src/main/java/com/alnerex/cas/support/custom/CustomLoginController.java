/*
 * Handles a login request by first ending any existing single sign-on session for the caller, then
 * resolving a login name from request parameters, optionally by asking an external service
 * selected by customType at checkUrl. The resolved name goes into credentials marked as a simple
 * login, which are used to create a ticket-granting ticket whose id is stored in a cookie. The
 * response then redirects to the requested url when it matches a registered service, otherwise to
 * a fixed url, otherwise writes a small JSON-style result. Failures are written to the response as
 * text rather than thrown. Collaborators and settings arrive through setters, except the ticket
 * registry passed to the constructor.
 */
package com.alnerex.cas.support.custom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.inspektr.common.ioc.annotation.NotNull;
import org.jasig.cas.CentralAuthenticationService;
import org.jasig.cas.authentication.principal.SimpleWebApplicationServiceImpl;
import org.jasig.cas.services.ServicesManager;
import org.jasig.cas.ticket.TicketException;
import org.jasig.cas.ticket.registry.TicketRegistry;
import org.jasig.cas.web.support.CookieRetrievingCookieGenerator;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class CustomLoginController extends AbstractController {

    private static final String CODE_BAD = "error.authentication.credentials.bad";

    /**
     * CAS 接口
     */
    private CentralAuthenticationService centralAuthenticationService;

    /**
     *  Set the cookie generator for the TicketGrantingTicket.
     */
    private CookieRetrievingCookieGenerator ticketGrantingTicketCookieGenerator;

    /** Cookie generator for the "warn me before access" cookie. */
    @NotNull
    private CookieRetrievingCookieGenerator warnCookieGenerator;

    private final TicketRegistry ticketRegistry;

    private ServicesManager servicesManager;

    /**
     * Fallback redirect target used when the url parameter is absent or not a registered service;
     * when null, {result:true} is written instead.
     */
    private String redirecUrl;

    /**
     * Endpoint that both external checks post to.
     */
    private String checkUrl;
    /**
     * 是否校验
     */
    private String ischeck;

    /**
     * 第三方验证类型
     */
    private String customType;

    /**
     * The registry is fixed at construction; all other dependencies are set afterwards through
     * setters.
     */
    public CustomLoginController(TicketRegistry ticketRegistry) {
        this.ticketRegistry = ticketRegistry;
    }

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request,HttpServletResponse response) throws Exception {
        // 删除cas相关cookie
        final String ticketGrantingTicketId = ticketGrantingTicketCookieGenerator.retrieveCookieValue(request);
        // Ending the current session first means each call replaces, rather than reuses, the
        // caller's ticket-granting ticket and warn cookie.
        if (ticketGrantingTicketId != null) {
            centralAuthenticationService.destroyTicketGrantingTicket(ticketGrantingTicketId);
            ticketGrantingTicketCookieGenerator.removeCookie(response);
            // remove Warn cookie, if present
            warnCookieGenerator.removeCookie(response);
        }
        // 认证，创建新的cookie
        String ticketId;
        // 解析请求,获取模拟用户
        UsernamePasswordCheckCredentials credentials = new UsernamePasswordCheckCredentials();
        String userCard = request.getParameter("user_card"); //用户身份证号
        String sessionId = request.getParameter("session_id"); //用户SessionId
        String password = request.getParameter("password");
        String url = request.getParameter("url");
        //先获取系统认证信息
        System.out.println("认证信息----------------------------");
        System.out.println(userCard);
        System.out.println(url);
        //验证sessionId是否可以获取到
        String loginName = checkHasUser(sessionId,userCard);
        // A null or empty name means the check refused the user; no ticket is created and the
        // error is written as JSON-style text.
        if(loginName == null || loginName.equals("")){
            response.setContentType("text/json; charset=utf-8");
            response.getWriter().write("{result:false,error:'您提供的凭证不能通过认证，请联系管理员！'}");
            return null;
        }
        credentials.setUsername(loginName);
        credentials.setPassword(password);
        credentials.setSimpleLogin(true);
        // Generate the ticket-granting ticket and set the cookie
        if (credentials != null && credentials.getUsername() != null && !"".equals(credentials.getUsername())) {
            try {
                ticketId =
                        centralAuthenticationService.createTicketGrantingTicket(credentials);
            } catch (TicketException e) {
                // A failed ticket creation writes the exception message into the response and
                // stops without setting a cookie or redirecting.
                response.setContentType("text/json; charset=utf-8");
                response.getWriter().write("{result:false,error:'" +  e.getMessage()+"'}");
                return null;
            }
            // The cookie ties the caller's later requests to the new ticket-granting ticket.
            ticketGrantingTicketCookieGenerator.addCookie(request, response, ticketId);
        }


        // The url must be non-empty and match a registered service before the client is sent
        // there; a url outside the registry falls through to the fixed redirect or the JSON
        // result.
        if(url!=null && !"".equals(url) && servicesManager.matchesExistingService(new SimpleWebApplicationServiceImpl(url))){
            response.sendRedirect(url);
            return null;
        }

        if(this.redirecUrl!=null){
            response.sendRedirect(redirecUrl);
         }else{
              response.getWriter().write("{result:true}");
        }
        // Returning null tells Spring MVC the response is already complete, so no view is
        // rendered.
        return null;
    }


    /**
     * Returns the login name to use, or null to refuse. When ischeck is not 'true' in any case,
     * user_card is returned unchanged, e.g. ischeck unset and user_card 'A1' gives 'A1', with no
     * external call.
     */
    private String checkHasUser(String sessionId,String userCard){
        if (ischeck != null && ischeck.equalsIgnoreCase("true")) {
            try {
                // Both session_id and user_card are required when checking, even though the zkr
                // check sends only the session id.
                if (sessionId == null || sessionId.equals("") || userCard == null||userCard.equals("")) {
                    return null;
                }
                System.out.println("开始请求第三方认证信息----------------------------");
                // Only 'zkr' and 'sz' are recognized; an empty or other type refuses the login.
                if(customType == null || "".equals(customType)){
                    return null;
                }else if("zkr".equals(customType)){
                    return doCheckZkr(sessionId,userCard);
                }else if("sz".equals(customType)){
                    return doCheckSz(sessionId,userCard);
                }
                return null;
            }
            catch (Exception e) {
                // Any failure, such as a network error or an unparsable reply, is caught and
                // treated as a refusal.
                return null;
            }
        }
        return userCard;
    }

    /*******************************************************************************************************************
     * ZKR 用户认证请求
     ******************************************************************************************************************/
    private String doCheckZkr(String sessionId,String userCard) throws Exception{
        // Posts the session id with a fixed operator-info request and takes LogonName from the
        // first element of the Status array in the JSON reply, so the login name comes from the
        // service, not from user_card.
        HttpClient httpClient = new HttpClient();
        PostMethod postMethod = new PostMethod(this.checkUrl);
        try {
            NameValuePair[] data = { new NameValuePair("SessionID", sessionId),
                    new NameValuePair("events", "GetOperatorInfo"), new NameValuePair("ResultType", "Json") };
            postMethod.setRequestBody(data);
            int status = httpClient.executeMethod(postMethod);
            // Any HTTP status other than 200 yields null.
            if (status == HttpStatus.SC_OK) {
                String result = postMethod.getResponseBodyAsString();// 返回响应信息
                System.out.println("请求返回结果" + result);
                if (result != null) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null && jsonObject.containsKey("Status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Status");
                        // An empty Status array or a first element without LogonName also yields
                        // null, e.g. a reply of {"Status":[]}.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject user = jsonArray.getJSONObject(0);
                            if (user != null && user.containsKey("LogonName")) {
                                return user.getString("LogonName");
                            }
                        }
                    }
                }
            }
             return null;
        } finally {
            // Releasing in finally frees the connection even when the request or parsing throws.
            postMethod.releaseConnection();
        }
    }

    /*******************************************************************************************************************
     * SZ 用户认证请求
     ******************************************************************************************************************/
    private String doCheckSz(String sessionId,String userCard) throws Exception{
        // Posts the session id and user card; only a response body equal to "0", ignoring case,
        // approves the user, and the user card itself becomes the login name.
        HttpClient httpClient = new HttpClient();
        PostMethod postMethod = new PostMethod(checkUrl);
        try {
            NameValuePair[] data = { new NameValuePair("Session_ID", sessionId), new NameValuePair("User_Name", userCard) };
            postMethod.setRequestBody(data);
            int status = httpClient.executeMethod(postMethod);
            if (status == HttpStatus.SC_OK) {
                String result = postMethod.getResponseBodyAsString();// 返回响应信息
                System.out.println("请求返回结果" + result);
                // Any other body, e.g. "1" or "0" followed by a newline, counts as a refusal.
                if (result != null && result.equalsIgnoreCase("0")) {
                        return userCard;
                }
            }
            return null;
        } finally {
            // Released in finally for the same reason as in the zkr check.
            postMethod.releaseConnection();
        }
    }

    /*******************************************************************************************************************
     * Spring 设置
     ******************************************************************************************************************/

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public void setRedirecUrl(String redirecUrl) {
        this.redirecUrl = redirecUrl;
    }

    public void setCentralAuthenticationService(CentralAuthenticationService centralAuthenticationService) {
        this.centralAuthenticationService = centralAuthenticationService;
    }

    public void setTicketGrantingTicketCookieGenerator(CookieRetrievingCookieGenerator ticketGrantingTicketCookieGenerator) {
        this.ticketGrantingTicketCookieGenerator = ticketGrantingTicketCookieGenerator;
    }

    public void setServicesManager(ServicesManager servicesManager) {
        this.servicesManager = servicesManager;
    }

    public void setWarnCookieGenerator(CookieRetrievingCookieGenerator warnCookieGenerator) {
        this.warnCookieGenerator = warnCookieGenerator;
    }

    public String getIscheck() {
        return ischeck;
    }

    public void setIscheck(String ischeck) {
        // Only the value 'true', in any case, turns on external checking.
        this.ischeck = ischeck;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        // Expected values are 'zkr' or 'sz'; while checking is on, any other value makes every
        // login fail.
        this.customType = customType;
    }
}
