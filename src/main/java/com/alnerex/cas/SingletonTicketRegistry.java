/*
 * Keeps tickets in an in-memory concurrent map and, by default, lets each principal hold one
 * ticket-granting ticket at a time: adding a new one expires and removes that user's previous one.
 * Two side maps record the newest ticket id per principal id and the client IP captured for each
 * ticket-granting ticket. deleteTicket clears all three maps, and getIp serves the IP lookup used
 * to list sessions. addTicket reads the IP through RequestContextHolder, so ticket-granting
 * tickets must be added on a thread bound to an HTTP request.
 */
package com.alnerex.cas;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.ticket.Ticket;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.registry.AbstractTicketRegistry;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SingletonTicketRegistry extends AbstractTicketRegistry {

    /**
     * When true, older tickets stay valid and userTicketIds only tracks the newest one.
     */
    private boolean allowMultiSession = false;

    private final Map<String, Ticket> cache;

    /**
     * Maps principal id to latest ticket-granting ticket id, while ips is keyed by ticket id.
     */
    private final Map<String, String> userTicketIds = new ConcurrentHashMap<String, String>();
    private final Map<String, String> ips = new ConcurrentHashMap<String, String>();

    public SingletonTicketRegistry() {
        this.cache = new ConcurrentHashMap<String, Ticket>();
    }

    public SingletonTicketRegistry(final int initialCapacity, final float loadFactor, final int concurrencyLevel) {
        this.cache = new ConcurrentHashMap<String, Ticket>(initialCapacity, loadFactor, concurrencyLevel);
    }

    public void setAllowMultiSession(boolean allowMultiSession) {
        this.allowMultiSession = allowMultiSession;
    }

    public String getIp(String ticketId) {
        return ips.get(ticketId);
    }

    public void addTicket(final Ticket ticket) {
        Assert.notNull(ticket, "ticket cannot be null");
        if (this.log.isDebugEnabled()) {
            this.log.debug("Added ticket [" + ticket.getId() + "] to registry.");
        }

        final String userId = getUserId(ticket);

        // Only ticket-granting tickets yield a user id, so other tickets go straight into the
        // cache.
        if (userId != null) {
            final String oldTicketId = userTicketIds.get(userId);
            if (!allowMultiSession && oldTicketId != null) {
                final Ticket oldTicket = cache.get(oldTicketId);
                if (oldTicket != null) {
                    ((TicketGrantingTicket) oldTicket).expire();
                    deleteTicket(oldTicket.getId());

                }
            }
            // This must follow deleteTicket above, because that call removes the user's entry;
            // putting the new id first would have it removed again.
            userTicketIds.put(userId, ticket.getId());
            // Outside a request-bound thread, getRequestAttributes returns null and this line
            // throws before the ticket is cached.
            ips.put(ticket.getId(), getClientIP(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest()));
        }
        cache.put(ticket.getId(), ticket);
    }

    public static String getClientIP(HttpServletRequest request) {
        // 获取Nginx传递过来的请求真实IP
        String xForwardedFor = StringUtils.trimWhitespace(request
                .getHeader("$wsra"));
        if (StringUtils.hasLength(xForwardedFor)) {
            return xForwardedFor;
        }
        xForwardedFor = StringUtils
                .trimWhitespace(request.getHeader("X-Real-IP"));
        if (StringUtils.hasLength(xForwardedFor)) {
            return xForwardedFor;
        }
        xForwardedFor = StringUtils.trimWhitespace(request
                .getHeader("X-Forwarded-For"));
        if (StringUtils.hasLength(xForwardedFor)) {
            int commaIndex = xForwardedFor.indexOf(',');
            // A value starting with a comma has commaIndex 0 and is returned whole.
            if (commaIndex > 0) {
                return xForwardedFor.substring(0, commaIndex);
            }
            return xForwardedFor;
        }

        return request.getRemoteAddr();
    }

    public Ticket getTicket(final String ticketId) {
        if (ticketId == null) {
            return null;
        }

        if (this.log.isDebugEnabled()) {
            this.log.debug("Attempting to retrieve ticket [" + ticketId + "]");
        }

        final Ticket ticket = this.cache.get(ticketId);

        if (ticket != null) {
            this.log.debug("Ticket [" + ticketId + "] found in registry.");
        }
        return ticket;
    }

    public boolean deleteTicket(final String ticketId) {
        if (ticketId == null) {
            return false;
        }

        if (this.log.isDebugEnabled()) {
            this.log.debug("Removing ticket [" + ticketId + "] from registry");
        }
        // The user id is read before the cache entry is removed, because getTicket looks it up in
        // the cache.
        final String userId = getUserId(getTicket(ticketId));
        if (userId != null)
            userTicketIds.remove(userId);
        ips.remove(ticketId);

        return this.cache.remove(ticketId) != null;
    }

    public Collection<Ticket> getTickets() {
        // A read-only live view over the cache values, not a snapshot.
        return Collections.unmodifiableCollection(this.cache.values());
    }

    private String getUserId(Ticket ticket) {
        if (ticket instanceof TicketGrantingTicket) {
            return ((TicketGrantingTicket) ticket).getAuthentication().getPrincipal().getId();
        }
        return null;
    }
}
