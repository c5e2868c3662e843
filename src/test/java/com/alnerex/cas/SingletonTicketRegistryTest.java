/*
 * Tests the registry with hand-built ticket-granting tickets. The two registry tests bind the mock
 * request to the thread before adding tickets, and the IP test calls the static getClientIP with
 * the request directly. JUnit makes a new instance for each test, so headers added in one test
 * never reach another.
 */
package com.alnerex.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.jasig.cas.authentication.ImmutableAuthentication;
import org.jasig.cas.authentication.principal.SimplePrincipal;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.TicketGrantingTicketImpl;
import org.jasig.cas.ticket.support.TimeoutExpirationPolicy;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SingletonTicketRegistryTest {
    private final MockHttpServletRequest request = new MockHttpServletRequest();

    private static TicketGrantingTicket ticketGrantingTicket(String id, String user) {
        // The ticket carries only a principal and expires after 60000 ms of idling, so it stays
        // valid throughout the test.
        return new TicketGrantingTicketImpl(id, new ImmutableAuthentication(new SimplePrincipal(user)), new TimeoutExpirationPolicy(60000));
    }

    @Test
    public void allowMultiSessionKeepsTheEarlierSessionOfAUser() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        SingletonTicketRegistry registry = new SingletonTicketRegistry();
        // With multiple sessions allowed, both tickets of the same user are kept. ServerIT shows
        // that a second login ends the first when the server runs with its own settings.
        registry.setAllowMultiSession(true);
        TicketGrantingTicket first = ticketGrantingTicket("TGT-1", "lisi");
        registry.addTicket(first);
        registry.addTicket(ticketGrantingTicket("TGT-2", "lisi"));
        assertFalse(first.isExpired());
        assertEquals(2, registry.getTickets().size());
    }

    @Test
    public void aDeletedTicketLeavesNoIpBehind() {
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        SingletonTicketRegistry registry = new SingletonTicketRegistry();
        registry.addTicket(ticketGrantingTicket("TGT-1", "lisi"));
        registry.deleteTicket("TGT-1");
        // Deleting the ticket must also drop the IP recorded under its id.
        assertNull(registry.getIp("TGT-1"));
    }

    @Test
    public void clientIpIsTakenFromTheFirstHeaderThatIsSet() {
        request.setRemoteAddr("10.0.0.1");
        assertEquals("10.0.0.1", SingletonTicketRegistry.getClientIP(request));
        request.addHeader("X-Forwarded-For", "10.0.0.2, 10.0.0.3");
        assertEquals("10.0.0.2", SingletonTicketRegistry.getClientIP(request));
        request.addHeader("X-Real-IP", "10.0.0.4");
        assertEquals("10.0.0.4", SingletonTicketRegistry.getClientIP(request));
        request.addHeader("$wsra", "10.0.0.5");
        assertEquals("10.0.0.5", SingletonTicketRegistry.getClientIP(request));
    }
}
