/*
 * Receives the built app ID, or null when the input is rejected.
 */
package jp.draberex.vdata.createapplib;

public interface IdCallback {

    public void onResult(String appId);

}
