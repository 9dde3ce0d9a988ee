/*
 * Callback contract that delivers a response string together with the position it concerns.
 */
package com.prirolin.listener;

public interface ActionModeListener {

    void onActionResponse(String response,int position);
}
