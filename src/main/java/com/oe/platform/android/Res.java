package com.oe.platform.android;

/**
 * Short name of ResourceIds.
 */
public final class Res {

    /** The same view ids as ResourceIds.ViewIds. */
    public static final class ViewIds {
        public static final int llTitle = ResourceIds.ViewIds.llTitle;
        public static final int tvTitle = ResourceIds.ViewIds.tvTitle;
        public static final int ivBack = ResourceIds.ViewIds.ivBack;
    }
}
