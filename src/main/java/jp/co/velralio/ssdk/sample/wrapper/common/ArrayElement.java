package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON array of objects, each read through an element made by the subclass.
 *
 * @param <T> element type of the items
 */
public abstract class ArrayElement<T> implements Iterable<T> {

    /**
     * The decoded JSON array.
     */
    protected final List<Map<String, Object>> list;

    /**
     * Wraps the given list without copying it.
     *
     * @param list decoded JSON array of objects
     */
    public ArrayElement(List<Map<String, Object>> list) {
        this.list = list;
    }

    /**
     * Makes the element for one item.
     *
     * @param values the item's map
     * @return the element
     */
    protected abstract T createElement(Map<String, Object> values);

    /**
     * Gets the number of items.
     *
     * @return item count
     */
    public int size() {
        return list.size();
    }

    /**
     * Gets one item.
     *
     * @param index 0-based index
     * @return the item's element
     */
    public T get(int index) {
        // A new element is made on every call, so two gets of one index give distinct objects over
        // the same map. A change through either shows in both.
        return createElement(list.get(index));
    }

    /**
     * Iterates the items in order.
     *
     * @return iterator over the items' elements
     */
    @Override
    public Iterator<T> iterator() {
        // Elements are made lazily as the iteration reaches each item. The list is read live, so
        // changing it while iterating follows the list's own iterator rules.
        final Iterator<Map<String, Object>> it = list.iterator();
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return createElement(it.next());
            }
        };
    }
}
