/*
 * Orders LocationPointWithTimestamp objects by ascending timestampMillis; arguments of any other
 * type fail the cast with ClassCastException.
 */
package com.gallevo.sdk.internal;

import com.gallevo.sdk.LocationPointWithTimestamp;

import java.util.Comparator;

final class TimestampComparator
    implements Comparator {
  @Override
  public final int compare(Object o, Object another) {
    LocationPointWithTimestamp lhs;
    LocationPointWithTimestamp rhs;
    long lhsTs;
    long rhsTs;

    lhs = (LocationPointWithTimestamp) o;
    rhs = (LocationPointWithTimestamp) another;

    lhsTs = lhs.timestampMillis;
    rhsTs = rhs.timestampMillis;

    // Explicit comparisons, instead of subtracting the longs, avoid the overflow that converting
    // their difference to an int could cause.
    return (lhsTs < rhsTs? -1 : (lhsTs == rhsTs? 0 : 1));
  };
}
