/*
 * Finds where a searched value falls on the segment from point1 to point2, given the scalar value
 * at each end, and writes that location into cross_point. get sorts the two ends by value and
 * pulls any end of the opposite sign to a tiny number of the searched value's sign. It then either
 * rejects the value, snaps to an end, takes the midpoint, or interpolates on a logarithmic scale
 * of the values' magnitudes. main runs get once on the unit x segment and prints the return code
 * and point.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.abinitmp;

import AbinitMp.Tool.MathFunc;

public class CrossPoint {
//------- < ZERO_VALUE_LIMIT and ZERO_VALUE_LOG MUST BE CONSIDDERED!!!!!!!>
  private static final float ZERO_VALUE_LIMIT = 8.0F;
  /**
   * Used as the log of an end value that is exactly zero; -8 matches the exponent of ZERO_VALUE.
   */
  private static final float ZERO_VALUE_LOG = -ZERO_VALUE_LIMIT;
  /**
   * A searched value of 0 is replaced by this, so an exact-zero end value is never matched as
   * return code 2 or 3.
   */
  private static final float ZERO_VALUE = 1e-08F;
//------- </ZERO_VALUE_LIMIT and ZERO_VALUE_LOG MUST BE CONSIDDERED!!!!!!!>

  // Returns 0: no crossing, 1: crossing between the points, 2: at point1,
  // 3: at point2, 4: both end values equal the searched value.
