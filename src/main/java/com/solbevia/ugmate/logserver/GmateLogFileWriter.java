/*
 * Appends raw log bytes to text files under SimoBaseDef.LOG_BASE_DIR, the folder
 * GmateLogEmailManager zips. Files are grouped by day and by the serial set with setGmateSn, named
 * by their creation time, and replaced by a new file once the current one reaches 2 MiB.
 * writeBytes opens or rolls the file through createLogFile before each write, and closeFile ends
 * the current file so the next write starts another.
 */
package com.solbevia.ugmate.logserver;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.common.SimoBaseDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GmateLogFileWriter {
    public static final String TAG = "GmateLogFileWriter";
    /**
     * Created lazily on the first getInstance call; one stream is shared by all callers.
     */
    private static GmateLogFileWriter mInstance = null;
    private FileOutputStream mFileOutputStream = null;
    private String mGmateSn = null;
    /**
     * Path of the file currently open for appending; null until the first write.
     */
    private String CURR_LOG_NAME = null;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private static final long LOG_FILE_MAX_SIZE = 2 * 1024 * 1024;
    
    public static GmateLogFileWriter getInstance(){
        if( mInstance == null ){
        	LogHelper.d(TAG, "GmateLogFileWriter new!!!!!!!!!!!");
        	mInstance = new GmateLogFileWriter();
        }
        return mInstance;
    }
    
    public void setGmateSn(String sn){
    	mGmateSn = sn;
    }
    
    private void createLogFile(){
 		// A new file is opened when none has been chosen, the current one has reached the limit,
 		// or the stream was closed or lost; because the check runs before each write, a file can
 		// pass the limit by up to one chunk.
 		if (CURR_LOG_NAME == null || 
					getFileSize(CURR_LOG_NAME) >= LOG_FILE_MAX_SIZE || mFileOutputStream == null) {
					SimpleDateFormat format_day = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd HHmmss");
		
					final String dirPath = SimoBaseDef.LOG_BASE_DIR + File.separator +
							format_day.format(new Date()) + File.separator + "GMATE" +
							File.separator + mGmateSn;
					// Names have one-second resolution, so a roll within the same second reopens
					// the same path.
					String fileName =  format_time.format(new Date()) + ".txt";
					final String filepath = dirPath + File.separator + fileName;
					CURR_LOG_NAME = filepath;
		
					File dir = new File(dirPath);
					if (!dir.exists()) {
						try {
							dir.mkdirs();
						} catch (Exception e) {}
					}
		
					File file = new File(filepath);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (Exception e) {}
					}
					LogHelper.e(TAG, "AudioFileWriter path:" + filepath);
					try {
						if (mFileOutputStream != null) {
							mFileOutputStream.close();
							mFileOutputStream = null;
						}
						// Append mode keeps earlier content when an existing path is reopened.
						mFileOutputStream = new FileOutputStream(filepath, true);
					} catch (IOException e) {
						LogHelper.e(TAG, e.toString());
					}
				}
    }
    
    public void writeBytes(byte[] data){
    	try {
    		createLogFile();
			// createLogFile has logged why no file could be opened; this chunk is dropped.
			if (mFileOutputStream != null) {
				mFileOutputStream.write(data);
			}
		} catch (IOException e) {
			// After a failed write the stream is dropped, so the next write opens a new file.
			mFileOutputStream = null;
			LogHelper.e(TAG, e.toString());
		}
    }
    
    public void closeFile(){
    	try {
			if(mFileOutputStream != null){
				mFileOutputStream.close();
				mFileOutputStream = null;
			}
		} catch (IOException e) {
			LogHelper.e(TAG, e.toString());
		}
    }
    
    private long getFileSize(String fileName){
		long size = 0;
		// A null, empty or missing path counts as size 0.
		if (fileName == null || "".equals(fileName)) {
			return size;
		}
		File file = new File(fileName);
		if (file.exists()){
			size = file.length();
		}
		return size;
	}
}
