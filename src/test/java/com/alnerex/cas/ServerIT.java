/*
 * Talks to the running server with plain HttpURLConnection and never follows redirects, so
 * Location and Set-Cookie can be inspected. Each reply is reduced to an Answer, whose text is
 * searched with regexes. login first fetches the page for its lt value and session cookie and then
 * posts the form in that session. singleSignOn probes whether a CASTGC cookie alone still yields a
 * service ticket.
 */
package com.alnerex.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The jobs of the running server over HTTP, with Jetty and the check stub started by the build. */
public class ServerIT {
    private static final String CAS = "http://localhost:8080/cas";
    private static final String SERVICE = "http://app.example/tddj/";

    private static final class Answer {
        String location;
        String cookies;
        String body;

        /** The first group of the pattern in the headers or body, or null. */
        String find(String regex) {
            // The three parts are joined with no separator, and a missing Location or Set-Cookie
            // shows up as the text "null".
            Matcher matcher = Pattern.compile(regex).matcher(location + cookies + body);
            return matcher.find() ? matcher.group(1) : null;
        }

        String ticketGrantingCookie() {
            // Keeps "CASTGC=TGT-..." up to the first ';', ready to send back as a Cookie header.
            // It returns null when no such cookie was set.
            return find("(CASTGC=TGT-[^;]*)");
        }
    }

    private static Answer request(String path, String cookie, String form, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(CAS + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Statuses of 400 or more come from the error stream, so error pages can still be
        // searched.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        Answer answer = new Answer();
        answer.location = connection.getHeaderField("Location");
        // The header list prints as "[a, b]", or as "null" when the reply set no cookie.
        answer.cookies = String.valueOf(connection.getHeaderFields().get("Set-Cookie"));
        answer.body = new String(in.readAllBytes(), "UTF-8");
        return answer;
    }

    private static Answer login(String service, String form) throws IOException {
        String path = service == null ? "/login" : "/login?service=" + URLEncoder.encode(service, "UTF-8");
        Answer page = request(path, null, null);
        String loginTicket = page.find("name=\"lt\" value=\"([^\"]*)\"");
        // The lt value and the JSESSIONID from the page are sent back together, so the submit
        // lands in the session that served the page.
        return request(path, page.find("(JSESSIONID=[^;]*)"), "_eventId=submit&lt=" + loginTicket + "&" + form);
    }

    /** Whether the ticket-granting cookie still gives a service ticket without a login. */
    private static boolean singleSignOn(String ticketGrantingCookie) throws IOException {
        // A live cookie makes the server redirect with "ticket=ST-" in Location; an ended session
        // does not.
        return request("/login?service=" + URLEncoder.encode(SERVICE, "UTF-8"), ticketGrantingCookie, null).find("(ticket=ST-)") != null;
    }

    @Test
    public void loginPageShowsTheTitleSetting() throws IOException {
        assertTrue(request("/login", null, null).body.contains("<title>统一身份认证</title>"));
    }

    @Test
    public void passwordLoginRedirectsToTheServiceWithATicketThatValidates() throws IOException {
        Answer login = login(SERVICE, "username=zhangsan&password=zs123456");
        String validation = request("/serviceValidate?service=" + URLEncoder.encode(SERVICE, "UTF-8") + "&ticket=" + login.find("ticket=(ST-[^&]*)"), null, null).body;
        assertTrue(validation.contains("<cas:user>zhangsan</cas:user>"));
        // A null service posts to the bare /login, and the refusal is read from the page body.
        assertTrue(login(null, "username=zhangsan&password=wrong").body.contains("The password you provided is wrong."));
    }

    @Test
    public void aUserTheBusinessCheckRefusesSeesItsMessage() throws IOException {
        assertTrue(login(null, "username=zhaoliu&password=zl123456").body.contains("该账号已被停用，请联系管理员！"));
    }

    @Test
    public void customLoginTakesTheZkrSessionUserAndEndsTheSessionItIsSent() throws IOException {
        Answer first = request("/customLogin", null, "user_card=x&session_id=S-LISI");
        assertEquals("{result:true}", first.body);
        // Sending the first cookie while logging in as another session's user ends the first
        // session, and url turns the reply into a redirect.
        Answer second = request("/customLogin", first.ticketGrantingCookie(), "user_card=x&session_id=S-ZHANGSAN&url=" + SERVICE);
        assertEquals(SERVICE, second.location);
        assertFalse(singleSignOn(first.ticketGrantingCookie()));
        assertTrue(singleSignOn(second.ticketGrantingCookie()));
        assertTrue(request("/customLogin", null, "user_card=x&session_id=S-UNKNOWN").body.startsWith("{result:false,error:"));
    }

    @Test
    public void usbKeyLoginCreatesTheSessionOrShowsTheLoginView() throws IOException {
        Answer login = request("/usbKeyLogin", null, "u_username=key&username=wangwu&password=ww123456");
        assertEquals("{result:true}", login.body);
        assertTrue(singleSignOn(login.ticketGrantingCookie()));
        assertTrue(request("/usbKeyLogin", null, "u_username=key&username=wangwu&password=wrong").body.contains("提供凭证有误！"));
        // Without u_username no session is created, and the usbKeyLogin form is shown instead.
        Answer noKey = request("/usbKeyLogin", null, "username=wangwu&password=ww123456");
        assertTrue(noKey.body.contains("action=\"usbKeyLogin\""));
        assertNull(noKey.ticketGrantingCookie());
    }

    @Test
    public void aSecondLoginEndsTheFirstAndOnlineListsTheUserOnceUntilLogout() throws IOException {
        String form = "u_username=key&username=lisi&password=ls123456";
        String first = request("/usbKeyLogin", null, form).ticketGrantingCookie();
        String second = request("/usbKeyLogin", null, form, "X-Forwarded-For", "10.0.0.9, 10.0.0.10").ticketGrantingCookie();
        assertFalse(singleSignOn(first));
        assertTrue(singleSignOn(second));
        String online = request("/online", null, null).body;
        // /online must be zero or more "name,digits,ip;" records.
        assertTrue(online, online.matches("([^,;]+,\\d+,[^,;]+;)*"));
        // Splitting "a,1,x;lisi,2,y;" on "(^|;)lisi," gives two pieces, so there is exactly one
        // lisi record.
        assertEquals(online, 1, online.split("(^|;)lisi,", -1).length - 1);
        assertTrue(online, Pattern.compile("(^|;)lisi,\\d+,10\\.0\\.0\\.9;").matcher(online).find());
        request("/logout", second, null);
        assertFalse(request("/online", null, null).body.contains("lisi,"));
    }
}
