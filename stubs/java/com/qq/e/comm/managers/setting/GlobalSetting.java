// Stand-in for the GDT ad SDK (not served; no ads are served here): answers that there is no ad.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> map) {
    }

    public static void setExtraUserData(Map<String, String> map) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }
}
