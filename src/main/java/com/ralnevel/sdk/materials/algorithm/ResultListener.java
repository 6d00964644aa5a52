package com.ralnevel.sdk.materials.algorithm;

/**
 * 计算结果监听接口
 */

public interface ResultListener {
    /**
     * 下属几何要素改变时触发接口，一般情况下，同样采用和下属几何要素相同的算法进行自身的修改。
     * @param value 监听者改变后的结果
     * @param time 触发改变的时间间隔
     */
    void onResult(float[] value, float time);

    /**
     * 根据时间进行改变时触发接口，一般是根据几何属性及帧之间的时间差进行逐帧可能对自身的逐帧改变。
     * @param value 触发者改变的时间间隔
     */
    void onTime(float value);
}
