/*
 * Declares the remote contract of the broker service as an RMI-style interface in which each of
 * the 21 operations may fail with RemoteException and all but two answer with a PairSet. Most
 * operations take an account and secret first, then resource and message ids, while getVersion,
 * getExpirationDate and isExpressServer take no arguments at all.
 */
package com.cyvarel.broker.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface WebServiceBroker extends Remote {
	public abstract PairSet getResource(String account, String secret, String rid) throws RemoteException;
	public abstract PairSet getResources(String account, String secret, String[] rids) throws RemoteException;
	public abstract PairSet getVersion() throws RemoteException;
	public abstract PairSet createResource(String account, String secret, PairSet pairs) throws RemoteException;
	public abstract PairSet createSession(String account, String secret, PairSet resources, PairSet users, PairSet filters, PairSet parameters) throws RemoteException;
	/**
	 * Wrapped counterpart of storeAudio, which takes the same kind of audio as a raw byte array.
	 */
	public abstract PairSet storeAudioData(String account, String secret, String rid, String mid, AudioDataEncapsulation data, String codec_name) throws RemoteException;
	public abstract PairSet getExpirationDate() throws RemoteException;
	public abstract PairSet isExpressServer() throws RemoteException;
    public abstract PairSet modifyResource(String account, String secret, PairSet pairs) throws RemoteException;
    public abstract PairSet resourceExists(String account, String secret, String rid) throws RemoteException;
    public abstract PairSet copyResource(String account, String secret, String fromRID, String toRID, PairSet pairs) throws RemoteException;
    public abstract PairSet deleteResource(String account, String secret, String rid) throws RemoteException;
    public abstract PairSet messageExists(String account, String secret, String rid, String mid) throws RemoteException;
    public abstract PairSet audioExists(String account, String secret, String rid, String mid) throws RemoteException;
    public abstract PairSet isDocumentBaseAllowed(String account, String secret, String doc_base) throws RemoteException;
    public abstract PairSet storeAudio(String account, String secret, String rid, String mid, byte[] data, String codec_name) throws RemoteException;
    /**
     * One of the only two operations not answering with a PairSet: this one returns the raw audio
     * bytes, and getAudioData returns them wrapped. Both take a codec parameter string rather than
     * a codec name.
     */
    public abstract byte[] getAudio(String account, String secret, String rid, String mid, String codec_param) throws RemoteException;
    public abstract AudioDataEncapsulation getAudioData(String account, String secret, String rid, String mid, String codec_param) throws RemoteException;
    public abstract PairSet getAverageNbMessagePerUser(String account, String secret, String rid) throws RemoteException;
    public abstract PairSet getNbMessagePerUser(String account, String secret, String rid) throws RemoteException;
    public abstract PairSet getAverageMessageLengthPerUser(String account, String secret, String rid) throws RemoteException;
}
