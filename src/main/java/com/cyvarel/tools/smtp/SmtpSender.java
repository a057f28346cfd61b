package com.cyvarel.tools.smtp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * A package to help sending email:
 * <ul>
 * <li>same interface as javax.mail.Transport
 * <li>send messages asynchronously
 * </ul>
 *
 * To send an email, use send().
 */
public class SmtpSender extends Thread {

    /** Debug Log */
    private static Logger log = Logger.getLogger("smtp");

    /**
     * Logger for lifecycle and slot tracing, separate from the "smtp" logger used by log().
     */
    private static Logger log_cyvarel =
        Logger.getLogger(Log4jConstants.LOG4J_CYVAREL_MODULES);

    /** Max number of threads used to send the emails */
    private int maxThreads;

    private volatile boolean running;

    /** Threads actually running */
    private Vector senders;

    /** Email repository */
    private EmailRepository emailRepository;

    /**
     * Create the Sender
     *
     * @param messageRoot location of directory for sending queue
     * @param mailSession mail session (must not be null)
     * @param postMaster postmaster email address
     * @param maxThr maximum number of Thread used to send the emails
     */
    public SmtpSender(
        String messageRoot,
        Session mailSession,
        String postMaster,
        int maxThr)
        throws FileNotFoundException {
        // Temporary name, replaced once the host and port are known.
        setName("SmtpSender-Thread initializing...");

        maxThreads = maxThr;
        // The thread count is clamped to 1..100. For example, 0 becomes 1 and 250 becomes 100.
        if (maxThreads < 1) {
            maxThreads = 1;
        }
        if (maxThreads > 100) {
            maxThreads = 100;
        }
        senders = new Vector();

        String host;
        // An empty or missing SMTP host falls back to the SMTPS property. The name may show null
        // if neither is set.
        if (((host = mailSession.getProperty("mail.smtp.host")) == null)
            || (host.length() == 0)) {
            host = mailSession.getProperty("mail.smtps.host");
        }
        String port;
        if (((port = mailSession.getProperty("mail.smtp.port")) == null)
            || (port.length() == 0)) {
            port = mailSession.getProperty("mail.smtps.port");
        }

        setName(
            "SmtpSender to: " + host + " on port " + port);

        // The repository must exist before start(), because run() takes ids from it straight away.
        emailRepository =
            new EmailRepository(messageRoot, mailSession, postMaster);

        // The thread starts inside the constructor, so run() may begin before the caller gets the
        // object.
        start();
        log_cyvarel.debug(getName() + " Starting...");
    }

    /**
     * Simple log methods
     */
    public void log(String s) {
        log.info(s);
    }

    /**
     * Send this message with smtp to the given recipients.
     * Returns immediately. Message is sent as soon as a sender is available.
     *
     * @param mm the email content
     * @param recipients Addresses of the recipients.
     */
    public void send(MimeMessage mm, Address[] recipients) throws IOException, MessagingException {
        emailRepository.addToQueue(mm, recipients);
    }

    /**
     * Send this message with smtp to the recipients indicated by the
     * message content. Returns immediately. Message is sent as soon as a
     * sender is available.
     *
     * @param mm the email content
     */
    public void send(MimeMessage mm) throws IOException, MessagingException {
        send(mm, mm.getAllRecipients());
    }

    /**
     * Send this message with smtp to a single recipient.
     * Returns immediately. Message is sent as soon as a
     * sender is available.
     *
     * @param mm the email content
     * @param recipient the email address of the recipient
     */
    public void send(MimeMessage mm, Address recipient)
        throws IOException, MessagingException {
        // The array's runtime type is InternetAddress[], so storing any other Address subclass
        // throws ArrayStoreException.
        Address[] recipientList = new InternetAddress[1];
        recipientList[0] = recipient;

        send(mm, recipientList);
    }

    /**
     * Add email content id to queue for sending.
     *
     * @param id EmailRepository content identifier
     */
    final void addToQueue(String id) {
        emailRepository.addToQueue(id);
    }

