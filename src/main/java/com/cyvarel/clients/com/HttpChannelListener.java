/*
 * Callbacks a channel uses to deliver objects, connection and error notices.
 */
package com.cyvarel.clients.com;

public
interface HttpChannelListener
{

  public
  abstract void processObject(Object obj);


  public
  abstract void channelConnected();


  public
  abstract void channelError();
}
