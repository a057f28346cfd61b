/*
 * Service factory for the broker port: it gives a WebServiceBroker for its stored address or for a
 * given URL, and lets that address be read or changed.
 */
package com.cyvarel.broker.client;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * The broker's SOAP service: its port <code>Broker</code>.
 */
public interface WebServiceBrokerService extends Service {

    public String getBrokerAddress();

    public void setBrokerAddress(String address);

    public WebServiceBroker getBroker() throws ServiceException;

    public WebServiceBroker getBroker(java.net.URL portAddress) throws ServiceException;
}
