// Stand-in for the Kakao AdFit SDK's resource class: its one string lives in the app's resources.
package com.kakao.adfit.ads;

public final class R {
    public static final class string {
        public static final int adfit_ad_info_description = com.garrorix.news.R.string.adfit_ad_info_description;
    }
}
