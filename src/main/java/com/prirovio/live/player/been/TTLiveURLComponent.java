/*
 * Holds one stream URL with its resolution, codec, source line and format, filled by the composer.
 */
package com.prirovio.live.player.been;

class TTLiveURLComponent {

    public String mURL;
    public String mResolution;
    public String mEncodeType;
    public String mMediaSourceType;
    public String mMediaFormat;

    public TTLiveURLComponent() {}
}
