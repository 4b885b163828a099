// Stand-in for ModelEngine's BaseEntity: the entity a model is attached to.
package com.ticxo.modelengine.api.entity;

import com.ticxo.modelengine.api.entity.data.IEntityData;

public interface BaseEntity<T> {
    IEntityData getData();

    /** The entity the model stands on. */
    T getOriginal();
}
