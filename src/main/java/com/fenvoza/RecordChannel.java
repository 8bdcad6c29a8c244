package com.fenvoza;

import java.io.IOException;

/**
 * Processes record input.
 */
public interface RecordChannel {
    /**
     * Transform the input before it is processed.
     *
     * @param input the input to transform
     * @return the input to process
     * @throws IOException if an I/O error occurs
     */
    RecordInput transform(RecordInput input) throws IOException;

    /**
     * Process the input.
     *
     * @param input   the input to process
     * @param channel the context of the processing
     * @return the result of the processing
     */
    Object process(RecordInput input, ProcessContext channel);

    /**
     * Called with a status value.
     *
     * @param status status code
     */
    void onStatus(int status);

    /**
     * Called with a pair of status values.
     */
    void onStatusPair(int domainNodeSize, int leaf);
}
