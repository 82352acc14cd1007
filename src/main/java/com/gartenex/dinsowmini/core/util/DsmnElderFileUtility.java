package com.gartenex.dinsowmini.core.util;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnUtility;

import java.io.File;

/**
 * The elder file utility.
 */
public class DsmnElderFileUtility {

	/**
	 * Create elder directory if it does not exist.
	 * @param context - The application context.
	 * @param elderUserId - the key.
	 */
	public static void createElderDirectory(Context context, String elderUserId) {
		// The path is derived from the user id, so create and delete act on the same directory.
		String dirPath = DsmnUtility.getLocalElderDirPath(context, elderUserId);
		File dir = new File(dirPath);
		if(!dir.exists()) {
			// mkdir makes only the last path level, so the parent directory must already exist.
			dir.mkdir();
		}
	}

	/**
	 * Delete elder directory if it exists.
	 * @param context - The application context.
	 * @param elderUserId - the key.
	 */
	public static void deleteElderDirectory(Context context, String elderUserId) {
		String dirPath = DsmnUtility.getLocalElderDirPath(context, elderUserId);
		File dir = new File(dirPath);
		// Does nothing when the directory is absent.
		if(dir.exists()) {
			DsmnUtility.deleteDirectoryRecursive(dir, 1);
		}
	}
}
