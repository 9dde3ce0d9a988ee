/*
 * Callback contract with separate success and failure methods, each receiving a response and a
 * message.
 */
package com.prirolin.listener;

public interface ServiceCallbackListener {
    void onCompleted(String response, String message);
    void onFailure(String response, String message);
}
