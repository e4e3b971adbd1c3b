// Stand-in for the GDT ad SDK (not served; no ads are served here): answers that there is no ad.
package com.qq.e.comm.util;

public class AdError {
    /** The error every request gets: no ad to fill it. */
    public static AdError noAd() {
        return new AdError();
    }
}
