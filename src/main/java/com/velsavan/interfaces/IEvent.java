/*
 * EventDispatcher matches dispatched models against T by reflecting on the implementing class.
 */
package com.velsavan.interfaces;

/**
 * 事件：类型参数为其处理的模型类；crontab 非空时按其定时执行（模型为 null）
 */
public interface IEvent<T> {

    void execute(T model);

    default String crontab() {
        return null;
    }
}
