/*
 * Sink for OnSendToUnity messages, each tagged with an action id.
 */
package com.app.bingo.qy.utils;

public interface UnityCallBack {
    void ToUnitySendMessage(int action_id, String message);
}
