/*
 * Holds fixed version strings and two endpoint URLs. getApiTransfer returns the release endpoint
 * in every case, whatever the build stage.
 */
package jp.draratro.mybravia.define;

/**
 * APIのパラメータの定義。
 */

public class ApiParam {

	public static final String APP_VERSION = "1.0";

	public static final String RELEASE_API_TRANSFER = "https://survey.example/prod/setattribute?accesskey=ACCESS_KEY_PLACEHOLDER";
	public static final String DEBUG_API_TRANSFER = "https://survey-stg.example/stage/setattribute?accesskey=ACCESS_KEY_PLACEHOLDER";

	public static String getApiTransfer(){
		return RELEASE_API_TRANSFER;
	}

	public static final String QUESTION_VERSION = "1.0";
}
