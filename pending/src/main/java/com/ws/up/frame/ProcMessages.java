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
    }

    /**
     * 错误信息表 B - Network service errors table.
     */
    public static class ProcTableB extends NetworkServiceErrors {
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
        return an[CoreData.getLanguage2() < an.length ? CoreData.getLanguage2() : 0];
    }
}
