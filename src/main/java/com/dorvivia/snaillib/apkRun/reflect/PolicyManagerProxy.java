/*
 * Sets this Reflector's target class to com.android.internal.policy.PhoneLayoutInflater, loaded
 * with Class.forName.
 */
package com.dorvivia.snaillib.apkRun.reflect;

public final class PolicyManagerProxy extends Reflector
{
  public PolicyManagerProxy()
  {
    setTargetClass("com.android.internal.policy.PhoneLayoutInflater");
  }
}
