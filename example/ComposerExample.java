/*
 * Feeds four stream addresses into a TTLiveURLComposer, each tagged by resolution, codec, source
 * type and format, and prints the JSON it builds.
 */
import com.prirovio.live.player.been.TTLiveURLComposer;

/**
 * Shows a player's use of TTLiveURLComposer: hands it stream addresses and prints the JSON.
 */
public class ComposerExample {

    public static void main(String[] args) {
        TTLiveURLComposer composer = new TTLiveURLComposer();
        // With only an address, the tests show the entry lands at origin, main, flv, with VCodec
        // h264 in its sdk_params.
        composer.addUrl("http://pull.example.com/live/stream.flv");
        composer.addUrl("http://pull.example.com/live/stream_hd.flv", TTLiveURLComposer.MEDIA_RESOLUTION_HD,
                TTLiveURLComposer.MEDIA_ENCODE_TYPE_BYTEVC1, TTLiveURLComposer.MEDIA_SOURCE_TYPE_MAIN,
                TTLiveURLComposer.MEDIA_FORMT_FLV);
        composer.addUrl("http://backup.example.com/live/stream_hd.flv", TTLiveURLComposer.MEDIA_RESOLUTION_HD,
                TTLiveURLComposer.MEDIA_ENCODE_TYPE_H264, TTLiveURLComposer.MEDIA_SOURCE_TYPE_BACKUP,
                TTLiveURLComposer.MEDIA_FORMT_FLV);
        // With no resolution argument the entry is filed under origin, as the four-argument calls
        // in the tests show.
        composer.addUrl("http://pull.example.com/live/stream.sdp", TTLiveURLComposer.MEDIA_ENCODE_TYPE_H264,
                TTLiveURLComposer.MEDIA_SOURCE_TYPE_MAIN, TTLiveURLComposer.MEDIA_FORMT_LLS);
        System.out.println(composer.getStreamInfo());
    }
}
