package com.solbevia.ugmate.common;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its logs on external storage.
 */
public class SimoBaseDef {

	public static final String LOG_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Skyroam_Log";

	/** The zip of LOG_BASE_DIR, written beside it. */
	public static final String LOG_BASE_ZIP_DIR = LOG_BASE_DIR + ".zip";
}
