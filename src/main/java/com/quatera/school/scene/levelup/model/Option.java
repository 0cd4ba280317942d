/*
 * A minimal optional value that either holds a value or holds nothing; of and map both collapse a
 * null into one shared empty instance.
 */
package com.quatera.school.scene.levelup.model;

import java.util.NoSuchElementException;

class Option<T> {
    private final T t;
    private final boolean empty;

    private Option(T t) {
        this.t = t;
        this.empty = false;
    }

    private Option() {
        this.t = null;
        this.empty = true;
    }

    boolean isEmpty() {
        return empty;
    }

    T get() throws NoSuchElementException {
        if (empty) {
            throw new NoSuchElementException("there is no element");
        }
        return t;
    }

    <U> Option<? extends U> map(Function<? super T, ? extends U> mapper) {
        if (this.empty) {
            return empty();
        }
        // A mapper that returns null yields empty rather than a present null.
        return of(mapper.apply(t));
    }

    static <U> Option<U> empty() {
        //noinspection unchecked
        return (Option<U>) EMPTY;
    }

    static <U> Option<U> of(U value) {
        if (value == null) {
            return empty();
        }
        return new Option<>(value);
    }

    private static final Option<?> EMPTY = new Option<Object>();

    interface Function<I, O> {
        O apply(I input);
    }
}
