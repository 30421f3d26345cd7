/*
 * Abstract fragment base with one static ConditionRecord slot that every subclass shares, null
 * initially.
 */
package com.oe.platform.android.styles.green;

import com.oe.platform.android.base.BaseFragment;
import com.ws.up.frame.network.NetworkModels;

public abstract class GreenStyleBase extends BaseFragment {

    protected static NetworkModels.ConditionRecord client = null;

}
