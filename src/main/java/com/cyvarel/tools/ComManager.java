package com.cyvarel.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/**
 *
 * Gestion des protocoles request/response hors tunnelling.
 * Si requis, la demande est effectuee via un tunnel HTTP.
 */
public class ComManager implements Runnable{
  /**
   * This marker is written before every direct request and expected before every response; any
   * other value fails the exchange.
   */
  public static final int COM_HEAD=250676;
  private final int BUFFER_SIZE=1000;
  private String host;
  private int port;
  private URL proxy_url;
  private Socket socket;
  private DataInputStream dis;
  private DataOutputStream dos;


  private int start;
  private int len;
  private byte[] request;
  private byte[] response;
  private boolean requestSucceeded;
  private int nberrors;
  private Thread actionThread; // Thread en cours de demande (init, dir, http),
                               // ou null
  private Thread initThread;
  private long lastActive; // timecount du dernier octet emis ou recu

  private boolean firewall;
  private boolean initialized;
  /**
   * Firewall detection is shared by every instance in the JVM until clearStaticFirewall is called.
   */
  private static boolean staticfirewall=false;
  private static boolean staticfirewall_determined=false;
  /**
   * This starts true so the first direct request opens a socket.
   */
  private boolean lastFailed=true;

  // timeout sans octet emis ou recu
  private int maxInactiveTimeInMillis;
  // nombre maximum de secondes d'attentes :
  private int totalWaitTimeInSeconds;

  /**
   * @param host - host du serveur RequestManager
   * @param port - port du serveur RequestManager
   * @param proxy_url - url requise pour le tunnellage http
   */
  public ComManager(String host,int port,URL proxy_url){
    this.host=host;
    this.port=port;
    this.proxy_url=proxy_url;
    maxInactiveTimeInMillis=15000;
    // The count is in one-second waits, so 90/2 allows 45 waits, about 45 seconds in total.
    totalWaitTimeInSeconds=90/2;
    if(!staticfirewall_determined){
      System.err.println("Firewall test beginning");
      firewall=false;
      initialized=false;
      // The thread name chooses which routine run executes, so it must equal one of the name
      // constants.
      initThread=new Thread(this,INIT_THREAD);
      initThread.start();
    }
    else{
      System.err.println("Firewall test already performed, firewall="+staticfirewall);
      firewall=staticfirewall;
      initialized=true;
    }
  }
  /**
   * @param host - host du serveur RequestManager
   * @param port - port du serveur RequestManager
   * @param proxy_url - url requise pour le tunnellage http
   * @param maxInactiveTimeInMillis - timeout sans octet emis ou recu
   * @param totalWaitTimeInSeconds - nombre maximum de secondes d'attentes
   */
  public ComManager(String host,int port,URL proxy_url,
            int maxInactiveTimeInMillis,
            int totalWaitTimeInSeconds){
    this.host=host;
    this.port=port;
    this.proxy_url=proxy_url;
    this.maxInactiveTimeInMillis=maxInactiveTimeInMillis;
    this.totalWaitTimeInSeconds=totalWaitTimeInSeconds;
    if(!staticfirewall_determined){
      System.err.println("Firewall test beginning");
      firewall=false;
      initialized=false;
      initThread=new Thread(this,INIT_THREAD);
      initThread.start();
    }
    else{
      System.err.println("Firewall test already performed, firewall="+staticfirewall);
      firewall=staticfirewall;
      initialized=true;
    }
  }

  /** Arrete les threads en cours et ferme la connexion. */
  public void close(){
    initThread=ClientUtil.interruptThread(initThread);
    actionThread=ClientUtil.interruptThread(actionThread);
    destroyConnection();
    // enlever les references:
    response=null; request=null;
    return;
  }

  /** Ferme un ComManager */
  public static ComManager close(ComManager cm){
    cm.close();
    return null;
  }

  /**
   * A appeler si on a change de reseau (par exemple)
   */
  public static void clearStaticFirewall(){
    staticfirewall=false;
    staticfirewall_determined=false;
  }

  public synchronized byte[] sendRequest(byte[] b) throws IOException{
    return sendRequest(b,0,b.length);
  }

  public synchronized Object sendRequest(Object o) throws IOException{
    return ClientUtil.bytes2object(sendRequest(ClientUtil.object2bytes(o)));
  }

