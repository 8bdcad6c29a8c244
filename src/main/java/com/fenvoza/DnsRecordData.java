/*
 * Single-name record that exposes getSingleName() through getAsDnsRecord and creates empty
 * instances of itself.
 */
package com.fenvoza;

public class DnsRecordData extends SingleNameRecord {
    @Override
    public ActionBase createEmpty() {
        return new DnsRecordData();
    }

    public ActionResult getAsDnsRecord() {
        return getSingleName();
    }
}
