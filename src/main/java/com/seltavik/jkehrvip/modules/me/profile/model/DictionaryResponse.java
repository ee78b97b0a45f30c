package com.seltavik.jkehrvip.modules.me.profile.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * 字典表：the entries of one dictionary (education, blood_type or job), in the order a picker
 * shows them.
 */
public class DictionaryResponse extends BaseResponse<DictionaryResponse> {
    private List<DictionaryItem> dictionary;

    public List<DictionaryItem> getDictionary() {
        return dictionary;
    }
}
