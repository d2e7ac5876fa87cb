/*
 * Value holder for one test-device flag. equals and hashCode both use only isTestDevice, so any
 * two instances with the same flag are equal. toString yields, for example,
 * "TestDeviceSettings(isTestDevice=true)".
 */
package com.drabenex.xmediator.core.domain.tracking;

public final class TestDeviceSettings
{
  public final boolean isTestDevice;
  
  public TestDeviceSettings(boolean paramBoolean) {
    this.isTestDevice = paramBoolean;
  }
  
  @Override
  public final boolean equals(Object paramObject) {
    if (this == paramObject)
      return true; 
    if (!(paramObject instanceof TestDeviceSettings))
      return false; 
    return (this.isTestDevice != ((TestDeviceSettings)paramObject).isTestDevice) ? false : true;
  }
  
  @Override
  public final int hashCode() {
    return Boolean.hashCode(this.isTestDevice);
  }
  
  @Override
  public final String toString() {
    return "TestDeviceSettings(isTestDevice=" + this.isTestDevice + ')';
  }
}
