/*
 * Carries a numeric type chosen by the caller, a message and the recipient list from the mail
 * sender, and can wrap the SendFailedException that getInvalidAddresses reads.
 */
package com.cyvarel.tools.smtp;

import javax.mail.Address;
import javax.mail.SendFailedException;

/// Specific exception class from the SMTP emailer.
final class EmailException extends Exception {
  private int type;
  private SendFailedException e;
  Address[] allrecipients;
  public EmailException(int type, String msg, Address[] add) {
    super(msg);
    this.type = type;
    allrecipients = add;
  }
  public EmailException(int type, String msg) {
    this(type, msg, null);
  }
  public EmailException(int type, SendFailedException e, String msg, Address[] add) {
    this(type, msg, add);
    this.e = e;
  }
  public final int getType() { return type; }
  /**
   * Reads from the SendFailedException given to the four-argument constructor.
   */
  public final Address[] getInvalidAddresses() { return e.getInvalidAddresses(); }
  public final Address[] getAllRecipients() { return allrecipients; }
}
