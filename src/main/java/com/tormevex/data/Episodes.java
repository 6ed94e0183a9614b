/*
 * Keeps the parsed episode list of one video on one site and runs batch queries and state changes
 * over it: downloaded sizes, neighbour lookups, and changes to each episode's selected, downloaded
 * and started state. fromJson builds an instance, sending the "episodes" text to parseEpisodes and
 * the "site_info" text to SiteInfo.parse. The other methods all handle a null list by returning
 * null, zero, true or an empty result, or by doing nothing. Selection is state shared between
 * calls: the count and collect methods clear it, and isAllFinished and resumeUnfinished read it.
 */
package com.tormevex.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Episodes implements Serializable {
    private static final long serialVersionUID = 797069662355595074L;

    public int mId = 0;
    public String mSite = "";

    /**
     * Stays null until fromJson fills it, and parseEpisodes also returns null for empty text, so
     * every reader checks for null.
     */
    private List mEpisodeList = null;

    // parsed from the "site_info" object
    public transient SiteInfo siteInfo = null;

    /**
     * Returns null for a null or empty object. If the "episodes" or "site_info" key is missing,
     * getString throws JSONException to the caller, so no half-built instance is returned.
     */
    public static Episodes fromJson(JSONObject jsonObj, int baiduId, String site) throws JSONException {
        Episodes episodes = null;

        if (jsonObj != null && jsonObj.length() > 0) {
            episodes = new Episodes();

            // save the Episodes' information
            episodes.mId = baiduId;
            episodes.mSite = site;

            // The value is read as text and parsed again into an array by parseEpisodes. Each
            // episode gets the same id and site as this container.
            episodes.mEpisodeList = parseEpisodes(jsonObj.getString("episodes"), baiduId, site);

            // save the site information
            episodes.siteInfo = SiteInfo.parse(jsonObj.getString("site_info"));
        }
        return episodes;
    }

    /**
     * Null or empty text gives null, while "[]" gives an empty LinkedList, so callers must handle
     * both. An element that is not an object makes getJSONObject throw.
     */
    public static List parseEpisodes(String jsonEpilist, int baiduId, String site) throws JSONException {
        List episodes = null;
        if (!TextUtils.isEmpty(jsonEpilist) ) {
            JSONArray jsonArray = new JSONArray(jsonEpilist);
            episodes = new LinkedList();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    episodes.add(Episode.fromJson(jsonArray.getJSONObject(i), baiduId, site));
                }
            }
        }
        return episodes;
    }

    /**
     * Sums the clip sizes of the downloaded episodes.
     */
    public long sumDownloadedSize(boolean refresh) {
        long duration = 0;
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                if (episode.isDownloaded()) {
                    duration += episode.loadClipSizes(refresh);
                }
            }
        }
        return duration;
    }

    /**
     * Any index outside 0..size-1 yields null rather than throwing, and getPrevious and getNext
     * rely on this. For a list of 3, index -1 and index 3 both give null.
     */
    public Episode getEpisode(int index) {
        if ((mEpisodeList != null) && (index >= 0) && (index < mEpisodeList.size())) {
            return (Episode) mEpisodeList.get(index);
        }

        return null;
    }

    /**
     * The position comes from lastIndexOf, so equals decides the match and the last duplicate
     * wins. The first episode gives index -1, and an episode not in the list gives -2; both return
     * null.
     */
    public Episode getPrevious(Episode curEpisode) {
        List episodes = getEpisodeList();
        if ((episodes == null) || episodes.isEmpty()) {
            return null;
        }

        return
                (curEpisode == null)
                        // get the last episode of cached episodes
                        ? getEpisode(episodes.size() - 1)
                        // get the previous episode
                        : getEpisode(episodes.lastIndexOf(curEpisode) - 1);
    }

    public List getEpisodeList() {
        return mEpisodeList;
    }

    /**
     * For the last episode the index equals size, so the result is null. An episode not in the
     * list gives lastIndexOf -1, so index 0, the first episode, is returned.
     */
    public Episode getNext(Episode curEpisode) {
        List episodes = getEpisodeList();
        if ((episodes == null) || episodes.isEmpty()) {
            return null;
        }

        return
                (curEpisode == null)
                        // get the last episode of cached episodes
                        ? getEpisode(episodes.size() - 1)
                        // get the next episode
                        : getEpisode(episodes.lastIndexOf(curEpisode) + 1);
    }

    /**
     * Only selected episodes are checked. A null list, or one with nothing selected, reports true.
     */
    public boolean isAllFinished() {
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                if (episode.isSelected() && !episode.isDownloaded()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans in list order and ignores selection.
     */
    public Episode getFirstAvailable() {
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                if (episode.isDownloaded()) {
                    return episode;
                }
            }
        }
        return null;
    }

    /**
     * Only selected, unfinished episodes are reset; resetAll resets every one.
     */
    public void resumeUnfinished() {
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                // not re-start the completed episode
                if (episode.isSelected() && !episode.isDownloaded()) {
                    episode.reset();
                }
            }
        }
    }

    /**
     * Counting also deselects each downloaded episode, so a later countFinished, which needs
     * selection, no longer counts them.
     */
    public int markCompletedCount() {
        List episodes = getEpisodeList();
        int count = 0;
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                if (episode.isDownloaded()) {
                    episode.deselect();
                    count += 1;
                }
            }
        }

        return count;
    }

    /**
     * Makes the same deselecting pass as markCompletedCount but returns the episodes themselves.
     * The result is never null, only possibly empty.
     */
    public List collectCompleted() {
        List ret_list = new LinkedList();
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                if (episode.isDownloaded()) {
                    episode.deselect();
                    ret_list.add(episode);
                }
            }
        }

        return ret_list;
    }

    /**
     * Counts the selected episodes that are finished, as isAllFinished checks them.
     */
    public int countFinished() {
        List episodes = getEpisodeList();
        int count = 0;
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                if (episode.isSelected() && episode.isDownloaded()) {
                    count += 1;
                }
            }
        }

        return count;
    }

    /**
     * Scans from the end, so the selected episode that can start with the highest index wins.
     */
    public Episode getLastStartable() {
        List episodes = getEpisodeList();
        if (episodes != null) {
            // traverse in a reversed order
            int count = episodes.size();
            Episode episode;
            for (int i = count - 1; i >= 0; i--) {
                episode = (Episode) episodes.get(i);
                if (episode.isSelected()) {
                    if (episode.canStart()) {
                        return episode;
                    }
                }
            }
        }

        // Reached when the list is null or no selected episode can start.
        return null;
    }

    /**
     * Resets every episode, whether selected or downloaded.
     */
    public void resetAll() {
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                episode.reset();
            }
        }
    }

    /**
     * Marks every episode that is not downloaded yet; a downloaded one is left unmarked.
     */
    public void selectAll() {
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                if (episode.isDownloaded()) {
                    episode.deselect();
                } else {
                    episode.select();
                }
            }
        }
    }

    /**
     * Clears selection on every episode, downloaded or not, so isAllFinished reports true
     * afterwards.
     */
    public void deselectAll() {
        List episodes = getEpisodeList();
        if (episodes != null) {
            for (Episode episode : (List<Episode>) episodes) {
                episode.deselect();
            }
        }
    }
}
