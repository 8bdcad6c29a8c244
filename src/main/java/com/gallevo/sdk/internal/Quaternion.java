/*
 * Immutable quaternion w + xi + yj + zk, with a near-zero test on its squared norm, an inverse and
 * the Hamilton product.
 */
package com.gallevo.sdk.internal;

import java.io.Serializable;

/** Quaternion class and utility operators. */
public final class Quaternion implements Serializable {
  private final double w;
  private final double x;
  private final double y;
  private final double z;

  /**
   * Squared norms below this threshold count as zero in hasSignificantNorm and inverse.
   */
  private static final double epsilon = Double.longBitsToDouble(1L << 52);

  public Quaternion(double w, double x, double y, double z) {
    this.w = w;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double getW() {
    return w;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  public boolean hasSignificantNorm() {
    double normSq = w * w + x * x + y * y + z * z;
    return !(normSq < epsilon);
  }

  /**
   * The inverse is the conjugate divided by the squared norm; for example, (2,0,0,0) gives
   * (0.5,0,0,0). A near-zero quaternion is returned unchanged instead of being divided by.
   */
  public Quaternion inverse() {
    double normSq = w * w + x * x + y * y + z * z;
    if (normSq < epsilon) {
      return this;
    }
    return new Quaternion(w / normSq, -x / normSq, -y / normSq, -z / normSq);
  }

  /**
   * Returns this × q2 in that order, because quaternion multiplication is not commutative: i × j
   * gives k, while j × i gives −k.
   */
  public Quaternion multiply(Quaternion q2) {
    double w1 = w, x1 = x, y1 = y, z1 = z;
    double w2 = q2.w, x2 = q2.x, y2 = q2.y, z2 = q2.z;
    return new Quaternion(
        w1 * w2 - x1 * x2 - y1 * y2 - z1 * z2,
        y1 * z2 + (x1 * w2 + w1 * x2) - z1 * y2,
        z1 * x2 + (y1 * w2 + (w1 * y2 - x1 * z2)),
        z1 * w2 + (x1 * y2 + w1 * z2 - y1 * x2));
  }
}
