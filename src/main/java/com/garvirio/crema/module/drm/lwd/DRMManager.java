package com.garvirio.crema.module.drm.lwd;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.Log;
import com.markany.drm.xsync.DRMFile;
import com.markany.drm.xsync.DRMServer;
import com.markany.drm.xsync.DRMSession;
import com.markany.drm.xsync.DRMZipFile;
import com.markany.drm.xsync.ErrorCode;
import com.markany.drm.xsync.LicenseData;
import com.markany.drm.xsync.LicenseResult;
import com.markany.drm.xsync.LicenseType;
import com.markany.drm.xsync.State;

/**
 * Wraps one DRMServer rooted at Const.BOOK_PATH, with its MAStorage.db store in that same
 * directory. Once closeServer has run, drmServer is null. Every method that uses it then throws
 * NullPointerException, except runServer and closeServer, until runServer creates a new one.
 */
public class DRMManager {
	private DRMServer drmServer = null;
	private static final String tag = "XSyncDRMManager";
	
	String contentPath;
	private static final String dbName = "MAStorage.db";
	String secureDbPath;
	String deviceKey;
	String userId;

	
	/**
	 * The time server, the first time update and the 7000/3000 connect/read timeouts are set here.
	 * The updateTime result is ignored. getLicense restores these same timeout values after a
	 * timeout retry.
	 */
	public DRMManager() {
		Log.e(tag, "DRMManager");

		contentPath = Const.BOOK_PATH;
		secureDbPath = Const.BOOK_PATH + "/" + dbName;
		drmServer = new DRMServer(contentPath, secureDbPath);

		setTimeServer("http://www.csafer.net/XSync/RTCTimer/RTCTimer.asp"); //실서버
		updateTime();
		setTimeOut(7000, 3000);
	}

	public boolean updateTime() throws NullPointerException
	{
		return drmServer.UpdateTime();
	}
	
	public void setTimeServer(String url) throws NullPointerException
	{
		drmServer.SetTimeServer(url);
	}
	
	public void setTimeOut(int connectTime, int readTime) throws NullPointerException
	{
		drmServer.SetTimeOut(connectTime, readTime);
	}
	
	public boolean isDBOpened(){
		return drmServer.IsDBOpened();
	}
	

	/**
	 * @param deviceKey
	 *            The device key passed to the DRM server
	 */
	public void setDeviceKey(String deviceKey) throws Exception {
		drmServer.SetDeviceKey(deviceKey);
	}

	/**
	 * @param userId
	 *            The user identification needed to obtain license
	 */
	public void setUserId(String userId) throws Exception {
		drmServer.SetUserID(userId);
	}

	/**
	 * Open DRMFile from the given path. The returned instance can be used
	 * either for getting the license data, or getting session instance for the
	 * contents.
	 * 
	 * @param path
	 * @return DRMFile instance
	 */
	public DRMFile openFile(String path) {
		return drmServer.OpenFile(path);
	}

	/**
	 * Close the given DRMFile instance.
	 * 
	 * @param file
	 */
	public void closeFile(DRMFile file) {
		drmServer.CloseFile(file);
	}

	/**
	 * @param path
	 *            The file path that we want to read the data
	 * @param flag
	 *            The setting flag for this operation
	 * @return DRMSession instance which can be used to call, install license,
	 *         read contents from DRM file
	 */
	public DRMSession openSession(String path, String flag) {
		return drmServer.OpenSession(path, flag);
	}

	/**
	 * @param drmZipFile
	 *            The DRM zip file that we want to read the data
	 * @param flag
	 *            The setting flag for this operation
	 * @return DRMSession instance which can be used to call, install
	 *         license, read contents from DRM file
	 */
	public DRMSession openSession(DRMZipFile drmZipFile, String flag) {
		return drmServer.OpenSession(drmZipFile, flag);
	}

	/**
	 * @param session
	 *            The session instance that we want to delete
	 */
	public void closeSession(DRMSession session) {
		drmServer.CloseSession(session);
	}

	/**
	 * @param drmZipFilePath
	 *            The path of DRM zip file
	 * @return DRMZipFile instance which can be used to get license and access
	 *         data Entries from this File
	 */
	public DRMZipFile openZipFile(String drmZipFilePath) {
		return drmServer.OpenZipFile(drmZipFilePath);
	}

	/**
	 * Close the given DRMZipFile instance.
	 */
	public void closeZipFile(DRMZipFile drmZipFile) {
		drmServer.CloseFile(drmZipFile);
	}

