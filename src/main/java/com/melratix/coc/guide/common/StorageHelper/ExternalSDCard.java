/*
 * Collects root paths of extra storage volumes on Android. getListPaths runs only when
 * hasExternalSDCard passes, and that check looks only at the primary external storage state. It
 * then derives up to two roots from the app's per-volume files directories, or checks numbered
 * sibling mount points, or before KitKat inspects the primary storage directory.
 * getStorageDirectories instead keeps roots that are removable or named in the SECONDARY_STORAGE
 * environment variable. Both methods swallow exceptions and return what they have built so far.
 */
package com.melratix.coc.guide.common.StorageHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExternalSDCard {
	
	String EXTERNAL_SD_PATH1;
	String EXTERNAL_SD_PATH2;
	
	/**
	 * True when the primary external storage is mounted, read-write or read-only; any Throwable
	 * gives false.
	 */
	public static boolean hasExternalSDCard(){
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){				
				return true;
			}
		} catch (Throwable e) {
		}
		
		return false;
	}
	
	public static List<String> getListPaths(Context context){
		List<String> rs = new ArrayList<>();
		// These locals shadow the instance fields of the same names; this static method never
		// touches the fields.
		String EXTERNAL_SD_PATH1 = null, EXTERNAL_SD_PATH2 = null;
		boolean hasExternalSDCard = hasExternalSDCard();
		
		try {

			if (hasExternalSDCard) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				
					File[] sds = context.getExternalFilesDirs("");
					// A null or empty array returns the empty list.
					if(sds==null || sds.length<1){
						return rs;
					}
					// Index 0 is primary storage. Entries 1 and 2 are trimmed at the last
					// "/Android/" to their root, e.g. "/storage/ABCD-1234/Android/data/x/files"
					// gives "/storage/ABCD-1234".
					// An entry is null while its volume is unavailable, and is skipped.
					if(sds.length >=2){
						if(sds[1] != null)
							EXTERNAL_SD_PATH1 = getSubStringBeforeLastMark(sds[1].getAbsolutePath(), "/Android/");
						if(sds.length >2 && sds[2] != null){
							EXTERNAL_SD_PATH2 = getSubStringBeforeLastMark(sds[2].getAbsolutePath(), "/Android/");
						}
					}else{ // only one dir reported: probe the next numbered mount points
						// Example: "/storage/sdcard0/Android/data/x/files" gives
						// "/storage/sdcard0" and num 0, so the checks below test
						// "/storage/sdcard1" and "/storage/sdcard2". A root that is empty or does
						// not end in a digit throws here, and the outer catch returns the empty
						// list.
						String external = getSubStringBeforeLastMark(sds[0].getAbsolutePath(), "/Android/");
						int len = external.length();
						int num = Integer.valueOf(external.substring(len-1));
						String ex1 = external.substring(0, len-1) + (num+1);
						File sd = new File(ex1);
						if(sd.exists()){
							EXTERNAL_SD_PATH1 = sd.getAbsolutePath();
						}
						ex1 = external.substring(0, len-1) + (num+2);
						sd = new File(ex1);
						if(sd.exists()){
							EXTERNAL_SD_PATH2 = sd.getAbsolutePath();
						}
					}
				} else {

					String path = null;
					File sd = Environment.getExternalStorageDirectory();
					path = sd.getAbsolutePath();
					if (sd.exists()) {
						// The primary directory is taken only if its path contains one of these
						// mount prefixes and not the text "emulate".
						if (path != null && (path.contains("/mnt/") || path.contains("/storage") || path.contains("/sdcard"))) {
							if (!path.contains("emulate")) {
								EXTERNAL_SD_PATH1 = path;
							}
						}
					}
				}
				// Paths are added only after both are resolved, so a failure above leaves the list
				// empty; the first path always comes before the second.
				if(EXTERNAL_SD_PATH1!=null){
					rs.add(EXTERNAL_SD_PATH1);
				}
				if(EXTERNAL_SD_PATH2!=null){
					rs.add(EXTERNAL_SD_PATH2);
				}
			}

		} catch (Throwable e) {
		}	
		
		return rs;
	}
	
	/**
	 * Returns the text before the last occurrence of mark, or "" when mark is missing or sits at
	 * index 0, so "/Android/data" gives "".
	 */
	public static String getSubStringBeforeLastMark(String text, String mark) {
		int lastIndex = text.lastIndexOf(mark);
		if (lastIndex != -1 && lastIndex != 0) {
			return text.substring(0, lastIndex);
		}
		return "";
	}
	
	@SuppressLint("NewApi")
	public static String[] getStorageDirectories(Context myContext) {
		String[] ss = null;
	    try {
	        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
	        // All Secondary SD-CARDs (all exclude primary) separated by ":"
	
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        	List<String> results = new ArrayList<>();
	            File[] externalDirs = myContext.getExternalFilesDirs(null);
	            for (File file : externalDirs) {
	
	                String path = null;
	                try {
	                	// A null entry throws here and is skipped through the inner catch. split
	                	// keeps the text before the first "/Android", whereas
	                	// getSubStringBeforeLastMark cuts at the last "/Android/".
	                	path = file.getPath().split("/Android")[0] ;
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    path = null;
	                }
	                if(path !=null){
	                	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file))
	                            || (rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(path))) {
	                            results.add(path);
	                    }
	                	
	                }
	            }
	            ss = results.toArray(new String[0]);
	        }else {
	        // Add all secondary storages
	        Set<String> rv = new HashSet<>();
	
	        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
	            // All Secondary SD-CARDs splited into array
	            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
	            Collections.addAll(rv, rawSecondaryStorages);
	        }
	        // The HashSet drops duplicate entries and loses their order; an empty or unset
	        // variable gives an empty array.
	        ss = rv.toArray(new String[rv.size()]);
	    }
	    } catch (Exception ef) {
	    }
		return ss;
	}
	
}
