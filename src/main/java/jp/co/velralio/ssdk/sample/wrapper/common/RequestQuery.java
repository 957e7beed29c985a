package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Query parameters in order; a key may repeat.
 */
public class RequestQuery {

    /**
     * A list is used rather than a map so that a key may repeat, e.g. add("entryIds","1") then
     * add("entryIds","2") keeps both, in order.
     */
    private final List<Map.Entry<String, String>> queries = new ArrayList<Map.Entry<String, String>>();

    /**
     * Sets a parameter, dropping every earlier value of the key.
     *
     * @param key parameter name
     * @param value parameter value
     */
    public void put(String key, String value) {
        // Removing and then adding moves the key to the end, e.g. a=1,b=2 followed by put("a","3")
        // gives b=2,a=3.
        remove(key);
        add(key, value);
    }

    /**
     * Adds a parameter, keeping earlier values of the key.
     *
     * @param key parameter name
     * @param value parameter value
     */
    public void add(String key, String value) {
        queries.add(new AbstractMap.SimpleEntry<String, String>(key, value));
    }

    /**
     * Drops every value of a key.
     *
     * @param key parameter name
     */
    public void remove(String key) {
        for (Iterator<Map.Entry<String, String>> it = queries.iterator(); it.hasNext();) {
            // Keys are compared by case.
            if (it.next().getKey().equals(key)) {
                it.remove();
            }
        }
    }

    /**
     * @return the parameters in order, one entry per value
     */
    public List<Map.Entry<String, String>> getQueries() {
        return queries;
    }
}
