/*
 * Android tests and helpers that work on the gmate log folder under external storage. One prints
 * that folder's path and name, one zips its entries into a sibling gmate.zip, one appends a fixed
 * text to hhaudio.txt inside it, and one hands a dated directory to LogSizeMonitor.checkFileSize.
 * Each method builds its paths from Environment.getExternalStorageDirectory on its own, so they
 * share no state and can run in any order.
 */
package com.solbevia.ugmate.test;

import android.os.Environment;
import android.test.AndroidTestCase;

import com.solbevia.ugmate.common.LogHelper;
import com.solbevia.ugmate.logserver.LogSizeMonitor;
import com.solbevia.ugmate.tools.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class JUnitServerTest extends  AndroidTestCase {

	private static final String TAG = "JUnitServerTest";

	public void testInsertWHMessages() throws Throwable {
		LogHelper.d(TAG, "I am a junit test example");
		String mFolderName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Skyroam_Log" + File.separator + "gmate";
		File mFileFolder = new File(mFolderName);
		System.out.println("name = " + mFileFolder.getPath());
		// getPath gives the whole path as built, while getName gives only its last segment, here
		// gmate.
		System.out.println("name = " + mFileFolder.getName());
	}
	
	public void testDOMgetFaqItems() throws Throwable {
	}
	
	public void zipFile(){
	    final File SKY_LOG = new File(Environment.getExternalStorageDirectory(), "Skyroam_Log");
	    final File FILE_DIR = new File(SKY_LOG, "gmate");
	    final File DEST_DIR = new File(SKY_LOG, "gmate.zip");
	    ArrayList<File> fileList = new ArrayList<File>();
	    // listFiles returns null when the folder is missing or is not a directory, so this loop
	    // needs the gmate folder to exist; it is also called again on every pass and on every
	    // index.
	    for(int i=0;i<FILE_DIR.listFiles().length;i++){
	        fileList.add(FILE_DIR.listFiles()[i]);
	    }
	    try {
            // An IOException from zipping is printed and swallowed, so the method returns normally
            // even when gmate.zip was not written.
            ZipUtils.zipFiles(fileList, DEST_DIR);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
    public void createFile() throws IOException{
        String mFolderName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Skyroam_Log" + File.separator + "gmate";
        String filenameTemp = mFolderName+"/" + "hhaudio" + ".txt";
        File folder = new File(mFolderName);  
        // The folder is created first because createNewFile fails when the parent directory is
        // missing; any error in either step is ignored and surfaces later when the stream is
        // opened.
        if (!folder.exists()) {  
            try {  
                folder.mkdirs();  
            } catch (Exception e) {  
            }  
        }  
        File file = new File(filenameTemp);  
        if (!file.exists()) {  
            try {  
                file.createNewFile();  
            } catch (Exception e) {  
            }  
        } 
        FileOutputStream mFileOutputStream;
        try {
            // The true flag opens the file in append mode, so each call adds another copy of the
            // text instead of replacing it.
            mFileOutputStream = new FileOutputStream(filenameTemp, true);
            // getBytes uses the platform default charset to encode the Chinese text.
            mFileOutputStream.write("我就是一个测试例子啊 ！！！我就是一个测试例子啊 ！！！我就是一个测试例子啊 ！！！".getBytes());
            mFileOutputStream.close();
        } catch (IOException e) {
            LogHelper.e(TAG, e.toString());
        }   
    }
    
    public void testFileSizeMoniter(){
        String rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "2013-07-08";
        File mRootFolder = new File(rootFolder);
        // isDirectory is also false when the folder does not exist, so in that case the test
        // passes without checking anything.
        if (mRootFolder.isDirectory()) {
            LogSizeMonitor.checkFileSize(mRootFolder);
        }
    }
}
