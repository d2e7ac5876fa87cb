/*
 * Value holder for a single ad count. equals compares only adCount, and hashCode uses the same
 * field, so two instances with equal counts are interchangeable as map keys. toString builds its
 * text by appending the count after the "CacheStats(adCount=" prefix with a closing parenthesis.
 */
package com.drabenex.xmediator.core.domain.tracking;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.IntAppender;

public final class CacheStats
{
  public final int adCount;
  
  public CacheStats(int paramInt) {
    this.adCount = paramInt;
  }
  
  @Override
  public final boolean equals(Object paramObject) {
    if (this == paramObject)
      return true; 
    if (!(paramObject instanceof CacheStats))
      return false; 
    return (this.adCount != ((CacheStats)paramObject).adCount) ? false : true;
  }
  
  @Override
  public final int hashCode() {
    return Integer.hashCode(this.adCount);
  }
  
  @Override
  public final String toString() {
    return IntAppender.appendAndClose(new StringBuilder("CacheStats(adCount="), this.adCount, ')');
  }
}
