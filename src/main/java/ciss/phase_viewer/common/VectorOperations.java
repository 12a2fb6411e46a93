package ciss.phase_viewer.common;

import org.apache.log4j.Logger;

/**
 * vector operations (cross product, norm, dot product, distances and angles) for 3D.
 */
public class VectorOperations {
    private static final Logger logger = Logger.getLogger(VectorOperations.class.getName());

    /**
     * Euclidean distance over the first min(v1.length, v2.length) values, so extra values in the
     * longer vector are ignored. A null vector logs an error and gives 0. Example: (0,0,0) and
     * (3,4,0) give 5.
     */
    public static double calDist(double[] v1, double[] v2){
        double dist = 0;
        if(v1 == null || v2 == null){
            logger.error("either first vector or second vector is null... ");
        }
        else{

            final int ndim;
            if(v1.length < v2.length){
                ndim = v1.length;
            }
            else{
                ndim = v2.length;
            }

            if(ndim != v2.length){
                logger.warn("the dimension of the two vectors are inconsistent... using the smaller one, " + ndim);
            }

            for(int i = 0; i < ndim; i++){
                // (x0-x1)^2 + (y0-y1)^2 + (z0-z1)^2 ...
                dist += Math.pow(v1[i] - v2[i], 2);
            }

            // square root of that
            dist = Math.sqrt(dist);
        }
        return dist;
    }

    /**
     * Both arrays are widened to double so the squares are summed at double precision, and only
     * the final distance is narrowed back to float.
     */
    public static float calDist(float[] v1, float[] v2){
        double dv1[] = new double[v1.length];
        double dv2[] = new double[v2.length];
        for(int i=0; i<dv1.length; i++){dv1[i] = v1[i];}
        for(int i=0; i<dv2.length; i++){dv2[i] = v2[i];}
        return (float)calDist(dv1, dv2);
    }
    /**
     * Sums the products over the first min(v1.length, v2.length) values, and a null vector gives
     * 0. Example: (1,2,3)·(4,5,6) = 4+10+18 = 32.
     */
    public static double dotProduct(final double[] v1, final double[] v2){
        double dot = 0.0;
        if(v1 == null || v2 == null){
            logger.error("either first vector or second vector is null... ");
        }
        else{
            final int ndim;
            if(v1.length < v2.length){
                ndim = v1.length;
            }
            else{
                ndim = v2.length;
            }

            if(v1.length != v2.length){
                logger.warn("the dimension of the two vectors are inconsistent... using the smaller one, " + ndim);
            }

            for(int i = 0; i < ndim; i++){
                dot += v1[i] * v2[i];
            }
        }
        return dot;
    }

    public static float dotProduct(final float[] v1, final float[] v2){
        double dv1[] = new double[v1.length];
        double dv2[] = new double[v2.length];
        for(int i=0; i<dv1.length; i++){dv1[i] = v1[i];}
        for(int i=0; i<dv2.length; i++){dv2[i] = v2[i];}
        return (float)dotProduct(dv1, dv2);
    }

    /**
     * returns the cross product of the two given vectors, using their first three values.
     * returns null if either vector 1 or vector 2 was null.
     * @param v1    vector 1
     * @param v2    vector 2
     * @return the cross product of the two given vectors
     */
    public static double[] crossProduct(double[] v1, double[] v2){
        double ret[] = null;
        if(v1 == null || v2 == null){
            logger.error("either v1 or v2 was null ...");
            logger.error("returning null.");
        }
        else{
            // The result always has 3 values and reads only indices 0 to 2 of each input, so both
            // inputs need at least 3 values. Example: (1,0,0)x(0,1,0) = (0,0,1).
            ret = new double[3];
            ret[0] = v1[1] * v2[2] - v1[2] * v2[1];     // ( y1z2 - z1y2 )i
            ret[1] = v1[2] * v2[0] - v1[0] * v2[2];     // ( z1x2 - x1z2 )j
            ret[2] = v1[0] * v2[1] - v1[1] * v2[0];     // ( x1y2 - y1x2 )k
        }
        return ret;
    }

