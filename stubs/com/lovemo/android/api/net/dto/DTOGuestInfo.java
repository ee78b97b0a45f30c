/*
 * Stand-in for the MoSDK scale SDK (com.lovemo), which no registry reached here serves.
 * Names the guest's gender for a weighing.
 */
package com.lovemo.android.api.net.dto;

public class DTOGuestInfo {
    public enum Gender {
        MALE,
        FEMALE
    }
}
