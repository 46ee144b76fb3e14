/*
 * Turns a DRM-packaged zip into a plain directory. unDrmFile sets the device key and user id on a
 * fresh DRMManager, opens the zip and rewrites its header when the SDK asks for it. It then gets
 * or installs a license and, only if that succeeds, hands the zip to decompAllEntries. That method
 * writes every entry under the target directory and skips entries whose canonical path falls
 * outside it. The caller gets the directory name on success and null on each failure path.
 */
package com.garvirio.crema.module.drm.lwd;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.markany.drm.xsync.DRMZipFile;
import com.markany.drm.xsync.LicenseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Markany25DRMHelper {
		private String tag = "Markany25DRMHelper";
		private String contentPath;
		private static final String dbName = "MAStorage.db";
		private String secureDbPath;
		
		/**
		 * Strips every hyphen from the device id, so "ab-cd-12" becomes "abcd12".
		 */
		private String getDeviceKey(){
			String did = DeviceUUID.getDeviceId();
			did = did.replace("-","");
			return did;
		}

    public String unDrmFile(String userId, String spid, String cid, String pid,
    		String DrmFileName, String unDrmDirName) {

        String result = null;
        LicenseData data;

        // The DRMManager constructor creates its DRMServer over Const.BOOK_PATH and syncs its time
        // before the key and user id below are set.
        DRMManager drmManager = new DRMManager();
    	contentPath = Const.BOOK_PATH;
    	secureDbPath = Const.BOOK_PATH + "/" + dbName;
    	
        try{
        	String devKey = getDeviceKey();
        	Log.d(tag, "DRMManager deviceKey : " + devKey);
        	Log.d(tag, "DRMManager userId : " + userId);
            drmManager.setDeviceKey(devKey);
            drmManager.setUserId(userId);
        }
        catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, "deviceKey or UserId setting is failed");
			return null;
		}
        
        DRMZipFile drmZipFile = null;
        Log.d(tag, "drmServer.OpenZipFile()");
        drmZipFile = drmManager.openZipFile(DrmFileName);
        
        if(drmZipFile == null){
        	Log.d(tag, "DRMManager ReHeader drmZipFile : " + drmZipFile);
        	return null;
        }
        
        Log.d(tag, "cuurent license");
        data = new LicenseData();
        // This license data is only logged; the decision to extract comes later from getLicense.
        drmZipFile.GetLicense(data);
        
        Log.e(tag, "getCID : " + data.getCID());
        Log.e(tag, "getUID : " + data.getUID());
        Log.e(tag, "getDomain : " + data.getDomain());
        Log.e(tag, "getDeviceKey : " + data.getDeviceKey());
        
        Log.d(tag, "drmZipFile.NeedReHeader()");

        // DRM Zip File의 platform, company 정보를 확인하여 재패키징이 요구되는 경우
        if (drmZipFile.NeedReHeader()) {

        	Log.d(tag, "DRMManager ReHeader spid : " + spid);
            Log.d(tag, "DRMManager ReHeader cid : " + cid);
            // The ReHeader result is only logged, so a failed rewrite does not stop the license
            // step.
            int reheaderRet = drmZipFile.ReHeader(spid, cid);
            Log.d(tag, "reheaderRet: " + reheaderRet);

        }
        
        Log.d(tag, "getLicense()");
        if(drmZipFile != null)
        {
        	 boolean getLicense = false;
        	 try{
        	 
        		 Log.d(tag, "DRMManager GetLicense pid : " + pid);
        		 // This overload checks and installs first, then checks again without installing,
        		 // so a license installed here still yields true.
        		 getLicense = drmManager.getLicense(drmZipFile, pid);
        	 }
        	 catch (Exception e) {
        		 e.printStackTrace();
        		 return null;
			}

	            // Without a valid license, result stays null and nothing is extracted.
	            if (getLicense) {
	            		result = decompAllEntries(unDrmDirName, drmZipFile);
	            }
        }
        else
        {
        	result = null;
        }

        return result;
    }



    private String decompAllEntries( String unDrmDirName, DRMZipFile zipFile ){
    	int count = zipFile.getAllEntriesCounts();
    	Log.d( tag, "getAllEntriesCounts : " + count );

    	// A negative count means failure; a count of zero still recreates the directory and
    	// returns its name.
    	if( count < 0 ) return null;

		String[] namelist = new String[count];
		zipFile.getEntryNameList(namelist);
		Log.d(tag, "decompressing all entries");

		File unDrmDir = new File(unDrmDirName);
		// File.delete removes only a file or an empty directory, so new entries are written into
		// an existing non-empty directory.
		if( unDrmDir.exists() ) unDrmDir.delete();
		unDrmDir.mkdirs();
		
		for (int i = 0; i < count; i++) {
			String entryName = namelist[i];
			Log.d(tag, "entryName [" + i + "][" + entryName + "]");
			File targetFile = new File(unDrmDirName + "/" + entryName);

			// A null name ends extraction with null, and entries already written stay on disk.
			if( entryName == null ) return null;

			// An entry such as "../x" resolves outside the directory and is skipped with a log
			// line instead of aborting.
			if (!isInsideDir(unDrmDirName, targetFile)) {
				Log.e(tag, "entry outside of target directory : " + entryName);
				continue;
			}

			if (entryName.endsWith("/")) { // make directory
				targetFile.mkdirs();
			}
			else { // make directory and extract
				File directory = targetFile.getParentFile();
				if (!directory.exists()) directory.mkdirs();

				// The buffer is sized to the uncompressed entry size, and the whole buffer is
				// written whatever readLen reports.
				int bufSize = zipFile.getUncompSizeOfEntry(entryName);
				byte[] buf = new byte[bufSize];
				int readLen = zipFile.getEntryData(entryName, buf);
				Log.d(tag, "readLen[" + readLen + "]");

				// A failed write ends the extraction with null, as a missing entry name does; the
				// stream is closed either way.
				try (FileOutputStream fos = new FileOutputStream(targetFile)) {
					fos.write(buf);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

		}
		logChildFiles(unDrmDir);
		return unDrmDirName;
    }

    private boolean isInsideDir(String dirName, File target){
    	try {
    		String base = new File(dirName + "/").getCanonicalPath();
    		// The trailing separator stops a sibling such as "/books2/a" from matching base
    		// "/books".
    		if (!base.endsWith(File.separator)) base += File.separator;
    		return target.getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return false;
    	}
    }

    /**
     * Walks the tree depth-first and logs each directory and file path.
     */
    private void logChildFiles(File f){
    	if( f.isDirectory() ){
			Log.d(tag, "directory : " + f.getAbsolutePath());
			String[] children = f.list();
			for(String child : children){
				logChildFiles(new File(f, child));
			}
		}
		else{
			Log.d(tag, "child : " + f.getAbsolutePath());
		}
    }
    
}
