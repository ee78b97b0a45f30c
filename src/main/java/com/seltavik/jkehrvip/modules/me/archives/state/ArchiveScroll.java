/*
 * Holds one mutable scrollTop string, null until setScrollTop stores a value; nothing here parses
 * it.
 */
package com.seltavik.jkehrvip.modules.me.archives.state;

/**
 * 病历资料档案滑动到指定位置用
 */
public class ArchiveScroll {

    private String scrollTop;

    public String getScrollTop() {
        return scrollTop;
    }

    public void setScrollTop(String scrollTop) {
        this.scrollTop = scrollTop;
    }

}
