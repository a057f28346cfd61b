/*
 * Holds a door's named parameters together with key/value arguments parsed out of its door_args
 * string. setDoorArgString installs new arguments and a signature, checks the signature against a
 * fixed concatenation of the door_* values through DoorVerifier, and then parses the arguments
 * into argsHashMap, rolling both entries back on failure. Flag queries treat a value of exactly
 * "1" as true. Separate getters for video, archive, HZTC and jitter buffer clients parse the
 * URL-decoded door_args with matching parser classes on first use and cache the converted vectors.
 */
package com.hw.client.jsecuredoor;

import com.hw.client.util.ArchiveParams;
import com.hw.client.util.HZTCParams;
import com.hw.client.util.JitterBufferParams;
import com.hw.client.util.Log;
import com.hw.client.util.StringUtils;
import com.hw.client.util.VideoParams;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents a list of parameters for the generic Door class.
 */
public class DoorParams {

	protected HashMap paramsHashMap = new HashMap();

	/**
	 * Key/value pairs split out of door_args by parseDoorArgsString; the map is never cleared, so
	 * keys from earlier parses remain.
	 */
	protected HashMap argsHashMap = new HashMap();

	/**
	 * Set to true only by the three-argument constructor; the no-argument constructor leaves it
	 * false.
	 */
	protected boolean isParamsValid = false;

	/**
	 * Lazily built argument vectors, one per client kind; null means not yet built or the last
	 * build failed.
	 */
	protected Vector m_hztc_args;

	protected Vector m_jitterbuffer_args;

	protected Vector m_vid_args;

	protected Vector m_archive_args;

	public DoorParams() {
		super();
	}

	public DoorParams(String doorRepository, String doorName, String doorVersion) {

		paramsHashMap.put("door_repository", doorRepository);
		paramsHashMap.put("door_name", doorName);
		paramsHashMap.put("door_version", doorVersion);

		// set to blank, in-case it isn't in the hash
		// map
		paramsHashMap.put("door_args", "");

		isParamsValid = true;
	}

	public boolean isParamsValid() {
		return isParamsValid;
	}

	public boolean isArchive() {
		return booleanParamAnswer("ISARCHIVE");
	}

	/**
	 * Specifies if USEMSGCLIENT is TRUE or FALSE.
	 */
	public boolean useMsgClient() {
		return booleanParamAnswer("USEMSGCLIENT");
	}

	public boolean isCyvarelSecProxyEnabled() {
		return booleanParamAnswer("ENABLE_WSP");
	}

