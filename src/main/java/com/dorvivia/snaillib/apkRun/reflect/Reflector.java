package com.dorvivia.snaillib.apkRun.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base for the reflection wrappers. It resolves a target class and then reads, writes and calls
 * members by name, overriding access checks. Every failure is swallowed and reported as null, 0 or
 * false, so a caller cannot tell a missing member from a stored null, zero or false.
 */
public class Reflector
{
  /**
   * When null, classes are resolved with Class.forName, which uses the loader of this class.
   */
  private ClassLoader classLoader = null;
  //被反射的类
  private Class targetClass = null;

  /**
   * When true, field and method lookups start at the superclass of targetClass, so members
   * declared only on targetClass itself are not found.
   */
  private boolean superLookup = false;

  public Reflector()
  {
  }

  public Reflector(ClassLoader paramClassLoader)
  {
    this.classLoader = paramClassLoader;
  }

  /**
   * Returns null when the class cannot be found, so setTargetClass can leave targetClass null.
   */
  private Class loadClass(String paramString)
  {
    Class localClass = null;
    try
    {
      //根据类名取得类
      if (this.classLoader != null)
        localClass = this.classLoader.loadClass(paramString);
      else
        localClass = Class.forName(paramString);
    }catch (ClassNotFoundException localClassNotFoundException)
    {
    }
    return localClass;
  }

  /**
   * getDeclaredConstructor matches only constructors declared on paramClass, with exact parameter
   * types. A null type array selects the no-argument constructor. Returns null on any failure,
   * including an exception thrown by the constructor itself.
   */
  private static Object newInstance(Class paramClass, Class[] paramArrayOfClass, Object[] paramArrayOfObject)
  {
    Object localObject = null;
    try
    {
      Constructor localConstructor = paramClass.getDeclaredConstructor(paramArrayOfClass);
      //设置是否忽略权限检查
      localConstructor.setAccessible(true);
      //在Java中实例生成通过调用Constructor类实例（构造函数）的newInstance()函数
      localObject = localConstructor.newInstance(paramArrayOfObject);
    }catch (Exception localException)
    {
    }
    return localObject;
  }

  /**
   * Searches only fields declared directly on paramClass; findFieldInHierarchy handles inherited
   * ones. A missing field gives null, not an exception.
   */
  private static Field findField(Class paramClass, String paramString)
  {
    Field localField = null;
    try
    {
      //得到类的所在字段实例Field
      localField = paramClass.getDeclaredField(paramString);
    }catch (NoSuchFieldException localNoSuchFieldException)
    {
    }catch (Exception localException)
    {
    }
    return localField;
  }

  /**
   * Parameter types must equal the declared ones exactly; a subclass or a boxed type does not
   * match. Null parameter types select a no-argument method.
   */
  private static Method findMethod(Class paramClass, String paramString, Class[] paramArrayOfClass)
  {
    Method localObject = null;
    try
    {
      //根据方法名取得方法
      localObject = paramClass.getDeclaredMethod(paramString, paramArrayOfClass);
    }catch (NoSuchMethodException localNoSuchMethodException)
    {
    }catch (Exception localException)
    {
    }
    return localObject;
  }

  /**
   * Walks upward until getSuperclass returns null and returns the first field with this name. A
   * field in a subclass therefore shadows a same-named field further up.
   */
  private Field findFieldInHierarchy(String paramString)
  {
    Class localObject = this.targetClass;
    if (this.superLookup)
      localObject = this.targetClass.getSuperclass();
    while (true)
    {
      if (localObject == null)
        return null;
      Field localField = findField(localObject, paramString);
      if (localField != null)
        return localField;
      localObject = ((Class)localObject).getSuperclass();
    }
  }

  /**
   * Returns null both for a missing field and for a field that holds null.
   */
  public final Object readField(Object paramObject, String paramString)
  {
    Object localObject1 = null;
    try
    {
      Field localField = findFieldInHierarchy(paramString);
      if (localField != null)
      {
        localField.setAccessible(true);
        localObject1 = localField.get(paramObject);
      }
    }catch (Exception localException)
    {
    }
    return localObject1;
  }

