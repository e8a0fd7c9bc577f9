// Stands in for totallylazy, which no reachable registry serves.
package com.googlecode.totallylazy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * map is lazy: the callable runs only when the sequence is realised, added to or turned into an array.
 */
public class Sequence<T> {

    /**
     * Unlike totallylazy, whose Sequence is Iterable, this stub Sequence is not, so its items can
     * be reached only through map, realise, add and toArray.
     */
    private final Iterable<T> items;

    Sequence(Iterable<T> items) {
        this.items = items;
    }

    public <S> Sequence<S> map(final Callable1<? super T, ? extends S> callable) {
        return new Sequence<S>(new Iterable<S>() {
            @Override
            public Iterator<S> iterator() {
                final Iterator<T> iterator = items.iterator();
                return new Iterator<S>() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public S next() {
                        try {
                            return callable.call(iterator.next());
                        } catch (Exception e) {
                            throw new RuntimeException("Cannot map sequence", e);
                        }
                    }
                };
            }
        });
    }

    public Sequence<T> realise() {
        return new Sequence<T>(toList());
    }

    public Sequence<T> add(T item) {
        List<T> list = toList();
        list.add(item);
        return new Sequence<T>(list);
    }

    public T[] toArray(T[] array) {
        return toList().toArray(array);
    }

    private List<T> toList() {
        List<T> list = new ArrayList<T>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
