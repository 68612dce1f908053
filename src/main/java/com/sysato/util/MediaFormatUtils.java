/*
 * Decides whether the device's MediaPlayer can open a media format by asynchronously preparing a
 * sample, from a URL or a bundled asset, through a TaskUtils task, and remembers the answer per
 * suffix in preferences. Asset checks first consult that cache through preCheck and skip the task
 * on a hit; URL checks always run. The task feeds the sample to a fresh MediaPlayer, and whichever
 * of its prepared or error listeners fires writes both cache flags, notifies the caller, deletes
 * any temporary copy and releases the player. For assets the player is tried directly from the
 * package, then on copies in external and internal storage.
 */
package com.sysato.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.sysato.Configure;
import com.sysato.QxApplication;
import com.sysato.task.AbstractTask;
import com.sysato.task.TaskUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaFormatUtils {

	/**
	 * Both keys get the suffix appended, so suffix mp4 uses has_check_media_format_mp4 and
	 * is_support_media_format_mp4.
	 */
	private final static String HAS_CHECK_MEDIA_FORMAT = "has_check_media_format_";
	
	private final static String IS_SUPPORT_MEDIA_FORMAT = "is_support_media_format_";

	/**
	 * Skips the cache check, so every call prepares the URL again and overwrites the cached flags
	 * for this suffix.
	 */
	public static void checkMediaSupport(String url, String suffix, MediaFormatCheckListener listener) {
		MediaFormatChecker task = new MediaFormatChecker(suffix, listener);
		task.setUrl(url);
		TaskUtils.executeTask("other", task);
	}
	
	public static void checkMediaSupportAssets(String assetName, String suffix, MediaFormatCheckListener listener) {
		// On a cache hit the listener has already been called on this thread and no task is
		// queued.
		if (!preCheck(suffix, listener)) {
			MediaFormatChecker task = new MediaFormatChecker(suffix, listener);
			task.setAsset(assetName);
			TaskUtils.executeTask("other", task);
		}
	}
	
	public interface MediaFormatCheckListener {
		public void onCheckComplete(String suffix, boolean isSupported);
	}
	
	// Reports a cached result, if any; returns true when the format was already checked
	private static boolean preCheck(String suffix, MediaFormatCheckListener listener) {
		boolean has = PreferenceUtils.getBooleanPref(QxApplication.getApplication(), HAS_CHECK_MEDIA_FORMAT+suffix, false);
		if (has) {
			boolean isSupported = PreferenceUtils.getBooleanPref(QxApplication.getApplication(), IS_SUPPORT_MEDIA_FORMAT+suffix, false);
			if (listener != null) {
				listener.onCheckComplete(suffix, isSupported);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each instance runs one check with its own MediaPlayer; the listener that ends the check also
	 * releases that player.
	 */
	private static class MediaFormatChecker extends AbstractTask {

		private MediaPlayer mMediaPlayer;
		private String mSuffix;
		/**
		 * The setters keep only one of mAssetName and mUrl non-null; mMediaPath holds the path of
		 * a temporary asset copy so the listeners can delete it.
		 */
		private String mAssetName, mUrl, mMediaPath;
		private MediaFormatCheckListener mListener;
		
		public MediaFormatChecker(String suffix, MediaFormatCheckListener listener) {
			mSuffix = suffix;
			mListener = listener;
		}
		
		public void setUrl(String url) {
			mUrl = url;
			mAssetName = null;
		}
		
		public void setAsset(String assetName) {
			mUrl = null;
			mAssetName = assetName;
		}
		
		@Override
		protected void work() {
			// The result arrives through the prepared or error listener, later or, for a source
			// the player refuses, at once. Both listeners are set before any data source, so no
			// callback is missed.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnPreparedListener(mPrepareListener);
			// With neither an asset nor a URL set, nothing is prepared and the listener is never
			// called.
			if (this.mAssetName != null) {
			    // The first try reads the asset straight from the package through openFd, which
			    // throws for assets it cannot map, such as compressed ones.
			    boolean failure = setAssetMediaData();
			    if (failure) {
			    	// Fall back to a copy of the asset on external, then internal storage
				    if (setAssetMediaData(Configure.sExternalStoragePath)) {
				    } else {
					   // A copy may exist even though setDataSource failed on it, so it is removed
					   // before the internal-storage attempt replaces mMediaPath.
					   if(mMediaPath != null) {
						   File file = new File(mMediaPath);
							file.delete();
					   }
					   if (setAssetMediaData(Configure.sInternalStoragePath)) {
					   } else {
						   if(mMediaPath != null) {
							   File file = new File(mMediaPath);
								file.delete();
						   }
						   // Both copies failed; calling the error listener by hand gives the same
						   // cache write, notification, cleanup and release as a player error.
						   mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					   }
				    }
			    }
			} else if (this.mUrl != null) {
				try {
					mMediaPlayer.setDataSource(mUrl);
					mMediaPlayer.prepareAsync();
				} catch (IOException | IllegalArgumentException | IllegalStateException e) {
					// Synchronous failures take the same route as an asynchronous player error.
					mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		}
		
		/**
		 * Records the suffix as checked and unsupported. Returning false marks the error as
		 * unhandled for MediaPlayer; this class sets no completion listener.
		 */
		private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				PreferenceUtils.setBooleanPref(QxApplication.getApplication(), HAS_CHECK_MEDIA_FORMAT+mSuffix, true);
				PreferenceUtils.setBooleanPref(QxApplication.getApplication(), IS_SUPPORT_MEDIA_FORMAT+mSuffix, false);
				if (mListener != null) {
					mListener.onCheckComplete(mSuffix, false);
				}
				
				if(mMediaPath != null) {
					File file = new File(mMediaPath);
					file.delete();
				}
				
				if (mMediaPlayer != null) {
					try {
						mMediaPlayer.release();
					} catch(Exception e) {}
				}
				
				return false;
			}
		};
		
		/**
		 * This is the only place that records a suffix as supported; the player is released at
		 * once, since only the prepare result matters.
		 */
		private MediaPlayer.OnPreparedListener mPrepareListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				PreferenceUtils.setBooleanPref(QxApplication.getApplication(), HAS_CHECK_MEDIA_FORMAT+mSuffix, true);
				PreferenceUtils.setBooleanPref(QxApplication.getApplication(), IS_SUPPORT_MEDIA_FORMAT+mSuffix, true);
				if (mListener != null) {
					mListener.onCheckComplete(mSuffix, true);
				}
				
				if(mMediaPath != null) {
					File file = new File(mMediaPath);
					file.delete();
				}
				
				if (mMediaPlayer != null) {
					try {
						mMediaPlayer.release();
					} catch(Exception e) {}
				}
			}
		};
		
		// Returns true on failure
		private boolean setAssetMediaData() {
			boolean failure = false;
	        try {
                AssetFileDescriptor afd = QxApplication.getApplication().getResources().getAssets().openFd(mAssetName);
                // The start offset and declared length select the asset's bytes inside the package
                // file that the descriptor points into.
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                afd.close();
                mMediaPlayer.prepareAsync();
	        } catch (IOException ex) {
	            failure = true;
	        } catch (IllegalArgumentException ex) {
	        	failure = true;
	        } catch(IllegalStateException ex) {
	        	failure = true;
	        }
			return failure;
		}
		
		// Returns true on success
		private boolean setAssetMediaData(String extPath) {
	        try {
	        	// mMediaPath is set before setDataSource, so if that or prepareAsync throws, the
	        	// caller still knows which copy to delete.
	        	mMediaPath = copyAssetFile(extPath, mAssetName);
	        	if (mMediaPath != null) {
				       mMediaPlayer.setDataSource(mMediaPath);
					   mMediaPlayer.prepareAsync();
					   return true;
				}
	        } catch (IOException ignore) {
				System.out.print(ignore.toString());
			} catch (IllegalArgumentException ignore) {
				System.out.print(ignore.toString());
			} catch(IllegalStateException ignore) {
				System.out.print(ignore.toString());
			}
			return false;
		}
		
		/**
		 * Copies an asset to dirPath joined directly to assetName with no separator added: base
		 * /sdcard/app/ and asset demo.mkv give /sdcard/app/demo.mkv. Returns that path, or null on
		 * an I/O error.
		 */
		private String copyAssetFile(String dirPath, String assetName) {
			String outPath;
			try {
				InputStream istream = QxApplication.getApplication().getAssets().open(assetName);
				outPath = dirPath + assetName;
				File file = new File(outPath);
				
				if (file.exists()) {
					file.delete();
				}
			
				OutputStream os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the asset, which ends the loop; bytes move 1 KB at
                // a time.
                while ((length = istream.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                // Close the streams
                os.close();
                istream.close();
			} catch (IOException e) {
				return null;
			}
			
			return outPath;
		}
	}
}
