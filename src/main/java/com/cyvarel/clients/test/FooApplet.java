/*
 * Drives a windowless test client from command-line style key/value parameters. onInit reads the
 * parameters and starts a thread whose run() opens an HttpObjectChannel with this object as
 * listener. channelConnected then creates the audio manager, and when it reports
 * audioInitSucceeded, initGUI sends an authentication request. Requests leave through postEvent as
 * VboardEvent objects, and replies come back through processObject, which routes each event type
 * code to a process method. A successful authentication fills sessionInfo, rights and options and
 * requests the message list, and later replies are handed to the Scenario built at the end of
 * onInit.
 */
package com.cyvarel.clients.test;

import com.hw.client.util.Log;
import com.cyvarel.broker.common.DataConstants;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.clients.AppletParams;
import com.cyvarel.clients.CnameConstants;
import com.cyvarel.clients.LanguageConstants;
import com.cyvarel.clients.audio.AudioListener;
import com.cyvarel.clients.audio.AudioManager;
import com.cyvarel.clients.audio.AudioManagerFactory;
import com.cyvarel.clients.com.HttpChannelListener;
import com.cyvarel.clients.com.HttpObjectChannel;
import com.cyvarel.clients.gui.DialogFrame;
import com.cyvarel.clients.gui.DialogPanelListener;
import com.cyvarel.common.com.AudioHeaders;
import com.cyvarel.common.vboard.VboardEvent;
import com.cyvarel.media.filters.FilterFactory;
import com.cyvarel.tools.ClientUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is used to test Java clients.
 */
