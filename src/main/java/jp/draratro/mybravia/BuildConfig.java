package jp.draratro.mybravia;

/**
 * The build's settings, as a Gradle build would write them.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "jp.draratro.mybravia";
    public static final String BUILD_TYPE = "release";
}
