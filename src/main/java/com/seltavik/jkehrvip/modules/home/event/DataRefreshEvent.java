package com.seltavik.jkehrvip.modules.home.event;

/**
 * Health data changed (a vital sign was entered, water was logged), so screens showing it reload.
 * HomeRefreshEvent and RefreshEvent are the same signal under other names; EventBus hands an event
 * to the subscribers of its superclasses too, so whichever name is posted reaches them all.
 */
public class DataRefreshEvent {
}
