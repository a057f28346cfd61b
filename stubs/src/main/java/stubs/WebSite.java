/*
 * STAND-IN for the product's web application (not in this tree), which the
 * htmlValidator tools log into: TestHttpunit at testserver.example:8090/app/login,
 * Validation at the "url" of its properties. On 127.0.0.1 it serves the login
 * page (form "email"/"password"), checks a posted login against the users of a
 * properties file (e-mail=password) and keeps the session in a cookie. Once
 * logged in: the welcome page ("Bienvenue", table of the sections, the first
 * being "Communication"), the list and pages of the communications, the
 * forum (whose markup has an error: <b><i>new</b></i>), help (no
 * DOCTYPE), news (no encoding), the agenda (which reports an internal error,
 * marked <!--INTERNAL ERROR-->), a menu link to a page that does not exist
 * (archive: 404) and logout.
 *
 * Usage: java stubs.WebSite [port (default 8090)] [users.properties]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class WebSite extends LocalHttpServer {

    /** from, subject, text of each communication; the id is the index + 1 */
    private static final String[][] COMMUNICATIONS = {
        {"alice@site.example", "Meeting moved", "The meeting of Monday is moved to Tuesday, 10:00."},
        {"bob@site.example", "Voice mail box", "Your voice mail box is almost full."},
    };

    private final Properties users;
    private final Hashtable sessions = new Hashtable();  // session id -> e-mail
    private final SecureRandom random = new SecureRandom();

    public WebSite(int port, Properties users) throws IOException {
        super(port);
        this.users = users;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String user = (String) sessions.get(sessionId(exchange));
        if (path.equals("/app/login")) {
            if (exchange.getRequestMethod().equals("POST")) {
                login(exchange);
            } else {
                page(exchange, 200, "Login", loginForm(""));
            }
        } else if (path.equals("/app/logout")) {
            sessions.remove(sessionId(exchange));
            page(exchange, 200, "Login", loginForm("You are logged out."));
        } else if (user == null) {
            exchange.getResponseHeaders().set("Location", "/app/login");
            answer(exchange, 302, "text/html", "");
        } else if (path.equals("/app/home")) {
            page(exchange, 200, "Home", welcome(user));
        } else if (path.equals("/app/communication") && communication(query) != null) {
            String[] c = communication(query);
            page(exchange, 200, c[1], "<h1>" + escape(c[1]) + "</h1><p>From " + escape(c[0]) + "</p><p>"
                    + escape(c[2]) + "</p><p><a href=\"/app/forum\">Discuss it in the forum</a></p>");
        } else if (path.equals("/app/communications") || path.equals("/app/forum")) {
            boolean forum = path.equals("/app/forum");
            StringBuffer list = new StringBuffer(forum ? "<h1>Forum</h1><ul>" : "<h1>Communications</h1><ul>");
            for (int i = 0; i < COMMUNICATIONS.length; i++) {
                list.append("<li><a href=\"/app/communication?id=" + (i + 1) + "\">" + escape(COMMUNICATIONS[i][1])
                        + "</a> from " + escape(COMMUNICATIONS[i][0]) + (forum ? " <b><i>new</b></i>" : ""));
            }
            page(exchange, 200, forum ? "Forum" : "Communications", list + "</ul>");
        } else if (path.equals("/app/help")) {
            answer(exchange, 200, "text/html; charset=UTF-8", "<html><head>" + CHARSET
                    + "<title>Help</title></head><body><h1>Help</h1><p>Log in with your e-mail address.</p></body></html>");
        } else if (path.equals("/app/news")) {
            answer(exchange, 200, "text/html", DOCTYPE + "<html><head><title>News</title></head><body>"
                    + "<h1>News</h1><p>Version 5.1 is out.</p></body></html>");
        } else if (path.equals("/app/agenda")) {
            page(exchange, 200, "Agenda", "<!--INTERNAL ERROR--><h1>Agenda</h1><p>The agenda cannot be shown now.</p>");
        } else {
            page(exchange, 404, "Not found", "<h1>Not found</h1><p>" + escape(path) + " does not exist.</p>");
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Properties form = new Properties();
        StringTokenizer pairs = new StringTokenizer(new String(readBody(exchange), "ISO-8859-1"), "&");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.setProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String email = form.getProperty("email", "");
        String password = users.getProperty(email);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            page(exchange, 200, "Login", loginForm("Invalid e-mail address: please retype it"));
        } else if (password == null || !password.equals(form.getProperty("password"))) {
            page(exchange, 200, "Login", loginForm("Authentication failed"));
        } else {
            String id = Long.toHexString(random.nextLong());
            sessions.put(id, email);
            exchange.getResponseHeaders().set("Set-Cookie", "SESSION=" + id + "; Path=/app");
            page(exchange, 200, "Home", welcome(email));
        }
    }

    private String sessionId(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        int start = cookie == null ? -1 : cookie.indexOf("SESSION=");
        if (start < 0) {
            return "";
        }
        int end = cookie.indexOf(';', start);
        return cookie.substring(start + 8, end < 0 ? cookie.length() : end).trim();
    }

    private static String[] communication(String query) {
        try {
            int id = Integer.parseInt(query.substring(query.indexOf("id=") + 3));
            return COMMUNICATIONS[id - 1];
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String loginForm(String message) {
        return "<h1>Login</h1><p>" + escape(message) + "</p><form method=\"post\" action=\"/app/login\"><p>"
                + "E-mail <input type=\"text\" name=\"email\"> Password <input type=\"password\" name=\"password\">"
                + " <input type=\"submit\" value=\"Log in\"></p></form>";
    }

    private static String welcome(String user) {
        return "<h1>Bienvenue " + escape(user) + "</h1><table>"
                + "<tr><td><a href=\"/app/communications\">Communication</a></td><td>Your voice messages</td></tr>"
                + "<tr><td><a href=\"/app/forum\">Forum</a></td><td>Discussions</td></tr>"
                + "<tr><td><a href=\"/app/agenda\">Agenda</a></td><td>Meetings</td></tr>"
                + "<tr><td><a href=\"/app/news\">News</a></td><td>What is new</td></tr>"
                + "<tr><td><a href=\"/app/archive\">Archive</a></td><td>Older messages</td></tr>"
                + "<tr><td><a href=\"/app/help\">Help</a></td><td>How to use the site</td></tr></table>"
                + "<p><a href=\"/app/home\">Home</a> | <a href=\"/app/logout\">Logout</a></p>";
    }

    public static void main(String[] args) throws Exception {
        Properties users = new Properties();
        if (args.length > 1) {
            FileInputStream in = new FileInputStream(args[1]);
            users.load(in);
            in.close();
        }
        WebSite site = new WebSite(args.length > 0 ? Integer.parseInt(args[0]) : 8090, users);
        System.out.println("Web site stand-in on http://127.0.0.1:" + site.getPort() + "/app/login");
    }
}
