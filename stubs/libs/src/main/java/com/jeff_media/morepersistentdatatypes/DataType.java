// Stand-in for MorePersistentDataTypes' DataType: the PersistentDataTypes the plug-in reads through it.
package com.jeff_media.morepersistentdatatypes;

import org.bukkit.persistence.PersistentDataType;

public interface DataType {
    PersistentDataType<String, String> STRING = PersistentDataType.STRING;
    PersistentDataType<Byte, Boolean> BOOLEAN = PersistentDataType.BOOLEAN;
}
