/*
 * Keeps key-value settings in data.properties under a sysato folder on external storage, loaded
 * once into the static sProperties by the first successful getProperty; saveProperties updates
 * that table and rewrites the whole file.
 */
package com.sysato.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyUtils {

	private static final String PREFERENCES_SD_FILE = "data.properties";
	
	private static Properties sProperties;
	
	public static String getProperty(String key) {
		if (sProperties == null) {
			File propertyFile = new File(Environment.getExternalStorageDirectory() + File.separator +
					"sysato" + File.separator + PREFERENCES_SD_FILE);
			// A missing file leaves sProperties null, so every later call checks the disk again.
			if (!propertyFile.exists()) {
				return null;
			}
			
			try {
				FileInputStream fis = new FileInputStream(propertyFile);
				sProperties = new Properties();
				sProperties.load(fis);
				fis.close();
			} catch (FileNotFoundException e) {
				sProperties = null;
				return null;
			} catch (IOException e) {
				sProperties = null;
				return null;
			}
		}
		
		return sProperties.getProperty(key);
	}
	
	public static void saveProperties(String key, String value) {
		// Saving only happens after getProperty has loaded the file; before that, or when the file
		// is absent, the value is dropped and no file is created.
		if (sProperties != null) {
			try {
				sProperties.put(key, value);
				File propertyFile = new File(Environment.getExternalStorageDirectory() + File.separator +
						"sysato" + File.separator + PREFERENCES_SD_FILE);
				OutputStream output = new FileOutputStream(propertyFile);
				sProperties.store(output, "");
				output.close();
			} catch (FileNotFoundException e) {
				return;
			} catch (IOException e) {
				return;
			}
		}
	}
}
