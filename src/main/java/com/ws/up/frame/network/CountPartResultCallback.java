/*
 * Adapts a two-argument result callback into one call to NetworkSync.countPartResult. The
 * constructor captures the parts array, the two counters, the finished flag, the boolean flag, the
 * gate, the completion runnable and the transaction. Ret forwards all of them unchanged, followed
 * by the code, the output and the request and response objects. The counters and flags are passed
 * in rather than created here, so several instances can share and update the same ones.
 */
package com.ws.up.frame.network;

import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.Util;
import com.ws.up.frame.ProcCodes;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CountPartResultCallback implements ProcCodes.ResultCallbackTwo<Object, Object> {
    private final NetSyncTrans[] parts;
    private final AtomicInteger doneCount;
    private final AtomicInteger errorCount;
    private final AtomicBoolean finished;
    private final boolean flag;
    private final Util.Gate callback;
    private final Runnable onDone;
    private final NetSyncTrans trans;

    public CountPartResultCallback(NetSyncTrans[] parts, AtomicInteger doneCount, AtomicInteger errorCount, AtomicBoolean finished, boolean flag, Util.Gate callback, Runnable onDone, NetSyncTrans trans) {
        this.parts = parts;
        this.doneCount = doneCount;
        this.errorCount = errorCount;
        this.finished = finished;
        this.flag = flag;
        this.callback = callback;
        this.onDone = onDone;
        this.trans = trans;
    }

    @Override
    public final void Ret(int code, String output, Object inRequest, Object outResponse) {
        // The casts expect an HttpApiPool.ApiRequest and an HttpApiPool.ApiResponse. A non-null
        // argument of any other type throws ClassCastException here, before countPartResult runs.
        NetworkSync.countPartResult(parts, doneCount, errorCount, finished, flag, callback, onDone, trans, code, output, (HttpApiPool.ApiRequest) inRequest, (HttpApiPool.ApiResponse) outResponse);
    }
}
