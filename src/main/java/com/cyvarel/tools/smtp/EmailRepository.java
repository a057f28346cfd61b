/*
 * Keeps outgoing mail on disk until it is delivered, sends it through a JavaMail transport, and
 * runs its own thread that tracks whether the SMTP server can be reached. Each id created by newId
 * has the form "date.random" and maps to the directory unsent/date/random, which holds the MIME
 * text, a recipients list and optional properties. At start-up every leaf directory already
 * present is turned back into an id and queued. Workers get ids from take, which blocks while the
 * server is down or the queue is empty, then call send or sendBackToSender and afterwards
 * removeId. checkSmtp, take and the run loop share smtpStatus under this object's monitor, and
 * notifyAll wakes the waiters whenever the status or the queue changes.
 */
package com.cyvarel.tools.smtp;

import com.sun.mail.smtp.SMTPTransport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The thread only watches the server status; start() is the last step of the constructor, so the
 * loop runs as soon as the object exists.
 */
public class EmailRepository extends Thread {

	private static Logger log_smtp = Logger.getLogger("smtp");
	private static Logger log_cyvarel = Logger.getLogger("cyvarel.modules");

	private static final String MIME_MESSAGE_FILENAME = "message.mime";
	private static final String RECIPIENTS_FILENAME = "recipients.txt";
	private static final String MESSAGE_PROPERTIES_FILENAME = "message.properties";

	/**
	 * Absolute path of the unsent directory, always ending with a separator; file() resolves every
	 * id relative to it.
	 */
	private String dir;
	private SimpleDateFormat dateFormat;
	private Random rnd;
	/**
	 * Lock that serializes newId with the date-directory cleanup in removeId, and guards the
	 * shared dateFormat and rnd.
	 */
	private Object syncIdCreate = new Object();

	// Checking if SMTP server is down

	private String smtpHost;
	private int smtpPort;
	/**
	 * Last result of checkSmtp; starting at true means the first checkSmtp call in the constructor
	 * is never skipped by the 30 second back-off.
	 */
	private boolean smtpStatus = true;
	private boolean useTLS = false;
	private String protocol;
	/**
	 * Time in milliseconds of the last real connection attempt; used only to rate-limit rechecks
	 * while smtpStatus is false.
	 */
	private long lastSmtpCheck;
	/**
	 * Cleared by halt; take and run stop looping once they see it false.
	 */
	private volatile boolean running = true;// checking if SMTP in thread

	// the poolMail, cyvarel property must contain the following
	// smtpHost, smtpPort, protocol
	private Session session;

	/**
	 * Ids waiting to be sent, filled by loadUnsent and addToQueue and drained by take.
	 */
	private Queue queue;

	/**
	 * From address of bounce messages; stays null if both addresses fail to parse, and
	 * sendBackToSender then leaves From unset.
	 */
	private InternetAddress postMasterAddress;

