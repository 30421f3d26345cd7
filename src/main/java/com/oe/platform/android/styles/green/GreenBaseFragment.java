package com.oe.platform.android.styles.green;

import com.oe.platform.android.base.BaseFragment;

/**
 * Base fragment for green theme pages.
 */
public abstract class GreenBaseFragment extends BaseFragment {
}
