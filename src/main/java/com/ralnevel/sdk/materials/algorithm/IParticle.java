/*
 * Contract the particle system relies on: per-frame update, a liveness check, and destroy.
 */
package com.ralnevel.sdk.materials.algorithm;

public interface IParticle {
    boolean isAlive();

    void destroy();
    //先只要求是否存活，其余都由客户来实现

    // TODO 需要增加各个特征处理的接口
    void update(float timePassed);
}
