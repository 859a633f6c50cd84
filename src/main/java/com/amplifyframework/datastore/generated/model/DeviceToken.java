/*
 * Holds an immutable value of three fields: a token string, a MobileType and a mobile id. Equality
 * compares the fields, and the hash is built from their concatenated text. Unlike the model
 * records, it has no framework annotations and no id. Its public constructor accepts nulls, while
 * the staged Builder rejects them and requires token, then mobileType, then mobileId before build.
 * copyOfBuilder starts a CopyOfBuilder from an existing value so chosen fields can be swapped.
 */
package com.amplifyframework.datastore.generated.model;

import androidx.core.util.ObjectsCompat;

import java.util.Objects;

public final class DeviceToken {
  private final String token;
  private final MobileType mobileType;
  private final String mobileId;
  public String getToken() {
      return token;
  }
  
  public MobileType getMobileType() {
      return mobileType;
  }
  
  public String getMobileId() {
      return mobileId;
  }
  
  /**
   * The constructor is public and unchecked, so creating a value directly skips the builder's
   * non-null checks.
   */
  public DeviceToken(String token, MobileType mobileType, String mobileId) {
    this.token = token;
    this.mobileType = mobileType;
    this.mobileId = mobileId;
  }
  
  @Override
   public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
      DeviceToken deviceToken = (DeviceToken) obj;
      return ObjectsCompat.equals(getToken(), deviceToken.getToken()) &&
              ObjectsCompat.equals(getMobileType(), deviceToken.getMobileType()) &&
              ObjectsCompat.equals(getMobileId(), deviceToken.getMobileId());
      }
  }
  
  @Override
   public int hashCode() {
    // The hash concatenates the three parts, with the enum contributing its name. For example,
    // token t, ANDROID and id 7 hash the string tANDROID7.
    return new StringBuilder()
      .append(getToken())
      .append(getMobileType())
      .append(getMobileId())
      .toString()
      .hashCode();
  }
  
  /**
   * The return type is the first step, which fixes the order token, mobileType, mobileId, then
   * build.
   */
  public static TokenStep builder() {
      return new Builder();
  }
  
  public CopyOfBuilder copyOfBuilder() {
    return new CopyOfBuilder(token,
      mobileType,
      mobileId);
  }
  public interface TokenStep {
    MobileTypeStep token(String token);
  }
  

  public interface MobileTypeStep {
    MobileIdStep mobileType(MobileType mobileType);
  }
  

  public interface MobileIdStep {
    BuildStep mobileId(String mobileId);
  }
  

  public interface BuildStep {
    DeviceToken build();
  }
  

  public static class Builder implements TokenStep, MobileTypeStep, MobileIdStep, BuildStep {
    private String token;
    private MobileType mobileType;
    private String mobileId;
    public Builder() {
      
    }
    
    private Builder(String token, MobileType mobileType, String mobileId) {
      this.token = token;
      this.mobileType = mobileType;
      this.mobileId = mobileId;
    }
    
    /**
     * There are no checks here, because values that came through the steps are already non-null.
     */
    @Override
     public DeviceToken build() {
        return new DeviceToken(
          token,
          mobileType,
          mobileId);
    }
    
    @Override
     public MobileTypeStep token(String token) {
        Objects.requireNonNull(token);
        this.token = token;
        return this;
    }
    
    @Override
     public MobileIdStep mobileType(MobileType mobileType) {
        Objects.requireNonNull(mobileType);
        this.mobileType = mobileType;
        return this;
    }
    
    @Override
     public BuildStep mobileId(String mobileId) {
        Objects.requireNonNull(mobileId);
        this.mobileId = mobileId;
        return this;
    }
  }
  

  /**
   * The constructor requires all three values to be non-null, so a DeviceToken created by the
   * constructor with a null field cannot be copied. The overrides return CopyOfBuilder so setters
   * can chain in any order.
   */
  public final class CopyOfBuilder extends Builder {
    private CopyOfBuilder(String token, MobileType mobileType, String mobileId) {
      super(token, mobileType, mobileId);
      Objects.requireNonNull(token);
      Objects.requireNonNull(mobileType);
      Objects.requireNonNull(mobileId);
    }
    
    @Override
     public CopyOfBuilder token(String token) {
      return (CopyOfBuilder) super.token(token);
    }
    
    @Override
     public CopyOfBuilder mobileType(MobileType mobileType) {
      return (CopyOfBuilder) super.mobileType(mobileType);
    }
    
    @Override
     public CopyOfBuilder mobileId(String mobileId) {
      return (CopyOfBuilder) super.mobileId(mobileId);
    }
  }
  
}
