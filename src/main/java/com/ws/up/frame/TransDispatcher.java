/*
 * Queues transactions and hands each one to a subclass on the TaskScheduler worker. submit drops
 * null and anything canSubmit refuses, adds the rest to the pending queue under that queue's lock,
 * and posts dispatch; dispatch runs process and then tells each TransCallback in listeners that
 * the transaction is complete. TimeoutTransDispatcher runs one Trans at a time: process leads to
 * startNext, which polls pending, arms a 15-second timer and attaches the trans. A later complete
 * call or the timer reaches onTransCompleted, which clears current and posts startNext again.
 */
package com.ws.up.frame;

import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.ErrorMessages;
import com.dalvetec.utils.ItemQueue;
import com.dalvetec.utils.TaskScheduler;

/**
 * 轻量的Transaction {@link Trans}分发器, 它负责将进入它的事务{@link Trans}逐个分发下去, 直到最后一个.<br>
 * 该类会在{@link #submit(Object)}时, 分发传入的{@link Trans}, 将事务放入本类的待处理事务队列中, TRANS_TYPE似没有规定得必须是{@link Trans}类<br>
 * 请覆写{@link #process(Object)}其中的处理方法, 对事务进行处理<br>
 */
public abstract class TransDispatcher<TRANS_TYPE>
{
    private static final String TAG = TransDispatcher.class.getSimpleName();
    /**
     * 事务处理结果码
     */
    public static final int SUCCESS = ErrorMessages.SdkErrors.TransactionErrors.SUCCESS;
    public static final int TRANSACTION_TIMEOUT = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_TIMEOUT;
    public static final int TRANSACTION_ERROR = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_ERROR;
    public static final int TRANSACTION_REJECTED = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_REJECTED;
    public static final int PARAMETERS_ERROR = ErrorMessages.SdkErrors.TransactionErrors.PARAMETERS_ERROR;
    public static final int TRANSACTION_FAILED = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_FAILED;
    public static final int TRANSACTION_QUEUE_FULL = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_QUEUE_FULL;
    public static final int TRANSACTION_TARGET_NOT_EXIST = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_TARGET_NOT_EXIST;
    public static final int TRANSACTION_TARGET_EXISTS = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_TARGET_EXISTS;
    public static final int PERMISSION_DENIED = ErrorMessages.SdkErrors.TransactionErrors.PERMISSION_DENIED;
    public static final int TRANSACTION_NO_RESPONSE = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_NO_RESPONSE;
    public static final int TRANSACTION_NOT_SUPPORTED = ErrorMessages.SdkErrors.TransactionErrors.TRANSACTION_NOT_SUPPORTED;
    public static final int NETWORK_NULL = ErrorMessages.SdkErrors.TransactionErrors.NETWORK_NULL;
    public static final int DEVICE_RESPONSE_ERROR = ErrorMessages.SdkErrors.TransactionErrors.DEVICE_RESPONSE_ERROR;
    /**
     * The same result codes under the other names that callers use.
     */
    public static final int SUCC = SUCCESS, CODE_SUCCESS = SUCCESS, RESULT_SUCCESS = SUCCESS, STATUS_SUCCESS = SUCCESS,
            TRANS_SUCCESS = SUCCESS, SUCCESS_CODE = SUCCESS, CODE_1 = SUCCESS;
    /**
     * Each alias here and below has the same value as its base code, so a received code cannot
     * tell which name was used.
     */
    public static final int TIMEOUT = TRANSACTION_TIMEOUT, CODE_TIMEOUT = TRANSACTION_TIMEOUT,
            STATUS_TIMEOUT = TRANSACTION_TIMEOUT, RESULT_TIMEOUT = TRANSACTION_TIMEOUT, TRANS_TIMEOUT = TRANSACTION_TIMEOUT;
    public static final int EXEC_FAILED = TRANSACTION_FAILED, RESULT_FAILED = TRANSACTION_FAILED, FAILED = TRANSACTION_FAILED,
            CODE_FAILED = TRANSACTION_FAILED;
    public static final int INTERNAL_ERROR = TRANSACTION_ERROR, RESULT_ERROR = TRANSACTION_ERROR,
            CODE_INTERNAL_ERROR = TRANSACTION_ERROR;
    public static final int INVALID_STATE = TRANSACTION_REJECTED;
    public static final int NOT_SUPP = TRANSACTION_NOT_SUPPORTED, NOT_SUPPORTED = TRANSACTION_NOT_SUPPORTED,
            UNSUPPORTED_TYPE = TRANSACTION_NOT_SUPPORTED;
    public static final int PROTOCOL_FAIL = DEVICE_RESPONSE_ERROR;
    public static final int NOT_EXIST = TRANSACTION_TARGET_NOT_EXIST;
    public static final int ALREADY_EXISTS = TRANSACTION_TARGET_EXISTS, ALREADY_EXIST = TRANSACTION_TARGET_EXISTS;
    public static final int INVALID_PARAM = PARAMETERS_ERROR;
    public static final int NO_NETWORK = NETWORK_NULL;
    public static final int GROUP_FULL = TRANSACTION_QUEUE_FULL;
    /**
     * Unlike the other aliases, this one is taken from the network-service error set, not the
     * transaction error set.
     */
    public static final int RESULT_SHORT_ID_FAILED = ErrorMessages.NetworkServiceErrors.SHORT_ID_ALREADY_EXIST;