    /**
     * The v1.length and v2.length reads below already dereference both arrays, so the double
     * version never takes its null branch from here.
     */
    public static float[] crossProduct(float[] v1, float[] v2){
        double dv1[] = new double[v1.length];
        double dv2[] = new double[v2.length];
        for(int i=0; i<dv1.length; i++){dv1[i] = v1[i];}
        for(int i=0; i<dv2.length; i++){dv2[i] = v2[i];}
        double dret[] = crossProduct(dv1, dv2);
        float ret[] = new float[dret.length];
        for(int i=0; i<ret.length; i++){ret[i] = (float)dret[i]; }
        return ret;
    }

    /**
     * returns the euclidean norm of the vector (0 if it is null).
     */
    public static double norm(double[] v){
        // A null vector gives 0, the same as a zero vector. Example: (3,4) gives sqrt(9+16) = 5.
        double norm = 0;
        if(v != null){
            for(int i=0; i<v.length; i++){
                norm += (v[i] * v[i]);
            }
        }
        else{
            logger.error("v was null ... ");
        }
        return Math.sqrt(norm);
    }

    public static float norm(float[] v){
        double dv[] = new double[v.length];
        for(int i=0; i<dv.length; i++){dv[i] = v[i];}
        return (float)norm(dv);
    }

    /**
     * method that returns the unit normal vector of two vectors.
     * returns null if either vector was null or has less than 3 values;
     * values beyond the third are ignored.
     */
    public static double[] getNormalVector(double[] v1, double[] v2){
        if(v1 == null || v2 == null){
            logger.error("either vector 1 or vector 2 was null...");
            return null;
        }
        else
        if(v1.length < 3 || v2.length < 3){
            logger.error("the dimension of the vectors must at least be greater than 3.");
            return null;
        }

        if(v1.length != 3 || v2.length != 3){
            logger.warn("the dimension of either vector 1 or vector 2 is greater than 3 ...");
            logger.warn("truncating higher dimensions...");
        }

        // crossProduct only reads indices 0 to 2, which is where values beyond the third are
        // dropped.
        double[] n = crossProduct(v1, v2);  // basically just a cross product
        // Parallel or zero-length inputs give a norm of 0, and dividing by it makes every
        // component NaN rather than returning null. Example: (2,0,0)x(0,3,0) = (0,0,6), norm 6,
        // giving (0,0,1).
        double norm = norm(n);
        // this is just norm normalization
        for(int i=0; i<3; i++){
            n[i] = n[i] / norm;
        }
        return n;
    }
    public static float[] getNormalVector(float[] v1, float[] v2){
        double dv1[] = new double[v1.length];
        double dv2[] = new double[v2.length];
        for(int i=0; i<dv1.length; i++){dv1[i] = v1[i]; }
        for(int i=0; i<dv2.length; i++){dv2[i] = v2[i]; }
        double ret[] = getNormalVector(dv1, dv2);
        if(ret == null) return null;
        float[] retu = new float[ret.length];
        for(int i=0; i<retu.length; i++){
            retu[i] = (float)ret[i];
        }
        return retu;
    }

    /**
     * Passing false means the distance is always returned as a non-negative value.
     */
    public static double getDistanceFromPlane(double[] target, double[] v1, double[] v2, double[] start){
        // start is usually the origin
        return getDistanceFromPlane(target, v1, v2, start, false);
    }

