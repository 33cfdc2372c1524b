/*
 * Reads the dexElements array from a path-list object and returns one of its elements. It returns
 * null when that field is missing, null, or not an array.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import java.lang.reflect.Array;

public final class PathListHolder extends Reflector
{
  private Object target;

  public PathListHolder(Object paramObject)
  {
    setTarget(paramObject);
    this.target = paramObject;
  }

  public final Object getDexElement(int paramInt)
  {
    Object localObject = readField(this.target, "dexElements");
    if ((localObject != null) && (localObject.getClass().isArray()))
      return Array.get(localObject, 0);
    return null;
  }
}