public class FooApplet implements LanguageConstants, AppletParams,
CnameConstants, HttpChannelListener,
Runnable, AudioListener, DataConstants,DialogPanelListener
{
	/**
	 * Name of the thread started in onInit that executes run().
	 */
	private final String GUI_BUILDER_THREAD = "GUI_BUILDER_THREAD";
	/**
	 * Arguments as alternating key/value entries, e.g. {"-rid", "r1", "-mid", "m1"}; getValue
	 * looks for keys only at even indexes, so a value equal to a key name is never taken as a key.
	 */
	protected String[] cmdParams;
	/**
	 * Receives the list, text, post, vmail, forward, delete and recording replies; it is assigned
	 * at the end of onInit, so those replies must not arrive before onInit returns.
	 */
	private Scenario scenario;
	/**
	 * Created by run() and used by postEvent for every request; close and a too_many_users reply
	 * set it to null.
	 */
	protected HttpObjectChannel channel;
	protected AudioManager audioManager;
	/**
	 * Whole authentication reply kept on status ok; rid, rights, options and the resource type are
	 * read from it.
	 */
	protected DataSet sessionInfo;
	/**
	 * Options set of the resource from the authentication reply; getOption dereferences it, so
	 * getOption and getOptionOrParameter work only after a successful authentication.
	 */
	protected DataSet options;
	protected DataSet rights; // rights on the current resource.
	/**
	 * Tokens of the rights "add" value split on comma and space, searched by hasRight.
	 */
	protected Vector vRights; // rights on the current resource, as a list.
	protected URL server_url;
	protected String doc_base;
	protected String nid;
	protected String mid;
	protected String rid;
	protected String codebase;
	protected String context_path;
	protected String rsc_type;
	protected String view_archives_url;
	protected String view_archives_target;
	/**
	 * Tokens split on comma and semicolon, taken from the rights parameters or else from
	 * -filtered_names.
	 */
	protected Vector filtered_names;
	private Thread guiThread;
	/**
	 * Filled on the first getOptionOrParameter call and reused afterwards, so later changes to the
	 * disable option are not seen.
	 */
	private Vector disableAppletParams;
	protected String application;
	protected String defaultRid;
	
	/**
	 * Stays null when filterslib.txt can't be found or read.
	 */
	protected FilterFactory filterFactory = null;
	/**
	 * Read by channelConnected: when true, the new channel is closed instead of starting audio.
	 */
	protected boolean appletDestroyed;
	
	public void finalize() throws Throwable
	{
		System.out.println("FooApplet.finalize");
		super.finalize();
		close();
	}
	
	/**
	* Initializes the client from the command line parameters.
	*/
	public void onInit()
	{
		Log.setLevel(null, 1);
		// get parameters
		application = "board";
		
		// Cleared on each onInit so that channelConnected goes on to start audio.
		appletDestroyed = false;
		
		nid = getValue("-nid", null);
		
		// When -nid is given, mid and rid are not read from the parameters and keep their current
		// values.
		if(nid == null)
		{
			mid = getValue("-mid",null);
			
			rid = getValue("-rid",null);
		}
			
			Log.warn("FooApplet.onInit: rid="+rid+", mid="+mid+", nid="+nid);
		
			try
			{
				// A malformed server URL logs and returns before the connection thread is started,
				// so nothing connects.
				server_url = new URL(getValue("-server_url", "http://localhost:8080/cyvarel/com"));
				
				Log.warn("Cyvarel Server URL="+server_url);
			}
			catch(MalformedURLException e)
			{
				Log.error("FooApplet.onInit: Invalid parameter server_url="+getValue("-server_url", "http://localhost:8080/"));
				String s = "Invalid parameter server_url";
				Log.error(s);
				return;
			}
			// The null check keeps a repeated onInit from starting a second connection thread.
			if(guiThread == null)
			{
				// run() executes on this thread, so the channel opens while the rest of onInit is
				// still running.
				guiThread = new Thread(this,GUI_BUILDER_THREAD);
				guiThread.start();
			}
			// Document and code base come from system properties through the overridable getters
			// below, not from an applet context.
			doc_base = getDocumentBase().toExternalForm();
			codebase = getCodeBase().toExternalForm();
			context_path = getValue("-context", "/cyvarel");
			// An empty -context value stops initialisation here, but the connection thread is
			// already running by this point.
			if(context_path.length() == 0)
			{
				Log.error("Invalid parameter: context_path");
				return;
			}
			
			view_archives_url = getValue("-view_archives_url",null);
			view_archives_target = getValue("-view_archives_target", null);
			// A blank target is treated the same as no target.
			if (view_archives_target != null && view_archives_target.trim().length() == 0)
			{
				view_archives_target = null;
			}
			
			// filterslib.txt is looked up on the class path of this class's loader.
			URL url = getClass().getClassLoader().getResource("filterslib.txt");
			if(Log.isDebugEnabled())
			{
				Log.debug("FooApplet.onInit: getClass: "+getClass());
			}
			if(Log.isDebugEnabled())
			{
				Log.debug("FooApplet.onInit: getClassLoader: "+getClass().getClassLoader());
			}
			if(Log.isDebugEnabled())
			{
				Log.debug("FooApplet.onInit: file found: "+url);
			}
			Properties filterlib = new Properties();
			try
			{
				// A missing resource is turned into an IOException so it takes the same logging
				// path as a read failure, leaving filterFactory null.
				if (url == null)
				{
					throw new IOException("filterslib.txt not found");
				}
				filterlib.load(url.openStream());
				filterFactory = new FilterFactory(filterlib);
			}
			catch (IOException e)
			{
				Log.error("filterslib.txt not found", e);
			}
			// get the resource type (board, chat, etc) from parameters.
			rsc_type = getValue("-w_type", "board").trim();
		scenario = Scenario.getScenario1(this);
	}
	
	protected String getValue(String lval, String d)
	{
		// Returns the value after the first even-indexed key equal to lval, else d; with args
		// {"-rid", "r1"}, getValue("-rid", null) gives "r1" and getValue("-nid", null) gives null.
		// Keys are compared case-sensitively.
		for(int i=0; i< cmdParams.length; i+=2)
		{
			if(lval.equals(cmdParams[i]))
			{
				return (cmdParams[i+1]);
			}
		}
		return d;
	}
		
	/**
	* Starts the applet
	*/
	public void onStart()
	{
		Log.info("onStart");
	}
	
	/**
	* Gets the given option value. If no value, check the given parameter,
	* unless that parameter is listed in the option "disable_applet_params".
	*/
	public String getOptionOrParameter(String option_key, String param_key)
		{
		// The disable list is built once from the lowercased option, split by ClientUtil.tokenize
		// on comma, semicolon and space; param_key is compared as given, so only a lowercase key
		// can match.
		if (disableAppletParams == null)
		{
			disableAppletParams = ClientUtil.tokenize(getOption("disable_applet_params", "").toLowerCase(),",; ");
		}
		
		String value = getOption(option_key, "").trim();
		// Example: with disable_applet_params "rid;nid" and an empty option,
		// getOptionOrParameter("x", "rid") returns "" without reading -rid, while "mid" falls back
		// to -mid. A value from the option is trimmed; one from the parameters is not.
		if (value.length() == 0 && !disableAppletParams.contains(param_key))
		{
				value = getValue("-"+param_key, "");
		}
		return value;
		}
		
	/**
	 * True only when -_debug is present and equals a fixed value; authenticate then sends a fixed
	 * doc_base instead of the real one.
	 */
	protected boolean isDebug()
	{
		String debug_value;
		return (debug_value = getValue("-_debug", null)) != null
		&& debug_value.equals("_1234_");
	}
	
	/**
	* Implements Runnable. Opens the channel to the server in the GUI builder thread.
	*/
	public void run()
	{
		
		// open the channel
		if(Log.isInfoEnabled())
		{
			Log.info("FooApplet.onInit: Connecting to the server");
		}
		// Runs on the connection thread; this object is registered before open() so
		// channelConnected, channelError and processObject reach it.
		channel = new HttpObjectChannel(server_url, "0");
		channel.addListener(this);
		channel.open();
	}

	public DataSet getSessionInfo()
	{
		return sessionInfo;
	}

	public String getResourceType()
	{
		return rsc_type;
	}
	/**
	* Returns the given option. Returns the default value if the option is null or empty.
	*/
	public String getOption(String n, String d)
	{
		String s;
		// Null, empty or all-blank values give d; other values are returned untrimmed, so " 5 "
		// stays " 5 ".
		if((s = options.getValue(n)) == null || s.trim().length() == 0)
		{
			return d;
		}
		return s;
	}
	
	/**
	* Returns true or false according to the rights on the current resource
	*/
	public boolean hasRight(String r)
	{
		// vRights is set only by a successful authentication reply, which must come first.
		return vRights.contains(r);
	}
	
	public AudioManager getAudioManager()
	{
		return audioManager;
	}
	
	/**
	* Authenticates the user with the given login/password.
	*
	* @param login login of the user
	* @param password password of the user
	* @param screen_name name of user for guest or user with no email.
	*/
	public void authenticate(String login, String password, String screen_name)
	{
		// Passes no nid, so the user/resource form of the request is sent.
		authenticate(login, password, screen_name, null);
	}

	protected  DialogFrame getDialog(){
		return null;
	}

	/**
	* @param nid the name of the object that must be displayed
	*/
	public void authenticate(String login, String password, String screen_name, String nid)
	{
		Log.debug("authenticate: "+login+" screen_name="+screen_name+" nid="+nid);
		DataSet h = new DataSet();
		// With a non-empty nid only the nid is sent; otherwise user and resource sets are built,
		// each field added only when non-null, plus a message set only when mid is set.
		if(nid != null && nid.length() > 0)
		{
			h.put("nid", nid);
		}
		else
		{
			DataSet u = new DataSet();
			if(login != null)
			{
				u.put("login",login);
			}
			if(password != null)
			{
				u.put("password",password);
			}
			if(screen_name != null)
			{
				u.put("screen_name", screen_name);
			}
			
			DataSet r = new DataSet();
			if(rid != null)
			{
				r.put("rid", rid);
			}
			h.put("user", u);
			h.put("resource", r);
			if (mid != null)
			{
				DataSet m = new DataSet();
				m.put("mid", mid);
				h.put("message", m);
			}
		}
		// Keeps "board" as the application when this runs before onInit has set it.
		if (application == null)
		{
			application = "board";
		}
		// The real document base is sent unless isDebug replaces it just below.
		h.put("doc_base", getDocumentBase().toExternalForm());
		if (this.isDebug())
		{
			h.put("doc_base", "http://");
		}
		h.put("application", application);
		
		sendAuthenticateRequest(h);
	}
	
	private void createAudioManager()
	{
		Log.info("Initializing audio");
		// The audio location is the code base, the context path (default /cyvarel) and /doors/
		// joined as strings; the listener is set before init so its result reaches
		// audioInitSucceeded or audioInitFailed.
		audioManager = AudioManagerFactory.createAudioManager(getCodeBase()+context_path+"/doors/");
		audioManager.setAudioListener(this);
		audioManager.init();
	}
	
	
	/**
	* Closes the GUI thread, the audio manager and the channel.
	* Also called when this object is garbage collected.
	*/
	public void close()
	{
		if (Log.isDebugEnabled())
		{
			Log.debug("FooApplet.close");
		}
		
		// Each shutdown step has its own try, so a RuntimeException while stopping the thread or
		// the audio still lets the channel be closed.
		try
		{
			if(guiThread != null)
			{
				// The field takes whatever interruptThread returns.
				guiThread = ClientUtil.interruptThread(guiThread);
			}
		}
		catch (RuntimeException re)
		{
			Log.error("FooApplet.close: ", re);
		}
		
		try
		{
			Log.warn("FooApplet.close: Closing AudioManager");
			if(audioManager != null){
				audioManager.close();
				audioManager = null;
			}
		}
		catch (RuntimeException e)
		{
			Log.warn("FooApplet.close RuntimeException while closing AudioManager", e);
		}
		
		try
		{
			Log.warn("FooApplet.close: Closing Channel");
			if(channel != null)
			{
				// The exit event is posted while the channel is still open, since postEvent sends
				// through it.
				sendExit();
				channel.close();
				// Clearing the references makes a second close skip the audio and channel steps.
				channel = null;
			}
		}
		catch (RuntimeException e)
		{
			Log.warn("FooApplet.close RuntimeException while closing Channel", e);
		}
	}
	
	public void enablePanels()
	{
	}
	
	public void audioInitSucceeded()
	{	
		// Authentication starts only after audio init succeeds; on failure audioInitFailed just
		// logs and no request is sent.
		initGUI();
		
	}
	
	private void initGUI()
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.initGUI");
		}
		
		String login;
		// The literal "null" in any letter case counts as empty, so -login null sends no login.
		if ((login = getValue("-login", "tester@mail.example").trim()).equalsIgnoreCase("null"))
		{
			login = "";
		}
		String password = getValue("-password", "PASSWORD");
		String screen_name;
		if ((screen_name = getValue("-screen_name", "MOI").trim()).equalsIgnoreCase("null"))
		{
			screen_name = "";
		}
		// Example: -login null -screen_name null without -nid sends nothing, as both become empty;
		// the default login is non-empty, so without parameters a request does go out.
		if (login.length() != 0 || screen_name.length() != 0
		|| nid != null)
		{
			authenticate(login, password, screen_name, nid);
		}
	}
	
	public void setRecording(boolean b)
	{
	}
	
	public void setPlaying(boolean b)
	{
	}
	
	public void audioInitFailed()
	{
		Log.info("Audio init failed");
	}
	
	public void audioError()
	{
		Log.info("Audio error, try to reload the page");
	}
	
	public void initProgress(int percent)
	{
		String s = "Audio init "+percent+" %";
		Log.info(s);
	}
	
	public void speakerVolumeCB(int volume)
	{
	}
	
	public void microphoneVolumeCB(int volume)
	{
	}
	
	public void microphonePowerCB(int power)
	{
	}
	
	public void speakerPowerCB(int power)
	{
	}
	
	public void audioDeviceCB(List audioDevices)
	{
	}
	
	public void autoGainControlCB(boolean useAGC)
	{
	}
	
	public void playAutoStopped()
	{
	}
	
	public void playStarted()
	{
	}
	
	public void recordStarted()
	{
	}
	
	public void playProgress(long pos)
	{
	}
	
	public void playPaused(long pos)
	{
	}
	
	public void playResumed()
	{
	}
	
	public void playStopped(long pos)
	{
	}
	
	public void recordProgress(long pos)
	{
	}
	
	public void recordPaused(long pos)
	{
	}
	
	public void recordResumed()
	{
	}
	
	public void recordStopped(long pos)
	{
	}
	
	public void audioDeviceError(int type, String reason)
	{
		Log.warn("FooApplet.audioDeviceError: type="+type);
	}
	
	public void streamStarved()
	{
	}
	
	public void channelConnected()
	{
		Log.info("Communication with the server is established");
		
		// Called by the channel once connected; a client marked destroyed closes the new
		// connection instead of starting audio.
		if(!appletDestroyed)
		{
			createAudioManager();
		}
		else
		{
			if(channel != null){
				channel.close();
			}
		}
	}
	
	public void channelError()
	{
		Log.error("FooApplet.channelError");
		String s = "Server connection error";
		Log.error(s);
	}
	
	public void processObject(Object obj)
	{
		// The raw object is decoded once; type is kept so the unknown-type log can show it.
		VboardEvent evt = new VboardEvent(obj);
		
		int type;
		if ((type = evt.getType()) == 101)
		{
			// Each type code goes to its process method with arguments cast from the event, so a
			// reply whose argument has another class throws ClassCastException here.
			this.processAuthenticateResponse(new DataSet((Hashtable)evt.arg(1)));
		}
		else if (evt.getType() == 102)
		{
			this.processMessageListResponse(evt.vectarg(1));
		}
		else if (evt.getType() == 104)
		{
			this.processPostMessageResponse(evt.intarg(1), evt.stringarg(2));
		}
		else if (evt.getType() == 109)
		{
			this.processSendVmailResponse(evt.intarg(1), evt.stringarg(2));
		}
		else if (evt.getType() == 110)
		{
			this.processPostRecordingResponse(evt.intarg(1), evt.stringarg(2));
		}
		else if (evt.getType() == 105)
		{
			this.processForwardMessageResponse(evt.intarg(1), evt.stringarg(2));
		}
		else if(evt.getType() == 103)
		{
			this.processMessageTextResponse(evt.stringarg(1), evt.stringarg(2));
		}
		else if (evt.getType() == 107)
		{
			this.processDeleteMessageResponse(evt.intarg(1), (Vector)evt.arg(2));
		}
		else if(evt.getType() == 111)
		{
			this.processVoiceDirectEvent((Hashtable)evt.arg(1));
		}
		else if(evt.getType() == 112)
		{
			this.processViewArchives((String)evt.arg(1));
		}
		else
		{
			Log.error("Error: FooApplet.processObject: unknown type="+type);
		}
	}

	public void dlgButtonPressed(DialogFrame dialog, String ac)
	{
		// Only the AC_CLOSE action is handled; other actions do nothing.
		if (ac.equals("AC_CLOSE"))
			getDialog().close();
	}
	
	public void sendAuthenticateRequest(DataSet info)
	{
		System.out.println("FooApplet.sendAuthenticateRequest");
		// The DataSet travels as its Hashtable; every send method goes through postEvent.
		postEvent(new VboardEvent(1, info.getHashtable()));
	}
	
	public void sendMessageListRequest(String parentId)
	{
		System.out.println("FooApplet.sendMessageListRequest");
		// The chrono-order flag is sent as the raw parameter string, "false" when absent; parentId
		// is passed as given, including null.
		postEvent(new VboardEvent(2, parentId, getValue("-display_top_level_messages_in_chrono_order", "false")));
	}
	
	public void sendMessageTextRequest(String messageId)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendMessageTextRequest");
		}
		postEvent(new VboardEvent(3, messageId));
	}
	
	public void sendStartAudio(AudioHeaders info)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendStartAudio");
		}
		postEvent(new VboardEvent(4, info.toDataSet().getHashtable()));
	}
	
	public void sendAudioChunk(byte chunk[])
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendAudioChunk");
		}
		postEvent(new VboardEvent(5, chunk));
	}
	
	public void sendStopAudio(int dummy)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendStopAudio");
		}
		// The int is boxed because event arguments are objects.
		postEvent(new VboardEvent(11, new Integer(dummy)));
	}
	
	public void sendCancelAudio()
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendCancelAudio");
		}
		postEvent(new VboardEvent(6));
	}
	
	public void sendExit()
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendExit");
		}
		postEvent(new VboardEvent(12));
	}
	
	public void sendSendVmailRequest(String from, String to, String cc, String bcc, String subject, String comment)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendSendVmailRequest");
		}
		postEvent(new VboardEvent(13, from, to, cc, bcc, subject, comment));
	}
	
	public void sendPostMessageRequest(String parentId, String to, String cc, String subject)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendPostMessageRequest");
		}
		postEvent(new VboardEvent(7, parentId, to, cc, subject));
	}
	
	public void sendSimpleMessageRequest(String parentId, String subject, String fileName, Vector userIds)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendSimpleMessageRequest");
		}
		// Without a parent id the request is dropped and nothing is posted.
		if(parentId == null)
		{
			return;
		}
		postEvent(new VboardEvent(8, parentId, subject, fileName, userIds));
	}
	
	public void sendDeleteMessageRequest(Vector messageIds)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendDeleteMessageRequest messageId="+messageIds);
		}
		postEvent(new VboardEvent(10, messageIds));
	}
	
	public void sendPostRecordingRequest()
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendPostRecordingRequest");
		}
		postEvent(new VboardEvent(14));
	}
	
	
	public void sendVoiceDirectEvent(Hashtable ht)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendVoiceDirectEvent");
		}
		postEvent(new VboardEvent(15, ht));
	}
	
	public void sendViewArchives()
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendViewArchives");
		}
		postEvent(new VboardEvent(16));
	}
	
	public void sendSetArchiving(boolean archiving)
	{
		if(Log.isDebugEnabled())
		{
			Log.debug("FooApplet.sendSetArchiving");
		}
		postEvent(new VboardEvent(17, new Boolean(archiving)));
	}
	
	protected void postEvent(VboardEvent evt)
	{
		// channel must be non-null here, which holds from run() until close or a too_many_users
		// reply clears it.
		channel.postObject(evt.getSerializableObject());
	}
	
	public void processAuthenticateResponse(DataSet ds)
	{
		// A reply without status_code is handled as ok.
		String sc = ds.getValue("status_code");
		if (sc == null)
		{
			sc = "ok";
		}
		
		Log.warn("FooApplet.processAuthResponse: sc="+sc);
		if (sc.equals("ok") == false)
		{
			Log.warn("FooApplet.processAuthResponse: status_code="+sc+", msg="+ds.getValue("error_message"));
		}
		// For too_many_users the exit event goes out before the channel is closed and dropped, so
		// later sends need a new channel.
		if (sc.equals("too_many_users"))
		{
			Log.error("too many users");
			sendExit();
			channel.close();
			channel = null;
		}
		else if(sc.equals("page_not_allowed"))
		{
			Log.error("page not allowed");
			sendExit();
			channel.close();
		}
		else if (sc.equals("authentication_failed"))
		{
			String s = "Authentication failed";
			Log.error(s);
		}
		else if (sc.equals("forbidden"))
		{
			String s = "forbidden";
			Log.error(s);
		}
		else if (sc.equals("guest_not_allowed"))
		{
			String s = "Guest not allowed";
			Log.error(s);
		}
		else if (sc.equals("invalid_screen_name"))
		{
			String s = "Invalid screen name";
			Log.error(s);
		}
		else if (sc.equals("server_error"))
		{
			// The generic text and the server's error_message are logged together on two lines
			// before the channel is closed.
			String s = "Server error. " + "Please, reload the page or retry later";
			String s2 = ds.getValue("error_message");
			s += "\n" + s2;
			Log.error(s);
			channel.close();
		}
		else if (sc.equals("invalid_parameter"))
		{
			String s = "Invalid parameter:\n" + ds.getValue("error_message");
			Log.error(s);
			channel.close();
		}
		else if (sc.equals("ok"))
		{
			sessionInfo = ds;
			Log.warn("FooApplet.processAuthResponse: Session created");
			// On ok, rid is replaced by the one from the reply's resource set.
			rid = sessionInfo.getSet("resource").getValue("rid");
			// rights on the current resource and rights management
			rights = sessionInfo.getSet("rights");
			vRights = ClientUtil.tokenize(rights.getValue("add"), ", ");
			// filtered names come from the rights parameters, or else from the command line
			DataSet p = rights.getSet("parameters");
			String sp = null;
			// When rights have no parameters set or it has no filtered_names, -filtered_names
			// (default empty) is used.
			if (p == null || (sp = p.getValue("filtered_names")) == null)
			{
				sp = getValue("-filtered_names","");
			}
			filtered_names = ClientUtil.tokenize(sp ,",;");
			// options is assigned before the getOption call below, which needs it.
			options = sessionInfo.getSet("resource").getSet("options");
			rsc_type = sessionInfo.getSet("resource").getValue("type");
			// get the audio_format subdata.
			AudioHeaders audio_format = new AudioHeaders(options.getSet("audio_format"));
			// get max record length option
			int duration = 0;
			String str;
			// The max_length option wins over -max_message_length (default 180): an option of "60"
			// gives 60, an empty option gives 180; Integer.parseInt throws on non-numeric text.
			if ((str = getOption("max_length", "").trim()).length() > 0)
			{
				duration = Integer.parseInt(str);
			}
			else
			{
				duration = Integer.parseInt(getValue("-max_message_length", "180"));
			}
			// An invalid_license entry stops the flow here: no message list is requested.
			if (ds.getValue("invalid_license") != null)
			{
				Log.error("invalid license");
			}
			else
			{
				Log.info("FooApplet ready !!");
				// Requests the list with a null parent; its reply reaches the scenario through
				// processMessageListResponse.
				sendMessageListRequest(null);
			}
		}
		else
		{
			Log.error("FooApplet.processAuthResponse: unknown status code="+sc);
		}
	}
	
	public void processMessageListResponse(Vector vmessages)
	{
		System.out.println("FooApplet.processMessageListResponse");
		scenario.afterProcessMessageListResponse(vmessages);
	}
	
	public void processMessageTextResponse(String messageId, String text)
	{
		System.out.println("FooApplet.processMessageTextResponse");
		scenario.afterProcessMessageTextResponse(messageId, text);
	}
	
	public void processPostMessageResponse(int sc, String error)
	{
			System.out.println("FooApplet.processPostMessageResponse");
		scenario.afterProcessPostMessageResponse(sc, error);
	}
	
	public void processSendVmailResponse(int sc, String error)
	{
			System.out.println("FooApplet.processSendVmailResponse");
		scenario.afterProcessSendVmailResponse(sc, error);
	}
	
	public void processForwardMessageResponse(int sc, String error)
	{
		System.out.println("FooApplet.processForwardMessageResponse");
		scenario.afterProcessForwardMessageResponse(sc, error);
	}
	
	public void processDeleteMessageResponse(int sc, Vector deleted)
	{
		System.out.println("FooApplet.processDeleteMessageResponse");
		scenario.afterProcessDeleteMessageResponse(sc, deleted);
	}
	
	public void processMessageDeleted(String messageId)
	{
		System.out.println("FooApplet.processMessageDeleted");
	}
	
	public void processPostRecordingResponse(int sc, String messageId)
	{
			System.out.println("FooApplet.processPostRecordingResponse");
		scenario.afterProcessPostRecordingResponse(sc, messageId);
	}
	
	public void processVoiceDirectEvent(Hashtable ht)
	{
	}
	
	public void processViewArchives(String url)
	{
	}
	
	protected java.net.URL getDocumentBase()
	{
		try
		{
			// Document base from system property clienttest.documentbase, with a built-in default;
			// a malformed value gives null.
			return new java.net.URL(System.getProperty("clienttest.documentbase", "http://server.example:8080/cyvarel"));
		}
		catch (java.net.MalformedURLException e)
		{
			return null;
		}
	}
	
	protected java.net.URL getCodeBase()
	{
		try
		{
			// Code base from system property clienttest.codebase, with a built-in default; a
			// malformed value gives null.
			return new java.net.URL(System.getProperty("clienttest.codebase", "http://server.example:8080"));
		}
		catch (java.net.MalformedURLException e)
		{
			return null;
		}
	}
	
	public void sendReorderMessagesRequest(String messageId,int order)
	{
		System.out.println("FooApplet.sendReorderMessagesRequest: messageId: "+messageId + " - position: "+order);
		// The position is boxed and sent after the message id.
		postEvent(new VboardEvent(18, messageId, new Integer(order)));
	}
	
	public void processReorderMessagesResponse(int sc, String error){
	}
	
}
