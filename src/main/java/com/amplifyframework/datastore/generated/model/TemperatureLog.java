/*
 * Holds one temperature reading as an Amplify model record. The id, temperature, device id and
 * creation text are fixed through the private constructor, while updatedAt has only a getter here.
 * The static QueryField constants name the same fields for building query predicates against the
 * "TemperatureLog" model. equals, hashCode and toString all read through the getters and cover all
 * five fields, so two records that differ only in updatedAt are unequal.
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

/** This is an auto generated class representing the TemperatureLog type in your schema. */
@SuppressWarnings("all")
@ModelConfig(pluralName = "TemperatureLogs", type = Model.Type.USER, version = 1, authRules = {
  @AuthRule(allow = AuthStrategy.PUBLIC, operations = { ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ }),
  @AuthRule(allow = AuthStrategy.PRIVATE, operations = { ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ })
})
public final class TemperatureLog implements Model {
  // Each constant pairs the model name with the stored field name, so "tlogdeviceID" keeps that
  // exact casing even though the getter is spelled getTlogdeviceId.
  public static final QueryField ID = field("TemperatureLog", "id");
  public static final QueryField TEMP = field("TemperatureLog", "temp");
  public static final QueryField TLOGDEVICE_ID = field("TemperatureLog", "tlogdeviceID");
  public static final QueryField CREATED_AT = field("TemperatureLog", "createdAt");
  private @ModelField(isRequired = true, targetType="ID") final String id;
  private @ModelField(isRequired = true, targetType="Float") final Double temp;
  private @ModelField(isRequired = true, targetType="ID") final String tlogdeviceID;
  // Typed as a plain String with target type "String", so equals compares it by exact text, not as
  // a point in time.
  private @ModelField(targetType="String") final String createdAt;
  // Neither final nor assigned by the constructor, so it stays null unless something outside this
  // class sets it.
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") Temporal.DateTime updatedAt;
  @Override
  @Deprecated
  public String resolveIdentifier() {
      // Deprecated identifier hook that returns the same id as getId.
      return id;
  }
  
  public String getId() {
      return id;
  }
  
  public Double getTemp() {
      return temp;
  }
  
  public String getTlogdeviceId() {
      return tlogdeviceID;
  }
  
  public String getCreatedAt() {
      return createdAt;
  }
  
  public Temporal.DateTime getUpdatedAt() {
      return updatedAt;
  }
  
  private TemperatureLog(String id, Double temp, String tlogdeviceID, String createdAt) {
    this.id = id;
    this.temp = temp;
    this.tlogdeviceID = tlogdeviceID;
    this.createdAt = createdAt;
  }
  
  @Override
   public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
      TemperatureLog temperatureLog = (TemperatureLog) obj;
      // ObjectsCompat.equals treats two nulls as equal, so two records missing the same optional
      // field still match on it.
      return ObjectsCompat.equals(getId(), temperatureLog.getId()) &&
              ObjectsCompat.equals(getTemp(), temperatureLog.getTemp()) &&
              ObjectsCompat.equals(getTlogdeviceId(), temperatureLog.getTlogdeviceId()) &&
              ObjectsCompat.equals(getCreatedAt(), temperatureLog.getCreatedAt()) &&
              ObjectsCompat.equals(getUpdatedAt(), temperatureLog.getUpdatedAt());
      }
  }
  
  @Override
   public int hashCode() {
    // Concatenates the text of all five values and hashes the result, with a null appended as
    // "null"; for example id "a", temp 21.5, device "d" and both timestamps null give
    // "a21.5dnullnull". Equal records produce equal text and so equal hashes, but adjacent fields
    // can run together: device "d1" with createdAt "x" and device "d" with createdAt "1x" give the
    // same text.
    return new StringBuilder()
      .append(getId())
      .append(getTemp())
      .append(getTlogdeviceId())
      .append(getCreatedAt())
      .append(getUpdatedAt())
      .toString()
      .hashCode();
  }
  
  @Override
   public String toString() {
    // Each field goes through String.valueOf, so a missing value prints as null.
    return new StringBuilder()
      .append("TemperatureLog {")
      .append("id=" + String.valueOf(getId()) + ", ")
      .append("temp=" + String.valueOf(getTemp()) + ", ")
      .append("tlogdeviceID=" + String.valueOf(getTlogdeviceId()) + ", ")
      .append("createdAt=" + String.valueOf(getCreatedAt()) + ", ")
      .append("updatedAt=" + String.valueOf(getUpdatedAt()))
      .append("}")
      .toString();
  }
}
