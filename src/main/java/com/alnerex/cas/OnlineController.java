package com.alnerex.cas;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.ticket.Ticket;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.registry.TicketRegistry;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.util.HtmlUtils;

public class OnlineController extends AbstractController {
    private final TicketRegistry ticketRegistry;

    public OnlineController(final TicketRegistry ticketRegistry) {
        this.ticketRegistry = ticketRegistry;
    }

    protected ModelAndView handleRequestInternal(final HttpServletRequest request,
                                                 final HttpServletResponse response)
            throws Exception {

        final StringBuilder sb = new StringBuilder();
        try {
            // A registry whose getTickets throws UnsupportedOperationException produces an empty
            // response body.
            final Collection<Ticket> tickets = this.ticketRegistry.getTickets();
            for (Ticket ticket : tickets) {
                if (!ticket.isExpired() && ticket instanceof TicketGrantingTicket) {
                    sb.append(HtmlUtils.htmlEscape(String.valueOf(((TicketGrantingTicket) ticket).getAuthentication().getPrincipal().getId())));
                    sb.append(",").append(ticket.getCreationTime());
                    // The cast requires the injected registry to be a SingletonTicketRegistry; a
                    // ticket with no recorded IP prints the text null.
                    sb.append(",").append(HtmlUtils.htmlEscape(String.valueOf(((SingletonTicketRegistry) ticketRegistry).getIp(ticket.getId()))) + ";");
                }
            }

        } catch (UnsupportedOperationException ignored) {
        }
        response.setContentType("text/html;charset=utf-8");
        response.getWriter().print(sb);
        return null;
    }
}
