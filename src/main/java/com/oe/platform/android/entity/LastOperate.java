/*
 * Remembers the last operated short id or UniId and the time of that operation. notifyUi can then
 * hold back repeated UI refreshes for the same short id inside a gap that defaults to 500 ms.
 */
package com.oe.platform.android.entity;

import com.ws.up.frame.UniId;

/**
 * 最后的操作, 避免ui重复刷新
 */
public class LastOperate {
    /** 是否需要ui更新 */
    public boolean notifyUi(int shortId) {
        // For example, after update(5) at time t, notifyUi(5) at t+300 gives false and at t+600
        // gives true. After update(UniId) the short id is -1, so any other short id notifies.
        return shortId != lastOperateShortId || System.currentTimeMillis() - lastOperateUtc > notifyUiGap;
    }

    public void setNotifyUiGap(long notifyUiGap) {
        this.notifyUiGap = notifyUiGap;
    }

    /** 更新最终操作 */
    public void update(int shortId) {
        lastOperateShortId = shortId;
        lastOperateUniId = null;
        lastOperateUtc = System.currentTimeMillis();
    }

    /** 更新最终操作 */
    public void update(UniId uniId) {
        lastOperateShortId = -1;
        lastOperateUniId = uniId;
        lastOperateUtc = System.currentTimeMillis();
    }

    private long lastOperateUtc = 0;
    private int lastOperateShortId = -1;
    private UniId lastOperateUniId = null;
    private long notifyUiGap = 500;
}
