// Stands in for totallylazy, which no reachable registry serves.
package com.googlecode.totallylazy;

public interface Callable1<A, B> {
    B call(A a) throws Exception;
}
