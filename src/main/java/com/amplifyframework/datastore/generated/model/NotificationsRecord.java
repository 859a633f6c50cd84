/*
 * Defines an immutable record of a sub_id, a notification message and a device identifier string,
 * annotated so the Amplify DataStore can map, query and authorize it as a model type. Records are
 * made through a staged Builder, which demands subId, notificationMessage and tlogdeviceId in that
 * order and generates a random UUID when no id was given. justId makes a bare reference instead.
 * copyOfBuilder starts a CopyOfBuilder from an existing record so fields can be replaced before
 * building again. equals, hashCode and toString all cover the same six fields, including the two
 * read-only timestamps.
 */
package com.amplifyframework.datastore.generated.model;

import androidx.core.util.ObjectsCompat;

import com.amplifyframework.core.model.AuthStrategy;
import com.amplifyframework.core.model.Model;
import com.amplifyframework.core.model.ModelIdentifier;
import com.amplifyframework.core.model.ModelOperation;
import com.amplifyframework.core.model.annotations.AuthRule;
import com.amplifyframework.core.model.annotations.ModelConfig;
import com.amplifyframework.core.model.annotations.ModelField;
import com.amplifyframework.core.model.query.predicate.QueryField;
import com.amplifyframework.core.model.temporal.Temporal;

import java.util.Objects;
import java.util.UUID;

/**
 * There are two rules, PUBLIC and PRIVATE, and each permits all four operations; pluralName names
 * the collection.
 */
@ModelConfig(authRules = {@AuthRule(allow = AuthStrategy.PUBLIC, operations = {ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ}), @AuthRule(allow = AuthStrategy.PRIVATE, operations = {ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ})}, type = Model.Type.USER, version = 1, pluralName = "NotificationsRecords")
public final class NotificationsRecord implements Model {
  public static final QueryField ID = QueryField.field("NotificationsRecord", "id");
  // The stored field name is sub_id, with an underscore, while the getter and builder step use
  // subId; predicates built from this constant use the underscored name.
  public static final QueryField SUB_ID = QueryField.field("NotificationsRecord", "sub_id");
  public static final QueryField NOTIFICATION_MESSAGE = QueryField.field("NotificationsRecord", "notificationMessage");
  public static final QueryField TLOGDEVICE_ID = QueryField.field("NotificationsRecord", "tlogdeviceID");
  private @ModelField(isRequired = true, targetType="ID") final String id;
  private @ModelField(isRequired = true, targetType="String") final String sub_id;
  private @ModelField(isRequired = true, targetType="String") final String notificationMessage;
  private @ModelField(isRequired = true, targetType="String") final String tlogdeviceID;
  // The timestamps are never passed to the constructor, so they remain null on every instance
  // created here.
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") Temporal.DateTime createdAt;
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") Temporal.DateTime updatedAt;
  public String getId() {
      return id;
  }
  
  public String getSubId() {
      return sub_id;
  }
  
  public String getNotificationMessage() {
      return notificationMessage;
  }
  
  public String getTlogdeviceId() {
      return tlogdeviceID;
  }
  
  public Temporal.DateTime getCreatedAt() {
      return createdAt;
  }
  
  public Temporal.DateTime getUpdatedAt() {
      return updatedAt;
  }
  
  @Override
  @Deprecated
   public String resolveIdentifier() {
      return id;
  }
  
  // The constructor is private and stores its arguments unchecked, which lets justId pass nulls
  // for the three required strings.
  private NotificationsRecord(String id, String sub_id, String notificationMessage, String tlogdeviceID) {
    this.id = id;
    this.sub_id = sub_id;
    this.notificationMessage = notificationMessage;
    this.tlogdeviceID = tlogdeviceID;
  }
  
