package com.oe.platform.android.styles.sim

/**
 * Do nothing runnable
 */
object NoOpRunnable : Runnable {
    /**
     * Stateless singleton, so one instance can go wherever a Runnable is required but nothing
     * should happen.
     */
    override fun run() {}
}