    /**
     * Looping until halted. Take next message from repository. Wait for
     * message if none ready.
     */
    public void run() {
        running = true;
        
        String id;
        while (running) {
            
            log_cyvarel.debug(getName() + " Running...");

            // Take a message from the queue and send it.
            if (senders.size() < maxThreads) {
                
                log_cyvarel.debug(getName() + " senders.size: " + senders.size());
                log_cyvarel.debug(getName() + " maxThreads: " + maxThreads);

                // Waiting for a new message
                id = emailRepository.take();
                log_cyvarel.debug(getName() + " running? " + running);
                // running is checked again because close() may have been called while take() was
                // blocked.
                if (running) {
                    startSender(id);
                }
            } else {
                
                log_cyvarel.debug(getName() + " senders.size: " + senders.size());
                log_cyvarel.debug(getName() + " maxThreads: " + maxThreads);

                // All thread slots are used.
                synchronized (this) {
                    log_cyvarel.debug(
                        getName()
                            + " already using "
                            + maxThreads
                            + "=> waiting for a free slot.");
                    try {
                        // Wait for a Thread termination.
                        if (running) {
                            // Woken by senderTerminate() when a slot frees, or by halt(). The 60 s
                            // timeout makes the loop recheck the slot count anyway.
                            wait(60000);
                        }
                    } catch (InterruptedException e) {
                        log_cyvarel.error("SmtpSender interrupted", e);
                    }
                }
            }
        }
        log_cyvarel.debug(getName() + " Stopped =========");
    }

    /**
     * Stop the Sender Thread
     */
    private synchronized void halt() {
        running = false;
        // Wakes run() if it is waiting for a free slot.
        notifyAll();
    }

    /**
     * Start a new EmailSender (which is a Thread) with the email content of
     * the given id
     *
     * @param id of the MimeMessage in repository
     */
    private synchronized void startSender(String id) {
        // This is checked under the same lock as halt(), so no sender starts after halt() has
        // returned.
        if (running) {
            
            log_cyvarel.debug(
                getName() + " startSender with id " +
                id);

            EmailSender sender = new EmailSender(id, this, emailRepository);
            // Added under this object's lock, the same lock senderTerminate() removes under.
            senders.addElement(sender);
            sender.start();
        }
    }

    /**
     * Stops the sender and the email repository.
     */
    public void close() {
        log_cyvarel.debug("Stopping SMTP SENDER...");
        // The send loop stops before the repository halts, so an id returned after this point is
        // not started.
        halt();

        log_cyvarel.debug("Stopping email repository...");
        emailRepository.halt();
    }

    /**
     * Remove EmailSender from the Sender vector and wake up waiting threads.
     *
     * @param es the EmailSender to remove
     */
    final synchronized void senderTerminate(EmailSender es) {
        senders.removeElement(es);
        // Wakes run() when it is waiting for a free slot.
        notifyAll();
    }

    /**
     * Status information
     */
    public String status() {
        StringBuffer sb = new StringBuffer();
        sb.append(
            "SMTP status                   = "
                + emailRepository.getSmtpStatus()
                + "\n");
        sb.append("Nb Vmails sent                = " + nbSent + "\n");
        sb.append("Nb Vmails sent back to sender = " + nbBack + "\n");
        sb.append("Nb Vmails failed              = " + nbFailed + "\n");
        sb.append("Nb Vmails corrupted           = " + nbCorrupted + "\n");
        sb.append(
            "Nb Vmails in queue            = "
                + emailRepository.getQueue().size()
                + "\n");
        return sb.toString();
    }

    /** Stats */
    private long nbSent = 0;
    private long nbBack = 0;
    private long nbFailed = 0;
    private long nbCorrupted = 0;

    /**
     * Each counter is incremented under this object's lock, so concurrent senders never lose a
     * count.
     */
    final synchronized void reportSent() {
        nbSent += 1;
    }
    final synchronized void reportBack() {
        nbBack += 1;
    }
    final synchronized void reportFailed() {
        nbFailed += 1;
    }
    final synchronized void reportCorrupted() {
        nbCorrupted += 1;
    }
}
