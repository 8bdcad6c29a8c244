/*
 * Joins objects into one string with a separator between them. Each part is converted with
 * toString unless it is already a CharSequence. MapJoiner reuses a Joiner's separator and
 * conversion to join map entries as key, key-value separator, value. The separator is fixed when
 * the Joiner is created.
 */
package com.gallevo.sdk.internal;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckReturnValue;

public class Joiner {

    @CheckReturnValue
    public final MapJoiner withKeyValueSeparator() {
        // Always uses ": " between key and value; for example, Joiner.on(", ") joining entries x=1
        // and y=2 gives "x: 1, y: 2".
        return new MapJoiner(this);
    }

    private final String separator;

    private Joiner(String separator) {
        this.separator = Preconditions.checkNotNull(separator);
    }

    @CheckReturnValue
    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    @CheckReturnValue
    public final String join(Iterable<?> parts) {
        Iterator<?> iterator = parts.iterator();
        StringBuilder builder = new StringBuilder();
        try {
            if (iterator.hasNext()) {
                ((Appendable) builder).append(this.toCharSequence(iterator.next()));
                while (iterator.hasNext()) {
                    ((Appendable) builder).append(this.separator);
                    ((Appendable) builder).append(this.toCharSequence(iterator.next()));
                }
            }
        } catch (IOException e) {
            // StringBuilder's append does not throw IOException, so this path is not expected to
            // run; it only satisfies the Appendable signature.
            throw new AssertionError(e);
        }
        return builder.toString();
    }

    Joiner(Joiner prototype) {
        this.separator = prototype.separator;
    }

    CharSequence toCharSequence(Object part) {
        // getClass() throws NullPointerException on a null part, so null elements fail here rather
        // than printing "null".
        part.getClass();
        return part instanceof CharSequence ? (CharSequence) part : part.toString();
    }

    public static final class MapJoiner {

        private final Joiner joiner;
        private final String keyValueSeparator;

        MapJoiner(Joiner joiner) {
            this(joiner, ": ");
        }

        /**
         * Writes the entries into the given Appendable and returns it; nothing is written when the
         * iterator is empty.
         */
        public final <A extends Appendable> A appendTo(A appendable, Iterator<? extends Map.Entry<?, ?>> parts) throws IOException {
            if(parts.hasNext()) {
                Map.Entry<?, ?> entry = parts.next();
                appendable.append(joiner.toCharSequence(entry.getKey()));
                appendable.append(this.keyValueSeparator);
                appendable.append(joiner.toCharSequence(entry.getValue()));
                while(parts.hasNext()) {
                    appendable.append(joiner.separator);
                    Map.Entry<?, ?> nextEntry = parts.next();
                    appendable.append(joiner.toCharSequence(nextEntry.getKey()));
                    appendable.append(this.keyValueSeparator);
                    appendable.append(joiner.toCharSequence(nextEntry.getValue()));
                }
            }
            return appendable;
        }

        private MapJoiner(Joiner joiner, String keyValueSeparator) {
            this.joiner = joiner;
            this.keyValueSeparator = Preconditions.checkNotNull(keyValueSeparator);
        }

        @CheckReturnValue
        public final MapJoiner skipNulls() {
            return new MapJoiner(joiner.skipNulls(), this.keyValueSeparator);
        }
    }

    @CheckReturnValue
    public Joiner skipNulls() {
        return new SkipNullsJoiner(this, this);
    }
}
