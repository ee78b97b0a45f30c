/*
 * Receives the records of one data type; the compiler does not tie the list's element class to
 * dataType.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.DataBean;

import java.util.ArrayList;

public interface MiaoQueryApiDataListener {
    <T extends DataBean> void onApiDataResponse(DataTypeEnum dataType, ArrayList<T> data);

    void onError(int code, String msg);
}