	/**
	 * Missing host or port settings are also reported as FileNotFoundException, and a non-numeric
	 * port makes Integer.parseInt throw. The server check runs before loadUnsent and start, and a
	 * server that is down does not stop construction.
	 */
	public EmailRepository(String messageRoot,
			Session poolMail,
			String postMaster)
			throws FileNotFoundException {

		setName("EmailRepository-Thread");

		try {
			postMasterAddress = new InternetAddress(postMaster);
		} catch (Exception e) {
			try {
				postMasterAddress = new InternetAddress("postmaster@mailrelay.example");
			} catch (Exception ee) {
				log_cyvarel.error("", ee);
			}
		}

		if (!new File(messageRoot).exists()) {
			if (!new File(messageRoot).mkdirs())
				throw new FileNotFoundException(
						"Impossible to create message root directory: "
								+ messageRoot);
		}

		if (!new File(messageRoot).exists())
			throw new FileNotFoundException(
					"message root directory does not exist: " + messageRoot);
		// Makes plain concatenation work: "/var/mail" becomes "/var/mail/", so dir becomes
		// "/var/mail/unsent/".
		if (!messageRoot.endsWith(File.separator))
			messageRoot += File.separator;

		dir = messageRoot + "unsent" + File.separator; // messages to sent

		// The property names depend on the protocol: with "smtps" the code reads mail.smtps.host,
		// mail.smtps.port and mail.smtps.starttls.enable.
		protocol = poolMail.getProperty("mail.transport.protocol");
		if (StringUtils.isEmpty(protocol))
			protocol = "smtp";
		String poolMail_host = poolMail.getProperty("mail." + protocol
				+ ".host");
		String poolMail_port = poolMail.getProperty("mail." + protocol
				+ ".port");

		if (StringUtils.isEmpty(poolMail_host)
				|| StringUtils.isEmpty(poolMail_port))
			throw new FileNotFoundException(
					"smtp(s) host or smtp(s) port not found");
		else {
			smtpHost = poolMail_host;
			smtpPort = Integer.parseInt(poolMail_port);
		}

		// Boolean.valueOf(null) is false, so STARTTLS stays off when the property is absent.
		useTLS = Boolean.valueOf(poolMail.getProperty("mail." + protocol
				+ ".starttls.enable"));

		// create "unsent" dir
		File f;
		if (!(f = new File(dir)).exists()) {
			// mkdir is enough here because messageRoot was created above.
			if (!f.mkdir())
				throw new FileNotFoundException(
						"Impossible to create 'unsent' dir in message root dir:"
								+ messageRoot);
		}

		// Gives the first part of every id: eight digits, two each for year, month, day and hour
		// on the 12-hour clock.
		dateFormat = new SimpleDateFormat("yyMMddhh");
		rnd = new Random(System.currentTimeMillis());

		session = poolMail;
		// session must be assigned before this call, because checkSmtp opens a transport from it.
		smtpStatus = checkSmtp();

		loadUnsent();

		if (!smtpStatus)
			log_smtp.error("!!!!!! SMTP server down, host=" + smtpHost
					+ ", port=" + smtpPort);
		start();
	}

	/**
	 * Load all message ids present in the "/unsent/" directory
	 */
	private void loadUnsent() {
		// An empty or unreadable unsent directory yields an empty vector, so the queue starts
		// empty.
		Vector v = new Vector(10, 50);
		r_add2vector(v, "", new File(dir));
		if (v.size() > 0) {
			log_smtp.warn(v.size() + " unsent emails have been loaded.");
			log_cyvarel.warn(v.size() + " unsent emails have been loaded.");
		}
		queue = new Queue(v);
	}

	/**
	 * stores the message and adds its id to the Queue
	 */
	public void addToQueue(MimeMessage mm, Address[] recipients)
			throws IOException, MessagingException {
		queue.addElement(store(mm, recipients));
		// Wakes take, which may be waiting up to 10 seconds for the queue to fill.
		synchronized (this) { notifyAll(); }
	}

	/**
	 * add a message to the Queue
	 */
	public void addToQueue(String id) {
		queue.addElement(id);
		synchronized (this) { notifyAll(); }
	}

	/**
	 * recursive method
	 */
	private void r_add2vector(Vector v, String base, File f) {
		String[] ids;
		if ((ids = f.list()) == null || ids.length == 0)
			return;

		boolean hasDirs = false;
		for (int l = ids.length, i = 0; i < l; i++) {
			File child;
			if (!(child = new File(f, ids[i])).isFile()) {
				r_add2vector(v, base + ids[i] + ".", child);
				hasDirs = true;
			}
		}

		int basel;
		// Strips the trailing dot that the recursion appended to base.
		if (!hasDirs && (basel = base.length()) != 0) {
			String s = base.substring(0, basel - 1);
			v.addElement(s);
		}
	}