  @Override
   public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
      NotificationsRecord notificationsRecord = (NotificationsRecord) obj;
      // The comparisons tolerate nulls, so two justId references with the same id are equal.
      return ObjectsCompat.equals(getId(), notificationsRecord.getId()) &&
              ObjectsCompat.equals(getSubId(), notificationsRecord.getSubId()) &&
              ObjectsCompat.equals(getNotificationMessage(), notificationsRecord.getNotificationMessage()) &&
              ObjectsCompat.equals(getTlogdeviceId(), notificationsRecord.getTlogdeviceId()) &&
              ObjectsCompat.equals(getCreatedAt(), notificationsRecord.getCreatedAt()) &&
              ObjectsCompat.equals(getUpdatedAt(), notificationsRecord.getUpdatedAt());
      }
  }
  
  @Override
   public int hashCode() {
    // For example, id i, sub_id s, message m, device d and null timestamps hash the string
    // ismdnullnull. Equal records give equal strings, which matches equals.
    return new StringBuilder()
      .append(getId())
      .append(getSubId())
      .append(getNotificationMessage())
      .append(getTlogdeviceId())
      .append(getCreatedAt())
      .append(getUpdatedAt())
      .toString()
      .hashCode();
  }
  
  @Override
   public String toString() {
    // The labels use the stored names sub_id and tlogdeviceID, and null fields print as null.
    return new StringBuilder()
      .append("NotificationsRecord {")
      .append("id=" + String.valueOf(getId()) + ", ")
      .append("sub_id=" + String.valueOf(getSubId()) + ", ")
      .append("notificationMessage=" + String.valueOf(getNotificationMessage()) + ", ")
      .append("tlogdeviceID=" + String.valueOf(getTlogdeviceId()) + ", ")
      .append("createdAt=" + String.valueOf(getCreatedAt()) + ", ")
      .append("updatedAt=" + String.valueOf(getUpdatedAt()))
      .append("}")
      .toString();
  }
  
  // The return type is the first step, so the compiler enforces subId, notificationMessage and
  // tlogdeviceId, then build or id.
  public static SubIdStep builder() {
      return new Builder();
  }
  
  /**
   * Returns an instance of this model with only its ID populated, for referring to an existing item.
   * @param id the id of the existing item this instance will represent
   * @return an instance of this model with only ID populated
   */
  public static NotificationsRecord justId(String id) {
    // Only the id is set; calling copyOfBuilder on the result throws NullPointerException in the
    // CopyOfBuilder constructor.
    return new NotificationsRecord(
      id,
      null,
      null,
      null
    );
  }
  
  // The copy carries over the current id, so records built from it keep this record's identity.
  public CopyOfBuilder copyOfBuilder() {
    return new CopyOfBuilder(id,
      sub_id,
      notificationMessage,
      tlogdeviceID);
  }
  public interface SubIdStep {
    NotificationMessageStep subId(String subId);
  }
  

  public interface NotificationMessageStep {
    TlogdeviceIdStep notificationMessage(String notificationMessage);
  }
  

  public interface TlogdeviceIdStep {
    BuildStep tlogdeviceId(String tlogdeviceID);
  }
  

  // In the final stage, id is optional and is only needed to refer to an existing item.
  public interface BuildStep {
    NotificationsRecord build();
    BuildStep id(String id);
  }
  

  public static class Builder implements SubIdStep, NotificationMessageStep, TlogdeviceIdStep, BuildStep {
    private String id;
    private String sub_id;
    private String notificationMessage;
    private String tlogdeviceID;
    public Builder() {
      
    }
    
    private Builder(String id, String sub_id, String notificationMessage, String tlogdeviceID) {
      this.id = id;
      this.sub_id = sub_id;
      this.notificationMessage = notificationMessage;
      this.tlogdeviceID = tlogdeviceID;
    }
    
    @Override
     public NotificationsRecord build() {
        // When id was never set, or was set to null, a new random UUID string is used.
        String id = this.id != null ? this.id : UUID.randomUUID().toString();
        
        return new NotificationsRecord(
          id,
          sub_id,
          notificationMessage,
          tlogdeviceID);
    }
    
    @Override
     public NotificationMessageStep subId(String subId) {
        // Each required step fails fast with NullPointerException when given null.
        Objects.requireNonNull(subId);
        this.sub_id = subId;
        return this;
    }
    
    @Override
     public TlogdeviceIdStep notificationMessage(String notificationMessage) {
        Objects.requireNonNull(notificationMessage);
        this.notificationMessage = notificationMessage;
        return this;
    }
    
    @Override
     public BuildStep tlogdeviceId(String tlogdeviceId) {
        Objects.requireNonNull(tlogdeviceId);
        this.tlogdeviceID = tlogdeviceId;
        return this;
    }
    
    /**
     * WARNING: Do not set ID when creating a new object. Leave this blank and one will be auto generated for you.
     * This should only be set when referring to an already existing object.
     * @param id id
     * @return Current Builder instance, for fluent method chaining
     */
    @Override
    public BuildStep id(String id) {
        this.id = id;
        return this;
    }
  }
  

  // This inner class is tied to an enclosing record and can only be reached through copyOfBuilder.
  public final class CopyOfBuilder extends Builder {
    private CopyOfBuilder(String id, String subId, String notificationMessage, String tlogdeviceId) {
      super(id, sub_id, notificationMessage, tlogdeviceId);
      // The checks run after the super call and test the constructor arguments, all of which come
      // from the source record.
      Objects.requireNonNull(subId);
      Objects.requireNonNull(notificationMessage);
      Objects.requireNonNull(tlogdeviceId);
    }
    
    /**
     * The covariant overrides keep the CopyOfBuilder type, so setters can chain in any order. The
     * cast holds because the parent method returns this.
     */
    @Override
     public CopyOfBuilder subId(String subId) {
      return (CopyOfBuilder) super.subId(subId);
    }
    
    @Override
     public CopyOfBuilder notificationMessage(String notificationMessage) {
      return (CopyOfBuilder) super.notificationMessage(notificationMessage);
    }
    
    @Override
     public CopyOfBuilder tlogdeviceId(String tlogdeviceId) {
      return (CopyOfBuilder) super.tlogdeviceId(tlogdeviceId);
    }
  }
  

  // This single-key identifier holds the id; the fixed serialVersionUID keeps its serialized form
  // stable.
  public static class NotificationsRecordIdentifier extends ModelIdentifier<NotificationsRecord> {
    private static final long serialVersionUID = 1L;
    public NotificationsRecordIdentifier(String id) {
      super(id);
    }
  }
  
}
