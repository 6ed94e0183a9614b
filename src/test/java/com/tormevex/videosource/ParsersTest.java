/*
 * Checks each site's parser against locally served pages, and every test calls Start.servers()
 * first. VideoSourceFactory picks a parser from a page URL, and its first MediaProfile must have
 * the expected format and clip count. Each of those clips must fetch with status 200 and a
 * non-empty body. Titles and clip counts come from Catalogue entries looked up by page URL.
 * Further tests cover a TudouSource page variant served from a one-off HttpServer, a file read
 * through HttpClientHelper, and the generic resolver together with parsers that fail.
 */
package com.tormevex.videosource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tormevex.Start;
import com.tormevex.net.HttpClientHelper;
import com.tormevex.service.DownloadChainTest;
import com.tormevex.source.youku.TudouSource;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Catalogue;

/** Each site's parser against the sites' stand-in: the page gives the ids, the API the profiles, the clip host the clips. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Looks up the catalogue episode for a page URL; the assertions use its video title and clip
     * count.
     */
    static Catalogue.Episode episode(String url) {
        return Catalogue.load().episodeByUrl(url);
    }

    /** The profile's clips, each served whole at its URL, one URL per clip. */
    static void assertClips(String url, MediaProfile profile, int clips) throws Exception {
        // Checks the count first, so the loop below only asks for segments that exist.
        assertEquals(url, clips, profile.getSegmentCount());
        Set<String> urls = new HashSet<String>();
        for (int i = 0; i < clips; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(profile.getSegment(i).getUrl()).openConnection();
            assertEquals(url + " clip " + i, 200, c.getResponseCode());
            // Each clip must answer 200 with a non-empty body, and readAllBytes reads it to the
            // end.
            assertTrue(url + " clip " + i, c.getInputStream().readAllBytes().length > 0);
            urls.add(profile.getSegment(i).getUrl());
        }
        // Equals the clip count only when no two clips share a URL.
        assertEquals(url, clips, urls.size());
    }

    @Test
    public void eachSitesParserResolvesTheEpisodeIntoItsClips() throws Exception {
        // Starts the servers that the pages, APIs and clips are fetched from, before any network
        // use in this test.
        Start.servers();
        String[][] cases = { // page, parser, format
                {"http://v.qq.com/cover/t/c1007.html?vid=q1007xq2", "QqSource", "mp4"},
                {"http://tv.sohu.com/20130110/n100829490.shtml", "SohuSource", "mp4"},
                {"http://www.letv.com/ptv/vplay/1011027698.html", "LetvSource", "mp4"},
                {"http://v.pptv.com/show/p1005xp2.html", "PptvSource", "mp4"},
                {"http://v.youku.com/v_show/id_Y1009xy2.html", "YoukuSource", "mp4"},
                {"http://www.tudou.com/programs/view/t1023xt2/", "TudouSource", "mp4"},
                {"http://www.iqiyi.com/v_i1022xi2.html", "IqiyiSource", "flv"}};
        for (String[] c : cases) {
            Catalogue.Episode e = episode(c[0]);
            VideoSource source = VideoSourceFactory.createFromUrl(c[0]);
            // The factory picks the parser from the URL, and the check is on the parser class's
            // simple name.
            assertEquals(c[1], source.getClass().getSimpleName());
            assertTrue(c[0] + " " + source.getTitle(), source.getTitle().contains(e.video.title));
            MediaProfile profile = (MediaProfile) source.getStreams().get(0);
            assertEquals(c[0], c[2], profile.getFormat());
            // LetvSource is held to one clip whatever the catalogue says; every other parser must
            // give the catalogue's clip count.
            assertClips(c[0], profile, c[1].equals("LetvSource") ? 1 : e.clips);
        }
    }

    @Test
    public void tudouPageWithTheVcodeInDoubleQuotesResolvesToo() throws Exception {
        Start.servers();
        String page = "http://www.tudou.com/programs/view/t1023xt2/";
        // the stand-in's page, its quotes doubled, with a further double-quoted field after the vcode
        byte[] html = NetUtil.fetchHtml(page, false).replace('\'', '"').replace("};", ", title: \"t\"};").getBytes("UTF-8");
        HttpServer server = DownloadChainTest.serve(html);
        try {
            // Builds the parser directly on the one-off server's root URL, bypassing the factory,
            // and still expects the clips the catalogue lists for the original page.
            VideoSource source = new TudouSource("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            assertClips(page, (MediaProfile) source.getStreams().get(0), episode(page).clips);
        } finally {
            // Stops the server with no delay, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void aFileLoadedThroughTheHttpClientReadsWhole() throws Exception {
        Start.servers();
        HttpEntity apk = HttpClientHelper.loadFileFromURL(System.getProperty("tormevex.server") + "/apk/tormevex.apk");
        // The whole entity must be read, 65536 bytes.
        assertEquals(65536, EntityUtils.toByteArray(apk).length);
    }

    @Test
    public void sitesWithoutParserGoToTheGenericResolverAndFailingSitesGiveNoClips() throws Exception {
        Start.servers();
        String page = "http://www.56.com/u23/v_w1003x52.html";
        // A page of a site with no dedicated parser gives null from the factory, and createGeneric
        // then handles it under the site key "56".
        assertNull(VideoSourceFactory.createFromUrl(page));
        VideoSource generic = VideoSourceFactory.createGeneric("56", page);
        assertEquals(1, generic.getStreams().size());
        MediaProfile profile = (MediaProfile) generic.getStreams().get(0);
        assertEquals("高清", profile.getQuality());
        assertClips(page, profile, episode(page).clips);
        for (String failing : new String[] {"http://v.qq.com/cover/n/c1001.html?vid=q1001xq3", "http://www.56.com/u23/v_unknown.html"}) {
            VideoSource source = null;
            try {
                // The URL of the generic site goes to createGeneric and the other to the factory;
                // an exception from either leaves source null.
                source = failing.contains("56.com") ? VideoSourceFactory.createGeneric("56", failing) : VideoSourceFactory.createFromUrl(failing);
            } catch (Exception e) {
                // the parser gives up
            }
            // Passes when no source was made, or when the source gives null or no streams.
            assertTrue(failing, source == null || source.getStreams() == null || source.getStreams().isEmpty());
        }
    }
}