    /**
     * this is just a dot product (i.e. projection) between the reference vector
     * (from start + v1 to target) and the normal vector between the two vectors
     * (basically the normal vector of the plane).
     * the absolute value is returned unless doIHaveToKnowTheOrientationToo is true.
     */
    public static double getDistanceFromPlane(double[] target, double[] v1, double[] v2, double[] start, boolean doIHaveToKnowTheOrientationToo){
        if(v1 == null || v2 == null){
            logger.error("either vector 1 or vector 2 was null...");
            return 0;
        }
        else
        if(v1.length < 3 || v2.length < 3){
            logger.error("the dimension of the vectors must at least be greater than 3.");
            return 0;
        }

        if(v1.length != 3 || v2.length != 3){
            logger.warn("the dimension of either vector 1 or vector 2 is greater than 3 ...");
            logger.warn("truncating higher dimensions...");
        }

        // this is just the reference vector
        double t[] = new double[3];
        // The plane passes through start + v1, not through start, and target and start need at
        // least 3 values. Example: v1=(1,0,0), v2=(0,1,0), start at the origin and target (5,5,2)
        // give t=(4,5,2) and a normal of (0,0,1), so the distance is 2.
        for(int i=0; i<3; i++){
            t[i] = target[i] - (v1[i] + start[i]);
        }

        // this is just to get the normal vector (i.e. vector perpendicular to other two vectors)
        double normV[] = getNormalVector(v1, v2);

        // The signed value is positive when target lies on the side that v1 x v2 points to.
        if(doIHaveToKnowTheOrientationToo == false){
            return Math.abs(dotProduct(normV, t));
        }
        return dotProduct(normV, t);
    }

    /**
     * given the normalVector, this returns the distance of a point (that is defined
     * by vectors, start and target) from a plane.
     */

    public static double getDistanceFromPlane(double[] target, double[] normalVector, double[] start){
        // Passing false means the distance is always returned as a non-negative value.
        return getDistanceFromPlane(target, normalVector, start, false);
    }
    /**
     * normalVector is used as given and is not normalized here, so the result is scaled by its
     * length. Example: normal (0,0,2) with t=(0,0,3) gives 6, not 3.
     */
    public static double getDistanceFromPlane(double[] target, double[] normalVector, double[] start, boolean doIHaveToKnowTheOrientationToo){
        if(normalVector == null){
            logger.error("invalid normal...");
            return 0;
        }
        else
        if(normalVector.length < 3 ){
            logger.error("the dimension of the vectors must at least be greater than 3.");
            return 0;
        }

        if(normalVector.length != 3){
            logger.warn("the dimension of either vector 1 or vector 2 is greater than 3 ...");
            logger.warn("truncating higher dimensions...");
        }

        // this is just the reference vector
        double t[] = new double[3];
        // In this overload the plane passes through start itself, with no v1 offset.
        for(int i=0; i<3; i++){
            t[i] = target[i] - start[i];
        }


        // t has 3 values, and dotProduct uses the shorter length, so any normal values past the
        // third never count.
        if(doIHaveToKnowTheOrientationToo == false){
            return Math.abs(dotProduct(normalVector, t));
        }
        return dotProduct(normalVector, t);
    }

    /**
     * returns the smallest angle (in radians) between the two vectors,
     * or 0 if either vector is nearly zero.
     */
    public static float getAngleBetween(float aa[], float bb[]){
        // get the smallest angle between these two vectors....
        float verySmall = (float)0.0001;  // this we take to be very small
        // The same norms serve both the near-zero test and the cosine denominator.
        float norm1 = VectorOperations.norm(aa);
        float norm2 = VectorOperations.norm(bb);

        // if aa and bb are positions (e.g. atoms), they should be given
        // relative to a common reference point before calling this.
        if(norm1 < verySmall || norm2 < verySmall){
            // Below 0.0001 the direction is taken as undefined, and 0 is returned instead of
            // dividing by an almost-zero product.
            return 0;   // return 0 anyway..
        }

        // Example: (1,0,0) and (0,1,0) give cosine 0, so acos gives pi/2.
        float cosine = VectorOperations.dotProduct(aa, bb) / (norm1 * norm2);
        // Rounding can push cosine slightly past 1 or -1, where Math.acos returns NaN, so it is
        // clamped first.
        if(cosine > 1){
            cosine = 1;
        }
        if(cosine < -1){
            cosine = -1;
        }
        return (float)(Math.acos(cosine));   // clamped above to minimize numerical effects...
    }

}
