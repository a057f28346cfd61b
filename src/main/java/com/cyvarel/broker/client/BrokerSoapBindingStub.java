/*
 * Client-side SOAP stub for the broker. Each public method packs its arguments into an Object
 * array and passes them to invoke, which builds a new Axis Call for the request. That Call gets
 * the bean and base64 array type mappings and each argument's XML type, then returns the
 * deserialized answer. Most operations answer a PairSet, while getAudio answers raw bytes and
 * getAudioData an AudioDataEncapsulation. Arguments default to xsd:string, and a QName array
 * describes only those from the third on that carry other types.
 */
package com.cyvarel.broker.client;

import com.cyvarel.broker.NameSetPair;
import com.cyvarel.broker.NameValuePair;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * SOAP RPC/encoded binding of the broker's port: each method calls the
 * operation of the same name at the endpoint.
 */
public class BrokerSoapBindingStub extends Stub implements WebServiceBroker {

    private static final String NS = "http://client.broker.cyvarel.com/";
    private static final QName PAIR_SET = new QName(NS, "PairSet");
    private static final QName AUDIO = new QName(NS, "AudioDataEncapsulation");
    /** the audio blocks (byte[][]), an array of base64 */
    private static final QName BLOCKS = new QName(NS, "ArrayOf_xsd_base64Binary");

    /** the beans and their types; the server's PairSet and AudioDataEncapsulation come
     *  first, so that the client's classes are the ones the types read into */
    private static final Object[][] TYPES = {
        {com.cyvarel.broker.PairSet.class, PAIR_SET},
        {PairSet.class, PAIR_SET},
        {NameValuePair.class, new QName(NS, "NameValuePair")},
        {NameSetPair.class, new QName(NS, "NameSetPair")},
        {com.cyvarel.broker.AudioDataEncapsulation.class, AUDIO},
        {AudioDataEncapsulation.class, AUDIO},
    };

    /** the types of the arguments and their classes */
    private static final QName[] PARAM_TYPES = {Constants.XSD_STRING, PAIR_SET, AUDIO, Constants.XSD_BASE64, Constants.SOAP_ARRAY};
    /**
     * Kept at the same positions as PARAM_TYPES: paramIndex finds a type's position and the class
     * is taken from here, so PAIR_SET at index 1 maps to the client PairSet, and a new type must
     * go into both arrays at the same index.
     */
    private static final Class[] PARAM_CLASSES = {String.class, PairSet.class, AudioDataEncapsulation.class, byte[].class, String[].class};
    /**
     * Type list for operations whose only non-string argument is the third one, a PairSet.
     */
    private static final QName[] SET = {PAIR_SET};

    public BrokerSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // Without a given service a new Axis Service is used.
        super.service = service != null ? service : new org.apache.axis.client.Service();
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Calls an operation.
     *
     * @param operation the operation name
     * @param args its arguments, in order
     * @param type the type of the answer
     * @param cls the class of the answer
     * @return the answer
     */
    private Object invoke(String operation, Object[] args, QName type, Class cls) throws RemoteException {
        // With no type list every argument is declared as a string.
        return invoke(operation, args, null, type, cls);
    }

