/*
 * Builds Axis client stubs for the broker service from a mutable endpoint address and port name.
 * Each successful lookup, whether through getBroker or either getPort, creates a new
 * BrokerSoapBindingStub bound to this service. The address is read on every lookup, so the setters
 * affect only stubs created afterwards. getPorts and the endpoint setters expose a single port,
 * Broker, under the service namespace.
 */
package com.cyvarel.broker.client;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;

public class WebServiceBrokerServiceLocator extends Service implements WebServiceBrokerService {
	private java.lang.String Broker_address = "http://localhost:8080/cyvarel/services/Broker";
	private java.lang.String BrokerWSDDServiceName = "Broker";
	/**
	 * Created lazily by getPorts and then reused; it holds the one port QName.
	 */
	private HashSet ports = null;

	public WebServiceBrokerServiceLocator() {
	}

	public WebServiceBrokerServiceLocator(EngineConfiguration config) {
		super(config);
	}

	public WebServiceBrokerServiceLocator(java.lang.String wsdlLoc, QName sName)
			throws ServiceException {
		super(wsdlLoc, sName);
	}

	public void setBrokerAddress(java.lang.String address) {
		Broker_address = address;
	}

	public java.lang.String getBrokerAddress() {
		return Broker_address;
	}

	public java.lang.String getBrokerWSDDServiceName() {
		return BrokerWSDDServiceName;
	}

	public void setBrokerWSDDServiceName(java.lang.String name) {
		BrokerWSDDServiceName = name;
	}

	public WebServiceBroker getBroker() throws ServiceException {
		java.net.URL endpoint;
		try {
			// A malformed address shows up here, as a ServiceException wrapping the
			// MalformedURLException, rather than when it is set, because the setters store the
			// string unchecked.
			endpoint = new java.net.URL(Broker_address);
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		return getBroker(endpoint);
	}

	public WebServiceBroker getBroker(java.net.URL portAddress)
			throws ServiceException {
		try {
			BrokerSoapBindingStub _stub = new BrokerSoapBindingStub(portAddress,
					this);
			_stub.setPortName(getBrokerWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			// An AxisFault from stub construction is not rethrown and the method returns null, so
			// callers of either getBroker must check the result before use.
			return null;
		}
	}

	/**
	 * Writes the same field as setBrokerAddress; setEndpointAddress for the port Broker lands
	 * here.
	 */
	public void setBrokerEndpointAddress(java.lang.String address) {
		Broker_address = address;
	}

	/**
	 * For the given interface, get the stub implementation. If this service has
	 * no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(Class serviceEndpointInterface)
			throws ServiceException {
		try {
			// Passes only for WebServiceBroker itself or a subinterface of it. A null class makes
			// isAssignableFrom throw, and the catch below turns that into a ServiceException.
			if (WebServiceBroker.class
					.isAssignableFrom(serviceEndpointInterface)) {
				BrokerSoapBindingStub _stub = new BrokerSoapBindingStub(
						new java.net.URL(Broker_address), this);
				_stub.setPortName(getBrokerWSDDServiceName());
				return _stub;
			}
		} catch (Throwable t) {
			throw new ServiceException(t);
		}
		throw new ServiceException(
				"There is no stub implementation for the interface:  "
						+ (serviceEndpointInterface == null ? "null"
								: serviceEndpointInterface.getName()));
	}

	/**
	 * For the given port name and interface, get the stub implementation. If this
	 * service has no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(QName portName, Class serviceEndpointInterface)
			throws ServiceException {
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		java.lang.String inputPortName = portName.getLocalPart();
		// Only the local part is compared, so any namespace with local name Broker goes to
		// getBroker(), which ignores the requested interface. Other names go through the class
		// check and then receive the given QName as their port name.
		if ("Broker".equals(inputPortName)) {
			return getBroker();
		} else {
			java.rmi.Remote _stub = getPort(serviceEndpointInterface);
			((org.apache.axis.client.Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	public QName getServiceName() {
		return new QName("http://client.broker.cyvarel.com/",
				"WebServiceBrokerService");
	}

	public Iterator getPorts() {
		if (ports == null) {
			ports = new HashSet();
			ports.add(new QName("http://client.broker.cyvarel.com/", "Broker"));
		}
		return ports.iterator();
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(java.lang.String portName,
			java.lang.String address) throws ServiceException {
		if ("Broker".equals(portName)) {
			setBrokerEndpointAddress(address);
		} else { // Unknown Port Name
			throw new ServiceException(
					" Cannot set Endpoint Address for Unknown Port" + portName);
		}
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(QName portName, java.lang.String address)
			throws ServiceException {
		// portName must be non-null because its local part is read directly; its namespace plays
		// no part.
		setEndpointAddress(portName.getLocalPart(), address);
	}
}
