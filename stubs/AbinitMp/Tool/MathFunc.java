/*
 * Stand-in for the outside library class AbinitMp.Tool.MathFunc, which no package
 * registry serves. It holds only the member this program calls.
 */
package AbinitMp.Tool;

public class MathFunc {
    /** Base-10 logarithm of a float. */
    public static float log10(float x) {
        return (float) Math.log10(x);
    }
}