	/**
	 * If a write fails, the exception propagates and the id directory created by newId stays on
	 * disk.
	 */
	public String store(MimeMessage mimeMessage, Address[] recipients)
			throws IOException, MessagingException {
		String id = newId();
		storeMimeMessage(id, mimeMessage);
		storeRecipients(id, recipients);
		return id;
	}

	/**
	 * Tries up to 1000 random numbers until the directory base/number does not exist yet. Holding
	 * syncIdCreate keeps two callers from choosing the same number and keeps removeId from
	 * deleting the date directory in between.
	 */
	public String newId() throws IOException {
		synchronized (syncIdCreate) {
			String date = dateFormat.format(new Date());
			String base = dir + date + File.separator;
			File f = null;
			int tries = 0, rndint = 0;
			while (tries < 1000 && (f == null || f.exists())) {
				rndint = Math.abs(rnd.nextInt());
				f = new File(base + rndint);
				tries++;
			}

			String id = date + "." + rndint;
			// The directory still exists only when all 1000 tries collided.
			if (f.exists())
				throw new IOException(
						"EmailRepository: Impossible to find an id");
			// mkdirs also creates the date directory when this is the first id for that hour.
			if (!f.mkdirs())
				throw new IOException(
						"EmailRepository: Impossible to create id=" + id);
			return id;
		}
	}

