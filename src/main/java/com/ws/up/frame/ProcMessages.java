package com.ws.up.frame;

import com.dalvetec.utils.ErrorMessages;

/**
 * 错误信息
 *
 */
public class ProcMessages extends ErrorMessages {

    /**
     * 错误信息表 A - Service errors table.
     */
    public static class ProcTableA extends ServiceErrors {
        public static final int OK = SUCCESS, SUCCESS_CODE = SUCCESS;
        public static final int ERROR = OTHER_ERROR;
        public static final int REMOVED = NOT_FOUND;
    }

    /**
     * 错误信息表 B - Network service errors table.
     */
    public static class ProcTableB extends NetworkServiceErrors {
        public static final int ALREADY_JOINED = USER_ID_ALREADY_EXIST;
        public static final int REQUEST_PENDING = TRANSACTION_CONFIG_ALREADY_EXIST;
        /** A share code that names no network, and a share that does not exist (any more). */
        public static final int SHARE_ID_INVALID = NETWORK_ID_NOT_EXIST, SHARE_NOT_FOUND = SHARE_NOT_EXIST;
    }

    /** The share errors by the names the join dialogs use (same codes as ProcTableB). */
    public static class ShareErrors {
        public static final int INVALID_SHARE_ID = ProcTableB.SHARE_ID_INVALID, SHARE_NOT_FOUND = ProcTableB.SHARE_NOT_FOUND,
                ALREADY_JOINED = ProcTableB.ALREADY_JOINED;
    }

    /** The permission error of the account service. */
    public static class AuthErrors {
        public static final int PERMISSION_DENIED = ServiceErrors.PERMISSION_DENIED;
    }

    public static class Codes {
        public static final int SUCCESS = ServiceErrors.SUCCESS;
    }

    /**
     * 错误信息表 C - Resource errors table.
     */
    public static class ProcTableC extends ResourceErrors {
    }

    /**
     * 错误信息表 D - Group errors table.
     */
    public static class ProcTableD extends GroupErrors {
        public static final int NO_PERMISSION = NO_ACCESS_PERMISSION, PERMISSION_DENIED = NO_ACCESS_PERMISSION;
    }

    static {
        // Instantiating each table runs its initialisers so their codes are registered in MESSAGES
        // before the first lookup.
        new ProcTableA();
        new ProcTableB();
        new ProcTableC();
        new ProcTableD();
    }

    /**
     * 根据错误代码获取对应的错误信息文本.
     *
     * @param resultCode 错误码
     * @return 错误信息.
     */
    public static String getMessage(int resultCode) {
        String[] an = MESSAGES.get(resultCode);
        if (an == null) {
            an = DEFAULT_MESSAGES;
        }

        // Falls back to the first language when the current one has no text for this code.
        return an[CoreData.getLanguage() < an.length ? CoreData.getLanguage() : 0];
    }
}
