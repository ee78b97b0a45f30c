package com.seltavik.jkehrvip.modules.home.event;

/**
 * The name the 今日 tab and the vital-sign screens use for {@link DataRefreshEvent}.
 */
public class HomeRefreshEvent extends DataRefreshEvent {
}
