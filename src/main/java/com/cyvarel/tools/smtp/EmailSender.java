/*
 * Delivers one stored message on its own thread and decides its fate from the type of the
 * EmailException that the repository raises. Success removes the id. Type 2 retries while the
 * server still answers, type 4 requeues, and type 1 deletes. Type 5, or a third type 2 failure,
 * switches to bouncing the message to its sender, which follows the same scheme but drops the id
 * once it gives up. When send returns, run notifies the pool that this sender has finished.
 */
package com.cyvarel.tools.smtp;

import javax.mail.Address;

import org.apache.log4j.Logger;

final class EmailSender extends Thread {

    private static Logger log = Logger.getLogger("smtp");

    private String id;
    private SmtpSender emailPool;
    private EmailRepository emailRepository;

    /**
     * Counts attempts in the current phase; it is reset to 0 before switching to the bounce, so
     * the bounce gets its own three attempts.
     */
    private int tries;

    public EmailSender(String id, SmtpSender emailPool, EmailRepository emailRepository) {

        setName("EmailSender-Thread");
        this.id = id;
        this.emailPool = emailPool;
        this.emailRepository = emailRepository;
        // This name replaces the one set above and is built from the pool's toString.
        this.setName("EmailSender for: " + emailPool);
    }

    public final void run() {
        send();
        emailPool.senderTerminate(this);
    }

    /**
     * Retries recurse: attempt 1 fails with type 2 while the server is up, so attempt 2 runs; if
     * that fails, attempt 3 runs; if that fails too, tries is reset and the bounce starts.
     */
    private void send() {
        tries++;
        try {
            emailRepository.send(id);
            // The repository leaves deletion to the caller, so removal happens only after a
            // successful send.
            emailRepository.removeId(id);
            emailPool.reportSent();
        } catch (EmailException e) {
            log.debug("EmailSender.send: ", e);

            if (e.getType() == 2) {
                // can not connect SMTP

                if (!emailRepository.checkSmtp()) {
                    // SMTP down: return the message to queue
                    returnQueue("SMTP down");
                    return;
                }

                if (tries < 3) {
                    log.info("ID=" + id
                            + ", MAIL ERROR: CONNECT, SMTP OK, tries="
                            + tries + ", call send");
                    send();
                    return;
                }
                log
                        .info("ID="
                                + id
                                + ", MAIL ERROR: CONNECT, SMTP OK, tries="
                                + tries + ", send back to sender");
                tries = 0;
                // After a connection failure, the bounce lists every recipient; for type 5 it
                // lists only the invalid ones.
                sendBackToSender(e.getAllRecipients());
                return;
            }

            // SMTP down
            if (e.getType() == 4) {
                returnQueue("SMTP down");
                return;
            }

            if (e.getType() == 1) {
                // id corrupted: delete it, will not be processed
                emailRepository.removeId(id);
                log
                        .info("ID=" + id
                                + ", MAIL ERROR: ID_CORRUPTED, delete id");
                emailPool.reportCorrupted();
                return;
            }

            // invalid address
            if (e.getType() == 5) {
                StringBuffer sb = new StringBuffer();
                Address[] ia = e.getInvalidAddresses();
                for (int i = 0; i < ia.length; i++) {
                    sb.append(ia[i] + " ");
                }
                log.info("ID=" + id + ", MAIL ERROR: INVALID_ADDRESS:"
                        + sb + ", send back to sender");
                tries = 0;
                sendBackToSender(e.getInvalidAddresses());
            }
        }
    }

    /**
     * Mirrors send, but after three failed type 2 attempts the id is removed and reported as
     * failed instead of bounced again.
     */
    private void sendBackToSender(Address[] invalids) {
        tries++;
        try {
            emailRepository.sendBackToSender(id, invalids);
            emailRepository.removeId(id);
            log.info("ID=" + id + ", MAIL SENT: BACK TO SENDER");
            emailPool.reportBack();
        } catch (EmailException e) {
            log.debug("EmailSender.sendBackToSender: ", e);

            if (e.getType() == 2) {
                // can not connect SMTP: CONNECTION ERROR
                if (!emailRepository.checkSmtp()) {
                    // SMTP down: return the message to queue
                    returnQueue(" BACK TO SENDER SMTP down");
                    return;
                }

                if (tries < 3) {
                    log.info("ID=" + id
                            + ", mail error while sending mail back to sender, tries="
                            + tries + ", still trying");
                    sendBackToSender(invalids);
                    return;
                }
                log
                        .info("ID="
                                + id
                                + ", mail error while sending mail back to sender, tries="
                                + tries + ", remove id");
                emailRepository.removeId(id);
                emailPool.reportFailed();
                return;
            }

            // SMTP down
            if (e.getType() == 4) {
                returnQueue("ID=" + id
                        + ", SMTP down detected while trying to send back to sender");
                return;
            }

            if (e.getType() == 1) {
                // id corrupted: delete it, will not be processed
                emailRepository.removeId(id);
                log
                        .info("ID="
                                + id
                                + ", id corrupted while sending back to sender, delete id="
                                + id);
                emailPool.reportCorrupted();
                return;
            }

            if (e.getType() == 5) {
                // invalid address while sending back to sender, give up!!
                log
                        .info("ID="
                                + id
                                + ", invalid address while sending email back to sender, removing id");
                emailRepository.removeId(id);
            }
        }
    }

    /**
     * Gives the id back to the pool, so a later sender can retry it.
     */
    private void returnQueue(String reason) {
        log.info("ID=" + id + ", MAIL ERROR:" + reason
                + ", returns to queue");
        this.emailPool.addToQueue(id);
    }

}
