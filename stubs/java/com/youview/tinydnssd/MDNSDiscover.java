/*
 * Stands for com.youview.tinydnssd.MDNSDiscover of the tinydnssd library (not served by any Maven
 * registry): only the result types that MeshService reads. DiscoverResolver fills them from jmdns.
 */
package com.youview.tinydnssd;

import java.util.HashMap;
import java.util.Map;

public class MDNSDiscover {

    /** One resolved service: its SRV record and its TXT record. */
    public static class Result {
        public SRV srv = new SRV();
        public TXT txt = new TXT();
    }

    /** SRV record; fqdn is the service instance's full name. */
    public static class SRV {
        public String fqdn;
    }

    /** TXT record as key/value pairs. */
    public static class TXT {
        public Map<String, String> dict = new HashMap<>();
    }
}
