package com.cyvarel.utils.misc;

import com.cyvarel.broker.common.AudioFormat;
import com.cyvarel.broker.common.DataSet;
import com.cyvarel.tools.ClientUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
* Single shared holder of the audio codec configuration, loaded from a
* properties file found in the classpath.
*/
public class AudioCodec 
{
	/** Generic logger*/
	private static Logger log = Logger.getLogger ("cyvarel.utils.misc");
	/** Vector with the audio codec names*/
	private Vector audioCodecsName;
	/** the audio codec configuration loaded from the configuration file*/
	private DataSet audioList;
	/** the audio codec configuration file to load*/
	private String audioConfigFile;
	/**
	 * Set by the first successful getInstance(String) call and shared by every later caller.
	 */
	private static AudioCodec self;

	/**
		Constructor 
	*/
	private AudioCodec(String accf) throws IOException
	{
		this.audioConfigFile = accf;
		initAudioCodec();
	}

	public static AudioCodec getInstance(String accf)
	throws IOException
	{
		// Only the first call's file name is used; later calls with another name still get the
		// instance built from the first file.
		if(self==null) {
			self = new AudioCodec(accf);
		}
		return self;
	}

	public static AudioCodec getInstance()
	{
		// Returns null until getInstance(String) has succeeded at least once.
		return self;
	}

	
	/**
		initAudioCodec. Initialize the list of audio codec with value in the config file
		@throws IOException if there is a problem during the load of the audio codec configuration file
	*/
	public void initAudioCodec()
	throws IOException
	{
		Properties audioProps = new Properties();

		String codecs = null;

		this.audioCodecsName = new Vector();
		InputStream is;
		
		// Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
		// package.
		if ((is = getClass().getResourceAsStream(audioConfigFile)) == null)
		{
			throw new FileNotFoundException( new StringBuffer().append(audioConfigFile).append(" not found in classpath ").append(getClass().getResource("")).toString());
		}
		
		audioProps.load(is); 		
		
		codecs = audioProps.getProperty("codecs");
		// The "codecs" property is a comma-separated list of codec names, for example "a,b" gives
		// two entries.
		this.audioCodecsName =ClientUtil.tokenize(codecs,",");
																				
		this.audioList = new DataSet(audioProps);

		for(int i=0; i<audioCodecsName.size(); i++){
			// Each listed name must have a config set, and the name is stored in that set under
			// "name".
			audioList.getSet("config").getSet((String)audioCodecsName.get(i)).put("name", (String)audioCodecsName.get(i));
			if(log.isDebugEnabled())log.debug(new StringBuffer().append("audioList: ").append(audioList.getSet("config").getSet((String)audioCodecsName.get(i)).getHashtable()).toString());
		}
	}
   
	/**
		getAudioCodecList
		@return DataSet the list of the actual audio codec
	*/
	public DataSet getAudioCodecList()
	{
		return audioList.getSet("config");
	}

	/**
		getAudioCodecsName
		@return Vector with the audio codecs name
	 */
	public Vector getAudioCodecsName()
	{
		return audioCodecsName;
	}

	public AudioFormat getAudioFormat(String audioSelected) 
	{
		return new AudioFormat(audioList.getSet("config").getSet(audioSelected));	
	}

	/**
		get audio codec default name according to the broker
		@param type
		@return the name
	 */
	public String getAudioCodecDefaultName(String type) {
		// Only "voicedirect" has its own default; any other type, including null, uses the
		// "default" entry.
		if (type!=null && type.equals("voicedirect")) {
			if(log.isDebugEnabled())log.debug(new StringBuffer().append("type vd: ").append(type).toString());
			if(log.isDebugEnabled())log.debug(new StringBuffer().append("audiolist: ").append(audioList.getHashtable()).toString());
			if(log.isDebugEnabled())log.debug(new StringBuffer().append("audiolist.getset: ").append(audioList.getSet("codec")).toString());

			return audioList.getSet("codec").getValue("voicedirect");
		}
		else {
			if(log.isDebugEnabled())log.debug(new StringBuffer().append("type default: ").append(type).toString());
			return(audioList.getSet("codec").getValue("default"));
		}
	}
}
