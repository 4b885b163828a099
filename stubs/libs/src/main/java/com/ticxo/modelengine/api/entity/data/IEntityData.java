// Stand-in for ModelEngine's IEntityData.
package com.ticxo.modelengine.api.entity.data;

public interface IEntityData {}
