/*
 * Outgoing side of a channel: takes the session id, closes, switches.
 */
package com.cyvarel.clients.com;

public
interface ObjectPoster
{
  public
  abstract void setSessionId(String s);


  public
  abstract void close();


  public
  abstract void switchTo1();
}
