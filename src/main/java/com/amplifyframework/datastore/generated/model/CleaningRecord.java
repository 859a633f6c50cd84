/*
 * Defines an immutable record holding an operator name and a device identifier string, with
 * Amplify model annotations so the framework can map and query it as a model type. New instances
 * come from the staged Builder, which requires operatorName and then tlogdeviceId before build,
 * and fills in a random UUID when no id was set. justId makes a bare reference that holds only the
 * id. copyOfBuilder seeds a CopyOfBuilder from an existing record so chosen fields can be replaced
 * and a new record built. equals, hashCode and toString all cover the same five fields, including
 * the two read-only timestamps.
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
 * There are two auth rules, PUBLIC and PRIVATE, and each allows all four operations; version and
 * pluralName are carried as model metadata.
 */
@ModelConfig(authRules = {@AuthRule(allow = AuthStrategy.PUBLIC, operations = {ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ}), @AuthRule(allow = AuthStrategy.PRIVATE, operations = {ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ})}, type = Model.Type.USER, version = 1, pluralName = "CleaningRecords")
public final class CleaningRecord implements Model {
  // Each query field pairs the model name with the field name as stored, for building predicates.
  // The stored name tlogdeviceID keeps its capital D, while the getter is getTlogdeviceId.
  public static final QueryField ID = QueryField.field("CleaningRecord", "id");
  public static final QueryField OPERATOR_NAME = QueryField.field("CleaningRecord", "operatorName");
  public static final QueryField TLOGDEVICE_ID = QueryField.field("CleaningRecord", "tlogdeviceID");
  private @ModelField(isRequired = true, targetType="ID") final String id;
  private @ModelField(isRequired = true, targetType="String") final String operatorName;
  private @ModelField(isRequired = true, targetType="String") final String tlogdeviceID;
  // The constructor never assigns the two timestamps, so they stay null on every instance created
  // in this class.
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") Temporal.DateTime createdAt;
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") Temporal.DateTime updatedAt;
  public String getId() {
      return id;
  }
  
  public String getOperatorName() {
      return operatorName;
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
  
  // This deprecated identifier hook returns the plain id string, the same single key that
  // CleaningRecordIdentifier wraps.
  @Override
  @Deprecated
   public String resolveIdentifier() {
      return id;
  }
  
  // The constructor is private, so callers must go through builder or justId; it stores the values
  // as given, with no checks.
  private CleaningRecord(String id, String operatorName, String tlogdeviceID) {
    this.id = id;
    this.operatorName = operatorName;
    this.tlogdeviceID = tlogdeviceID;
  }
  
  @Override
   public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
      CleaningRecord cleaningRecord = (CleaningRecord) obj;
      // ObjectsCompat.equals treats two nulls as equal, so two justId references with the same id
      // compare equal.
      return ObjectsCompat.equals(getId(), cleaningRecord.getId()) &&
              ObjectsCompat.equals(getOperatorName(), cleaningRecord.getOperatorName()) &&
              ObjectsCompat.equals(getTlogdeviceId(), cleaningRecord.getTlogdeviceId()) &&
              ObjectsCompat.equals(getCreatedAt(), cleaningRecord.getCreatedAt()) &&
              ObjectsCompat.equals(getUpdatedAt(), cleaningRecord.getUpdatedAt());
      }
  }
  
  @Override
   public int hashCode() {
    // The hash is taken over the concatenated field text, with nulls appended as the word null.
    // For example, id a, operatorName b, tlogdeviceID c and null timestamps hash the string
    // abcnullnull. Equal records give equal strings, which keeps hashCode consistent with equals.
    return new StringBuilder()
      .append(getId())
      .append(getOperatorName())
      .append(getTlogdeviceId())
      .append(getCreatedAt())
      .append(getUpdatedAt())
      .toString()
      .hashCode();
  }
  
  @Override
   public String toString() {
    return new StringBuilder()
      .append("CleaningRecord {")
      .append("id=" + String.valueOf(getId()) + ", ")
      .append("operatorName=" + String.valueOf(getOperatorName()) + ", ")
      .append("tlogdeviceID=" + String.valueOf(getTlogdeviceId()) + ", ")
      .append("createdAt=" + String.valueOf(getCreatedAt()) + ", ")
      .append("updatedAt=" + String.valueOf(getUpdatedAt()))
      .append("}")
      .toString();
  }
  
  // The return type is the first step, so the compiler enforces operatorName, then tlogdeviceId,
  // before build or id can be called.
  public static OperatorNameStep builder() {
      return new Builder();
  }
  
  /**
   * Returns an instance of this model with only its ID populated, for referring to an existing item.
   * @param id the id of the existing item this instance will represent
   * @return an instance of this model with only ID populated
   */
  public static CleaningRecord justId(String id) {
    return new CleaningRecord(
      id,
      null,
      null
    );
  }
  
  // The copy carries over the current id, so a record built from it keeps the same identity. On a
  // justId instance this throws NullPointerException, because the other fields are null.
  public CopyOfBuilder copyOfBuilder() {
    return new CopyOfBuilder(id,
      operatorName,
      tlogdeviceID);
  }
  public interface OperatorNameStep {
    TlogdeviceIdStep operatorName(String operatorName);
  }
  

  public interface TlogdeviceIdStep {
    BuildStep tlogdeviceId(String tlogdeviceID);
  }
  

  // In the final stage, id is optional and may be called any number of times before build.
  public interface BuildStep {
    CleaningRecord build();
    BuildStep id(String id);
  }
  

  public static class Builder implements OperatorNameStep, TlogdeviceIdStep, BuildStep {
    private String id;
    private String operatorName;
    private String tlogdeviceID;
    public Builder() {
      
    }
    
    private Builder(String id, String operatorName, String tlogdeviceID) {
      this.id = id;
      this.operatorName = operatorName;
      this.tlogdeviceID = tlogdeviceID;
    }
    
    @Override
     public CleaningRecord build() {
        // A null id becomes a fresh random UUID string, so each build without id gets a new
        // identity.
        String id = this.id != null ? this.id : UUID.randomUUID().toString();
        
        return new CleaningRecord(
          id,
          operatorName,
          tlogdeviceID);
    }
    
    @Override
     public TlogdeviceIdStep operatorName(String operatorName) {
        // A null value is rejected here with NullPointerException, because the field is required.
        Objects.requireNonNull(operatorName);
        this.operatorName = operatorName;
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
  

  // This is an inner, non-static class, so it can only be created through an existing record's
  // copyOfBuilder.
  public final class CopyOfBuilder extends Builder {
    private CopyOfBuilder(String id, String operatorName, String tlogdeviceId) {
      super(id, operatorName, tlogdeviceId);
      Objects.requireNonNull(operatorName);
      Objects.requireNonNull(tlogdeviceId);
    }
    
    /**
     * The covariant overrides keep the CopyOfBuilder type, so setters can chain in any order. The
     * cast holds because the parent method returns this.
     */
    @Override
     public CopyOfBuilder operatorName(String operatorName) {
      return (CopyOfBuilder) super.operatorName(operatorName);
    }
    
    @Override
     public CopyOfBuilder tlogdeviceId(String tlogdeviceId) {
      return (CopyOfBuilder) super.tlogdeviceId(tlogdeviceId);
    }
  }
  

  // This identifier wraps the single id key; the fixed serialVersionUID keeps its serialized form
  // stable.
  public static class CleaningRecordIdentifier extends ModelIdentifier<CleaningRecord> {
    private static final long serialVersionUID = 1L;
    public CleaningRecordIdentifier(String id) {
      super(id);
    }
  }
  
}
