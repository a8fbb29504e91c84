/*
 * Declares freeze(), which returns a value of the interface's type T.
 */
package data;

public interface Freezable<T> {
    public T freeze();

}
