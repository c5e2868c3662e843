/*
 * Logs a user in from USB-key and password request parameters: it fills a credentials object from
 * the request, asks the CAS service for a ticket-granting ticket, stores it in a cookie, then
 * redirects or writes a short result body. A missing username or a rejected ticket request renders
 * the casLoginView with the configured login mode instead. The flow executor and argument handler
 * are checked after configuration, and createRequestHandler and toModelAndView turn Spring Web
 * Flow response instructions into ModelAndView objects, though handleRequestInternal itself uses
 * neither.
 */
package com.alnerex.cas.support.usbKey;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.CentralAuthenticationService;
import org.jasig.cas.authentication.principal.SimpleWebApplicationServiceImpl;
import org.jasig.cas.services.ServicesManager;
import org.jasig.cas.ticket.TicketException;
import org.jasig.cas.web.support.CookieRetrievingCookieGenerator;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.webflow.context.ExternalContext;
import org.springframework.webflow.execution.support.ApplicationView;
import org.springframework.webflow.execution.support.ExternalRedirect;
import org.springframework.webflow.execution.support.FlowDefinitionRedirect;
import org.springframework.webflow.execution.support.FlowExecutionRedirect;
import org.springframework.webflow.executor.FlowExecutor;
import org.springframework.webflow.executor.ResponseInstruction;
import org.springframework.webflow.executor.support.FlowExecutorArgumentHandler;
import org.springframework.webflow.executor.support.FlowRequestHandler;
import org.springframework.webflow.executor.support.RequestParameterFlowExecutorArgumentHandler;
import org.springframework.webflow.executor.support.ResponseInstructionHandler;

public class UsbKeyLoginController extends AbstractController implements InitializingBean {

	private FlowExecutor flowExecutor;
	
	/**
	 * Used only after a successful login without a matching url parameter; when non-null the
	 * response redirects here, otherwise a literal result body is written.
	 */
	private String redirecUrl;
	
	/**
	 * Copied into the credentials' U_encKey when non-empty; it comes from configuration, never
	 * from the request.
	 */
	private String usbKey;
	/**
	 * Added to every casLoginView model this controller returns, on both the failure and the
	 * no-username paths.
	 */
	private String loginMode;
	
	public void setRedirecUrl(String redirecUrl) {
		this.redirecUrl = redirecUrl;
	}
	
