// Stand-in for the relocated MorePersistentDataTypes' DataType: a UUID stored as 16 bytes.
package com.nexomc.libs.morepersistentdatatypes;

import java.nio.ByteBuffer;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;

public interface DataType {
    PersistentDataType<byte[], java.util.UUID> UUID = new PersistentDataType<>() {
        @Override public Class<byte[]> getPrimitiveType() { return byte[].class; }

        @Override public Class<java.util.UUID> getComplexType() { return java.util.UUID.class; }

        @Override
        public byte[] toPrimitive(java.util.UUID complex, PersistentDataAdapterContext context) {
            return ByteBuffer.allocate(16).putLong(complex.getMostSignificantBits()).putLong(complex.getLeastSignificantBits()).array();
        }

        @Override
        public java.util.UUID fromPrimitive(byte[] primitive, PersistentDataAdapterContext context) {
            ByteBuffer buffer = ByteBuffer.wrap(primitive);
            return new java.util.UUID(buffer.getLong(), buffer.getLong());
        }
    };
}
