/*
 * Callback that receives a registration ID string once one is available.
 */
package com.ralnevo.airportsproduction;

public interface OnReceiverRegistrationIdListner {
    public void onReceiverRegistrationId(String registrationId);
}
