/*
 * Incoming side of a channel: can be closed or switched.
 */
package com.cyvarel.clients.com;

public
interface ObjectGetter
{
  public
  abstract void close();


  public
  abstract void switchTo1();
}