  /**
   * Walks up the hierarchy like findFieldInHierarchy, but matches the name and exact parameter
   * types. Returns null when nothing matches, when the method returns void or null, or when it
   * throws. An exception thrown by the invoked method arrives wrapped in InvocationTargetException
   * and is only printed.
   */
  public final Object invokeMethod(Object paramObject, String paramString, Class[] paramArrayOfClass, Object[] paramArrayOfObject)
  {
    Object localObject3 = null;
    try
    {
      Class localObject1 = this.targetClass;
      Method localMethod = null;
      if (this.superLookup)
      {
        localObject1 = this.targetClass.getSuperclass();
        localMethod = null;
      }
      while (true)
      {
        // The chain is exhausted. localMethod is always null here, because a match breaks out of
        // the loop before this point.
        if (localObject1 == null)
        {
          if (localMethod != null)
            break;
          return localObject3;
        }

        localMethod = findMethod(localObject1, paramString, paramArrayOfClass);
        if (localMethod != null)
          break;
        localObject1 = ((Class)localObject1).getSuperclass();
      }
      // Needed to call protected or private methods found on a superclass.
      localMethod.setAccessible(true);
      localObject3 = localMethod.invoke(paramObject, paramArrayOfObject);
    }catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localObject3;
  }

  /**
   * Uses targetClass, so setTarget or setTargetClass must be called first.
   */
  public final Object createInstance(Class[] paramArrayOfClass, Object[] paramArrayOfObject)
  {
    return newInstance(this.targetClass, paramArrayOfClass, paramArrayOfObject);
  }

  /**
   * Only the runtime class is kept. Each subclass holds its own reference to the instance.
   */
  public final void setTarget(Object paramObject)
  {
    this.targetClass = paramObject.getClass();
  }

  /**
   * Does nothing when the field is missing. setInt only works on int or wider primitive fields;
   * other field types throw, and that exception is swallowed.
   */
  public final void putInt(Object paramObject, String paramString, int paramInt)
  {
    try
    {
      Field localField = findFieldInHierarchy(paramString);
      if (localField != null)
      {
        localField.setAccessible(true);
        localField.setInt(paramObject, paramInt);
      }
    }catch (Exception localException)
    {
    }
  }

  public final void putField(Object paramObject1, String paramString, Object paramObject2)
  {
    try
    {
      Field localField = findFieldInHierarchy(paramString);
      if (localField != null)
      {
        localField.setAccessible(true);
        localField.set(paramObject1, paramObject2);
      }
    }catch (Exception localException)
    {
    }
  }

  public final void putBoolean(Object paramObject, String paramString, boolean paramBoolean)
  {
    try
    {
      Field localField = findFieldInHierarchy(paramString);
      if (localField != null)
      {
        localField.setAccessible(true);
        localField.setBoolean(paramObject, paramBoolean);
      }
    }catch (Exception localException)
    {
    }
  }

  protected final void setSuperLookup(boolean paramBoolean)
  {
    this.superLookup = true;
  }

  /**
   * Returns 0 both for a missing field and for a stored 0.
   */
  public final int readInt(Object paramObject, String paramString)
  {
    int i = 0;
    try
    {
      Field localField = findFieldInHierarchy(paramString);
      if (localField != null)
      {
        localField.setAccessible(true);
        i = localField.getInt(paramObject);
      }
    }catch (Exception localException)
    {
    }
    return i;
  }

  public final String getClassName()
  {
    return this.targetClass.getName();
  }

  /**
   * Returns false for a missing field, a non-boolean field or a stored false.
   */
  public final boolean readBoolean(Object paramObject, String paramString)
  {
    boolean bool = false;
    try
    {
      Field localField = findFieldInHierarchy(paramString);
      if (localField != null)
      {
        localField.setAccessible(true);
        bool = localField.getBoolean(paramObject);
      }
    }catch (Exception localException)
    {
    }
    return bool;
  }

  /**
   * Unlike createInstance, this does not override access, so the no-argument constructor must be
   * accessible. Returns null on failure.
   */
  public final Object newTargetInstance()
  {
    //用无参构造函数进行实例化
    Object localObject = null;
    try
    {
      localObject = this.targetClass.newInstance();
    }catch (Exception localException)
    {
    }
    return localObject;
  }

  public final void setTargetClass(String paramString)
  {
    this.targetClass = loadClass(paramString);
  }

  public final boolean hasField(String paramString)
  {
    Field localField = findFieldInHierarchy(paramString);
    boolean bool = false;
    if (localField != null)
      bool = true;
    return bool;
  }
}
