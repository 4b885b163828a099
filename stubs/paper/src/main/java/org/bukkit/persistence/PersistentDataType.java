// Stand-in for Bukkit's PersistentDataType: converts a complex value to and from a primitive a PersistentDataContainer stores.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    /**
     * Only BYTE, STRING and BOOLEAN are defined here, where Bukkit also offers SHORT, INTEGER,
     * LONG, FLOAT, DOUBLE, arrays and more.
     */
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new BooleanPersistentDataType();

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex, PersistentDataAdapterContext context);

    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    /** A type stored as itself. */
    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        @Override public Class<P> getPrimitiveType() { return type; }

        @Override public Class<P> getComplexType() { return type; }

        @Override public P toPrimitive(P complex, PersistentDataAdapterContext context) { return complex; }

        @Override public P fromPrimitive(P primitive, PersistentDataAdapterContext context) { return primitive; }
    }

    /** A boolean stored as a byte, 1 for true. */
    class BooleanPersistentDataType implements PersistentDataType<Byte, Boolean> {
        @Override public Class<Byte> getPrimitiveType() { return Byte.class; }

        @Override public Class<Boolean> getComplexType() { return Boolean.class; }

        @Override public Byte toPrimitive(Boolean complex, PersistentDataAdapterContext context) { return (byte) (complex ? 1 : 0); }

        @Override public Boolean fromPrimitive(Byte primitive, PersistentDataAdapterContext context) { return primitive != 0; }
    }
}
