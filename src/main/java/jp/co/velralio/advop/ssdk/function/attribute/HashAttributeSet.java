package jp.co.velralio.advop.ssdk.function.attribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An attribute set keyed by each attribute's category; it keeps the order of first addition.
 *
 * @param <T> The attribute type.
 */
public class HashAttributeSet<T extends Attribute> implements AttributeSet<T> {

    private final Map<Class<?>, T> mAttributes = new LinkedHashMap<Class<?>, T>();

    @Override
    public void add(T attribute) {
        if (attribute != null) {
            // On a replace the map keeps the category's original position. A replaced attribute
            // therefore stays where its category was first added.
            mAttributes.put(attribute.getCategory(), attribute);
        }
    }

    @Override
    public T get(Class<?> category) {
        return mAttributes.get(category);
    }

    @Override
    public int size() {
        return mAttributes.size();
    }

    /**
     * Returns the attributes in the order their categories were first added.
     *
     * @return A new list of the attributes.
     */
    public List<T> getList() {
        // The list is a copy, so changing it leaves the set unchanged.
        return new ArrayList<T>(mAttributes.values());
    }
}
