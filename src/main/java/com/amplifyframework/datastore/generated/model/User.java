/*
 * Holds one user record as an Amplify model. The id, email and a list of DeviceToken entries are
 * set once through the private constructor, while createdAt and updatedAt have no getters here.
 * New values come through the builder chain: copyOfBuilder seeds a CopyOfBuilder with the current
 * id, email and token list, deviceToken replaces the list, and build makes a new User and leaves
 * this one unchanged. equals, hashCode and toString read the two timestamps directly because they
 * have no getters.
 */
package com.amplifyframework.datastore.generated.model;

import static com.amplifyframework.core.model.query.predicate.QueryField.field;

import androidx.core.util.ObjectsCompat;

import com.amplifyframework.core.model.AuthStrategy;
import com.amplifyframework.core.model.Model;
import com.amplifyframework.core.model.ModelOperation;
import com.amplifyframework.core.model.annotations.AuthRule;
import com.amplifyframework.core.model.annotations.ModelConfig;
import com.amplifyframework.core.model.annotations.ModelField;
import com.amplifyframework.core.model.query.predicate.QueryField;
import com.amplifyframework.core.model.temporal.Temporal;

import java.util.List;
import java.util.Objects;

/** This is an auto generated class representing the User type in your schema. */
@SuppressWarnings("all")
@ModelConfig(pluralName = "Users", type = Model.Type.USER, version = 1, authRules = {
  @AuthRule(allow = AuthStrategy.PUBLIC, operations = { ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ }),
  @AuthRule(allow = AuthStrategy.PRIVATE, operations = { ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ })
})
public final class User implements Model {
  public static final QueryField ID = field("User", "id");
  public static final QueryField EMAIL = field("User", "email");
  public static final QueryField DEVICE_TOKEN = field("User", "deviceToken");
  private @ModelField(isRequired = true, targetType="ID") final String id;
  private @ModelField(isRequired = true, targetType="String") final String email;
  // The list passed to the constructor is stored as given, so later changes to the caller's list
  // show through getDeviceToken, equals and hashCode.
  private @ModelField(targetType="DeviceToken") final List<DeviceToken> deviceToken;
  // Neither final nor assigned here, so, like updatedAt, it stays null unless set from outside
  // this class.
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") Temporal.DateTime createdAt;
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") Temporal.DateTime updatedAt;
  @Override
  @Deprecated
  public String resolveIdentifier() {
      return id;
  }
  
  public String getId() {
      return id;
  }
  
  public String getEmail() {
      return email;
  }
  
  public List<DeviceToken> getDeviceToken() {
      return deviceToken;
  }
  
  private User(String id, String email, List<DeviceToken> deviceToken) {
    this.id = id;
    this.email = email;
    this.deviceToken = deviceToken;
  }
  
  @Override
   public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
      User user = (User) obj;
      return ObjectsCompat.equals(getId(), user.getId()) &&
              ObjectsCompat.equals(getEmail(), user.getEmail()) &&
              ObjectsCompat.equals(getDeviceToken(), user.getDeviceToken()) &&
              ObjectsCompat.equals(createdAt, user.createdAt) &&
              ObjectsCompat.equals(updatedAt, user.updatedAt);
      }
  }
  
  @Override
   public int hashCode() {
    // The token list contributes its own toString text, so two users whose lists print the same
    // text and whose other fields match hash the same.
    return new StringBuilder()
      .append(getId())
      .append(getEmail())
      .append(getDeviceToken())
      .append(createdAt)
      .append(updatedAt)
      .toString()
      .hashCode();
  }
  
  @Override
   public String toString() {
    return new StringBuilder()
      .append("User {")
      .append("id=" + String.valueOf(getId()) + ", ")
      .append("email=" + String.valueOf(getEmail()) + ", ")
      .append("deviceToken=" + String.valueOf(getDeviceToken()) + ", ")
      .append("createdAt=" + String.valueOf(createdAt) + ", ")
      .append("updatedAt=" + String.valueOf(updatedAt))
      .append("}")
      .toString();
  }
  
  // Carries over only id, email and the token list; the timestamps are not passed on, so a User
  // built from this builder has both null.
  public CopyOfBuilder copyOfBuilder() {
    return new CopyOfBuilder(id,
      email,
      deviceToken);
  }
  // The one optional step: deviceToken may be called any number of times before build, and the
  // last call wins.
  public interface BuildStep {
    User build();
    BuildStep deviceToken(List<DeviceToken> deviceToken);
  }
  

  // Its constructor is private; in this class new instances come only from CopyOfBuilder through
  // super.
  public static class Builder implements BuildStep {
    private String id;
    private String email;
    private List<DeviceToken> deviceToken;
    private Builder(String id, String email, List<DeviceToken> deviceToken) {
      this.id = id;
      this.email = email;
      this.deviceToken = deviceToken;
    }
    
    @Override
     public User build() {
        // The held values go straight to the User constructor with no required-field check, so a
        // null id reaches the new User unchanged.
        return new User(
          id,
          email,
          deviceToken);
    }
    
    /**
     * @param deviceToken deviceToken
     * @return Current Builder instance, for fluent method chaining
     */
    @Override
     public BuildStep deviceToken(List<DeviceToken> deviceToken) {
        // Replaces any earlier list rather than adding to it, and returns this builder so calls
        // can chain.
        this.deviceToken = deviceToken;
        return this;
    }
  }
  

  public final class CopyOfBuilder extends Builder {
    private CopyOfBuilder(String id, String email, List<DeviceToken> deviceToken) {
      super(id, email, deviceToken);
      // Runs after super has stored the values, so copying a User whose email is null throws
      // NullPointerException before any builder is returned.
      Objects.requireNonNull(email);
    }
    
    @Override
     public CopyOfBuilder deviceToken(List<DeviceToken> deviceToken) {
      // The cast holds because super.deviceToken returns this, which is this CopyOfBuilder;
      // chained calls therefore keep the narrower type.
      return (CopyOfBuilder) super.deviceToken(deviceToken);
    }
  }
  
}
