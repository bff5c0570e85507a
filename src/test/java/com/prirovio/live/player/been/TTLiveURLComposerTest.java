/*
 * Checks the JSON that TTLiveURLComposer.getStreamInfo builds. An empty composer gives "{}".
 * Otherwise the output holds a data object nested by resolution, then source type, then format,
 * and each source also holds an sdk_params string. Two cases cover the codec swap: with the
 * licence check answering 0, a ByteVC1 main trades places with an H.264 backup, but only when such
 * a backup exists.
 */
package com.prirovio.live.player.been;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTLiveURLComposerTest {

    /**
     * Parses the composer's output and returns its "data" object, so each test reads the
     * resolution keys directly.
     */
    private static JSONObject data(TTLiveURLComposer composer) throws Exception {
        return new JSONObject(composer.getStreamInfo()).getJSONObject("data");
    }

    @Test
    public void composesEntriesByResolutionSourceTypeAndFormat() throws Exception {
        // With nothing added there is no data object, just an empty JSON object.
        assertEquals("{}", new TTLiveURLComposer().getStreamInfo());

        TTLiveURLComposer composer = new TTLiveURLComposer();
        composer.addUrl("u1");
        composer.addUrl("u2", "h264", "main", "hls");
        composer.addUrl("u3", "sd", "h264", "backup", "lls");

        JSONObject data = data(composer);
        JSONObject originMain = data.getJSONObject("origin").getJSONObject("main");
        assertEquals("u1", originMain.getString("flv"));
        assertEquals("u2", originMain.getString("hls"));
        // The sdk_params still say flv after u2's hls entry is added to the same source.
        assertEquals("{VCodec:h264,SuggestFormat:flv,SuggestProtocol:flv}", originMain.getString("sdk_params"));

        JSONObject sdBackup = data.getJSONObject("sd").getJSONObject("backup");
        assertEquals("u3", sdBackup.getString("lls"));
        String llsParams = sdBackup.getString("sdk_params");
        // Only the lls entry's sdk_params gets an LLSConfig object after the protocol. The
        // flv-based origin params get none.
        assertTrue(llsParams.startsWith("{VCodec:h264,SuggestFormat:lls,SuggestProtocol:lls,\"LLSConfig\":{"));
        assertFalse(originMain.getString("sdk_params").contains("LLSConfig"));
    }

    @Test
    public void swapsByteVC1MainWithH264BackupWhenNotLicensed() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        composer.addUrl("bvc1", "bytevc1", "main", "flv");
        composer.addUrl("bvc1.m3u8", "bytevc1", "main", "hls");
        composer.addUrl("h264", "h264", "backup", "flv");
        composer.addUrl("h264.m3u8", "h264", "backup", "hls");

        JSONObject origin = data(composer).getJSONObject("origin");
        // After the swap, main holds the H.264 addresses for both formats, and its sdk_params
        // report h264.
        assertEquals("h264", origin.getJSONObject("main").getString("flv"));
        assertEquals("h264.m3u8", origin.getJSONObject("main").getString("hls"));
        assertEquals("{VCodec:h264,SuggestFormat:flv,SuggestProtocol:flv}",
                origin.getJSONObject("main").getString("sdk_params"));
        assertEquals("bvc1", origin.getJSONObject("backup").getString("flv"));
        assertEquals("bvc1.m3u8", origin.getJSONObject("backup").getString("hls"));
    }

    @Test
    public void keepsByteVC1MainWithoutH264Backup() throws Exception {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        // Both entries are ByteVC1, so there is no H.264 backup to promote, and main and backup
        // stay as added.
        composer.addUrl("bvc1", "bytevc1", "main", "flv");
        composer.addUrl("bvc1b", "bytevc1", "backup", "flv");

        JSONObject origin = data(composer).getJSONObject("origin");
        assertEquals("bvc1", origin.getJSONObject("main").getString("flv"));
        assertEquals("bvc1b", origin.getJSONObject("backup").getString("flv"));
    }
}