  public synchronized byte[] sendRequest(byte[] b, int start, int len) throws IOException {
    try {
      // A zero-length request is the firewall probe sent by the init thread. It must not wait for
      // initialization, or it would block itself forever.
      while (len!=0 && !initialized) {
        // l'acces au reseau est interdit tant qu'on n'a pas
        // determine si un firewall existe.
        wait();
      }
    }
    catch (InterruptedException e){
      // on ne relance pas d'interruption car on a ete appele par un
      // client inconnu : on repositionne seulement le statut
      // d'interruption du thread appelant.
      Thread.currentThread().interrupt();
    }
    // un seul thread peut effectuer une demande a la fois.
    if (Thread.currentThread() != actionThread)
      actionThread=ClientUtil.interruptThread(actionThread);
    // The worker thread reads the request from these fields.
    this.request=b; this.start=start; this.len=len;
    requestSucceeded=false;
    nberrors=0;
    // nombre d'attentes cumulees (x secondes, x=1000 ms appele avec wait)
    int nbwait=0;
    // At most three attempts are made, each with a new worker thread.
    while (!requestSucceeded && nberrors<3) {
      try {
        if (!firewall) {
          actionThread=new Thread(this,DIRECT_REQUEST_THREAD);
        }
        else {
          actionThread=new Thread(this,HTTP_REQUEST_THREAD);
        }
	actionThread.start(); // direct/httpRequest...
	lastActive=System.currentTimeMillis();
	// checker toutes les secondes si la requete est finie

	// le wait est fait tant que la requete avance (activite recente)
	// et qu'on n'a pas atteint le nombre maximum d'attentes.
	int maxin=maxInactiveTimeInMillis;

	// A worker that counts an error raises nberrors, which ends the wait below early.
	int currentNbErrors = nberrors;
        if (len==0) {
          maxin=10000; // for Init calls: max time to detect a firewall
        }
	// The wait ends on success, on a worker error, after maxin ms with no byte sent or received,
	// or when the total wait budget is used up.
	while ( (currentNbErrors==nberrors) && !requestSucceeded &&
                ((System.currentTimeMillis()-lastActive)<maxin)
                && nbwait<totalWaitTimeInSeconds
                && nberrors<3)
        {
	  // wait releases the monitor so the worker can enter its synchronized block and notify.
	  wait(1000);
	  nbwait++;

	} // while (requete mise en place...)
        // qqsoit la raison de cette sortie, le thread actionThread doit
        // terminer son execution
	actionThread=ClientUtil.interruptThread(actionThread);
	// the socket may not be in sync anymore after a failed exchange,
	// so it is destroyed before being reused.
        if (lastFailed) {
          destroyConnection();
        }
      }
      catch (InterruptedException e) {
        // repositionner le statut d'interruption du Thread.
        e.printStackTrace();
        Thread.currentThread().interrupt();
        actionThread=ClientUtil.interruptThread(actionThread);
        if (lastFailed) {
          destroyConnection();
        }
        // After an interrupt, nberrors is set to 3 and then incremented to 4, which ends the loop.
        nberrors=3;
      }
      nberrors++;
      if (len==0) {
        // A zero-length request gets a single attempt.
        nberrors=4;
      }
    }
    // On failure an IOException is thrown; runInit relies on this to decide whether a firewall is
    // present.
    if (requestSucceeded)
      return response;
    else
      throw new IOException("request failed");
  }

  private void destroyConnection() {
    dis=(DataInputStream)ClientUtil.close(dis);
    dos=(DataOutputStream)ClientUtil.close(dos);
    socket=ClientUtil.close(socket);

  }

  private void initConnection() throws IOException {
    socket=new Socket(host,port);
    dis=new DataInputStream(socket.getInputStream());
    dos=new DataOutputStream(socket.getOutputStream());
    lastFailed=false;
  }

  private void reinitConnection() throws IOException {
    destroyConnection();
    initConnection();
  }

  private static String INIT_THREAD
    ="ComManager-INIT_THREAD";
  private static String DIRECT_REQUEST_THREAD
    ="ComManager-DIRECT_REQUEST_THREAD";
  private static String HTTP_REQUEST_THREAD
    ="ComManager-HTTP_REQUEST_THREAD";

  public void run(){
    String type=Thread.currentThread().getName();
    if(type.equals(INIT_THREAD))runInit();
    else if(type.equals(DIRECT_REQUEST_THREAD))runDirectRequest();
    else if(type.equals(HTTP_REQUEST_THREAD))runHttpRequest();
  }

