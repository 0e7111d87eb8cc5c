/*
 * Holds app-wide constants and selects one ProjectStage, a fixed set of endpoint and page
 * addresses, when Config is first loaded. The choice comes from BuildConfig.BUILD_TYPE through
 * ProjectStage.getProjectStage and is kept in PROJECT_STAGE. Callers read that field to reach a
 * stage's getters, for example AvailDialogFragment loading getTermsOfServiceUrl. Each stage's
 * values are fixed when the enum is created and are only read afterwards, while getHost derives
 * the host from the home address on each call.
 */
package jp.draratro.mybravia;

import android.net.Uri;

public class Config {

    /**
     * ディスクキャッシュのサブディレクトリ名
     */
    public static final String DISK_CACHE_SUBDIR = "image";
    /**
     * ディスクキャッシュ容量
     */
    public static final int DISK_CACHE_SIZE = 20 * 1024 * 1024;

    /**
     * User-Agent
     */
    public static final String UserAgent =
            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko)" +
                    " Chrome/39.0.2171.99 Safari/537.36";

    public static final String BROWSER_PACKAGE_NAME = "com.opera.sdk.example";

    /**
     * Four times DEFAULT_ENGAGEMENT_INTERVAL (4 × 3600 = 14400); the unit is whatever the code
     * reading these ints applies.
     */
    public static final int DEFAULT_INTERVAL = 14400;

    public static final int DEFAULT_ENGAGEMENT_INTERVAL = 3600;

    /**
     * Set by Config's static initializer: a release build yields PRODUCTION and every other build
     * type yields PREVIEW. The field is not final, so readers see whatever value it holds at the
     * moment they read it.
     */
    public static ProjectStage PROJECT_STAGE = ProjectStage.getProjectStage();

    /**
     * Each stage holds 20 strings in a fixed order: short name, home, recommendation,
     * recommendation channel, watch next, error page, global search, global search log, intro
     * dialog, terms of service, question banner, thanks dialog, save app info, notice info, save
     * log, save notice setting, pro-photo list, pro-photo video base, security concern check and user
     * announcement check. The constructor takes
     * them by position, so adding or reordering one means updating every constant and the
     * constructor together.
     */
    public enum ProjectStage {

        /**
         * PRODUCTION is the only stage whose video base is not shared with another stage, and it
         * has its own error asset.
         */
        PRODUCTION("PRD",
                "https://tvhome.example/",
                "https://tvhome.example/apps/recommend/",
                "https://tvhome.example/apps/defaultChannel/",
                "https://tvhome.example/apps/watchNext/",
                "file:///android_asset/error_production.html",
                "http://gs.tvhome.example/GlobalSearchInfoConfig.json",
                "http://gslog.tvhome.example/do.html",
                "https://tvhome.example/mybravia/dialog01.html",
                "https://tvhome.example/mybravia/terms_of_service.html",
                "https://tvhome.example/mybravia/dialog02.html",
                "https://tvhome.example/mybravia/dialog03.html",
                "https://tvhome.example/Notice/saveAppInfo/",
                "https://tvhome.example/NoticeInfo/getNCInfo/",
                "https://notice.tvhome.example/NoticeLog/saveLog/",
                "https://notice.tvhome.example/NoticeSetting/saveSetting/",
                "https://tvhome.example/ProPhoto/getProPhotoData/",
                "https://video.cdn.tvhome.example/cgb/",
                "https://tvhome.example/apps/securityConcern/",
                "https://tvhome.example/apps/userAnnouncement/"),

        /**
         * Returned for any non-release build; it reuses the development error asset and shares the
         * staging video base.
         */
        PREVIEW("PREVIEW",
                "https://pre.tvhome.example/",
                "https://pre.tvhome.example/apps/recommend/",
                "https://pre.tvhome.example/apps/defaultChannel/",
                "https://pre.tvhome.example/apps/watchNext/",
                "file:///android_asset/error_development.html",
                "http://gs.pre.tvhome.example/GlobalSearchInfoConfig.json",
                "http://gslog.pre.tvhome.example/do.html",
                "https://pre.tvhome.example/mybravia/dialog01.html",
                "https://pre.tvhome.example/mybravia/terms_of_service.html",
                "https://pre.tvhome.example/mybravia/dialog02.html",
                "https://pre.tvhome.example/mybravia/dialog03.html",
                "https://pre.tvhome.example/Notice/saveAppInfo/",
                "https://pre.tvhome.example/NoticeInfo/getNCInfo/",
                "https://prenotice.tvhome.example/NoticeLog/saveLog/",
                "https://prenotice.tvhome.example/NoticeSetting/saveSetting/",
                "https://pre.tvhome.example/ProPhoto/getProPhotoData/",
                "https://video.cdn.stg.tvhome.example/cgb/",
                "https://pre.tvhome.example/apps/securityConcern/",
                "https://pre.tvhome.example/apps/userAnnouncement/"),

        /**
         * STAGING has an error asset of its own, and its video base is also used by PREVIEW and
         * DEVELOPMENT.
         */
        STAGING("STG",
                "https://stg.tvhome.example/",
                "https://stg.tvhome.example/apps/recommend/",
                "https://stg.tvhome.example/apps/defaultChannel/",
                "https://stg.tvhome.example/apps/watchNext/",
                "file:///android_asset/error_staging.html",
                "http://gs.stg.tvhome.example/GlobalSearchInfoConfig.json",
                "http://gslog.stg.tvhome.example/do.html",
                "https://stg.tvhome.example/mybravia/dialog01.html",
                "https://stg.tvhome.example/mybravia/terms_of_service.html",
                "https://stg.tvhome.example/mybravia/dialog02.html",
                "https://stg.tvhome.example/mybravia/dialog03.html",
                "https://stg.tvhome.example/Notice/saveAppInfo/",
                "https://stg.tvhome.example/NoticeInfo/getNCInfo/",
                "https://stgnotice.tvhome.example/NoticeLog/saveLog/",
                "https://stgnotice.tvhome.example/NoticeSetting/saveSetting/",
                "https://stg.tvhome.example/ProPhoto/getProPhotoData/",
                "https://video.cdn.stg.tvhome.example/cgb/",
                "https://stg.tvhome.example/apps/securityConcern/",
                "https://stg.tvhome.example/apps/userAnnouncement/"),

        /**
         * DEVELOPMENT follows the same pattern as PREVIEW: its own hosts, the development error
         * asset and the staging video base.
         */
        DEVELOPMENT("DEVELOPMENT",
                "https://dev.tvhome.example/",
                "https://dev.tvhome.example/apps/recommend/",
                "https://dev.tvhome.example/apps/defaultChannel/",
                "https://dev.tvhome.example/apps/watchNext/",
                "file:///android_asset/error_development.html",
                "http://gs.dev.tvhome.example/GlobalSearchInfoConfig.json",
                "http://gslog.dev.tvhome.example/do.html",
                "https://dev.tvhome.example/mybravia/dialog01.html",
                "https://dev.tvhome.example/mybravia/terms_of_service.html",
                "https://dev.tvhome.example/mybravia/dialog02.html",
                "https://dev.tvhome.example/mybravia/dialog03.html",
                "https://dev.tvhome.example/Notice/saveAppInfo/",
                "https://dev.tvhome.example/NoticeInfo/getNCInfo/",
                "https://devnotice.tvhome.example/NoticeLog/saveLog/",
                "https://devnotice.tvhome.example/NoticeSetting/saveSetting/",
                "https://dev.tvhome.example/ProPhoto/getProPhotoData/",
                "https://video.cdn.stg.tvhome.example/cgb/",
                "https://dev.tvhome.example/apps/securityConcern/",
                "https://dev.tvhome.example/apps/userAnnouncement/");



        /**
         * First constructor argument, a short label such as PRD or STG, exposed through
         * getShortName.
         */
        private String shortName;
        private String urlHome;
        private String urlRecommendation;
        private String urlRecommendationChannel;
        private String urlWatchNext;
        private String urlErrorPage;
        private String urlGlobalSearch;
        private String urlGlobalSearchLog;
        private String introDialogUrl;
        private String termsOfServiceUrl;
        private String questionDialogBannerUrl;
        private String thanksDialogUrl;
        private String saveAppInfoUrl;
        private String ncInfoUrl;
        private String saveLogUrl;
        /**
         * Holds the notice-setting save address even though its name lacks Url.
         */
        private String saveNoticeSetting;
        private String proPhotoList;
        /**
         * Despite its name, this holds the video base address, not the pro-photo data endpoint,
         * which sits in proPhotoList.
         */
        private String proPhotoUrl;
        private String securityConcernUrl;
        private String userAnnouncementUrl;

        /**
         * A String switch compares with equals, so only the exact value "release" maps to
         * PRODUCTION. "debug" or any other build type, including a custom one, falls to PREVIEW.
         */
        private static ProjectStage getProjectStage() {
            switch (BuildConfig.BUILD_TYPE) {

                case "release":
                    return PRODUCTION;
                default:
                    return PREVIEW;
            }
        }

        /**
         * Every parameter is a String, so swapping two arguments in a constant still compiles and
         * silently crosses the addresses; each assignment matches its parameter by name.
         */
        ProjectStage(String shortName, String urlHome, String urlRecommendation, String urlRecommendationChannel, String urlWatchNext, String urlErrorPage, String urlGlobalSearch, String urlGlobalSearchLog, String introDialogUrl, String termsOfServiceUrl, String questionDialogBannerUrl, String thanksDialogUrl, String saveAppInfoUrl, String ncInfoUrl, String saveLogUrl, String saveNoticeSetting, String proPhotoList, String proPhotoUrl, String securityConcernUrl, String userAnnouncementUrl) {
            this.shortName = shortName;
            this.urlHome = urlHome;
            this.urlRecommendation = urlRecommendation;
            this.urlRecommendationChannel = urlRecommendationChannel;
            this.urlWatchNext = urlWatchNext;
            this.urlErrorPage = urlErrorPage;
            this.urlGlobalSearch = urlGlobalSearch;
            this.urlGlobalSearchLog = urlGlobalSearchLog;
            this.introDialogUrl = introDialogUrl;
            this.termsOfServiceUrl = termsOfServiceUrl;
            this.questionDialogBannerUrl = questionDialogBannerUrl;
            this.thanksDialogUrl = thanksDialogUrl;
            this.saveAppInfoUrl = saveAppInfoUrl;
            this.ncInfoUrl = ncInfoUrl;
            this.saveLogUrl = saveLogUrl;
            this.saveNoticeSetting = saveNoticeSetting;
            this.proPhotoList = proPhotoList;
            this.proPhotoUrl = proPhotoUrl;
            this.securityConcernUrl = securityConcernUrl;
            this.userAnnouncementUrl = userAnnouncementUrl;
        }

        /**
         * Parses urlHome on each call and returns only the host part, without scheme, path or
         * trailing slash; Uri.getHost returns null if the string has no authority.
         */
        public String getHost() {
            return Uri.parse(urlHome).getHost();
        }

        public String getShortName() {
            return shortName;
        }

        /**
         * urlHome also feeds getHost, so changing its form changes the host every caller receives.
         */
        public String getUrlHome() {
            return urlHome;
        }

        public String getUrlRecommendation() {
            return urlRecommendation;
        }

        public String getUrlRecommendationChannel() {
            return urlRecommendationChannel;
        }

        public String getUrlWatchNext() {
            return urlWatchNext;
        }

        public String getUrlErrorPage() {
            return urlErrorPage;
        }

        public String getUrlGlobalSearchLog() {
            return urlGlobalSearchLog;
        }

        public String getUrlGlobalSearch() {
            return urlGlobalSearch;
        }

        public String getIntroDialogUrl() {
            return introDialogUrl;
        }

        /**
         * AvailDialogFragment loads this address into its WebView when the terms dialog opens.
         */
        public String getTermsOfServiceUrl() {
            return termsOfServiceUrl;
        }

        public String getQuestionDialogBannerUrl() {
            return questionDialogBannerUrl;
        }

        public String getThanksDialogUrl() {
            return thanksDialogUrl;
        }

        public String getSaveAppInfoUrl() {
            return saveAppInfoUrl;
        }

        public String getNCInfoUrl() {
            return ncInfoUrl;
        }

        /**
         * In every stage the notice log and notice setting addresses sit on a separate notice
         * host, while saveAppInfo and NCInfo sit on the main host.
         */
        public String getSaveLogUrl() {
            return saveLogUrl;
        }

        public String getSaveNoticeSetting() {
            return saveNoticeSetting;
        }

        public String getProPhotoList() {
            return proPhotoList;
        }

        /**
         * Returns the video base address, the eighteenth constructor argument, which is identical
         * across the three non-production stages.
         */
        public String getProPhotoUrl() {
            return proPhotoUrl;
        }

        public String getSecurityConcernUrl() {
            return securityConcernUrl;
        }

        /**
         * Last constructor argument, so any new address appended after it must be added to every
         * constant and to the constructor.
         */
        public String getUserAnnouncementUrl() {
            return userAnnouncementUrl;
        }
    }



}