public static int get(float value1, float value2, float value,
    float[] point1, float[] point2, float[] cross_point) {
    int rt = 0;
    boolean change = false;

    int n;
    // n is the integer part of the searched value's exponent divided by -8. It is 1 for a zero
    // value, 0 for 0.01, 1 for 1e-10, and negative for values above 1.
    if (value == 0.0f) {
      n = (int) (MathFunc.log10(ZERO_VALUE) / MathFunc.log10(ZERO_VALUE));
      value = ZERO_VALUE;
    } else {
      if (value > 0.0f) {
        n = (int) (MathFunc.log10(value) / MathFunc.log10(ZERO_VALUE));
      } else {
        n = (int) (MathFunc.log10(-value) / MathFunc.log10(ZERO_VALUE));
      }
    }
    // z is ZERO_VALUE raised to the power n+1, or ZERO_VALUE when n is not positive: 1e-8 for
    // 0.01, 1e-16 for 0 or 1e-10.
    float z = ZERO_VALUE;
    for (int i = 0; i < n; i++) {
      z *= ZERO_VALUE;
    }
    float log_value = (float) 0.0;
    float log_value1 = (float) 0.0;
    float log_value2 = (float) 0.0;
    int sign_value = 0, sign_value1 = 0, sign_value2 = 0;

    float p = (float) 0.0;

    float p1[] = new float[3];
    float p2[] = new float[3];

    // Swapping below works on these copies, so the caller's point1 and point2 arrays are not
    // reordered.
    for (int i = 0; i < 3; i++) { // bc of sorting!!!
      p1[i] = point1[i];
      p2[i] = point2[i];
    }

    if (value1 > value2) { // ascending sorting
      float w = value2;
      value2 = value1;
      value1 = w;
      float wp[] = p2;
      p2 = p1;
      p1 = wp;
      // change marks that value1 and p1 now belong to the caller's point2; the end-hit branches
      // use it to return the right code and point.
      change = true;
    }

    // An end value of the opposite sign is replaced by plus or minus z. After this both ends share
    // the searched value's sign or are zero, and their order is kept.
    if (value > 0.0f) {
      if (value1 < 0.0f) {
        value1 = z;
      }
      if (value2 < 0.0f) {
        value2 = z;
      }
    } else {
      if (value1 > 0.0f) {
        value1 = -z;
      }
      if (value2 > 0.0f) {
        value2 = -z;
      }
    }

    if (value > value2) {
      rt = 0;
    }
    else if (value1 > value) {
      rt = 0;
    }
    else if (value1 < value && value < value2) {
      rt = 1;

      // Magnitudes are compared as logs with the sign kept apart, so negative values are
      // interpolated on their absolute values.
      if (value > 0.0f) {
        log_value = MathFunc.log10(value);
        sign_value = 1;
      } else {
        if (value < 0.0f) {
          log_value = MathFunc.log10( -value);
          sign_value = -1;
        }
        else {
          log_value = ZERO_VALUE_LOG;
          sign_value = 0;
        }
      }

      if (value1 > 0.0f) {
        log_value1 = MathFunc.log10(value1);
        sign_value1 = 1;
      }
      else {
        if (value1 < 0.0f) {
          log_value1 = MathFunc.log10( -value1);
          sign_value1 = -1;
        }
        else {
          log_value1 = ZERO_VALUE_LOG;
          sign_value1 = 0;
        }
      }

      if (value2 > 0.0f) {
        log_value2 = MathFunc.log10(value2);
        sign_value2 = 1;
      }
      else {
        if (value2 < 0.0f) {
          log_value2 = MathFunc.log10( -value2);
          sign_value2 = -1;
        }
        else {
          log_value2 = ZERO_VALUE_LOG;
          sign_value2 = 0;
        }
      }

      if ( (sign_value1 != sign_value2) && (sign_value1 != 0) && (sign_value2 != 0)) {
        if (sign_value == 1 ) {  // value > 0
          p = 1.0f - (log_value2 - log_value) / (ZERO_VALUE_LIMIT + log_value1 + log_value2);
        }
        else {
          p = (log_value1 - log_value) / (ZERO_VALUE_LIMIT + log_value1 + log_value2);
        }
      }
      else {
        // Taking MathFunc.log10 as base 10: for ends 1e-10 and 1 with value 0.01, this gives p =
        // (-2 - -10) / (0 - -10) = 0.8.
        p = (log_value - log_value1) / (log_value2 - log_value1);
      }

      // A zero lower end pushes a positive result into the upper half of the segment: p 0.75
      // becomes 0.875.
      if (value1 == 0.0f && value2 > 0.0f && value > 0.0f) {
        p = p / 2.0f + 0.5f;
      }

      // A zero upper end squeezes a negative result into the lower half of the segment.
      if (value1 < 0.0f && value2 == 0.0f && value < 0.0f) {
        p /= 2.0f;
      }

      // cross_point is written only for codes 1 to 4, so on code 0 it keeps whatever the caller
      // left in it.
      for (int i = 0; i < 3; i++) {
        cross_point[i] = p * (p2[i] - p1[i]) + p1[i];
      }
    }
    else if (value1 == value && value != value2) {
      if (change) {
        rt = 3;
        cross_point[0] = point2[0];
        cross_point[1] = point2[1];
        cross_point[2] = point2[2];
      }
      else {
        rt = 2;
        cross_point[0] = point1[0];
        cross_point[1] = point1[1];
        cross_point[2] = point1[2];
      }
    }
    else if (value1 != value && value == value2) {
      if (change) {
        rt = 2;
        cross_point[0] = point1[0];
        cross_point[1] = point1[1];
        cross_point[2] = point1[2];
      }
      else {
        rt = 3;
        cross_point[0] = point2[0];
        cross_point[1] = point2[1];
        cross_point[2] = point2[2];
      }
    }
    else if (value1 == value && value == value2) { // "semi-cross"
      rt = 4;
      cross_point[0] = (p2[0] - p1[0]) / 2.0f + p1[0];
      cross_point[1] = (p2[1] - p1[1]) / 2.0f + p1[1];
      cross_point[2] = (p2[2] - p1[2]) / 2.0f + p1[2];
    }
    return rt;
  }

  /**
   * Test driver: the segment runs from the origin to (1,0,0), so the printed x coordinate is the
   * interpolation fraction p.
   */
  public static void main(String argv[]) {
    float value1, value2, value;
    float point1[] = new float[3];
    float point2[] = new float[3];
    float cross_point[] = new float[3];
    point1[0] = 0;
    point1[1] = 0;
    point1[2] = 0;
    point2[0] = 1;
    point2[1] = 0;
    point2[2] = 0;

    if (argv.length == 3) {
      value1 = Float.parseFloat(argv[0]);
      value2 = Float.parseFloat(argv[1]);
      value = Float.parseFloat(argv[2]);
    }
    else {
      // With these defaults, get returns 1 and a point near (0.8, 0, 0).
      value1 = (float) 0.0000000001;
      value2 = (float) 1.0;
      value = (float) 0.01;
    }

    int rt = CrossPoint.get(value1, value2, value,
                            point1, point2,
                            cross_point);

    System.out.println("rt " + rt + " " +
                       "v1  v2  v " + value1 + " " + value2 + " " + value);
    System.out.println("cross ( " +
                       cross_point[0] + " " +
                       cross_point[1] + " " +
                       cross_point[2] + ")");
  }

}
