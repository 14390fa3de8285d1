// Stand-in for Mekanism's LRU: only the members this mod calls. An ordered collection whose first
// element is the most recently used one.
package mekanism.common.lib.collection;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LRU<T> extends AbstractCollection<T> {
    private final List<T> elements = new ArrayList<>();

    @Override
    public boolean add(T element) {
        elements.remove(element);
        elements.addFirst(element);
        return true;
    }

    public void moveUp(T element) {
        if (elements.remove(element)) {
            elements.addFirst(element);
        }
    }

    public T peek() {
        return elements.isEmpty() ? null : elements.getFirst();
    }

    @Override
    public boolean remove(Object element) {
        return elements.remove(element);
    }

    @Override
    public Iterator<T> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
