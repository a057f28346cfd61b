package com.cyvarel.tools.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.smtp.RejectException;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/** SmtpSender against a served SMTP server (SubEthaSMTP's Wiser) on 127.0.0.1. */
public class SmtpSenderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Wiser server;
    private SmtpSender sender;
    private int port;
    /**
     * Counts data refusals still to give. It is shared with the threads that deliver mail, so it
     * is guarded by the test instance's lock.
     */
    private int refusedData;

    /** Refuses recipients of the domain "nowhere.test" and, while refusedData > 0, the message data. */
    private void startServer() {
        server = new Wiser() {
            // Refuses every recipient at nowhere.test when the recipient is given.
            public boolean accept(String from, String recipient) {
                return !recipient.endsWith("@nowhere.test");
            }

            public void deliver(String from, String recipient, InputStream data) throws IOException {
                synchronized (SmtpSenderTest.this) {
                    if (refusedData > 0) {
                        refusedData--;
                        // 451 is a temporary refusal, so the sender is expected to try again.
                        throw new RejectException(451, "try again");
                    }
                }
                super.deliver(from, recipient, data);
            }
        };
        server.setPort(port);
        // Listens on loopback only.
        server.getServer().setBindAddress(InetAddress.getLoopbackAddress());
        server.start();
    }

    private SmtpSender newSender() throws Exception {
        Properties p = new Properties();
        p.setProperty("mail.smtp.host", "127.0.0.1");
        p.setProperty("mail.smtp.port", String.valueOf(port));
        return new SmtpSender(tmp.getRoot().getPath(), Session.getInstance(p), "postmaster@localhost", 2);
    }

    private MimeMessage message(String to, String subject) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress("alice@localhost"));
        m.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
        m.setSubject(subject);
        m.setText("Hello");
        return m;
    }

    /** Waits at most 5 s (less than the repository's 10 s poll) for n messages. */
    private List<WiserMessage> received(int n) throws InterruptedException {
        // Polls at most 50 times, 100 ms apart, which is 5 s.
        for (int i = 0; i < 50 && server.getMessages().size() < n; i++)
            Thread.sleep(100);
        assertEquals(n, server.getMessages().size());
        return server.getMessages();
    }

    @Before
    public void freePort() throws IOException {
        // Finds a free port before the server starts, so sender and server agree on it. The socket
        // is closed at once, and the port could be taken in between.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = s.getLocalPort();
        s.close();
    }

    @After
    public void stop() {
        if (sender != null) sender.close();
        if (server != null) server.stop();
    }

    @Test
    public void twoMessagesReachTheServer() throws Exception {
        startServer();
        sender = newSender();
        sender.send(message("bob@localhost", "one"));
        // The same send, with the recipient given apart from the message.
        sender.send(message("carol@localhost", "two"), new InternetAddress("carol@localhost"));
        List<WiserMessage> got = received(2);
        // Arrival order is not fixed, so either subject may come first.
        assertTrue(got.get(0).getMimeMessage().getSubject().matches("one|two"));
    }

    @Test
    public void invalidRecipientGetsTheNoticeBack() throws Exception {
        startServer();
        sender = newSender();
        sender.send(message("nobody@nowhere.test", "lost"));
        WiserMessage notice = received(1).get(0);
        // The notice goes to the message's From address, not to postmaster@localhost.
        assertEquals("alice@localhost", notice.getEnvelopeReceiver());
        assertEquals("Undelivered Voice Email", notice.getMimeMessage().getSubject());
    }

    @Test
    public void refusedDataIsTriedThreeTimesThenSentBack() throws Exception {
        // Set before the server starts, so the first three data transfers are refused.
        refusedData = 3;
        startServer();
        sender = newSender();
        sender.send(message("bob@localhost", "refused"));
        WiserMessage notice = received(1).get(0);
        assertEquals("Undelivered Voice Email", notice.getMimeMessage().getSubject());
        // All three refusals were used up, so the notice itself was accepted.
        assertEquals(0, refusedData);
    }

    @Test
    public void messagesKeptWhileServerIsDownGoOutWhenItIsBack() throws Exception {
        // No server is listening yet, so the message must stay in the spool folder. A new sender
        // on the same folder later sends it.
        sender = newSender();
        sender.send(message("bob@localhost", "later"));
        sender.close();
        startServer();
        sender = newSender();
        assertEquals("later", received(1).get(0).getMimeMessage().getSubject());
    }
}
