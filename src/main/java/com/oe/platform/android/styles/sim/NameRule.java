/*
 * Holds nine mutable settings: five flags, a prefix and a suffix, and nullable references to a
 * group item and a condition record. The bitmask constructor fills defaults for any arguments left
 * out, and the no-argument constructor uses it to build a rule with every default. copyTo
 * overwrites another instance field by field. The prefix and suffix are kept non-null by checks in
 * the main constructor and in both of their setters.
 */
package com.oe.platform.android.styles.sim;

import com.ws.up.frame.network.NetworkModels;

public final class NameRule {
    /**
     * Assigns all nine fields of other from this one. source and target are copied as references,
     * so both rules then point at the same group item and condition record objects. A null other
     * throws before any field changes.
     */
    public final void copyTo(NameRule other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        other.enabled = this.enabled;
        other.reverse = this.reverse;
        other.prefix = this.prefix;
        other.suffix = this.suffix;
        other.keepExtension = this.keepExtension;
        other.source = this.source;
        other.skipHidden = this.skipHidden;
        other.target = this.target;
        other.ignoreCase = this.ignoreCase;
    }

    private boolean enabled;
    private boolean keepExtension;
    private boolean skipHidden;
    private boolean ignoreCase;
    private boolean reverse;

    /**
     * Never null. The main constructor and setPrefix and setSuffix reject null, and the defaulting
     * constructor substitutes an empty string.
     */
    private String prefix;
    private String suffix;

    /**
     * Either reference may be null. No constructor or setter checks them.
     */
    private NetworkModels.GroupItem source;
    private NetworkModels.ConditionRecord target;

    /**
     * Takes every value as given. Only prefix and suffix are checked for null, which throws at
     * once.
     */
    public NameRule(boolean enabled, boolean reverse, String prefix, String suffix,
                    boolean keepExtension, NetworkModels.GroupItem source, boolean skipHidden,
                    NetworkModels.ConditionRecord target, boolean ignoreCase) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(prefix, "prefix");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(suffix, "suffix");
        this.enabled = enabled;
        this.reverse = reverse;
        this.prefix = prefix;
        this.suffix = suffix;
        this.keepExtension = keepExtension;
        this.source = source;
        this.skipHidden = skipHidden;
        this.target = target;
        this.ignoreCase = ignoreCase;
    }

    /**
     * Each set bit of i replaces one argument with its default, in parameter order: 1
     * enabled→false, 2 reverse→false, 4 prefix→"", 8 suffix→"", 16 keepExtension→true, 32
     * source→null, 64 skipHidden→false, 128 target→null, 256 ignoreCase→false. For example, i = 20
     * (4 + 16) keeps all arguments except prefix, which becomes "", and keepExtension, which
     * becomes true. dVar is not read.
     */
    public NameRule(boolean enabled, boolean reverse, String prefix, String suffix,
                    boolean keepExtension, NetworkModels.GroupItem source, boolean skipHidden,
                    NetworkModels.ConditionRecord target, boolean ignoreCase,
                    int i, kotlin.jvm.internal.DefaultConstructorMarker dVar) {
        this((i & 1) != 0 ? false : enabled, (i & 2) != 0 ? false : reverse,
                (i & 4) != 0 ? "" : prefix, (i & 8) != 0 ? "" : suffix,
                (i & 16) != 0 ? true : keepExtension,
                (i & 32) != 0 ? (NetworkModels.GroupItem) null : source,
                (i & 64) != 0 ? false : skipHidden,
                (i & 128) != 0 ? (NetworkModels.ConditionRecord) null : target,
                (i & 256) == 0 ? ignoreCase : false);
    }

    public final void setTarget(NetworkModels.ConditionRecord conditionRecord) {
        this.target = conditionRecord;
    }

    public final void setSource(NetworkModels.GroupItem groupItem) {
        this.source = groupItem;
    }

    public final void setPrefix(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.prefix = str;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setSuffix(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.suffix = str;
    }

    public final void setReverse(boolean z) {
        this.reverse = z;
    }

    public final boolean isReverse() {
        return this.reverse;
    }

    public final String getPrefix() {
        return this.prefix;
    }

    public final void setKeepExtension(boolean z) {
        this.keepExtension = z;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    public final void setSkipHidden(boolean z) {
        this.skipHidden = z;
    }

    public final void setIgnoreCase(boolean z) {
        this.ignoreCase = z;
    }

    public final boolean isKeepExtension() {
        return this.keepExtension;
    }

    public final NetworkModels.GroupItem getSource() {
        return this.source;
    }

    public final boolean isSkipHidden() {
        return this.skipHidden;
    }

    public final NetworkModels.ConditionRecord getTarget() {
        return this.target;
    }

    public final boolean isIgnoreCase() {
        return this.ignoreCase;
    }

    /**
     * 511 is 1+2+4+…+256, so all nine bits are set and every argument passed here is ignored. The
     * null prefix and suffix become "" before the null check runs, and keepExtension ends up true
     * while every other flag is false.
     */
    public NameRule() {
        this(false, false, null, null, false, null, false, null, false, 511, null);
    }
}
