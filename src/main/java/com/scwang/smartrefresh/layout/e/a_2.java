/*
 * Holds a Runnable with a delay value in field a and runs it at most once, dropping the reference
 * afterwards; failures other than NoClassDefFoundError are printed, not rethrown.
 */
package com.scwang.smartrefresh.layout.e;

public class a_2 implements Runnable {
    public long a;
    private Runnable b = null;

    public a_2(Runnable runnable, long delay) {
        this.b = runnable;
        this.a = delay;
    }

    @Override
    public void run() {
        try {
            if (this.b != null) {
                this.b.run();
                this.b = null;
            }
        } catch (Throwable error) {
            if (!(error instanceof NoClassDefFoundError)) {
                error.printStackTrace();
            }
        }

    }
}
