/*
 * Receives the message of a failure raised while building the app ID.
 */
package jp.draberex.vdata.createapplib;

public interface ErrorIdCallback {

    public void onError(String message);

}
