package com.seltavik.jkehrvip.modules.me.profile.model;

/**
 * 字典项：one entry of a dictionary, such as a blood type.
 */
public class DictionaryItem {
    private String name;

    public String getName() {
        return name;
    }
}
