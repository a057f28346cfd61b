/*
 * STAND-IN for the W3C Markup Validator of the 0.6/0.7 era (the CGI that
 * Validation reaches at its "validator" setting, written http://10.0.0.90/w3c-validator).
 * Like it, it shows a file upload form (file field, Reset, Check), finds the
 * character encoding of the uploaded page (charset of the upload, XML
 * declaration or META) and its DOCTYPE, and has OpenSP's onsgmls validate the
 * page against the W3C DTDs (Debian packages opensp and w3c-sgml-lib), as the
 * validator did. Answers: <h2 id="result" class="valid"> or class="invalid"
 * with the errors; without encoding "I was not able to extract a character
 * encoding labeling ..."; without DOCTYPE "Fatal Error: No DOCTYPE specified!";
 * a DOCTYPE whose public identifier has no DTD in the catalogs is refused.
 *
 * Usage: java stubs.MarkupValidator [port (default 8091)]
 * Setting (system property): markupvalidator.dtd, the directory of the
 * catalogs sgml.soc and xml.soc (default /usr/share/xml/w3c-sgml-lib/schema/dtd).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkupValidator extends LocalHttpServer {

    /** charset of the upload's Content-Type, encoding of the XML declaration or charset of a META */
    private static final Pattern CHARSET = Pattern.compile("(?:^content-type:[^\\r\\n]*charset|^\\s*<\\?xml[^>]*encoding"
            + "|<meta[^>]*charset)\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final Pattern DOCTYPE = Pattern.compile("\\s*(?:<\\?xml[^>]*>\\s*)?(?:<!--.*?-->\\s*)*"
            + "<!DOCTYPE\\s+\\w+(?:\\s+PUBLIC\\s+[\"']([^\"']*))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final File dtd = new File(System.getProperty("markupvalidator.dtd", "/usr/share/xml/w3c-sgml-lib/schema/dtd"));

    public MarkupValidator(int port) throws IOException {
        super(port);
    }

    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            page(exchange, 200, "Markup Validation Service", "<h1>Markup Validation Service</h1>"
                    + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + exchange.getRequestURI().getPath()
                    + "\"><p>Local file: <input type=\"file\" name=\"uploaded_file\"> <input type=\"reset\" value=\"Reset\">"
                    + " <input type=\"submit\" value=\"Check\"></p></form>");
            return;
        }
        // the uploaded file: the part of the multipart body that has a file name
        String body = new String(readBody(exchange), "ISO-8859-1");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replaceAll("\"", "");
        String headers = "";
        String file = "";
        for (int start = body.indexOf(boundary); start >= 0 && headers.indexOf("filename=") < 0;) {
            int end = body.indexOf(boundary, start + boundary.length());
            int split = body.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0 || split > end) {
                break;
            }
            headers = body.substring(start, split);
            file = body.substring(split + 4, end - 2);
            start = end;
        }
        Matcher charset = CHARSET.matcher(headers + "\r\n" + file);
        Matcher doctype = DOCTYPE.matcher(file);
        if (!charset.find()) {
            page(exchange, 200, "Validation failed", "<h2>No Character Encoding Found!</h2><p>I was not able to extract a "
                    + "character encoding labeling from any of the valid sources for such information. Without encoding "
                    + "information it is impossible to reliably validate the document.</p>");
        } else if (!doctype.lookingAt()) {
            page(exchange, 200, "Validation failed", "<h2>Fatal Error: No DOCTYPE specified!</h2>"
                    + "<p>A DOCTYPE Declaration is mandatory for most current markup languages.</p>");
        } else {
            validate(exchange, file, charset.group(1), doctype.group(1));
        }
    }

    /** Has onsgmls check the page with the catalog that holds its public identifier. */
    private void validate(HttpExchange exchange, String file, String charset, String publicId) throws IOException {
        String catalog = contains("sgml.soc", publicId) ? "sgml.soc" : contains("xml.soc", publicId) ? "xml.soc" : null;
        if (catalog == null) {
            page(exchange, 200, "Validation failed", "<h2>Fatal Error: Unknown Parse Mode!</h2><p>No DTD is known for "
                    + (publicId == null ? "this DOCTYPE" : escape(publicId)) + ".</p>");
            return;
        }
        File upload = File.createTempFile("upload", ".html");
        StringBuffer errors = new StringBuffer();
        try {
            FileOutputStream out = new FileOutputStream(upload);
            out.write(file.getBytes("ISO-8859-1"));
            out.close();
            ProcessBuilder builder = new ProcessBuilder(new String[] {"onsgmls", "-s", "-E0",
                catalog.equals("xml.soc") ? "-wxml" : "-wvalid", "-c", new File(dtd, catalog).getPath(), upload.getPath()});
            builder.environment().put("SP_CHARSET_FIXED", "YES");
            builder.environment().put("SP_ENCODING", charset);
            Process onsgmls = builder.redirectErrorStream(true).start();
            BufferedReader lines = new BufferedReader(new InputStreamReader(onsgmls.getInputStream(), "UTF-8"));
            for (String line; (line = lines.readLine()) != null;) {
                if (line.indexOf(":E:") > 0) {
                    String[] part = line.substring(line.indexOf(upload.getPath()) + upload.getPath().length() + 1).split(":", 4);
                    errors.append("<li>Line " + part[0] + ", column " + part[1] + ": " + escape(part[3].trim()) + "</li>");
                }
            }
            onsgmls.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        } finally {
            upload.delete();
        }
        if (errors.length() == 0) {
            page(exchange, 200, "[Valid] Markup Validation", "<h2 id=\"result\" class=\"valid\">This Page Is Valid "
                    + escape(publicId) + "!</h2>");
        } else {
            page(exchange, 200, "[Invalid] Markup Validation", "<h2 id=\"result\" class=\"invalid\">This page is "
                    + "<strong>not</strong> Valid " + escape(publicId) + "!</h2><ol>" + errors + "</ol>");
        }
    }

    private boolean contains(String catalog, String publicId) throws IOException {
        BufferedReader lines = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dtd, catalog)), "UTF-8"));
        try {
            for (String line; (line = lines.readLine()) != null;) {
                if (publicId != null && line.trim().equals("PUBLIC \"" + publicId + "\"")) {
                    return true;
                }
            }
            return false;
        } finally {
            lines.close();
        }
    }

    public static void main(String[] args) throws Exception {
        MarkupValidator validator = new MarkupValidator(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Markup validator stand-in on http://127.0.0.1:" + validator.getPort() + "/w3c-validator");
    }
}