	/**
	 * True only when the key exists and its value prints as exactly "1"; "true", "TRUE" or "01"
	 * give false, as does a missing key.
	 */
	private boolean booleanParamAnswer(String paramName) {
		if (false == paramsHashMap.containsKey(paramName))
			return false;

		if (String.valueOf(paramsHashMap.get(paramName)).equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * Same rule as booleanParamAnswer, applied to the values parsed from door_args.
	 */
	public boolean booleanArgsAnswer(String paramName) {
		if (false == argsHashMap.containsKey(paramName))
			return false;

		if (String.valueOf(argsHashMap.get(paramName)).equals("1"))
			return true;
		else
			return false;

	}

	/**
	 * Logs a warning and returns null for an absent key; otherwise returns the stored object's
	 * string form.
	 */
	public String getDoorParamValue(String key) {

		if (false == paramsHashMap.containsKey(key)) {
			Log.warn("unable to retrieve key from params hashmap, key => " + key);
			return null;
		}

		return String.valueOf(paramsHashMap.get(key));
	}

	/**
	 * URLDecoder turns "%20" and "+" into spaces.
	 */
	public String getDoorParamValueDecoded(String key) {
		return URLDecoder.decode(getDoorParamValue(key));
	}

	public String getDoorArgValue(String key) {
		if (false == argsHashMap.containsKey(key)) {
			Log.warn("unable to retrieve key from args hashmap, key => " + key);
			return null;
		}

		return String.valueOf(argsHashMap.get(key));
	}

	/**
	 * Each row gives a parameter's name, type and default value, covering the four door_*
	 * parameters and the signature.
	 */
	public String[][] getParameterInfo() {

		String[][] pinfo = {
				/*
				 * name, type, and default value
				 */
				{ "door_name", "string", "horizonmedia" }, { "door_version", "string", "0.0.1" },
				{ "door_repository", "url", "http://<server>/<path_to_door_dir>/" },
				{ "door_args", "string", "abcdefghijklmnopqrstuvwxyz" },
				{ "door_args_sig", "string", "nopqrstuvwxyzabcdefghijklm" },
		};

		return pinfo;
	}

	// ====================================================================
	// Video Args
	// ====================================================================
	public Vector getVideoClientArgs() {
		// Builds only on first use; a failed build logs, returns null and leaves the cache null,
		// so a later call tries again.
		if (null == m_vid_args) {
			try {
				buildVideoClientArgs();
			} catch (DoorException de) {
				Log.error("unable to build video client args", de);
				return null;
			}
		}

		// Vector.clone makes a shallow copy, so callers can add or remove elements without
		// changing the cached vector.
		return (Vector) m_vid_args.clone();
	}

	private void buildVideoClientArgs() throws DoorException {
		if (null == m_vid_args) {

			VideoParams vidp = new VideoParams();

			// get the door_args string - note it gets decoded
			String door_args = getDoorParamValueDecoded("door_args");
			Log.debug("attempting to build video params: door_args => " + door_args);

			// parse the door_args param into the VideoParams
			// object

			try {
				// Works on the URL-decoded door_args; m_vid_args is assigned only after parsing
				// succeeds, so a failure leaves it null.
				vidp.parseCommandLine(door_args);

			} catch (DoorException de) {
				Log.error("unable to get video command-line args, door_args => " + door_args);
				throw de;
			}

			// get the converted args vector

			m_vid_args = vidp.getConvertedArgsVector();
		}
	}

	// ====================================================================
	// Archive Args
	// ====================================================================
	public Vector getArchiveClientArgs() {
		// Same lazy build-and-retry behaviour as the video getter, but returns the cached vector
		// itself.
		if (null == m_archive_args) {
			try {
				buildArchiveClientArgs();
			} catch (DoorException e) {
				Log.error("getArchiveClientArgs() DoorException => " + e);
				return null;
			}
		}

		return m_archive_args;
	}

	private void buildArchiveClientArgs() throws DoorException {

		if (null == m_archive_args) {

			ArchiveParams arcp = new ArchiveParams();

			String door_args = getDoorParamValueDecoded("door_args");

			Log.debug("attempting to build archive params: door_args => " + door_args);

			try {
				arcp.parseCommandLine(door_args);

			} catch (DoorException e) {
				Log.error("buildArchiveClientArgs() DoorExcpetion => " + e);
				throw e;
			}

			// get converted args from parser
			m_archive_args = arcp.getConvertedArgsVector();

			// set the archiveLength

			m_archive_args.add("-l");
			// After the parsed options, three flag/value pairs are appended in order: -l with
			// ARCHIVELENGTH, --cookie-name with AUTH_KEY and --cookie-value with AUTH_STRING; an
			// absent key adds a null element.
			m_archive_args.add(getDoorParamValue("ARCHIVELENGTH"));

			m_archive_args.add("--cookie-name");
			m_archive_args.add(getDoorParamValue("AUTH_KEY"));

			m_archive_args.add("--cookie-value");
			// AUTH_STRING has to stay the last element, because the debug line below drops only
			// the final entry from the log.
			m_archive_args.add(getDoorParamValue("AUTH_STRING"));

			// the trailing cookie value is kept out of the log
			Log.debug("args vector => " + m_archive_args.subList(0, m_archive_args.size() - 1).toString());
		}
	}

	// ====================================================================
	// HZTC Args
	// ====================================================================
	public Vector getHZTCArgs() {

		Log.debug("getHZTCArgs()");

		// A null cache triggers a build; a failed build returns null without caching anything.
		if (null == m_hztc_args) {

			try {
				buildHZTCArgs();

			} catch (DoorException de) {
				Log.error("unable to build hztc args", de);
				return null;
			}
		}

		return (Vector) m_hztc_args.clone();
	}

	private void buildHZTCArgs() throws DoorException {

		Log.debug("buildHZTCArgs()");

		if (null == m_hztc_args) {

			HZTCParams hzp = new HZTCParams();

			// get the door_args string
			String door_args = getDoorParamValueDecoded("door_args");

			Log.debug("buildHZTCArgs() door_args => " + door_args);

			try {
				// HZTCParams parses the decoded door_args; the converted vector is cached only
				// after a successful parse and is then logged in full.
				hzp.parseCommandLine(door_args);

			} catch (DoorException de) {
				Log.error("unable to get hztc command-line args, door_args => " + door_args);
				throw de;
			}

			// get the converted args vector
			m_hztc_args = hzp.getConvertedArgsVector();

			Log.debug("hztc_args => " + m_hztc_args);
		}
	}

	// ====================================================================
	// JitterBuffer Args
	// ====================================================================
	public Vector getJitterBufferArgs() {

		if (null == m_jitterbuffer_args) {

			try {
				buildJitterBufferArgs();

			} catch (DoorException de) {
				Log.error("unable to build jitterbuffer args", de);
				return null;
			}
		}

		return (Vector) m_jitterbuffer_args.clone();
	}

	private void buildJitterBufferArgs() throws DoorException {

		if (null == m_jitterbuffer_args) {

			JitterBufferParams jbp = new JitterBufferParams();

			// get the door_args string
			String door_args = getDoorParamValueDecoded("door_args");

			Log.debug("door_args => " + door_args);

			try {
				// On failure the exception is rethrown, so getJitterBufferArgs returns null and
				// the cache stays empty.
				jbp.parseCommandLine(door_args);

			} catch (DoorException de) {
				Log.error("unable to get jitterbuffer command-line args, door_args => " + door_args);
				throw de;
			}

			// get the converted args vector
			m_jitterbuffer_args = jbp.getConvertedArgsVector();
		}
	}

	/**
	 * Stores the new arguments and signature first, because verification reads them back from
	 * paramsHashMap; if verification or parsing fails, both entries return to their previous
	 * values and false is returned.
	 */
	public boolean setDoorArgString(String args, String sig) {

		Log.trace("door_args => " + args);

		Object prev_args = paramsHashMap.put("door_args", args);
		Object prev_sig = paramsHashMap.put("door_args_sig", sig);

		try {
			verifyDoorParams();
			// Parses the raw args as given, not URL-decoded; when verification fails this step is
			// skipped and argsHashMap stays as it was.
			parseDoorArgsString(args);

		} catch (DoorException de) {
			Log.error("unable to set door arg string", de);
			restoreParam("door_args", prev_args);
			restoreParam("door_args_sig", prev_sig);
			return false;
		}

		return true;
	}

	/**
	 * HashMap.put returns null when the key was absent, so a null previous value removes the key
	 * rather than storing null.
	 */
	private void restoreParam(String key, Object value) {
		if (null == value)
			paramsHashMap.remove(key);
		else
			paramsHashMap.put(key, value);
	}

	/**
	 * Joins the four stored values in a fixed order, each after a key= prefix, with no separators;
	 * args "a=1", name "d", repository "r/" and version "1" give
	 * "door_args=a=1door_name=ddoor_repository=r/door_version=1".
	 */
	protected String getSignedString() {

		StringBuffer signed_string = new StringBuffer();

		signed_string.append("door_args=").append(getDoorParamValue("door_args"));
		signed_string.append("door_name=").append(getDoorParamValue("door_name"));
		signed_string.append("door_repository=").append(getDoorParamValue("door_repository"));
		signed_string.append("door_version=").append(getDoorParamValue("door_version"));

		return signed_string.toString();
	}

	protected String getSignatureString() {
		return getDoorParamValue("door_args_sig");
	}

	protected void verifyDoorParams() throws DoorException {

		String args = getSignedString();
		String hash = getSignatureString();

		boolean verified;

		// DoorVerifier.checkDoorArgs judges the signature against the signed string; false becomes
		// a DoorException, which setDoorArgString turns into a rollback.
		if (false == (verified = DoorVerifier.checkDoorArgs(args, hash))) {
			throw new DoorException("unable to validate door parameters");
		}

		Log.info("successfully verified door parameters");
	}

	protected void parseDoorArgsString() throws DoorException {

		// Parses the URL-decoded stored door_args.
		parseDoorArgsString(getDoorParamValueDecoded("door_args"));
	}

	protected void parseDoorArgsString(String door_args) throws DoorException {

		if (null == door_args)
			throw new DoorException("unable to get door arguments");

		Log.debug("door_args => " + door_args);

		// Each token is cast to a String array whose first two entries become key and value; a
		// later duplicate key overwrites an earlier one.
		Vector tokens = StringUtils.parseArguments(door_args);

		String[] t;
		int number_tokens = tokens.size();

		for (int i = 0; i < number_tokens; i++) {
			t = (String[]) tokens.get(i);
			argsHashMap.put(t[0], t[1]);
		}
	}
}