	public void setUsbKey(String usbKey) {
		this.usbKey = usbKey;
	}
	
	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}

	/**
	 * setDefaultFlowId writes into whichever handler is held here, so calling setArgumentHandler
	 * afterwards drops a default flow id set earlier.
	 */
	private FlowExecutorArgumentHandler argumentHandler = new RequestParameterFlowExecutorArgumentHandler();

	/**
	 * Not checked by afterPropertiesSet, yet needed whenever a request carries a u_username, as is
	 * the cookie generator below.
	 */
	private CentralAuthenticationService centralAuthenticationService;
	
	private CookieRetrievingCookieGenerator ticketGrantingTicketCookieGenerator;

	/**
	 * Consulted only when the request has a non-empty url parameter.
	 */
	private ServicesManager servicesManager;

	public UsbKeyLoginController() {
		// prevent caching here for flow requests (overrides
		// AbstractController default)
		setCacheSeconds(0);
	}

	/**
	 * Returns the flow executor in use by this controller.
	 */
	public FlowExecutor getFlowExecutor() {
		return flowExecutor;
	}

	/**
	 * Sets the flow executor service this action delegates to for managing
	 * individual executions of flows defined in the flow registry.
	 * 
	 * @param flowExecutor
	 *            the flow executor service
	 */
	public void setFlowExecutor(FlowExecutor flowExecutor) {
		this.flowExecutor = flowExecutor;
	}

	/**
	 * Returns the argument handler in use by this controller.
	 */
	public FlowExecutorArgumentHandler getArgumentHandler() {
		return argumentHandler;
	}

	/**
	 * Sets the argument handler in use by this controller. The default value is
	 * {@link RequestParameterFlowExecutorArgumentHandler}.
	 * 
	 * @param argumentHandler
	 *            the flow executor argument handler
	 */
	public void setArgumentHandler(FlowExecutorArgumentHandler argumentHandler) {
		this.argumentHandler = argumentHandler;
	}

	/**
	 * Sets the value for the <code>defaultFlowId</code> property on the
	 * argument handler. Used to configure a
	 * default flow definition for this controller to launch new executions
	 * with.
	 * 
	 * @param defaultFlowId
	 *            the default flow id
	 */
	public void setDefaultFlowId(String defaultFlowId) {
		// Delegates to the current handler instead of storing the value, so the order of setter
		// calls matters (see the argumentHandler field).
		argumentHandler.setDefaultFlowId(defaultFlowId);
	}

	/**
	 * Called by Spring once properties are set; it asserts only the flow executor and argument
	 * handler, not the CAS service, cookie generator or services manager.
	 */
	public void afterPropertiesSet() {
		Assert.notNull(flowExecutor, "The flow executor property is required");
		Assert
				.notNull(argumentHandler,
						"The argument handler property is required");
	}
	
	//初始化对象
    private UsbKeyCredentials getUsbKeyCredentials(HttpServletRequest request) throws UnsupportedEncodingException, ParseException{
		// The object is new, so each empty check below depends only on UsbKeyCredentials' own
		// defaults; with null or empty defaults every field takes the request parameter of the
		// same name, and an absent parameter leaves it null.
		UsbKeyCredentials usbKeyCredentials = new UsbKeyCredentials();
		if(usbKeyCredentials.getU_username() == null || usbKeyCredentials.getU_username().equals("")){
			usbKeyCredentials.setU_username(request.getParameter("u_username"));
		}
		if(usbKeyCredentials.getU_password()== null || usbKeyCredentials.getU_password().equals("")){
			usbKeyCredentials.setU_password(request.getParameter("u_password"));
		}
		if(usbKeyCredentials.getU_key()== null || usbKeyCredentials.getU_key().equals("")){
			usbKeyCredentials.setU_key(request.getParameter("u_key"));
		}
		if(usbKeyCredentials.getRnd()== null || usbKeyCredentials.getRnd().equals("")){
			usbKeyCredentials.setRnd(request.getParameter("rnd"));
		}
		if(usbKeyCredentials.getReturn_EncData()== null || usbKeyCredentials.getReturn_EncData().equals("")){
			usbKeyCredentials.setReturn_EncData(request.getParameter("return_EncData"));
		}
		if(usbKeyCredentials.getUsername() == null || usbKeyCredentials.getUsername().equals("")){
			usbKeyCredentials.setUsername(request.getParameter("username"));
		}
		if(usbKeyCredentials.getPassword()== null || usbKeyCredentials.getPassword().equals("")){
			usbKeyCredentials.setPassword(request.getParameter("password"));
		}
		// An empty or null configured key leaves U_encKey at its default.
		if(usbKey!=null && !usbKey.equals("")){
			usbKeyCredentials.setU_encKey(usbKey);
		}
		return usbKeyCredentials;
	}

	protected ModelAndView handleRequestInternal(final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {
		// Never null here, since getUsbKeyCredentials always returns a new object.
		UsbKeyCredentials credentials =  this.getUsbKeyCredentials(request);
		String url = request.getParameter("url");
		// Only u_username decides the path; a request with username and password but no u_username
		// falls through to the login view without any authentication attempt.
		if(credentials != null && credentials.getU_username() != null && !"".equals(credentials.getU_username())){
			// The old ticket cookie is cleared before the attempt, so a failed login also leaves
			// the browser without its previous ticket cookie.
			this.ticketGrantingTicketCookieGenerator.removeCookie(response);
			
			try {
				//创建TGT
				ticketGrantingTicketCookieGenerator.addCookie(request,response,this.centralAuthenticationService.createTicketGrantingTicket(credentials));
			} catch (TicketException e) {
				// A TicketException from ticket creation means the credentials were rejected; the
				// login view is shown with an error message and the login mode.
				ModelAndView mav = new ModelAndView("casLoginView");
				mav.addObject("error", "提供凭证有误！");
				mav.addObject("loginMode", loginMode);
				return mav;
			}
			// The url is followed only if the services manager recognises it as a registered
			// service; for example, an unregistered url skips this branch and uses redirecUrl or
			// the result body instead.
			if(url != null && !"".equals(url) && servicesManager.matchesExistingService(new SimpleWebApplicationServiceImpl(url))){
				response.sendRedirect(url);
				return null;
			}

			if(this.redirecUrl!=null){
				response.sendRedirect(this.redirecUrl);
			}else{
				// Writes the literal text {result:true} to the response body for callers that
				// expect a reply instead of a redirect.
				response.getWriter().write("{result:true}");
			}
			// Returning null tells Spring MVC the response has already been written, so no view is
			// rendered.
			return null;
		}
		// Reached when u_username is null or empty.
		ModelAndView mav = new ModelAndView("casLoginView");
		mav.addObject("loginMode", loginMode);
		return mav;
	}

	protected FlowRequestHandler createRequestHandler() {
		// Pairs the configured executor and argument handler; handleRequestInternal does not go
		// through this handler.
		return new FlowRequestHandler(getFlowExecutor(), getArgumentHandler());
	}

	protected ModelAndView toModelAndView(
			final ResponseInstruction responseInstruction,
			final ExternalContext context) {
		// handleQuietly dispatches to the handle method matching the instruction's type, each of
		// which stores a ModelAndView via setResult, and getResult returns it for the cast.
		return (ModelAndView) new ResponseInstructionHandler() {
			protected void handleApplicationView(ApplicationView view)
					throws Exception {
				// Copies the view's model so exposing the flow execution key does not change the
				// map held by the view.
				Map model = new HashMap(view.getModel());
				// expose the flow execution key, so it is remembered in the
				// view
				// this effectively embeds the flow location as separate hidden
				// fields in the rendered view form
				argumentHandler.exposeFlowExecutionContext(responseInstruction
						.getFlowExecutionKey(), responseInstruction
						.getFlowExecutionContext(), model);
				setResult(new ModelAndView(view.getViewName(), model));
			}

			protected void handleFlowDefinitionRedirect(
					FlowDefinitionRedirect redirect) throws Exception {
				// Builds a URL that starts a new execution of the redirect's flow definition.
				String flowUrl = argumentHandler.createFlowDefinitionUrl(
						redirect, context);
				setResult(new ModelAndView(new RedirectView(flowUrl)));
			}

			protected void handleFlowExecutionRedirect(
					FlowExecutionRedirect redirect) throws Exception {
				// Builds a URL back to the current execution using its key, so the browser resumes
				// the same flow after the redirect.
				String flowExecutionUrl = argumentHandler
						.createFlowExecutionUrl(responseInstruction
								.getFlowExecutionKey(), responseInstruction
								.getFlowExecutionContext(), context);
				setResult(new ModelAndView(new RedirectView(flowExecutionUrl)));
			}

			protected void handleExternalRedirect(ExternalRedirect redirect)
					throws Exception {
				// The flow execution key is passed along so the external URL can carry it.
				String externalUrl = argumentHandler.createExternalUrl(
						redirect, responseInstruction.getFlowExecutionKey(),
						context);
				setResult(new ModelAndView(new RedirectView(externalUrl)));
			}

			protected void handleNull() throws Exception {
				// A null instruction yields a null ModelAndView, which Spring MVC reads as an
				// already-handled response.
				setResult(null);
			}
		}.handleQuietly(responseInstruction).getResult();
	}

	/**
	 * @return the centralAuthenticationService
	 */
	public CentralAuthenticationService getCentralAuthenticationService() {
		return centralAuthenticationService;
	}

	/**
	 * @param centralAuthenticationService the centralAuthenticationService to set
	 */
	public void setCentralAuthenticationService(
			CentralAuthenticationService centralAuthenticationService) {
		this.centralAuthenticationService = centralAuthenticationService;
	}

	/**
	 * @return the ticketGrantingTicketCookieGenerator
	 */
	public CookieRetrievingCookieGenerator getTicketGrantingTicketCookieGenerator() {
		return ticketGrantingTicketCookieGenerator;
	}

	/**
	 * @param ticketGrantingTicketCookieGenerator the ticketGrantingTicketCookieGenerator to set
	 */
	public void setTicketGrantingTicketCookieGenerator(
			CookieRetrievingCookieGenerator ticketGrantingTicketCookieGenerator) {
		this.ticketGrantingTicketCookieGenerator = ticketGrantingTicketCookieGenerator;
	}

	public void setServicesManager(ServicesManager servicesManager) {
		this.servicesManager = servicesManager;
	}
}