  /**
   * Connecte le serveur, puis determine la presence eventuelle d'un
   * firewall, et autorise l'acces au reseau.
   */
  private void runInit(){
    try{
      //try to talk to the server without any firewall problem
      sendRequest(new byte[0]);// may throw.
      // -> a 0 sized direct request is used to test if a message
      // can be sent to the RequestManager (and so to detect a
      // FireWall):
    }catch(IOException e){
      // the direct request failed, so we must use tunnelling
      // i.e. http-requests
      firewall=true;
    }
    // The result is cached statically so later instances skip the probe.
    staticfirewall=firewall;
    staticfirewall_determined=true;
    ClientUtil.D("firewall="+firewall);
    
    initThread=null;
    synchronized(this){
      // from now on sendRequest may access the network
      initialized=true;
      notify();
    }
  }
  private void runDirectRequest(){
    boolean succeeded=false;
    while(!succeeded && nberrors<4 && !Thread.currentThread().isInterrupted()){
      try{
	lastActive=System.currentTimeMillis();

        if(lastFailed) reinitConnection();
        // This stays true until the full response has been read, so any exception leaves it set
        // and the socket is rebuilt before reuse.
        lastFailed=true;

        // the connection is ok, let's write.
	dos.writeInt(COM_HEAD);
	// The frame is COM_HEAD, the length, then the payload in chunks of BUFFER_SIZE; the response
	// uses the same framing. Example: len 2500 is written as 1000, 1000 and 500 bytes.
	dos.writeInt(len);
	if (len>0) {
	  for (int p=start;p<start+len;p+=BUFFER_SIZE) {
	    // lastActive is refreshed on every chunk, so the inactivity timeout fires only when the
	    // transfer stalls.
	    lastActive=System.currentTimeMillis();
	    dos.write(request,p,Math.min(BUFFER_SIZE,start+len-p));
	  }
	}
	lastActive=System.currentTimeMillis();
	dos.flush();
        lastActive=System.currentTimeMillis();
	int header=dis.readInt();
	if(header!=COM_HEAD)throw new IOException("bad header");
	int ll=dis.readInt();
	response=new byte[ll];
	if (ll>0) {
	  for (int p=0;p<ll;p+=BUFFER_SIZE) {
	    dis.readFully(response,p,Math.min(BUFFER_SIZE,ll-p));
	    lastActive=System.currentTimeMillis();
	  }
	}
	lastActive=System.currentTimeMillis();
	succeeded=true;
        lastFailed=false;
      }
      catch(IOException e){
        if (len==0) {
          // on est en phase d'init => on est bloque ici car firewall
          nberrors=4;
          ClientUtil.D("ComManager.rDR:"+e);
          ClientUtil.D("ComManager.rDR: trying tunnelled requests");
        }
        else {
          // An interrupted worker, one that timed out or was replaced, does not count an error.
          if (!Thread.currentThread().isInterrupted()) {
            // demande d'arret non faite => envoi d'un message
            ClientUtil.D("ComManager.rDR:"+e);
            e.printStackTrace();
	    ++nberrors;
          }
        }
      }
    }
    synchronized(this){
      // Only the current worker publishes its result; a worker that has been replaced only
      // notifies.
      if (Thread.currentThread()==actionThread) {
        this.requestSucceeded=succeeded;
      }
      notify();
    }
  } // runDirectRequest()

  private void runHttpRequest(){
    boolean succeeded=false;
    while(!succeeded && nberrors<4 && !Thread.currentThread().isInterrupted()){
      try{
	lastActive=System.currentTimeMillis();
	URLConnection connection=ClientUtil.urlConnection(proxy_url);

	connection.setUseCaches(false);
	connection.setDoOutput(true);
	connection.setDoInput(true);

	// tell the web server what kind of data you are sending.
	connection.setRequestProperty("Content-Type","application/octet-stream");
	connection.setRequestProperty("Content-Length", len+"");
	OutputStream os=connection.getOutputStream();

	// write all the bytes without forgetting to flush the buffer
	for (int p=start;p<start+len;p+=BUFFER_SIZE) {
	  lastActive=System.currentTimeMillis();
	  os.write(request,p,Math.min(BUFFER_SIZE,start+len-p));
	}
	os.flush();
	os.close();

	connection.connect();
	DataInputStream is=new DataInputStream(connection.getInputStream());
	int ll;
	// getContentLength returns -1 when the length is unknown; in that case the body is read until
	// end of stream.
	if ((ll=connection.getContentLength())>=0) {
	  response=new byte[ll];
	  for (int p=0;p<ll;p+=BUFFER_SIZE) {
            
	    is.readFully(response,p,Math.min(BUFFER_SIZE,ll-p));
	    lastActive=System.currentTimeMillis();
	  }
	}
	else { // longueur inconnue
	  // lecture par blocs jusqu'a la fin du flux

 	  int l; ByteArrayOutputStream baosRes=new ByteArrayOutputStream();
	  byte[] buf=new byte[BUFFER_SIZE];
	  while ( (l=is.read(buf,0,BUFFER_SIZE))!=-1 ) {
	    lastActive=System.currentTimeMillis();
	    baosRes.write(buf,0,l);
	  }
	  response=baosRes.toByteArray();
	}

	succeeded=true;

	if(connection instanceof HttpURLConnection)((HttpURLConnection)connection).disconnect();

      }catch(IOException e){
	ClientUtil.D("cmm.rHR:"+e);
        e.printStackTrace();
	if (!Thread.currentThread().isInterrupted()) ++nberrors;
        // A zero-length request is tried only once.
        if (len==0) {
          nberrors=4;
        }
      }
    }
    synchronized(this){
      if (Thread.currentThread()==actionThread) {
        requestSucceeded=succeeded;
      }
      notify();
    }
  } // runHttpRequest()
}
