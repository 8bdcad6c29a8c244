package com.gallevo.sdk.internal;

import java.util.Objects;

/**
 * Thrift struct with one optional event type (field id 1, I32); EventDetectionSdkConfig reads and
 * writes it inline, so it holds only its field and builder.
 */
public final class ZDREventTypeStruct {
  /**
   * Null when the optional field is absent; equals and hashCode treat two absent fields as equal.
   */
  public final InternalEventType eventType;

  ZDREventTypeStruct(ZDREventTypeStructBuilder builder) {
    this.eventType = builder.eventType;
  }

  @Override
  public boolean equals(Object other) {
    return this == other || (other instanceof ZDREventTypeStruct
        && Objects.equals(eventType, ((ZDREventTypeStruct) other).eventType));
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(eventType);
  }

  @Override
  public String toString() {
    return "ZDREventTypeStruct{eventType=" + eventType + "}";
  }

  public static final class ZDREventTypeStructBuilder {
    private InternalEventType eventType;

    public ZDREventTypeStructBuilder() {
    }

    public ZDREventTypeStructBuilder setEventType(InternalEventType eventType) {
      this.eventType = eventType;
      return this;
    }
  }
}
