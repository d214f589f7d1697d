// Stand-in for the player SDK's VOOSMPType (com.telvinex.OSMPPlayer, not served by any registry):
// the enums and constants that the project's player screen and ad trackers name.
package com.telvinex.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE,
        VO_OSMP_ERR_UNKNOWN;

        /** 0 for success, else the error's number. */
        public int getValue() {
            return ordinal();
        }
    }

    /** A picture shape; each has a code under which the player reports it. */
    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_11(1, 1),
        VO_OSMP_RATIO_43(4, 3),
        VO_OSMP_RATIO_169(16, 9);

        private final int width;
        private final int height;

        VO_OSMP_ASPECT_RATIO(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** The code: the ratio's width * 100 + height, e.g. 1609 for 16:9. */
        public int getValue() {
            return width * 100 + height;
        }

        public static VO_OSMP_ASPECT_RATIO valueOf(int value) {
            for (VO_OSMP_ASPECT_RATIO ratio : values()) {
                if (ratio.getValue() == value) {
                    return ratio;
                }
            }
            throw new IllegalArgumentException("no aspect ratio with code " + value);
        }
    }

    /** Whether a source is opened before the open call returns, or later. */
    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_SYNC,
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_DRM_KEY_EXPIRED_STATUS {
        VO_OSMP_DRM_KEY_EXPIRED_NO,
        VO_OSMP_DRM_KEY_EXPIRED_YES,
        VO_OSMP_DRM_KEY_EXPIRED_ERROR
    }

    public enum VO_OSMP_LAYOUT_TYPE {
        VO_OSMP_LAYOUT_PHONE,
        VO_OSMP_LAYOUT_TABLET
    }

    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED,
        VO_OSMP_STATUS_STOPPED
    }

    /** Whether the content of an ad-tracked stream is live or on demand. */
    public enum VO_OSMP_AD_STREAM_TYPE {
        VO_ADS_STREAM_TYPE_LIVE,
        VO_ADS_STREAM_TYPE_VOD
    }

    /** What a tracking event reports. */
    public enum VO_OSMP_ADS_TRACKING_EVENT_TYPE {
        VO_OSMP_ADS_TRACKING_EVENT_PLAYER_INITIALIZATION,
        VO_OSMP_ADS_TRACKING_EVENT_OPEN_COMPLETE,
        VO_OSMP_ADS_TRACKING_ACTION_START,
        VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART,
        VO_OSMP_ADS_TRACKING_EVENT_PAUSE,
        VO_OSMP_ADS_TRACKING_EVENT_RESUME,
        VO_OSMP_ADS_TRACKING_EVENT_BUFSTART,
        VO_OSMP_ADS_TRACKING_EVENT_BUFEND,
        VO_OSMP_ADS_TRACKING_EVENT_SEEKS,
        VO_OSMP_ADS_TRACKING_EVENT_SEEKEND,
        VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKCOMPLETE,
        VO_OSMP_AD_CB_LAST_AD_END_REISSUE,
        VO_OSMP_ADS_TRACKING_EVENT_WHOLECONTENT_END,
        VO_OSMP_ADS_TRACKING_EVENT_FORCESTOP,
        VO_OSMP_ADS_TRACKING_EVENT_CLOSE
    }
}