	/**
	 * @param data
	 *            The license data that we want to check
	 * @return Validity of given license data
	 */
	public boolean checkLicenseData(LicenseData data)
	{
		// A term license counts as valid without its dates being compared here; they are only
		// logged. Unlimited licenses and non-DRM files are valid too. Every other license type is
		// invalid.
		boolean isValid = false;
		LicenseType type = data.getLicenseType();
		Log.d(tag, "checkLicenseData LICENSE TYPE: " + data.getLicenseType());
		switch (type) {
		case LICENSE_TERM:
			isValid = true;
			Log.d(tag, "checkLicenseData Start Date : " + data.getStartDate());
			Log.d(tag, "checkLicenseData End Date : " + data.getEndDate());
			break;
		case LICENSE_UNLIMITED:
			isValid = true;
			break;
		case LICENSE_IS_NOT_DRM_FILE:
			isValid = true;
			break;
		default:
			isValid = false;
			break;
		}
		return isValid;
	}

	/**
	 * @param session
	 *            The session instance to get a license
	 * @return Validity of requested license. If this value is false and you
	 *         want to install new license to this session, use
	 *         installLicense() method.
	 */
	public boolean getLicense(DRMSession session, String pid) throws Exception{
		// The first pass may install a license, and its result is dropped. The second pass only
		// re-reads the license, so the returned value reflects the state after any install.
		getLicense(session, pid, false);
		return getLicense(session, pid, true);
	}

	public boolean getLicense(DRMFile file, String pid) throws Exception {
		getLicense(file, pid, false);
		return getLicense(file, pid, true);
	}

	public boolean getLicense(DRMZipFile drmZipFile, String pid) throws Exception{
		getLicense(drmZipFile, pid, false);
		return getLicense(drmZipFile, pid, true);
	}