	/**
	 * an error can occur with directory structure, the 'id' MUST be an id
	 * returned by newId() method
	 */
	public void storeProperties(String id, Properties properties)
			throws IOException {
		if (properties != null) {
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(file(id, MESSAGE_PROPERTIES_FILENAME)));
			properties.store(out, "");
			out.flush();
			out.close();
		}
	}

	/**
	 * returns null if MESSAGE_PROPERTIES_FILENAME does not exist
	 */
	public Properties getProperties(String id) throws IOException {
		Properties p = null;
		File f;
		if ((f = file(id, MESSAGE_PROPERTIES_FILENAME)).exists()) {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(f));
			p = new Properties();
			p.load(in);
			in.close();
		}
		return p;
	}

	/**
	 * an error can occur with directory structure, the 'id' MUST be an id
	 * returned by newId() method
	 */
	public void storeMimeMessage(String id, MimeMessage mimeMessage)
			throws IOException, MessagingException {
		if (mimeMessage != null) {
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(file(id, MIME_MESSAGE_FILENAME)));
			// saveChanges updates headers such as Message-ID and the MIME headers before the
			// message is serialized, so the stored text is complete.
			mimeMessage.saveChanges();
			mimeMessage.writeTo(out);
			out.flush();
			out.close();
		}
	}

	/**
	 * A missing file yields null; in send, the resulting null pointer is caught and reported as
	 * type 1.
	 */
	public MimeMessage getMimeMessage(String id) throws IOException,
			MessagingException {
		MimeMessage mm = null;
		File f;
		if ((f = file(id, MIME_MESSAGE_FILENAME)).exists()) {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(f));
			mm = new MimeMessage(session, in);
			in.close();
		}
		return mm;
	}

	/**
	 * File.length returns 0 for a missing file; the value is used only in the send log line.
	 */
	public long getMessageSize(String id) {
		try {
			return file(id, MIME_MESSAGE_FILENAME).length();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * an error can occur with directory structure, the 'id' MUST be an id
	 * returned by newId() method
	 */
	public void storeRecipients(String id, Address[] recipients)
			throws IOException {
		// With no recipients no file is written, so getRecipients returns null and send later
		// reports type 1.
		if (recipients == null || recipients.length == 0)
			return;
		PrintWriter pw = new PrintWriter(new FileOutputStream(file(id,
				RECIPIENTS_FILENAME)));
		for (int i = 0; i < recipients.length; i++)
			pw.println(recipients[i].toString());
		// PrintWriter does not throw I/O errors; checkError flushes the writer and reports whether
		// any write failed.
		if (pw.checkError())
			throw new IOException(
					"EmailRepository: IOException occured while writing recipients file for id="
							+ id);
		pw.close();
	}

	/**
	 * returns null if RECIPIENTS_FILENAME does not exist
	 */
	public InternetAddress[] getRecipients(String id) throws IOException {
		InternetAddress[] res = null;
		File f;
		if ((f = file(id, RECIPIENTS_FILENAME)).exists()) {
			Vector v = new Vector();
			LineNumberReader reader = new LineNumberReader(new FileReader(f));
			String line;
			while ((line = reader.readLine()) != null) {
				try {
					InternetAddress ia = new InternetAddress(line);
					v.addElement(ia);
				} catch (AddressException e) {
					log_cyvarel
							.warn("EmailRepository, AddressException occured while reading file, line="
									+ line);
				}
			}
			reader.close();
			res = new InternetAddress[v.size()];
			v.copyInto(res);
		}
		return res;
	}

	/**
	 * after a success, the caller must call removeId - can be called from
	 * different thread
	 */
	public void send(String id) throws EmailException {

		// 4: SMTP down
		if (!getSmtpStatus())
			throw new EmailException(4,
					"SMTP server=" + smtpHost + ":" + smtpPort
							+ " seems to be down");

		MimeMessage mimeMessage;
		InternetAddress[] recipients;
		try {
			// The type 1 exception thrown inside this try is caught below and wrapped again as
			// type 1 with its text.
			mimeMessage = getMimeMessage(id);
			// 1: id corrupted
			if ((recipients = getRecipients(id)) == null)
				throw new EmailException(
						1,
						"id=" + id
								+ ", data corrupted on disk, No recipients found for subject "
								+ mimeMessage.getSubject());
			mimeMessage.saveChanges();
		} catch (Exception e) {
			throw new EmailException(1,
					"id=" + id + ", data corrupted on disk, exc is " + e);
		}

		long l = getMessageSize(id);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < recipients.length; i++) {
			InternetAddress recipient = recipients[i];
			sb.append(recipient.getAddress()).append(" ");
		}
		// The empty array stands in when getFrom throws, so the logging loop below still runs.
		Address[] from = new Address[] {};
		try {
			from = mimeMessage.getFrom();
		} catch (MessagingException e1) {
		}
		StringBuffer fromBuf = new StringBuffer();
		for (int i = 0; i < from.length; i++) {
			fromBuf.append(from[i]).append(" ");
		}
		log_smtp.info("ID=" + id + ", SENDING MAIL, from=" + fromBuf
				+ ", recipients=" + sb + ", size=" + l);

		Transport trans;
		try {
			trans = session.getTransport(protocol);
			// The cast requires the transport for protocol to be an SMTPTransport, as it is for
			// smtp and smtps.
			if (useTLS)
				((SMTPTransport) trans).setStartTLS(true);

		} catch (NoSuchProviderException e) {
			log_cyvarel.fatal("======SHOULD NOT HAPPEN:========", e);
			log_cyvarel.fatal(e);
			log_cyvarel.fatal("======WILL NOT WORK, EXIT========");
			throw new EmailException(4,
					"Fatal: NoSuchProviderException");
		}

		try {
			// Connect without arguments takes the host, port and credentials from the session
			// properties.
			trans.connect();
		} catch (MessagingException e) {
			// can not connect SMTP: CONNECTION ERROR (2)
			throw new EmailException(
					2,
					"error in transport.connect", recipients);
		}

		try {
			trans.sendMessage(mimeMessage, recipients);
		} catch (SendFailedException e) {
			log_smtp
					.info("EmailRepository.send while calling trans.sendMessage",
							e);
			Address[] ia;
			// A failure that lists no invalid addresses counts as type 2, so the sender retries;
			// otherwise it counts as type 5 and carries the exception.
			if ((ia = e.getInvalidAddresses()) == null || ia.length == 0)
				throw new EmailException(
						2,
						"trans.sendMessage: e= " + e, recipients);
			// 5: invalid address
			throw new EmailException(
					5, e,
					"trans.sendMessage: e= " + e, recipients);
		} catch (MessagingException e) {
			log_smtp
					.warn("Error while sending the Message: may come from the SMTP server which may need an authentication");
			throw new EmailException(
					2,
					"trans.sendMessage: e= " + e, recipients);
		} finally {
			try {
				// Runs on success and on every send failure, so the connection opened above is
				// always closed.
				trans.close();
			} catch (MessagingException e) {
				log_cyvarel.error("EmailRepository.send: error in transport.close");
			}
		}

		log_smtp.info("ID=" + id + ", MAIL SENT");
	}

	/**
	 * after a success, the caller must call removeId - can be called from
	 * different thread
	 */
	public void sendBackToSender(String id, Address[] invalids)
			throws EmailException {
		if (!getSmtpStatus())
			throw new EmailException(4,
					"SMTP server=" + smtpHost + ":" + smtpPort
							+ " seems to be down");

		MimeMessage msg;
		Address[] recipients;
		Transport trans = null;

		try {
			MimeMessage mimeMessage = getMimeMessage(id);
			msg = new MimeMessage(session);

			if (postMasterAddress != null) {
				msg.setFrom(postMasterAddress);
			}

			recipients = mimeMessage.getFrom();
			msg.setRecipients(Message.RecipientType.TO, recipients);

			StringBuffer sb = new StringBuffer(200);
			sb.append("Your message could not be delivered to:\n");
			for (int i = 0; i < invalids.length; i++)
				sb.append(invalids[i].toString()).append("\n");

			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(sb.toString());
			MimeBodyPart mbp2 = new MimeBodyPart();
			mbp2.setContent(mimeMessage, "message/rfc822");

			Multipart mp = new MimeMultipart();
			mp.addBodyPart(mbp1);
			mp.addBodyPart(mbp2);

			msg.setContent(mp);
			msg.setSubject("Undelivered Voice Email");
			msg.saveChanges();

			trans = null;
		} catch (Exception e) {
			throw new EmailException(1,
					"id=" + id + ", data corrupted on disk, exc is " + e);
		}

		try {
			trans = session.getTransport(protocol);
		} catch (NoSuchProviderException e) {
			log_cyvarel.error("======SHOULD NOT HAPPEN:========", e);
			log_cyvarel.fatal("======WILL NOT WORK, EXIT========");
			// A missing provider here stops the JVM, whereas send raises type 4.
			System.exit(-1);
		}

		try {
			trans.connect();
		} catch (MessagingException e) {
			// can not connect SMTP: CONNECTION ERROR (2)
			throw new EmailException(
					2,
					"error in transport.connect", recipients);
		}

		try {
			trans.sendMessage(msg, recipients);
		} catch (SendFailedException failure) {
			Address[] ia;
			if ((ia = failure.getInvalidAddresses()) == null
					|| ia.length == 0)
				throw new EmailException(
						2,
						"trans.sendMessage: e= " + failure, recipients);
			throw new EmailException(
					5, failure,
					"trans.sendMessage: e= " + failure, recipients);
		} catch (MessagingException e) {
			throw new EmailException(
					2,
					"trans.sendMessage: e= " + e, recipients);

		} finally {
			try {
				trans.close();
			} catch (MessagingException e) {
				log_cyvarel.error("EmailRepository.send: error in transport.close");
			}
		}
	}

	/**
	 * Turns the dots of an id into path separators: "D.123" becomes dir + "D/123".
	 */
	private File file(String id) {
		StringBuffer sb = new StringBuffer(40);
		sb.append(dir);
		sb.append(id.replace('.', File.separatorChar));
		return new File(sb.toString());
	}

	private File file(String id, String filename) {
		StringBuffer sb = new StringBuffer(40);
		sb.append(dir);
		sb.append(id.replace('.', File.separatorChar));
		sb.append(File.separator);
		sb.append(filename);
		return new File(sb.toString());
	}

	/**
	 * You may not call this method if any activity is in progress for this id
	 */
	public void removeId(String id) {
		try {
			File f;
			String files[];
			if ((files = (f = file(id)).list()) != null) {
				for (int l = files.length, i = 0; i < l; i++) {
					File child;
					if (!(child = new File(f, files[i])).isFile())
						throw new IOException(
								"id directory, id=" + id
										+ ", contains directory.");
					if (!child.delete())
						throw new IOException(
								"file can not be deleted file=" + child.getName());
				}

				if (!f.delete())
					throw new IOException(
							"file can not be deleted file=" + f.getName());
			}

			// attempting to delete parent directory
			synchronized (syncIdCreate) {
				String sparent;
				File p;
				String[] fs;
				if ((sparent = f.getParent()) != null
						&& (p = new File(sparent)).exists()
						&& ((fs = p.list()) != null || fs.length == 0))
					p.delete();
			}
		} catch (Exception e) {
			log_cyvarel.warn("RemoveId aborted: " + e);
		}
	}

	// -----------------Management-----------------//
	public String take() {
		log_cyvarel.debug(getName() + " taking one element to send...");
		synchronized (this) {
			log_cyvarel.debug(getName() + " checking SMTP Status...");
			while (!getSmtpStatus() && running) {
				try {
					wait();
				} catch (InterruptedException e) {
					log_cyvarel.error("", e);
				}
			}

			try {
				log_cyvarel.debug(getName() + " checking queue size...");
				while (queue.size() == 0 && running) {
					wait(10000L);
				}
				if (!running) {
					log_cyvarel.debug(getName()
							+ " is not running, returning null");
					return null;
				}
			} catch (InterruptedException e) {
				log_cyvarel.error("", e);
			}
		}
		log_cyvarel.debug(getName() + " has found one message to send.");
		return (String) (queue.take());
	}

	/**
	 * Synchronized so readers see the value last written by checkSmtp under the same monitor.
	 */
	public synchronized boolean getSmtpStatus() {
		return smtpStatus;
	}

	public Queue getQueue() {
		return queue;
	}

	public synchronized boolean checkSmtp() {

		// Skip the check if the previous one failed less than 30 seconds ago
		if (smtpStatus || System.currentTimeMillis() - lastSmtpCheck >= 30000) {

			lastSmtpCheck = System.currentTimeMillis();
			try {
				Transport t = session.getTransport(protocol);

				if (useTLS)
					((SMTPTransport) t).setStartTLS(true);

				t.connect();
				t.close();
				smtpStatus = true;
			} catch (AuthenticationFailedException afe) {
				log_smtp.info("SMTP Authentication Failed in checkSMTP");
				smtpStatus = false;
			} catch (Exception e) {
				log_smtp.info("checkSMTP: exception caught: ", e);
				smtpStatus = false;
			}

			// Wakes take and run after every real check, whatever its result.
			notifyAll();
		}
		return smtpStatus;
	}

	/**
	 * While the server is up, it waits until notified by addToQueue, checkSmtp or halt. While the
	 * server is down, it rechecks every 60 seconds, which always passes the 30 second gate in
	 * checkSmtp. Exceptions are logged and the loop continues.
	 */
	public void run() {
		while (running) {
			try {
				synchronized (this) {
					if (!smtpStatus)
						checkSmtp();
					if (running) {
						if (smtpStatus) {
							log_cyvarel
									.debug(getName()
											+ " is running and smtpStatus is OK. waiting...");
							wait();
						} else {
							log_cyvarel
									.debug(getName()
											+ " is running and smtpStatus is NOK. waiting...");
							wait(60000L);
						}
					} else {
						log_cyvarel.debug(getName() + " is not running, break");
						break;
					}
				}
			} catch (Exception e) {
				log_cyvarel.error("", e);
			}
		}
		log_cyvarel.debug(getName() + " Stopped =========");
	}

	/**
	 * Clearing running and notifying makes run exit and makes take return null.
	 */
	protected synchronized void halt() {
		running = false;
		notifyAll();
	}
}
