/*
 * Concrete RRSIG record whose copy returns a fresh instance with default fields.
 */
package com.fenvoza;

public class RrsigRecordCopy extends RrsigRecord {

    @Override
    public ActionBase copy() {
        return new RrsigRecordCopy();
    }
}
