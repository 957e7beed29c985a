package jp.co.velralio.advop.ssdk.function.attribute;

/**
 * An interface representing an attribute; an attribute set holds one attribute per category.
 */
public interface Attribute {

    /**
     * Returns the category under which an attribute set holds this attribute.
     *
     * @return The category.
     */
    Class<?> getCategory();

    /**
     * Returns the attribute's name.
     *
     * @return The name.
     */
    String getName();
}
