package d.d.b.d0;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {

    public final Class<? super T> a;
    public final Type b;
    public final int c;

    /**
     * Constructs a new type literal. Derives represented class from type
     * parameter.
     *
     * <p>Clients create an empty anonymous subclass. Doing so embeds the type
     * parameter in the anonymous class's type hierarchy so we can reconstitute it
     * at runtime despite erasure.
     */
    @SuppressWarnings("unchecked")
    public a_2() {
        Type superclass = getClass().getGenericSuperclass();
        // A plain Class means no type argument was recorded, as when this class is created
        // directly or a subclass is declared raw, so construction fails here.
        if (superclass instanceof Class) throw new RuntimeException("Missing type parameter.");
        // Only the first type argument is read; the cast holds because a generic superclass that
        // is not a Class is a ParameterizedType.
        this.b = d.d.b.c0.a_2.a(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        this.a = (Class<? super T>) d.d.b.c0.a_2.e(b);
        // The hash is computed once; b is final, so the cached value stays current.
        this.c = b.hashCode();
    }

    /**
     * Constructs a new instance of the class with the provided generic type.
     * @param type The generic type.
     * @throws NullPointerException If the provided {@code type} is {@code null}.
     */
    public a_2(Type type) {
        if (type == null) throw new NullPointerException();
        this.b = d.d.b.c0.a_2.a(type);
        this.a = (Class<? super T>) d.d.b.c0.a_2.e(b);
        this.c = b.hashCode();
    }


    @Override
    public final boolean equals(Object o) {
        return o instanceof a_2<?>
                && d.d.b.c0.a_2.c(b, ((a_2<?>) o).b);
    }

    @Override
    public final int hashCode() {
        return this.c;
    }

    @Override
    public final String toString() {
        return d.d.b.c0.a_2.i(b);
    }
}
