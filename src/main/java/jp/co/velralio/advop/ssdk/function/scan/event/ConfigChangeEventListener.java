/*
 * Callback contract that receives configuration-change reasons and connection states, both as
 * plain integer codes.
 */
package jp.co.velralio.advop.ssdk.function.scan.event;


public interface ConfigChangeEventListener {

    void onConfigChangeEvent(int reason);

    void onConnectState(int state);

}
