/*
 * Base of the accessors in this package. It holds one target class, set from an object by
 * setTarget or by name through setTargetClass, and reflectively reads and writes fields, calls
 * methods and builds instances of that class. Lookups walk from the target class, or from its
 * superclass when superLookup is on, up through each superclass with getDeclared calls, so
 * non-public members are reached; setAccessible is applied before each use. Failures are
 * swallowed: reads give null, 0 or false, writes do nothing, and invokeMethod prints the stack
 * trace and returns null. The instance to act on is passed to each call, not stored here.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector
{
  /**
   * Used only by loadClass. When it is null, Class.forName resolves names with the loader that
   * defined Reflector.
   */
  private ClassLoader classLoader = null;
  //被反射的类
  private Class targetClass = null;

  /**
   * When true, field and method searches skip the target class and start at its superclass.
   */
  private boolean superLookup = false;

  public Reflector()
  {
  }

  public Reflector(ClassLoader classLoader)
  {
    this.classLoader = classLoader;
  }

  /**
   * Returns null for a name that cannot be resolved, so targetClass can be null after
   * setTargetClass.
   */
  private Class loadClass(String className)
  {
    Class localClass = null;
    try
    {
      //根据类名取得类
      if (this.classLoader != null)
        localClass = this.classLoader.loadClass(className);
      else
        localClass = Class.forName(className);
    }catch (ClassNotFoundException localClassNotFoundException)
    {
    }
    return localClass;
  }

  /**
   * getDeclaredConstructor matches only constructors declared on type, with exact parameter
   * types. A null type array selects the no-argument constructor. Returns null on any failure,
   * including an exception thrown by the constructor itself.
   */
  private static Object newInstance(Class type, Class[] parameterTypes, Object[] args)
  {
    Object instance = null;
    try
    {
      Constructor localConstructor = type.getDeclaredConstructor(parameterTypes);
      //设置是否忽略权限检查
      localConstructor.setAccessible(true);
      //在Java中实例生成通过调用Constructor类实例（构造函数）的newInstance()函数
      instance = localConstructor.newInstance(args);
    }catch (Exception localException)
    {
    }
    return instance;
  }

  /**
   * Searches only fields declared directly on type; findFieldInHierarchy handles inherited
   * ones. A missing field gives null, not an exception.
   */
  private static Field findField(Class type, String name)
  {
    Field localField = null;
    try
    {
      //得到类的所在字段实例Field
      localField = type.getDeclaredField(name);
    }catch (Exception localException)
    {
    }
    return localField;
  }

  /**
   * Matches the name and exact parameter types on this one class only; null types mean no
   * parameters. A missing method gives null.
   */
  private static Method findMethod(Class type, String name, Class[] parameterTypes)
  {
    Method localMethod = null;
    try
    {
      //根据方法名取得方法
      localMethod = type.getDeclaredMethod(name, parameterTypes);
    }catch (Exception localException)
    {
    }
    return localMethod;
  }

  private Field findFieldInHierarchy(String name)
  {
    Class type = this.targetClass;
    // Example: for a target of class P that extends Activity, with superLookup on, the search
    // tries Activity, then its superclasses up to Object, and never P. A null targetClass makes
    // this line throw NullPointerException.
    if (this.superLookup)
      type = this.targetClass.getSuperclass();
    while (true)
    {
      if (type == null)
        return null;
      Field localField = findField(type, name);
      if (localField != null)
        return localField;
      type = type.getSuperclass();
    }
  }

  public final Object readField(Object target, String name)
  {
    Object value = null;
    try
    {
      Field localField = findFieldInHierarchy(name);
      if (localField != null)
      {
        localField.setAccessible(true);
        // For a static field the target is ignored. For an instance field, a target of the wrong
        // class throws, and the read then returns null.
        value = localField.get(target);
      }
    }catch (Exception localException)
    {
    }
    return value;
  }

  public final Object invokeMethod(Object target, String name, Class[] parameterTypes, Object[] args)
  {
    Object result = null;
    try
    {
      Class type = this.targetClass;
      Method localMethod = null;
      if (this.superLookup)
      {
        type = this.targetClass.getSuperclass();
        localMethod = null;
      }
      while (true)
      {
        // Reaching the top of the hierarchy without a match returns null without invoking
        // anything.
        if (type == null)
        {
          if (localMethod != null)
            break;
          return result;
        }

        localMethod = findMethod(type, name, parameterTypes);
        if (localMethod != null)
          break;
        type = type.getSuperclass();
      }
      localMethod.setAccessible(true);
      // invoke dispatches virtually for non-private methods, so a subclass override runs even when
      // the search began higher up. An exception thrown by the method arrives wrapped, is printed,
      // and leaves result null.
      result = localMethod.invoke(target, args);
    }catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return result;
  }

  public final Object createInstance(Class[] parameterTypes, Object[] args)
  {
    // Constructors are not inherited, so only targetClass itself is searched, whatever superLookup
    // says.
    return newInstance(this.targetClass, parameterTypes, args);
  }

  public final void setTarget(Object target)
  {
    // Takes the runtime class of the object; a null target throws NullPointerException here.
    this.targetClass = target.getClass();
  }

  public final void putInt(Object target, String name, int value)
  {
    try
    {
      Field localField = findFieldInHierarchy(name);
      if (localField != null)
      {
        localField.setAccessible(true);
        // setInt rejects a field that cannot hold an int, such as a boolean field; the exception
        // is swallowed.
        localField.setInt(target, value);
      }
    }catch (Exception localException)
    {
    }
  }

  public final void putField(Object target, String name, Object value)
  {
    try
    {
      Field localField = findFieldInHierarchy(name);
      if (localField != null)
      {
        localField.setAccessible(true);
        // set unboxes wrappers for primitive fields. A value of an incompatible type is rejected
        // and the field stays unchanged.
        localField.set(target, value);
      }
    }catch (Exception localException)
    {
    }
  }

  public final void putBoolean(Object target, String name, boolean value)
  {
    try
    {
      Field localField = findFieldInHierarchy(name);
      if (localField != null)
      {
        localField.setAccessible(true);
        localField.setBoolean(target, value);
      }
    }catch (Exception localException)
    {
    }
  }

  protected final void setSuperLookup(boolean superLookup)
  {
    this.superLookup = true;
  }

  public final int readInt(Object target, String name)
  {
    int i = 0;
    try
    {
      Field localField = findFieldInHierarchy(name);
      if (localField != null)
      {
        localField.setAccessible(true);
        // getInt widens byte, short and char fields, but a long field throws, which gives 0.
        i = localField.getInt(target);
      }
    }catch (Exception localException)
    {
    }
    return i;
  }

  public final String getClassName()
  {
    // Throws NullPointerException when no class has been set or loaded.
    return this.targetClass.getName();
  }

  public final boolean readBoolean(Object target, String name)
  {
    boolean bool = false;
    try
    {
      Field localField = findFieldInHierarchy(name);
      if (localField != null)
      {
        localField.setAccessible(true);
        bool = localField.getBoolean(target);
      }
    }catch (Exception localException)
    {
    }
    return bool;
  }

  public final Object newTargetInstance()
  {
    //用无参构造函数进行实例化
    Object instance = null;
    try
    {
      // Class.newInstance needs a no-argument constructor that is accessible from here. Unlike
      // createInstance, no setAccessible call is made.
      instance = this.targetClass.newInstance();
    }catch (Exception localException)
    {
    }
    return instance;
  }

  public final void setTargetClass(String className)
  {
    // If loadClass cannot resolve the name, targetClass becomes null, and later lookups then find
    // nothing.
    this.targetClass = loadClass(className);
  }

  public final boolean hasField(String name)
  {
    // Unlike the read and write methods, this has no catch, so an exception from the search
    // reaches the caller.
    Field localField = findFieldInHierarchy(name);
    boolean bool = false;
    if (localField != null)
      bool = true;
    return bool;
  }
}
