// Stand-in for the GDT ad SDK (not served; no ads are served here): answers that there is no ad.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
