package com.tormevex.source.youku;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.NetUtil;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;
import com.tormevex.log.Logger;

public class PptvSource extends VideoSource {

    public PptvSource(String url) throws IOException, ParseException, JSONException, XmlPullParserException {
        super("pptv", url);
    }

    // negative values are offset by 2^32 before shifting, so the shift is unsigned
    private int shiftRight(int value, int count) {
        return value >= 0 ? value >> count : (int)(((long)Math.pow(2, 32) + value) >> count);
    }

    private String buildKey(long timestamp) {
        String keyEncoded = Integer.toHexString((int)timestamp);
        for(int i = 0; i < (16 - keyEncoded.length()); i++) {
            keyEncoded += '\u0000';
        }
        String constKey = "qqqqqww" + new String(new char[9]);
        String encryptedKey = encrypt(keyEncoded, constKey);
        return buildToken(encryptedKey);
    }

    private String encrypt(String _str, String key) {
        char[] str = _str.toCharArray();
        int v = (str[0] | str[1] << 8 | str[2] << 16 | str[3] << 24);
        int _k3 = (str[4] | str[5] << 8 | str[6] << 16 | str[7] << 24);
        long j = 0;
        long k = (long)Math.pow(2, 32);
        for(int i = 0; i < 32; i++) {
            j = (j + 2654435769L) % k;
            v = (int)((v + ((shiftLeft(_k3, 4) + 1896220160) % k ^ (int)(_k3 + j) % k ^ (shiftRight(_k3, 5) + 101056625) % k)) % k);
            _k3 = (int)((_k3 + (((shiftLeft(v, 4) + 100692230) % k ^ (int)(v + j) % k) % k ^ (shiftRight(v, 5) % k + 7407110) % k) % k) % k);
        }
        String encryptedKey = "";
        encryptedKey += (char)(shiftRight(v, 0) & 0xff);
        encryptedKey += (char)(shiftRight(v, 8) & 0xff);
        encryptedKey += (char)(shiftRight(v, 16) & 0xff);
        encryptedKey += (char)(shiftRight(v, 24) & 0xff);

        encryptedKey += (char)(shiftRight(_k3, 0) & 0xff);
        encryptedKey += (char)(shiftRight(_k3, 8) & 0xff);
        encryptedKey += (char)(shiftRight(_k3, 16) & 0xff);
        encryptedKey += (char)(shiftRight(_k3, 24) & 0xff);
        return encryptedKey;
    }

    private int shiftLeft(int _i, int count) {
        int i = (int)((_i << count) % (long)(java.lang.Math.pow(2, 32)));
        return i;
    }

    private String buildToken(String _key) {
        StringBuilder tokenStr = new StringBuilder();
        char[] key1 = _key.substring(0, 8).toCharArray();
        for(char chr: key1) {
            String tmp = Integer.toHexString((int)chr);
            if(tmp.length() == 1) {
                tmp = '0' + tmp;
            }
            tokenStr.append(tmp);
        }
        for(int i = 0; i < 16; i++) {
            tokenStr.append(Integer.toHexString((int)(15 * new Random().nextFloat())));
        }
        return tokenStr.toString();
    }

    @Override
    protected void fetch() {

    }

    @Override
    protected void parse(String name) throws IOException, ParseException {
        String url2type2 = "http://web-play.pptv.com/webplay3-0-%s.xml?type=web.fpp";
        String _html = NetUtil.fetchHtml(this.url, true);
        String webcfgId = NetUtil.extractMatch(_html, "webcfg\\s*=\\s*\\{\"id\":\\s*(\\d+)");
        String referUrl = String.format(url2type2, webcfgId);
        String html = NetUtil.fetchHtml(referUrl, false);
        NetUtil.extractMatch(html, "<sh>([^<>]+)</sh>");
        String key = NetUtil.extractMatch(html, "<key expire=[^<>]+>([^<>]+)</key>");
        String rid = NetUtil.extractMatch(html, "rid=\"([^\"]+)\"");
        try {
            this.title = NetUtil.extractMatch(html, "nm=\"([^\"]+)\"");
            String ah = NetUtil.extractMatch(html, "<st>([^<>]+)</st>");
            ah = ah.substring(0, ah.length() - 4);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
            Date timeInDate = dateFormat.parse(ah);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timeInDate);
            long timeInSeconds = calendar.getTimeInMillis() / 1000;
            String pw = this.buildKey(timeInSeconds - 60);

            List<Integer> items = new ArrayList<Integer>();
            List<Integer> sizes = new ArrayList<Integer>();
            List<String> urls = new ArrayList<String>();

            Pattern pattern = Pattern.compile("<sgm no=\"(\\d+)\"[^<>]+fs=\"(\\d+)\"");
            Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                items.add(Integer.parseInt(matcher.group(1)));
                sizes.add(Integer.parseInt(matcher.group(2)));
            }

            int maxPart = Collections.max(items, new SegmentComparator(this));

            int start = 0, end = maxPart;
            int size = 0;
            for (int i = start; i <= end; ++i) {
                urls.add(String.format("http://ccf.pptv.com/%s/%s?key=%s&fpp.ver=1.3.0.4&k=%s&type=web.fpp", i, rid, pw, key));
                size += sizes.get(i);
            }
            ArrayList<PlayItem> playItemList = new ArrayList<PlayItem>();
            for (int i = 0; i < urls.size(); ++i) {
                playItemList.add(new PlayItem(urls.get(i), sizes.get(i), -1));
            }
            MediaProfile mp = new MediaProfile("mp4", "mp4", "高清", size, -1);
            mp.setSegments(playItemList);
            if (streams == null) {
                streams = new ArrayList<MediaProfile>();
            }
            streams.add(mp);
        } catch (ParseException e) {
            Logger.error("VIDEOSOURCE", "Error in parsing date");
            throw e;
        }
    }
}
