package com.torvolio.temp.algorithm.a;

import com.torvolio.temp.algorithm.bean.TempImg;
import com.torvolio.temp.algorithm.bean.TempResult;

import java.util.List;

/**
 * details: 体温算法提供者
 */
public interface TempProvider {

    /**
     * 获取体温数据接口
     * @return  返回体温处理结果
     */
    TempResult getTemp(float average, int tailTemp, int resetStatus, int sample, int status);

    /**
     * 长数据算法
     */
    TempImg getTemp(List<Float> data, TempImg tempImg);

}
