/*
 * Holds the timing and identity fields shared by transactions. The constructor stamps occurUtc and
 * createUtc with the same wall-clock millisecond and takes transId from a process-wide counter,
 * and describe and toString render these fields as text.
 */
package com.ws.up.frame;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 最基本的事务基类, 只包含一些基本属性
 */
public class TransBase
{
    /**
     * 事务ID生成器, 以随机值起始, 自增长, 用于标识不同的事务
     */
    private static AtomicInteger idGenerator = new AtomicInteger(
            (int) (Math.random() * Integer.MAX_VALUE / 2)
    );
    /**
     * 事务发生时间, 操作系统时间(毫秒)
     */
    public long occurUtc;
    /**
     * 超时时间
     */
    public long timeout = 0;
    /**
     * 事务创建时间
     */
    public long createUtc;
    /**
     * 事务的ID
     */
    public long transId;

    public TransBase() {
        occurUtc = System.currentTimeMillis();
        createUtc = occurUtc;
        // The counter starts at a random value below Integer.MAX_VALUE / 2 and grows by one for
        // each new instance, so ids stay distinct until the int range is used up.
        transId = nextId();
    }
    /**
     * 生成下一个事务ID
     */
    public static int nextId() { return idGenerator.getAndAdd(1); }

    public String describe() {
        return "occurUtc:" + occurUtc
                + ", timeout:" + timeout
                + ", createUTC:" + createUtc
                + ", transId:" + transId;
    }

    @Override
    public String toString() { return "{" + describe() + "}"; }
}
