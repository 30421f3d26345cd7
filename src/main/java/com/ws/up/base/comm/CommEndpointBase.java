package com.ws.up.base.comm;

/** 通信端点基础类
 *
 */
public abstract class CommEndpointBase extends DualQueueComm {
}
