/*
 * Static helpers for the video data layer. They build list objects from numeric list types, choose
 * a playable stream for a source, start background threads for deletes and cache trims, and save
 * or load videos and download lists. To choose a stream, selectTargetProfile tries quality labels
 * in an order set by the site, and selectProfile filters the streams and ranks them by segment
 * shape. A download list file holds a count followed by video ids, and loading reads each id back
 * through loadVideo, so a video comes back only if its own data file still exists. saveVideo,
 * saveDownloadList, loadDownloadList and loadVideo are static synchronized, so they share one
 * class-level lock and never run at the same time.
 */
package com.tormevex.data;

import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;
import com.tormevex.log.FileUtils;
import com.tormevex.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DataManager {
    /**
     * Runnables posted to this handler run on the main thread's looper.
     */
    final static Handler mainHandler =
            new Handler(Looper.getMainLooper());

    /**
     * Maps a list type to a new list: 2 is the update list, 3 search, 100–102 top ranks, 200–207
     * TV, 300–305 variety and 400–406 comic. Any other value logs a warning and returns null, so
     * callers must check the result.
     */
    public static VideoList createVideoList(int listType) {
    	VideoList list = null;
        switch (listType) {
        	case 2:
        		list = new UpdateList();
            	Logger.debug(TAG, "createRankList(): " + list.getTag());
        		break;
            case 3:
            	list = new SearchList();
            	Logger.debug(TAG, "createSearchList(): " + list.getTag());
            	break;
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            	Logger.debug(TAG, "createRankList(): " + RankListTV.getTvSubtypeTitle(listType));
            	list = new RankListTV(listType);
            	break;
            case 100:
            case 101:
            case 102:
            	Logger.debug(TAG, "createRankList(): " + RankListTop.getTopSubtypeTitle(listType));
            	list = new RankListTop(listType);
            	break;
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            	Logger.debug(TAG, "createRankList(): " + RankListComic.getComicSubtypeTitle(listType));
            	list = new RankListComic(listType);
            	break;
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            	Logger.debug(TAG, "createRankList(): " + RankListVariety.getVarietySubtypeTitle(listType));
            	list = new RankListVariety(listType);
            	break;
        	default:
        		Logger.warn(TAG, "createRankList(): unknown list type: " + listType);
        		break;
        }
    	return list;
    }
    
    private static final String TAG = "DataManager";

    /**
     * Preferred sites try the primary, secondary and tertiary quality labels in that order, and
     * other sites try secondary before primary. If no label matches, a null label accepts any
     * quality. The result is null when the source is null or no usable stream exists. Example: a
     * non-preferred site with only primary-quality mp4 streams misses on the secondary lookup and
     * succeeds on the second try.
     */
    public static MediaProfile selectTargetProfile(VideoSource source) {
        MediaProfile profile = null;
        if (source != null) {
        	String labelPrimary;
        	String labelSecondary;
        	String labelTertiary;
        	if(AppConfig.isPreferredSite(source.getSite())) {
        		labelPrimary = AppConfig.QUALITY_PRIMARY;
        		labelSecondary = AppConfig.QUALITY_SECONDARY;
        		labelTertiary = AppConfig.QUALITY_TERTIARY;
        	}else {
        		labelPrimary = AppConfig.QUALITY_SECONDARY;
        		labelSecondary = AppConfig.QUALITY_PRIMARY;
        		labelTertiary = AppConfig.QUALITY_TERTIARY;
        	}
            profile = DataManager.selectProfile(source, labelPrimary);
            if(profile == null) 
            	profile = DataManager.selectProfile(source, labelSecondary);
            if(profile == null) 
            	profile = DataManager.selectProfile(source, labelTertiary);
            // A null label makes selectProfile accept every quality, so this is the last resort
            // before giving up.
            if(profile == null)
            	profile = DataManager.selectProfile(source, null);
            if (profile != null) {
            	// A profile without items logs an empty URL.
            	Logger.debug(TAG, "target profile: " + 
            			"[" + source.getTitle() + "]" +
						"[" + profile.getQuality() + "]" +
            			"[容器:" + profile.getFormat() + "]" +
						"[分片数:" + profile.getSegmentCount() + "]:" +
            			(profile.getSegment(0)==null?"":profile.getSegment(0).getUrl()));
            }else {
            	// Reached when the source has no stream that is not m3u8 and whose format is mp4
            	// or 3gp.
            	Logger.error(TAG, "target profile: not found");
            }
        }
        return profile;
    }

    /**
     * Collects the candidates first, then makes up to four passes over them in list order. It
     * takes the first multi-segment stream whose first URL ends in .mp4, then a single-segment
     * .mp4, then any multi-segment stream, then any single-segment one. If every candidate has
     * fewer than one segment, the first candidate is used. The result is null when the source, its
     * streams or the candidate list is empty.
     */
    public static MediaProfile selectProfile(VideoSource source, String profileName) {
    	MediaProfile p = null;
        if (source != null) {
            List<MediaProfile> profiles = source.getStreams();
            if (profiles != null) {
            	List<MediaProfile> selections = new LinkedList<MediaProfile>();
            	for (MediaProfile mp : profiles) {
            		String pName = mp.getQuality();
            		String pContainer = mp.getFormat();
            		boolean isTarget = false;
            		if (!mp.isM3u8()) { // 加密的视频源不处理
            			// The format check ignores case, so "MP4" and "3GP" also pass.
            			if (pContainer.equalsIgnoreCase("mp4") 
            					|| pContainer.equalsIgnoreCase("3gp")) {
                			// An empty or null profileName accepts every quality; otherwise the
                			// quality must equal it exactly, case included.
                			if (TextUtils.isEmpty(profileName)) {
                				isTarget = true;
                			}else{
                				if (pName.equals(profileName)) {
                					isTarget = true;
                				}
                			}
            			}
            		}
            		if(isTarget) selections.add(mp);
            	}
            	if(!selections.isEmpty()) {
	            	// first search for segmented mp4
	            	MediaProfile first = null;
	            	for(MediaProfile mp : selections) {
	            		// A missing first segment counts as an empty URL, so that stream can't win
	            		// either of the .mp4 passes.
	            		String mpUrl = mp.getSegment(0)==null?"":mp.getSegment(0).getUrl();
	            		if(mpUrl.endsWith(".mp4") && mp.getSegmentCount() > 1) {
	            			first = mp;
	            			break;
	            		}
	            	}
	            	if(null == first) {
	            		for(MediaProfile mp : selections) {
		            		String mpUrl = mp.getSegment(0)==null?"":mp.getSegment(0).getUrl();
	            			if(mpUrl.endsWith(".mp4") && mp.getSegmentCount() == 1) {
	                			first = mp;
	                			break;
	                		}
	            		}
	            	}
	            	if(null == first) {
	            		for(MediaProfile mp : selections) {
	            			if(mp.getSegmentCount() > 1) {
	                			first = mp;
	                			break;
	                		}
	            		}
	            	}
	            	if(null == first) {
	            		for(MediaProfile mp : selections) {
	            			if(mp.getSegmentCount() == 1) {
	                			first = mp;
	                			break;
	                		}
	            		}
	            	}
	            	if(null == first) {
	            		// Only reached when no candidate reports at least one segment.
	            		first = selections.get(0);
	            	}
	            	p = first;
            	}
            }
        }
        return p;
    }

    /**
     * 去除原链接中的 "?refer=" 部分并返回去除后的链接。
     *
     * @param siteId 站点标识，为空时原样返回链接
     * @param url 原链接
     * @return 去除 "?refer=" 部分后的字符串
     */
    public static String stripReferParam(String siteId, String url) {
    	// Both arguments must be non-empty, otherwise url is returned unchanged. Only the last
    	// "?refer=" counts, and everything from it on is dropped: "a/b?refer=x&y=1" becomes "a/b".
    	if (!TextUtils.isEmpty(siteId) && !TextUtils.isEmpty(url)) {
    		int n = url.lastIndexOf("?refer=");
    		if (n != -1) {
	    		url = url.substring(0, n);
    		}
    	}
    	return url;
    }

    public static void deleteEpisodeInBackground(final Episode episode, final DoneCallback callback) {
        // Starts a new thread on each call and returns without waiting; that thread does the
        // delete and calls back.
        new EpisodeDeleteThread(episode, callback).start();
    }

    public static void deleteVideoInBackground(final Video video, final DoneCallback callback) {
        // Same pattern as deleteEpisodeInBackground: one new thread per call, and the caller does
        // not wait.
        new VideoDeleteThread(video, callback).start();
    }

    public static void startCacheTask(final String dirToTrim) {
        // Starts a new CacheDeleteThread for dirToTrim on each call and returns without waiting.
        new CacheDeleteThread(dirToTrim).start();
    }

    /**
     * Starts the image cache clean-up thread.
     */
    public static void cleanImageCache() {
    	new ImageCacheThread().start();
    }

    /**
     * Starts a trim task for the given cache folder.
     * 
     * @param dirToTrim  folder to trim
     * @param maxFiles   number of files to trim the folder to
     */
    public static void trimCacheDir(final String dirToTrim, final int maxFiles) {
        new TrimCacheThread(dirToTrim, maxFiles).start();
    }

	/**
	 * Deletes files in the video data folder whose video is in neither the downloading list nor
	 * the completed list. A name that doesn't end in .cache is decoded as URL-safe Base64. The
	 * text before the first ']', with '[' removed, is read as the video id; for example "[123]…"
	 * gives 123. A name that fails to decode or parse is logged and skipped, and the loop goes on
	 * to the next file.
	 */
	public static void cleanCacheFiles(String videoDataPath) {
		File videoRoot = new File(videoDataPath);
		File[] files = videoRoot.listFiles();
		if (files != null) {
			Logger.verbose(TAG, "list cache files:");
			for (File f : files) {
				String encodedStr = null;
				try {
					String filename = f.getName();
					String filepath = f.getAbsolutePath();
					if (!filename.endsWith(".cache")) {
						encodedStr = new String(Base64.decode(filename, Base64.URL_SAFE | Base64.NO_WRAP));
						String[] parts = encodedStr.split("]");
						// Only part 0, the id, is used; later parts are ignored.
						for (int i=0; i<parts.length; i++) {
							if (i == 0) {
								int videoId = Integer.valueOf(parts[i].replace("[", ""));
								// A throwaway Video with only the id set is used for the contains
								// checks, so the match depends on how Video defines equality.
								Video video = new Video();
								video.mBaiduId = videoId;
								if (!DownloadCenter.getInstance().getDownloadingList().contains(video)
									&& !DownloadCenter.getInstance().getCompletedList().contains(video)) {
									Logger.warn(TAG, "delete cache file: " + encodedStr);
									FileUtils.deleteFile(filepath);
								}
							}
						}
					}
				} catch (Exception de) {
					Logger.error(TAG, "failed to decode video file: " + encodedStr + ": " + de.getMessage());
				}
			}
		}
	}

	public static void deleteOfflineVideoData(final int videoId) {
		final String videoPath = AppConfig.getVideoDataPath(videoId);
		// The success message is logged only when FileUtils.deleteFile reports true; a failed
		// delete is silent.
		if (FileUtils.deleteFile(videoPath)) {
			Logger.verbose(TAG, "delete offline video data file: " + videoPath);
		}
	}

	// deletes local video file[s]
	public static void deleteEpisodeFiles(Episode episode) {
		if (episode != null) {
			// remove episode status first
			final String episodeTag = DownloadCenter.buildEpisodeTag(episode);
			Editor editor = AppConfig.getPreferences().edit();
			// commit() writes the preference change synchronously, before any files are touched.
			editor.remove(episodeTag).commit();

			// small file, delete directly
			final String encodedPath = DownloadCenter.buildEncodedDirectory(episode) + ".cache";
			if (FileUtils.deleteFile(encodedPath)) {
				Logger.verbose(TAG, "delete offline video episode file: " + encodedPath);
			}
			// When the clip count is 0 it falls back to the number of downloaded clips. For
			// example, a clip count of 0 with 3 downloaded clips deletes indexed pieces 0, 1 and
			// 2.
			int episodeCount = episode.getClipCount() == 0 ? episode.countDownloadedClips() : episode.getClipCount();
			for (int j = 0; j < episodeCount; j++) {
				final String nestedPath = DownloadCenter.buildIndexedDirectory(episode, j);
				if (FileUtils.deleteFile(nestedPath)) {
					Logger.verbose(TAG, "delete offline video piece file: " + nestedPath);
				}
			}
			// The episode's state and play info are cleared only after its files have been
			// removed.
			episode.reset();
			episode.getPlayInfoHolder().clear();
		}
	}

    public static AsyncTask loadPlaySource(String site, String pageUrl, LoadCallback callback) {
        // Runs on the shared thread pool so it can run in parallel with other tasks, and returns
        // the task so the caller can cancel it.
        return new FetchVideoUrlTask(site, callback)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageUrl);
    }
    
    public static AsyncTask loadClipInfo(Episode episode, int quality, Callback callback) {
        // Also runs on the shared pool; the returned task lets the caller cancel the clip-info
        // fetch.
        return new FetchPlayInfoTask(episode, quality, callback)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Returns false for a null video or a failed write. The file path is keyed by mBaiduId, and it
	 * is the same path loadVideo and deleteOfflineVideoData use.
	 */
	public static synchronized boolean saveVideo(Video video) {
		if (video != null) {
	    	if (AppManager.saveObject(video, AppConfig.getVideoDataPath(video.mBaiduId))) {
	    		return true;
	    	}
		}
		return false;
	}

	/**
	 * Only subtypes 4 and 5 have files, named "dl1" and "dl2"; any other subtype returns false
	 * without writing. The file holds an int count, then each video's mBaiduId in list order,
	 * written through ObjectOutputStream. loadDownloadList must read it back the same way.
	 */
	public static synchronized boolean saveDownloadList(final DownloadList downloadList) {
		boolean ret = false;
		if(downloadList != null) {
			int listType = downloadList.getSubtype();
			final String listName = 
					listType == 4?"dl1"
						:listType == 5?"dl2":null;
			if(!TextUtils.isEmpty(listName)) {
				final String listPath = AppConfig.getDownloadListPath(listName);
				Logger.debug(TAG, "save download list: " + listPath);
				FileOutputStream fos = null;
				ObjectOutputStream ous = null;
				try {
					fos = new FileOutputStream(listPath);
					ous = new ObjectOutputStream(fos);
					ous.writeInt(downloadList.size());
					for(Video video : downloadList) {
						ous.writeInt(video.mBaiduId);
					}
					ous.flush();
					ret = true;
				} catch (IOException ioe) {
					Logger.error(TAG, "listType: " + listType + ", " + ioe.getMessage());
					ret = false;
				}finally{
					// Each close sits in its own try, so a failure there, including a stream that
					// was never created, doesn't skip the other close.
					try {
						ous.flush();
						ous.close();
					} catch (Exception de) {/* ignore */}
					// The file stream is closed too when the object stream could not be made.
					try {
						fos.close();
					} catch (Exception de) {/* ignore */}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Refills the given list in place and returns the same object, or null if null was passed. If
	 * the file is missing or its header is unreadable, the error is logged and the list keeps its
	 * old contents. If reading stops partway, the list holds only the items read so far.
	 */
	public static synchronized DownloadList loadDownloadList(DownloadList downloadList) { 
		if(downloadList != null) {
			int listType = downloadList.getSubtype();
			final String listName = 
					listType == 4?"dl1"
						:listType == 5?"dl2":null;
			if(!TextUtils.isEmpty(listName)) {
				final String listPath = AppConfig.getDownloadListPath(listName);
				Logger.debug(TAG, "read download list: " + listPath);
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(listPath);
					ois = new ObjectInputStream(fis);
					// The list is cleared only after the stream header has been read, so a missing
					// file leaves the old contents in place.
					downloadList.clear();
					int listSize = ois.readInt();
					for(int i=0; i< listSize; i++) {
						int baiduId = ois.readInt();
						// An id whose video file is gone makes loadVideo return null, and that
						// entry is dropped.
						Video vd = DataManager.loadVideo(baiduId);
						if(vd != null) {
							if(listType == 4) {
								if(!downloadList.contains(vd))
									downloadList.add(vd);
							}else if(listType == 5) {
								if(!downloadList.contains(vd)) {
					        		DownloadList downloading = DownloadCenter.getInstance().getDownloadingList();
					        		// For the completed list (5), the instance already in the
					        		// downloading list is reused when present, so both lists hold
					        		// the same object and not a second copy read from disk.
					        		if(downloading.contains(vd)) {
					        			downloadList.add(downloading.get(downloading.indexOf(vd)));
					        		}else
					        			downloadList.add(vd);
								}
							}
						}
					}
				} catch (FileNotFoundException fe) {
					Logger.error(TAG, "listType: " + listType + ", " + fe.getMessage());
				} catch (IOException ioe) {
					Logger.error(TAG, "listType: " + listType + ", " + ioe.getMessage());
				} catch (Exception e) {
					Logger.error(TAG, "listType: " + listType + ", " + e.getMessage());
				} finally {
					try {
						ois.close();
					} catch (Exception de) {/* ignore */}
					// The file stream is closed too when the header could not be read.
					try {
						fis.close();
					} catch (Exception de) {/* ignore */}
				}
			}
		}
		return downloadList;
	}

	/**
	 * Returns null when nothing is stored at the path. Otherwise it calls loadInfo on an object
	 * whose info isn't loaded yet. The lock is re-entrant, so it can be called from inside
	 * loadDownloadList.
	 */
	public static synchronized Video loadVideo(int baiduId) {
    	Video video = (Video) AppManager.loadObject(AppConfig.getVideoDataPath(baiduId));
    	if(video != null && !video.isInfoLoaded()) {
    		video.loadInfo();
    	}
    	return video;
    }

    /**
     * Removes the video's data file first. It then walks from year to site to episode list,
     * clearing each episode's status entry and files; any level that is null is skipped.
     */
    public static void deleteVideo(Video video) {
    	if (video != null) {
    		// video info file
    		deleteOfflineVideoData(video.mBaiduId);
			// episode files
			Set<String> yearSet = video.getYearKeys();
			if (yearSet != null) {
				for (String year : yearSet) {
					List<String> sourceList = video.getSiteList(year);
					if (sourceList != null) {
						for (String site : sourceList) {
							List<Episode> episodeList = video.getEpisodeList(year, site);
							if (episodeList != null) {
								for (Episode episode : episodeList) {
									// remove episode status first
									final String episodeTag = DownloadCenter.buildEpisodeTag(episode);
									Editor editor = AppConfig.getPreferences().edit();
									editor.remove(episodeTag).commit();
									deleteEpisodeFiles(episode);
								}
							}
						}
					}
				}
			}
    	}
    }
}