	/**
	 * With justCheck true, this only reads and checks the license. With justCheck false, an
	 * invalid license triggers an install, with one retry if the download times out. The result is
	 * true only if the license read at the start was valid, or if the retry returned E_DRM_OK.
	 */
	public boolean getLicense(DRMSession session, String pid, boolean justCheck) throws Exception{
		boolean isValid = false;
		LicenseData data = new LicenseData();
		session.GetLicense(data);
		isValid = checkLicenseData(data);
		if (!isValid && !justCheck) {
			// A successful install leaves the result false; callers check again afterwards
			int retVal = installLicense(session, pid);
			if (ErrorCode.E_DRM_OK.swigValue() != retVal) {
				if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode
						.swigToEnum(retVal)) {
					// Retry - Increase connect/read time-out values
					Log.d(tag,
							"Receiving License timed-out! - trying once again");
					// Only the connect timeout is raised for the retry. Afterwards setTimeOut puts
					// both values back to 7000/3000.
					drmServer.SetTimeOut(12000, 3000);
					int retry = installLicense(session, pid);
					isValid = (retry == ErrorCode.E_DRM_OK.swigValue());
					// Restore connect/read time-out values
					setTimeOut(7000, 3000);
				} else {
					isValid = false;
				}
			}
		}
		// LicenseData is a SWIG wrapper, and delete frees its native object. It must stay after
		// the last read of data.
		data.delete();
		return isValid;
	}

	/**
	 * Same check, install and retry sequence as the session overload, applied to a DRMFile.
	 */
	public boolean getLicense(DRMFile file, String pid, boolean justCheck)
			throws Exception {
		boolean isValid = false;
		LicenseData data = new LicenseData();
		file.GetLicense(data);
		isValid = checkLicenseData(data);
		if (!isValid && !justCheck) {
			int retVal = installLicense(file, pid);
			if (ErrorCode.E_DRM_OK.swigValue() != retVal) {
				if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode
						.swigToEnum(retVal)) {
					// Retry - Increase connect/read time-out values
					Log.d(tag,
							"Receiving License timed-out! - trying once again");
					drmServer.SetTimeOut(12000, 3000);
					int retry = installLicense(file, pid);
					isValid = (retry == ErrorCode.E_DRM_OK.swigValue());
					// Restore connect/read time-out values
					setTimeOut(7000, 3000);
				} else {
					isValid = false;
				}
			}
		}
		data.delete();
		return isValid;
	}

	/**
	 * Same sequence for a DRMZipFile. checkOnly plays the role of justCheck.
	 */
	public boolean getLicense(DRMZipFile drmZipFile, String pid,
			boolean checkOnly) throws Exception {
		boolean isValid = false;
		LicenseData data = new LicenseData();
		drmZipFile.GetLicense(data);
		isValid = checkLicenseData(data);
		if (!isValid && !checkOnly) {
			int retVal = installLicense(drmZipFile, pid);
			if (ErrorCode.E_DRM_OK.swigValue() != retVal) {
				if (ErrorCode.E_DRM_SESSION_DLMANAGER_DOWNLOAD_TIMEOUT == ErrorCode
						.swigToEnum(retVal)) {
					// Retry - Increase connect/read time-out values
					Log.d(tag,
							"Receiving License timed-out! - trying once again");
					drmServer.SetTimeOut(12000, 3000);
					int retry = installLicense(drmZipFile, pid);
					isValid = (retry == ErrorCode.E_DRM_OK.swigValue());
					// Restore connect/read time-out values
					setTimeOut(7000, 3000);
				} else {
					isValid = false;
				}
			}
		}
		data.delete();
		return isValid;
	}

	/**
	 * @param session
	 *            The session instance to install license
	 * @return Result code of the install
	 */
	public int installLicense(DRMSession session, String pid) {
		Log.d(tag, "-- Install License --");
		LicenseResult retVal = new LicenseResult();
		// The pid goes to the server as the custom parameter "pid=<pid>". A null pid is sent as
		// "pid=null".
		String customParam = "pid=" + pid;
		int code = session.InstallLicense(retVal, customParam);

		if (ErrorCode.E_DRM_OK.swigValue() != code) {
			Log.d(tag, "Return Error code : " + code + " "
					+ ErrorCode.swigToEnum(code));
			Log.d(tag, "Server Error code : " + retVal.getErrCode());
			Log.d(tag, "Server Error Result : " + retVal.getResult());
			Log.d(tag, "Server Error Description : " + retVal.getDescription());
		}
		// Server error details are only logged before retVal is freed. The caller receives just
		// the numeric code.
		retVal.delete();
		return code;
	}

	/**
	 * @param file
	 * @return Result code of the install
	 */
	public int installLicense(DRMFile file, String pid) {
		Log.d(tag, "-- Install License --");
		LicenseResult retVal = new LicenseResult();
		String customParam = "pid=" + pid;
		int code = file.InstallLicense(retVal, customParam);
		if (ErrorCode.E_DRM_OK.swigValue() != code) {
			Log.d(tag, "Return Error code : " + code + " "
					+ ErrorCode.swigToEnum(code));
			Log.d(tag, "Server Error code : " + retVal.getErrCode());
			Log.d(tag, "Server Error Result : " + retVal.getResult());
			Log.d(tag, "Server Error Description : " + retVal.getDescription());
		}
		retVal.delete();
		return code;
	}

	/**
	 * Unlike the other overloads, this one logs the custom parameter and does not log the server
	 * description.
	 */
	public int installLicense(DRMZipFile drmZipFile, String pid) {
		Log.d(tag, "-- Install License --");
		LicenseResult retVal = new LicenseResult();
		String customParam = "pid=" + pid;
				Log.d(tag, "customParam : " + customParam);
		int code = drmZipFile.InstallLicense(retVal, customParam);
		if (ErrorCode.E_DRM_OK.swigValue() != code) {
			Log.d(tag, "Return Error code : " + code + " "
					+ ErrorCode.swigToEnum(code));
			Log.d(tag, "Server Error code : " + retVal.getErrCode());
			Log.d(tag, "Server Error Result : " + retVal.getResult());
		}
		retVal.delete();
		return code;
	}

	/**
	 * @return Success of running server
	 */
	public boolean runServer() throws Exception{
		Log.d(tag, "\n___ RUN SERVER ___\n");
		boolean isSucc = false;
		if (drmServer != null) {
			isSucc = drmServer.Start(30000, 31000);
		} else {
			// The new server gets only the two paths. The device key, user id, time server and
			// timeouts set earlier must be applied again.
			drmServer = new DRMServer(contentPath, secureDbPath);
			isSucc = drmServer.Start(30000, 31000);
		}
		Log.d(tag, "\n___ END RUN SERVER ___ result: " + isSucc + "\n");
		return isSucc;
	}

	/**
	 * @return returns false
	 */
	public boolean closeServer() {
		Log.d(tag, "\n___ CLOSE SERVER ___\n");
		// A second call finds drmServer null and only logs. The method always returns false.
		if (drmServer != null) {
			Log.d(tag, "-- stop drmServer --");
			drmServer.delete();
		}
		drmServer = null;
		Log.d(tag, "\n___ END CLOSE SERVER ___ result: " + false + "\n");
		return false;
	}

	/**
	 * @return Error code from the server
	 */
	public int getLastErrorCode() {
		return drmServer.GetLastErrorCode();
	}

	/**
	 * @return Error string from the server
	 */
	public String getLastErrorStr() {
		return drmServer.GetLastErrorString();
	}

	/**
	 * @return DRMServer state.
	 */
	public State getState() {
		return drmServer.GetState();
	}

	public void delete() {
		closeServer();
	}

	/**
	 * This frees the native server when the object is collected. Collection time is not
	 * guaranteed, so call delete explicitly.
	 */
	@Override
	protected void finalize() {
		delete();
	}

	public boolean updateTime(String url) throws Exception {
		return false;
	}
}
