/*
 * Gives the frame layer its own names for process result codes, each an alias of a general error
 * code in the shared SDK error table. It also declares the callback shapes through which
 * asynchronous work reports a code and a message, with zero, one or two result values. Callers
 * compare a received code against these constants, such as SUCC or TIMEOUT, instead of against the
 * SDK table.
 */
package com.ws.up.frame;

import com.dalvetec.utils.ErrorMessages;

/**
 * 进程返回代码
 *
 */
public class ProcCodes {

    /**
     * 处理完成, 成功
     */
    public static final int SUCC = ErrorMessages.SdkErrors.GeneralErrors.SUCCESS;

    /**
     * 处理超时
     */
    public static final int TIMEOUT = ErrorMessages.SdkErrors.GeneralErrors.TIMEOUT;

    /**
     * 请求参数错误
     */
    public static final int PARAM_ERROR = ErrorMessages.SdkErrors.GeneralErrors.PARAMETERS_ERROR;

    /**
     * 函数内部发生错误
     */
    public static final int INTERNAL_ERROR = ErrorMessages.SdkErrors.GeneralErrors.ERROR_OCCURRED;

    /**
     * 未预期的错误/异常
     */
    public static final int UNEXPECTED_ERROR = ErrorMessages.SdkErrors.GeneralErrors.ILLEGAL_OPERATION;

    /**
     * 不支持的功能
     */
    public static final int NOT_SUPPORTED = ErrorMessages.SdkErrors.GeneralErrors.OPERATION_NOT_SUPPORTED;

    /**
     * 指定对象不存在
     */
    public static final int NOT_EXIST = ErrorMessages.SdkErrors.GeneralErrors.OPERATION_TARGET_NOT_EXIST;

    /**
     * 系统繁忙
     */
    public static final int TOO_BUSY = ErrorMessages.SdkErrors.GeneralErrors.SYSTEM_BUSY;

    /**
     * 部分请求结果成功/操作部分完成
     */
    public static final int SUCC_PARTLY = ErrorMessages.SdkErrors.GeneralErrors.PARTIAL_OPERATION_FAILED;

    /**
     * 部分请求超时
     */
    public static final int TIMEOUT_PARTLY = ErrorMessages.SdkErrors.GeneralErrors.PARTIAL_OPERATION_TIMEOUT;

    /**
     * 请求的操作失败
     */
    public static final int FAILED = ErrorMessages.SdkErrors.GeneralErrors.OPERATION_FAILED;

    /**
     * 远程拒绝提供服务
     */
    public static final int REJECTED = ErrorMessages.SdkErrors.GeneralErrors.OPERATION_REJECTED;


    /**
     * Display names in the same order as the twelve constants above, plus a trailing placeholder
     * entry, which makes thirteen elements.
     */
    private static final String[] codeNames = {"Succ",
                                               "Timeout",
                                               "ParamError",
                                               "InternalError",
                                               "UnexceptedError",
                                               "NotSupported",
                                               "NotExist",
                                               "TooBusy",
                                               "SuccPartly",
                                               "TimeoutPartly",
                                               "Failed",
                                               "Rejected",
                                               "----"};

    static {
        // Runs once when the class loads. If a name is added to or removed from codeNames without
        // changing this count, class initialization fails, so the mismatch shows up on first use
        // of the class.
        if (codeNames.length != 13) {
            throw new IllegalArgumentException("Please make sure CBS.CodeStr.length == MAX_PROC_CODE");
        }
    }


    /**
     * 处理返回结果回调接口
     */
    public interface ResultCallback { public void Ret(int code, String message); }

    /**
     * 处理返回结果并返回一个参数回调接口
     */
    public interface ResultCallbackOne<PARAM1> { public void Ret(int code, String message, PARAM1 param1); }

    /**
     * 处理返回结果并返回两个参数回调接口
     */
    public interface ResultCallbackTwo<PARAM1, PARAM2> { public void Ret(int code, String message, PARAM1 param1, PARAM2 param2); }
}
