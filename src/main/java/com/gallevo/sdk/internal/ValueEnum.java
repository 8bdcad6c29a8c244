package com.gallevo.sdk.internal;

/**
 * An enum whose constants carry a fixed int code; data points upload such fields by their code.
 */
public interface ValueEnum {
    int getValue();
}
