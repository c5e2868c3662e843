/*
 * Builds the server's authentication for tests from the webapp's XML files under
 * src/main/webapp/WEB-INF, read relative to the working directory, and each setting string
 * overrides cas.properties. The constructor wires a real CentralAuthenticationServiceImpl to the
 * deployer's authenticationManager and to one shared registry, then binds the mock request to the
 * current thread. login and principal go through that service and registry, and servletBean lends
 * the same two to controller and action beans. Callers must call close when done, as every test
 * class here does after each test.
 */
package com.alnerex.cas;

import java.util.Collections;

import org.jasig.cas.CentralAuthenticationServiceImpl;
import org.jasig.cas.authentication.AuthenticationManager;
import org.jasig.cas.authentication.principal.Credentials;
import org.jasig.cas.services.DefaultServicesManagerImpl;
import org.jasig.cas.services.InMemoryServiceRegistryDaoImpl;
import org.jasig.cas.services.RegisteredService;
import org.jasig.cas.services.RegisteredServiceImpl;
import org.jasig.cas.ticket.TicketCreationException;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.support.TimeoutExpirationPolicy;
import org.jasig.cas.util.DefaultUniqueTicketIdGenerator;
import org.jasig.cas.util.HttpClient;
import org.jasig.cas.util.UniqueTicketIdGenerator;
import org.jasig.cas.web.support.CookieRetrievingCookieGenerator;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The server's authentication as the webapp's own deployerConfigContext.xml, cas-servlet.xml and
 * cas.properties wire it, with the given settings overridden, and one request to run it in.
 */
public class CasContext {
    /**
     * One registry serves cas, every servletBean factory and principal, so a ticket created by a
     * controller can be read back here.
     */
    public final SingletonTicketRegistry registry = new SingletonTicketRegistry();
    public final CentralAuthenticationServiceImpl cas = new CentralAuthenticationServiceImpl();
    public final MockHttpServletRequest request = new MockHttpServletRequest("POST", "/cas/login");
    public final MockHttpServletResponse response = new MockHttpServletResponse();
    private final String[] settings;
    /**
     * Kept so close can destroy the singletons this factory created.
     */
    private final DefaultListableBeanFactory deployer;

    public CasContext(String... settings) {
        this.settings = settings;
        deployer = beans("deployerConfigContext.xml");
        // Registered before any bean is fetched, so a definition that refers to httpClient gets
        // this instance.
        deployer.registerSingleton("httpClient", new HttpClient());
        cas.setAuthenticationManager((AuthenticationManager) deployer.getBean("authenticationManager"));
        cas.setTicketRegistry(registry);
        cas.setTicketGrantingTicketUniqueTicketIdGenerator(new DefaultUniqueTicketIdGenerator());
        cas.setUniqueTicketIdGeneratorsForService(Collections.<String, UniqueTicketIdGenerator>emptyMap());
        // Ticket-granting tickets time out after 60000 ms, which is one minute.
        cas.setTicketGrantingTicketExpirationPolicy(new TimeoutExpirationPolicy(60000));
        // Binds the mock request to this thread, so code that looks up the current request through
        // RequestContextHolder sees this one.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    private DefaultListableBeanFactory beans(String file) {
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(beans).loadBeanDefinitions(new FileSystemResource("src/main/webapp/WEB-INF/" + file));
        PropertyPlaceholderConfigurer configurer = new PropertyPlaceholderConfigurer();
        configurer.setLocation(new FileSystemResource("src/main/webapp/WEB-INF/cas.properties"));
        // The setting "x=" gives x the empty string, which setNullValue("") below then resolves as
        // null.
        configurer.setProperties(StringUtils.splitArrayElementsIntoProperties(settings, "="));
        // With local override on, a setting such as "logicCheck.enabled=false" wins over whatever
        // cas.properties holds for that key.
        configurer.setLocalOverride(true);
        configurer.setNullValue("");
        // Applied by hand rather than registered as a post-processor, so placeholders are resolved
        // before the first getBean creates anything.
        configurer.postProcessBeanFactory(beans);
        return beans;
    }

    /** A bean of cas-servlet.xml, with the root context's beans it refers to; http://app.example/** is the one service. */
    public Object servletBean(String name) {
        // Each call builds a fresh factory, so two calls give distinct beans that still share cas
        // and registry.
        DefaultListableBeanFactory servlet = beans("cas-servlet.xml");
        RegisteredServiceImpl service = new RegisteredServiceImpl();
        service.setServiceId("http://app.example/**");
        InMemoryServiceRegistryDaoImpl services = new InMemoryServiceRegistryDaoImpl();
        services.setRegisteredServices(Collections.<RegisteredService>singletonList(service));
        servlet.registerSingleton("servicesManager", new DefaultServicesManagerImpl(services));
        servlet.registerSingleton("centralAuthenticationService", cas);
        servlet.registerSingleton("ticketRegistry", registry);
        servlet.registerSingleton("ticketGrantingTicketCookieGenerator", cookieGenerator("CASTGC"));
        servlet.registerSingleton("warnCookieGenerator", cookieGenerator("CASPRIVACY"));
        return servlet.getBean(name);
    }

    private static CookieRetrievingCookieGenerator cookieGenerator(String name) {
        CookieRetrievingCookieGenerator generator = new CookieRetrievingCookieGenerator();
        generator.setCookieName(name);
        return generator;
    }

    /** The principal a login with these credentials gets, or the code it is refused with. */
    public String login(Credentials credentials) {
        try {
            return principal(cas.createTicketGrantingTicket(credentials));
        } catch (TicketCreationException e) {
            // The code is the refusal key, e.g. "error.authentication.credentials.password" for a
            // wrong password. Any other exception propagates.
            return e.getCode();
        }
    }

    public String principal(String ticketGrantingTicketId) {
        // The id must name a ticket-granting ticket held in registry; the cast fails for any other
        // ticket kind.
        return ((TicketGrantingTicket) registry.getTicket(ticketGrantingTicketId)).getAuthentication().getPrincipal().getId();
    }

    /** Closes the in-memory database. */
    public void close() {
        deployer.destroySingletons();
    }
}
