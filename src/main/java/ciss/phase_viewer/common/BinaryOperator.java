package ciss.phase_viewer.common;

/**
 * Point-by-point arithmetic between two objects of the same kind (e.g. volumetric data).
 */
public interface BinaryOperator {
    /**
     * Each operation changes this object in place; nothing is returned.
     */
    public void add(BinaryOperator bo);
    public void subtract(BinaryOperator bo);
    public void multiply(BinaryOperator bo);
    public void divide(BinaryOperator bo);
}
