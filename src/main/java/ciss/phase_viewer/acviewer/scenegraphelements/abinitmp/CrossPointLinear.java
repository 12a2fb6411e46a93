package ciss.phase_viewer.acviewer.scenegraphelements.abinitmp;

/**
 * Finds where a value crosses the segment point1-point2, interpolating linearly. The twin of
 * CrossPoint, which interpolates on log10 of the magnitude.
 */
public class CrossPointLinear {

  // Returns 0: no crossing, 1: crossing between the points, 2: at point1,
  // 3: at point2, 4: both end values equal the searched value.
  public static int get(float value1, float value2, float value,
      float[] point1, float[] point2, float[] cross_point) {
    int rt = 0;
    boolean change = false;
    float p1[] = point1;
    float p2[] = point2;

    // From here on value1 <= value2, and p1 belongs to value1.
    if (value1 > value2) {
      float w = value2;
      value2 = value1;
      value1 = w;
      p1 = point2;
      p2 = point1;
      change = true;
    }

    // With no crossing, cross_point is left unchanged.
    if (value > value2 || value1 > value) {
      rt = 0;
    }
    else if (value1 < value && value < value2) {
      rt = 1;
      // p is the fraction of the way from p1 to p2. For example, value1 = 1, value2 = 3 and value
      // = 2 give p = 0.5, the midpoint.
      float p = (value - value1) / (value2 - value1);
      for (int i = 0; i < 3; i++) {
        cross_point[i] = p * (p2[i] - p1[i]) + p1[i];
      }
    }
    else if (value1 == value && value != value2) {
      // The codes refer to the caller's point1 and point2, so they are exchanged when the ends
      // were swapped.
      rt = change ? 3 : 2;
      for (int i = 0; i < 3; i++) {
        cross_point[i] = p1[i];
      }
    }
    else if (value1 != value && value == value2) {
      rt = change ? 2 : 3;
      for (int i = 0; i < 3; i++) {
        cross_point[i] = p2[i];
      }
    }
    else { // "semi-cross"
      // This is reached only when value1 == value == value2. The midpoint is returned.
      rt = 4;
      for (int i = 0; i < 3; i++) {
        cross_point[i] = (p2[i] - p1[i]) / 2.0f + p1[i];
      }
    }
    return rt;
  }
}
