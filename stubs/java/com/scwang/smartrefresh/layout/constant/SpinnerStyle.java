// Stands for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.constant.SpinnerStyle (how a header moves); the
// project picks one by the ordinal of the srlClassicsSpinnerStyle attribute.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
