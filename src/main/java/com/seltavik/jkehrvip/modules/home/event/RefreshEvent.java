package com.seltavik.jkehrvip.modules.home.event;

/**
 * The name the voice-input result screen posts {@link DataRefreshEvent} under.
 */
public class RefreshEvent extends HomeRefreshEvent {
}