    /**
     * 待处理的{@link Trans}队列
     */
    protected ItemQueue<TRANS_TYPE> pending = new ItemQueue<>();
    /**
     * {@link Trans}事务处理结果的监听器
     */
    public final CallbackList<TransListener<TRANS_TYPE>> callbacks = new CallbackList<>();
    /**
     * 事务处理后回调
     */
    public final CallbackList<TransCallback<TRANS_TYPE>> listeners = new CallbackList<>();

    /**
     * isCompleted is always true, because the only caller is dispatch, after process has returned.
     */
    private static final void notifyListener(Object trans, TransCallback listener) {
        listener.accept(trans, true);
    }

    /**
     * Hands process the submitted object itself and does not remove it from pending; taking items
     * off the queue is left to subclasses such as TimeoutTransDispatcher.
     */
    private void dispatch(Object trans) {
        process((TRANS_TYPE) trans);
        listeners.dispatch(
                l -> notifyListener(trans, l)
        );
    }
    /**
     * 调度指定的{@link Trans}事务<br>
     * @param trans 待调度的{@link Trans}事务
     * @return 调度结果
     */
    public boolean submit(TRANS_TYPE trans) {
        boolean result = false;
        // A null or refused transaction is reported as false without touching the queue or the
        // worker.
        if (null == trans || !canSubmit(trans)) {
            // 过滤
            return result;
        }
        // Additions lock on pending, while TimeoutTransDispatcher polls it inside its own
        // synchronized methods, which hold the dispatcher's monitor instead.
        synchronized (pending) {
            result = pending.add(trans);
        }
        // Only a successful add schedules work, one worker task for each accepted transaction.
        if (result) {
            final TransDispatcher<TRANS_TYPE> d = this;
            TaskScheduler.worker().post(() -> d.dispatch(trans));
        }
        return result;
    }
    /**
     * 当前{@link TransDispatcher}是否可以提交目标{@link Trans}
     * @param trans 待验证的{@link Trans}
     * @return 验证结果
     */
    protected synchronized boolean canSubmit(TRANS_TYPE trans) { return true; }

    /**
     * Runs on the worker thread once for each accepted submit, before the TransCallback listeners
     * are told.
     */
    protected abstract void process(TRANS_TYPE trans);

    /**
     * 常用基本Trans事务类
     */
    public static abstract class Trans extends TransBase
    {
        /**
         * 绑定的调度器
         */
        TimeoutTransDispatcher<? extends Trans> owner;
        /**
         * 是否已准备
         */
        public abstract boolean isReady();
        /**
         * 事务的调度权重
         */
        public double weight = 0.0;

