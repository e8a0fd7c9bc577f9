// Stands in for totallylazy, which no reachable registry serves.
package com.googlecode.totallylazy;

import java.util.Arrays;

public class Sequences {

    public static <T> Sequence<T> sequence(T... items) {
        return new Sequence<T>(Arrays.asList(items));
    }
}
