/*
 * Checks FavoriteManager's follow bookkeeping without a server: the requests it builds, then what
 * its result handlers do when fed the message by hand. result() wraps the video as the Message's
 * obj, and Answer records what the FollowActionCallback receives. One video and one manager carry
 * through every step, so order matters: follow, follow again, re-add, fail, then unfollow, each
 * checked against the state the step before left.
 */
package com.tormevex.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import com.tormevex.data.Video;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Follow bookkeeping: what a follow, an unfollow and a failure leave in the followed list. */
@RunWith(RobolectricTestRunner.class)
public class FollowRulesTest {
    /**
     * Keeps the last video each callback got and counts failures, so a failure that arrives with a
     * null video still shows up in the count.
     */
    static class Answer implements FollowActionCallback {
        Video succeeded;
        Video failed;
        int failures;

        public void onSuccess(Video video) { succeeded = video; }
        public void onFailure(Video video) { failed = video; failures++; }
    }

    static Message result(Video video) {
        Message m = Message.obtain();
        m.obj = video;
        return m;
    }

    @Test
    public void followedListKeepsEachVideoOnceAndFollowed() throws Exception {
        FavoriteManager fm = new FavoriteManager();
        Video v = new Video();
        v.parseFromJson(new JSONObject().put("title", "T").put("baidu_id", 51).put("date", "2013").put("updateinfo", "u")
                .put("type", "tv").put("count", "3").put("playinfo", new JSONObject().put("sites", new JSONArray().put("qq"))));
        // Action 0 gives the follow URL and 1 the unfollow URL; the second element is the form
        // body, whose ids field is the video's baidu_id, 51 here.
        String[] post = fm.buildPostParams(0, v);
        assertTrue(post[0].endsWith("/follow/"));
        assertEquals("uid=" + fm.getUid() + "&type=tv&ids=51", post[1]);
        assertTrue(fm.buildPostParams(1, v)[0].endsWith("/unfollow/"));

        Answer a = new Answer();
        fm.onFollowed(result(v), a);
        assertSame(v, a.succeeded);
        assertTrue(v.isFollowed() && fm.getFollowedList().contains(v));
        // The follow stamps a 14-digit added time; the value is the assertion's message, so a
        // mismatch shows what was stamped.
        assertTrue(v.mAddedTime, v.mAddedTime.matches("\\d{14}"));
        String added = v.mAddedTime;
        // A second follow of a video already in the list must neither add a duplicate nor restamp
        // its added time.
        fm.onFollowed(result(v), new Answer());
        assertEquals(1, fm.getFollowedList().size());
        assertEquals(added, v.mAddedTime);
        // adding a video that is already there replaces it and keeps it followed
        assertTrue(fm.getFollowedList().addVideo(v));
        assertEquals(1, fm.getFollowedList().size());
        assertTrue(v.isFollowed());

        a = new Answer();
        fm.onOperationFailed(result(v), a);
        assertSame(v, a.failed);
        assertTrue(fm.getFollowedList().contains(v) && v.isFollowed());

        a = new Answer();
        fm.onUnfollowed(result(v), a);
        assertSame(v, a.succeeded);
        assertFalse(v.isFollowed() || fm.getFollowedList().contains(v));

        // no request for a video without an id
        a = new Answer();
        // A video with no id and a null video each fail with no request and the callback given
        // null, so failures reaches 2 while failed stays null.
        fm.follow(new Video(), a);
        fm.unfollow(null, a);
        assertEquals(2, a.failures);
        assertNull(a.failed);
    }
}