    /**
     * Calls an operation.
     *
     * @param operation the operation name
     * @param args its arguments, in order
     * @param params the types of the arguments after the account and secret (strings if null)
     * @param type the type of the answer
     * @param cls the class of the answer
     * @return the answer
     */
    private Object invoke(String operation, Object[] args, QName[] params, QName type, Class cls)
            throws RemoteException {
        Call call;
        try {
            // AxisFault is a RemoteException, so a failure to create the call reaches callers as
            // the same type as a failed request.
            call = _createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw new AxisFault("cannot create the call", e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        if (cachedPortName != null)
            call.setPortName(cachedPortName);
        call.setEncodingStyle(Constants.URI_SOAP11_ENC);
        // Mappings are registered on every Call because each request builds a new one.
        for (int i = 0; i < TYPES.length; i++) {
            Class c = (Class) TYPES[i][0];
            QName q = (QName) TYPES[i][1];
            call.registerTypeMapping(c, q, new BeanSerializerFactory(c, q), new BeanDeserializerFactory(c, q), false);
        }
        // byte[][] maps to an array of base64, which is how the data blocks inside
        // AudioDataEncapsulation are sent.
        call.registerTypeMapping(byte[][].class, BLOCKS, new ArraySerializerFactory(Constants.XSD_BASE64),
                new ArrayDeserializerFactory(Constants.XSD_BASE64), false);
        call.setOperationName(new QName(NS, operation));
        for (int i = 0; i < args.length; i++) {
            // The account and secret at positions 0 and 1 are always strings, and position i from
            // 2 on takes params[i-2] when present and non-null. For storeAudioData with {null,
            // null, AUDIO}, rid and mid are strings, the data is AudioDataEncapsulation and the
            // codec is a string.
            QName q = params != null && i >= 2 && i - 2 < params.length && params[i - 2] != null ? params[i - 2] : Constants.XSD_STRING;
            // Parameters are named arg0, arg1 and so on, in argument order; a type missing from
            // PARAM_TYPES makes paramIndex throw.
            call.addParameter("arg" + i, q, PARAM_CLASSES[paramIndex(q)], ParameterMode.IN);
        }
        call.setReturnType(type, cls);
        // The answer is deserialized into the class set as return type, and callers cast it to
        // that class.
        return call.invoke(args);
    }

    private static int paramIndex(QName q) {
        for (int i = 0; i < PARAM_TYPES.length; i++) {
            if (PARAM_TYPES[i].equals(q))
                return i;
        }
        // Reached only for a type with no entry in PARAM_TYPES.
        throw new IllegalArgumentException(q.toString());
    }

    private PairSet call(String operation, Object[] args) throws RemoteException {
        return call(operation, args, null);
    }

    private PairSet call(String operation, Object[] args, QName[] params) throws RemoteException {
        // Every PairSet answer is read into the client PairSet class.
        return (PairSet) invoke(operation, args, params, PAIR_SET, PairSet.class);
    }

    public PairSet getResource(String account, String secret, String rid) throws RemoteException {
        return call("getResource", new Object[] {account, secret, rid});
    }

    public PairSet getResources(String account, String secret, String[] rids) throws RemoteException {
        // The id array is the third argument, so it is declared as a SOAP array.
        return call("getResources", new Object[] {account, secret, rids}, new QName[] {Constants.SOAP_ARRAY});
    }

    public PairSet getVersion() throws RemoteException {
        return call("getVersion", new Object[0]);
    }

    public PairSet createResource(String account, String secret, PairSet pairs) throws RemoteException {
        return call("createResource", new Object[] {account, secret, pairs}, SET);
    }

    public PairSet createSession(String account, String secret, PairSet resources, PairSet users,
            PairSet filters, PairSet parameters) throws RemoteException {
        return call("createSession", new Object[] {account, secret, resources, users, filters, parameters},
                new QName[] {PAIR_SET, PAIR_SET, PAIR_SET, PAIR_SET});
    }

    public PairSet storeAudioData(String account, String secret, String rid, String mid,
            AudioDataEncapsulation data, String codec_name) throws RemoteException {
        // Only the fifth argument, the audio, is non-string: two nulls keep rid and mid as
        // strings.
        return call("storeAudioData", new Object[] {account, secret, rid, mid, data, codec_name},
                new QName[] {null, null, AUDIO});
    }

    public PairSet getExpirationDate() throws RemoteException {
        return call("getExpirationDate", new Object[0]);
    }

    public PairSet isExpressServer() throws RemoteException {
        return call("isExpressServer", new Object[0]);
    }

    public PairSet modifyResource(String account, String secret, PairSet pairs) throws RemoteException {
        return call("modifyResource", new Object[] {account, secret, pairs}, SET);
    }

    public PairSet resourceExists(String account, String secret, String rid) throws RemoteException {
        return call("resourceExists", new Object[] {account, secret, rid});
    }

    public PairSet copyResource(String account, String secret, String fromRID, String toRID, PairSet pairs)
            throws RemoteException {
        return call("copyResource", new Object[] {account, secret, fromRID, toRID, pairs},
                new QName[] {null, null, PAIR_SET});
    }

    public PairSet deleteResource(String account, String secret, String rid) throws RemoteException {
        return call("deleteResource", new Object[] {account, secret, rid});
    }

    public PairSet messageExists(String account, String secret, String rid, String mid) throws RemoteException {
        return call("messageExists", new Object[] {account, secret, rid, mid});
    }

    public PairSet audioExists(String account, String secret, String rid, String mid) throws RemoteException {
        return call("audioExists", new Object[] {account, secret, rid, mid});
    }

    public PairSet isDocumentBaseAllowed(String account, String secret, String doc_base) throws RemoteException {
        return call("isDocumentBaseAllowed", new Object[] {account, secret, doc_base});
    }

    public PairSet storeAudio(String account, String secret, String rid, String mid, byte[] data,
            String codec_name) throws RemoteException {
        return call("storeAudio", new Object[] {account, secret, rid, mid, data, codec_name},
                new QName[] {null, null, Constants.XSD_BASE64});
    }

    public byte[] getAudio(String account, String secret, String rid, String mid, String codec_param)
            throws RemoteException {
        // All five arguments are strings here, and the base64 answer is read as a byte array.
        return (byte[]) invoke("getAudio", new Object[] {account, secret, rid, mid, codec_param},
                Constants.XSD_BASE64, byte[].class);
    }

    public AudioDataEncapsulation getAudioData(String account, String secret, String rid, String mid,
            String codec_param) throws RemoteException {
        // The answer uses the audio type, so it arrives as the client AudioDataEncapsulation.
        return (AudioDataEncapsulation) invoke("getAudioData", new Object[] {account, secret, rid, mid, codec_param},
                AUDIO, AudioDataEncapsulation.class);
    }

    public PairSet getAverageNbMessagePerUser(String account, String secret, String rid) throws RemoteException {
        return call("getAverageNbMessagePerUser", new Object[] {account, secret, rid});
    }

    public PairSet getNbMessagePerUser(String account, String secret, String rid) throws RemoteException {
        return call("getNbMessagePerUser", new Object[] {account, secret, rid});
    }

    public PairSet getAverageMessageLengthPerUser(String account, String secret, String rid)
            throws RemoteException {
        return call("getAverageMessageLengthPerUser", new Object[] {account, secret, rid});
    }
}
