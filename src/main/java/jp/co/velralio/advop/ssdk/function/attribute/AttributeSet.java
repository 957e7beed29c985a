package jp.co.velralio.advop.ssdk.function.attribute;

/**
 * An interface representing a set of attributes holding at most one attribute per category.
 *
 * @param <T> The attribute type.
 */
public interface AttributeSet<T extends Attribute> {

    /**
     * Adds an attribute, replacing the one of the same category; null is ignored.
     *
     * @param attribute The attribute.
     */
    void add(T attribute);

    /**
     * Returns the attribute of a category.
     *
     * @param category The category.
     * @return The attribute, or null when the set holds none of that category.
     */
    T get(Class<?> category);

    /**
     * Returns the number of attributes held.
     *
     * @return The number of attributes.
     */
    int size();
}