        /**
         * 强制结束该事务
         * @param code 错误码
         * @param message 结束事务时提供的错误信息
         */
        protected void complete(int code, String message) {
            // owner is set only through attach, which TimeoutTransDispatcher calls when this trans
            // becomes current; a trans that was never attached finishes without any notice.
            if (null != owner)
                owner.onTransCompleted(this, code, message);
            // Clearing owner turns any second complete call into a no-op.
            owner = null;
        }
        /**
         * 将本Trans绑定到{@link TimeoutTransDispatcher}
         */
        protected void attach(TimeoutTransDispatcher<? extends Trans> dispatcher) { owner = dispatcher; }
    }

    /**
     * 超时类Trans队列
     */
    public static class TimeoutTransDispatcher<TRANS extends Trans> extends TransDispatcher
    {
        private static final String TAG = "d$b";
        /**
         * The one transaction in flight; null means the dispatcher is idle and startNext may take
         * the next one.
         */
        private TRANS current;
        /**
         * A single Runnable serves every timeout, so when it fires it completes whatever trans is
         * current at that moment.
         */
        private Runnable timeoutTask;
        private final long timeoutMillis;
        /**
         * 建立一个固定超时时间(15秒)的Trans调度器
         */
        public TimeoutTransDispatcher() {
            current = null;
            timeoutTask = () -> onTimeout();
            // Fixed at 15000 ms: each trans gets 15 seconds from the moment startNext makes it
            // current.
            timeoutMillis = 15000l;
        }

        private void onTimeout() {
            // Goes through onTransCompleted, so a timeout frees the slot just as a normal
            // completion does; if nothing is current, null matches null and startNext is still
            // posted.
            onTransCompleted(current, TRANSACTION_TIMEOUT, "Timeout");
        }

        synchronized void startNext() {
            // Returning while a trans is in flight keeps at most one active; the next is taken
            // when onTransCompleted posts startNext.
            if (null != current)
                return;
            // If pending is empty, current stays null and no timer is armed.
            current = (TRANS) pending.poll();
            if (null != current) {
                TaskScheduler.timer().postDelayed(timeoutTask, timeoutMillis);
                // Attaching lets the trans's complete call reach onTransCompleted on this
                // dispatcher.
                current.attach(this);
                // Called for its effect on the subclass; the returned flag does not change what
                // happens next.
                current.isReady();
            }
        }

        /**
         * Called from process for every submitted trans. An override that does not end in
         * startNext leaves queued transactions unstarted.
         */
        protected void onTransFinished(TRANS trans) {
            startNext();
        }

        synchronized void onTransCompleted(Trans trans, int code, String message) {
            // Completions from any trans other than the current one are ignored, for example a
            // complete call that arrives after a timeout has already moved on.
            if (current != trans) {
                return;
            }
            current = null;
            // Posted to the worker instead of called inline, so the next trans starts after this
            // method returns and releases the monitor.
            TaskScheduler.worker().post(() -> startNext());
        }

        @Override
        protected void process(Object trans) {
            onTransFinished((TRANS) trans);
        }
    }

    /**
     * Receives a processed transaction together with its result code and message.
     */
    public interface TransListener<TRANS_TYPE>
    {
        public void TransProcessed(TRANS_TYPE trans, int code, String msg);
    }

    /**
     * Told through notifyListener after process has run; dispatch always passes isCompleted as
     * true.
     */
    public interface TransCallback<TRANS_TYPE>
    {
        public void accept(TRANS_TYPE trans, boolean isCompleted);
    }

    /**
     * A TransListener that does nothing, for callers that must supply one.
     */
    public static class EmptyTransListener<TRANS_TYPE> implements TransDispatcher.TransListener<TRANS_TYPE>
    {
        @Override
        public void TransProcessed(TRANS_TYPE tRANS, int code, String msg) {}
    }
}
