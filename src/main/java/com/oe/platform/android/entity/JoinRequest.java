/*
 * Carries one request to join a network: the network, the requesting user's info, the requested
 * permissions, and a creation time and expiry in milliseconds. It also holds an authorization
 * term, which defaults to seven days and is independent of expiresInMs. AuthorizationTerm pairs a
 * display string resource with a duration in milliseconds.
 */
package com.oe.platform.android.entity;

import com.oe.platform.android.main.R;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetSyncTrans;

public class JoinRequest {
    public enum AuthorizationTerm {
        /** 半小时 */
        HalfAnHour(R.string.half_an_hour, 30 * 60 * 1_000),

        /** 3小时 */
        ThreeHours(R.string.three_hours, 3 * 3600 * 1_000),

        /** 6小时 */
        SixHours(R.string.six_hours, 6 * 3600 * 1_000),

        /** 12小时 */
        TwelveHours(R.string.twelve_hours, 12 * 3600 * 1_000),

        /** 一天 */
        OneDay(R.string.one_day, 24 * 3600 * 1_000),

        /** 3天 */
        ThreeDays(R.string.three_days, 3 * 24 * 3600 * 1_000),

        /** 7天 */
        SevenDays(R.string.seven_days, 7 * 24 * 3600 * 1_000),

        /** 1个月 */
        ThirtyDays(R.string.thirty_days, 30L * 24 * 3600 * 1_000),

        /** 长期 */
        LongTerm(R.string.long_term, 0)
        ;

        /**
         * Duration in milliseconds. ThirtyDays needs the 30L literal because 2,592,000,000 ms is
         * beyond int range and would overflow as an int product, whereas SevenDays at 604,800,000
         * still fits. LongTerm stores 0 rather than a duration.
         */
        public final long expires;
        public final int text;

        AuthorizationTerm(int text, long expires) {
            this.expires = expires;
            this.text = text;
        }
    }

    public long createUtc, expiresInMs;
    /** 默认七天 */
    public AuthorizationTerm authorizationTerm = AuthorizationTerm.SevenDays;
    public GlobalNetwork network;
    public NetSyncTrans.ShareOps.UserInfo request;
    public NetSyncTrans.ShareOps.Permissions perms;

    public JoinRequest(GlobalNetwork network, NetSyncTrans.ShareOps.UserInfo request,
                       NetSyncTrans.ShareOps.Permissions perms, long createUtc, long expiresInMs) {
        this.network = network;
        this.request = request;
        this.perms = perms;
        this.createUtc = createUtc;
        this.expiresInMs = expiresInMs;
    }

    /**
     * Drops the references to the network, user info and permissions but keeps the times and the
     * term. It is package-private, so only code in this package can call it.
     */
    void clear() {
        network = null;
        request = null;
        perms = null;
    }
}
