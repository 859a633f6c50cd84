/*
 * Defines a serializable DataStore model record for one temperature-logging device, holding
 * seventeen final fields and two read-only timestamps. New instances come from a staged builder:
 * builder() returns a Builder typed as the first step interface, and each required setter returns
 * the next step, so the compiler makes callers supply the fourteen required values in a fixed
 * order before build() can be reached. copyOfBuilder() seeds a CopyOfBuilder with an existing
 * record's values so any field can be changed in any order and rebuilt into a new instance.
 * justId() makes an ID-only reference object, and the static QueryField constants name each field
 * for query predicates.
 */
package com.amplifyframework.datastore.generated.model;

import static com.amplifyframework.core.model.query.predicate.QueryField.field;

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

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/** This is an auto generated class representing the TLOGDevice type in your schema. */
@SuppressWarnings("all")
@ModelConfig(pluralName = "TLOGDevices", type = Model.Type.USER, version = 1, authRules = {
  @AuthRule(allow = AuthStrategy.PUBLIC, operations = { ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ }),
  @AuthRule(allow = AuthStrategy.PRIVATE, operations = { ModelOperation.CREATE, ModelOperation.UPDATE, ModelOperation.DELETE, ModelOperation.READ })
})
public final class TLOGDevice implements Model, Serializable {
  // Each constant pairs the model name "TLOGDevice" with one field name for building query
  // predicates; OWNER_SUB uses the underscored name owner_sub, matching the Java field rather than
  // the getter getOwnerSub.
  public static final QueryField ID = field("TLOGDevice", "id");
  public static final QueryField DEVICE_NAME = field("TLOGDevice", "deviceName");
  public static final QueryField LAST_TEMP = field("TLOGDevice", "lastTemp");
  public static final QueryField BATTERY_PERCENTAGE = field("TLOGDevice", "batteryPercentage");
  public static final QueryField NOTIFICATION_STATE = field("TLOGDevice", "notificationState");
  public static final QueryField SENSOR_TYPE = field("TLOGDevice", "sensorType");
  public static final QueryField MIN_TEMP = field("TLOGDevice", "minTemp");
  public static final QueryField MAX_TEMP = field("TLOGDevice", "maxTemp");
  public static final QueryField SERVER_UPDATE_TIME = field("TLOGDevice", "serverUpdateTime");
  public static final QueryField CHECK_TEMP_TIME = field("TLOGDevice", "checkTempTime");
  public static final QueryField OWNER_SUB = field("TLOGDevice", "owner_sub");
  public static final QueryField CLEANING_TIME_FRAME = field("TLOGDevice", "cleaningTimeFrame");
  public static final QueryField SCH_CLEANING_NOT_DATE = field("TLOGDevice", "schCleaningNotDate");
  public static final QueryField CLEANING_ENABLED = field("TLOGDevice", "cleaningEnabled");
  public static final QueryField NEW_LOG_ON_TEMP_ALERT = field("TLOGDevice", "newLogOnTempAlert");
  public static final QueryField TEMP_OFFSET = field("TLOGDevice", "tempOffset");
  public static final QueryField TEMP_ALARM_OFFSET = field("TLOGDevice", "tempAlarmOffset");
  // Fields flagged isRequired are non-null in any instance made through the staged builder or
  // CopyOfBuilder, because every required setter calls requireNonNull; justId skips those setters
  // and leaves every field but id null.
  private @ModelField(isRequired = true, targetType="ID") final String id;
  private @ModelField(isRequired = true, targetType="String") final String deviceName;
  // lastTemp and batteryPercentage carry no isRequired flag, so they may stay null and are set
  // only through the optional BuildStep setters; the schema type Float is held as a Java Double,
  // as with tempOffset and tempAlarmOffset.
  private @ModelField(targetType="Float") final Double lastTemp;
  private @ModelField(targetType="Int") final Integer batteryPercentage;
  private @ModelField(isRequired = true, targetType="Boolean") final Boolean notificationState;
  private @ModelField(isRequired = true, targetType="SensorType") final SensorType sensorType;
  private @ModelField(isRequired = true, targetType="Int") final Integer minTemp;
  private @ModelField(isRequired = true, targetType="Int") final Integer maxTemp;
  private @ModelField(isRequired = true, targetType="Int") final Integer serverUpdateTime;
  private @ModelField(isRequired = true, targetType="Int") final Integer checkTempTime;
  private @ModelField(isRequired = true, targetType="String") final String owner_sub;
  private @ModelField(isRequired = true, targetType="Int") final Integer cleaningTimeFrame;
  private @ModelField(isRequired = true, targetType="String") final String schCleaningNotDate;
  private @ModelField(isRequired = true, targetType="Boolean") final Boolean cleaningEnabled;
  private @ModelField(isRequired = true, targetType="Boolean") final Boolean newLogOnTempAlert;
  private @ModelField(isRequired = true, targetType="Float") final Double tempOffset;
  private @ModelField(isRequired = true, targetType="Float") final Double tempAlarmOffset;
  // These two timestamps are not final and not constructor parameters, so a builder-made instance
  // starts with both null; being transient, Java serialization skips them and a deserialized copy
  // also has them null, which in turn affects equals and hashCode.
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") transient Temporal.DateTime createdAt;
  private @ModelField(isReadOnly = true, targetType="AWSDateTime") transient Temporal.DateTime updatedAt;
  @Override
  @Deprecated
  public String resolveIdentifier() {
      // Returns the bare id string, not a TLOGDeviceIdentifier wrapper.
      return id;
  }
  
  public String getId() {
      return id;
  }
  
  public String getDeviceName() {
      return deviceName;
  }
  
  public Double getLastTemp() {
      return lastTemp;
  }
  
  public Integer getBatteryPercentage() {
      return batteryPercentage;
  }
  
  public Boolean getNotificationState() {
      return notificationState;
  }
  
  public SensorType getSensorType() {
      return sensorType;
  }
  
  public Integer getMinTemp() {
      return minTemp;
  }
  
  public Integer getMaxTemp() {
      return maxTemp;
  }
  
  public Integer getServerUpdateTime() {
      return serverUpdateTime;
  }
  
  public Integer getCheckTempTime() {
      return checkTempTime;
  }
  
  // The getter name drops the underscore but reads the owner_sub field, so renaming either side
  // must keep OWNER_SUB and the builder's ownerSub setter in step.
  public String getOwnerSub() {
      return owner_sub;
  }
  
  public Integer getCleaningTimeFrame() {
      return cleaningTimeFrame;
  }
  
  public String getSchCleaningNotDate() {
      return schCleaningNotDate;
  }
  
  public Boolean getCleaningEnabled() {
      return cleaningEnabled;
  }
  
  public Boolean getNewLogOnTempAlert() {
      return newLogOnTempAlert;
  }
  
  public Double getTempOffset() {
      return tempOffset;
  }
  
  public Double getTempAlarmOffset() {
      return tempAlarmOffset;
  }
  
  public Temporal.DateTime getCreatedAt() {
      return createdAt;
  }
  
  public Temporal.DateTime getUpdatedAt() {
      return updatedAt;
  }
  
  // Private, so instances are made only by Builder.build() and justId; it stores each argument as
  // given with no checks, so all null checks live in the builder setters and the CopyOfBuilder
  // constructor.
  private TLOGDevice(String id, String deviceName, Double lastTemp, Integer batteryPercentage, Boolean notificationState, SensorType sensorType, Integer minTemp, Integer maxTemp, Integer serverUpdateTime, Integer checkTempTime, String owner_sub, Integer cleaningTimeFrame, String schCleaningNotDate, Boolean cleaningEnabled, Boolean newLogOnTempAlert, Double tempOffset, Double tempAlarmOffset) {
    this.id = id;
    this.deviceName = deviceName;
    this.lastTemp = lastTemp;
    this.batteryPercentage = batteryPercentage;
    this.notificationState = notificationState;
    this.sensorType = sensorType;
    this.minTemp = minTemp;
    this.maxTemp = maxTemp;
    this.serverUpdateTime = serverUpdateTime;
    this.checkTempTime = checkTempTime;
    this.owner_sub = owner_sub;
    this.cleaningTimeFrame = cleaningTimeFrame;
    this.schCleaningNotDate = schCleaningNotDate;
    this.cleaningEnabled = cleaningEnabled;
    this.newLogOnTempAlert = newLogOnTempAlert;
    this.tempOffset = tempOffset;
    this.tempAlarmOffset = tempAlarmOffset;
  }
  
  @Override
   public boolean equals(Object obj) {
      // Compares all nineteen values, timestamps included, with null-safe ObjectsCompat.equals, so
      // two records with the same id but any differing field or timestamp are unequal; the
      // getClass() test returns false for null or any other type.
      if (this == obj) {
        return true;
      } else if(obj == null || getClass() != obj.getClass()) {
        return false;
      } else {
      TLOGDevice tLOGDevice = (TLOGDevice) obj;
      return ObjectsCompat.equals(getId(), tLOGDevice.getId()) &&
              ObjectsCompat.equals(getDeviceName(), tLOGDevice.getDeviceName()) &&
              ObjectsCompat.equals(getLastTemp(), tLOGDevice.getLastTemp()) &&
              ObjectsCompat.equals(getBatteryPercentage(), tLOGDevice.getBatteryPercentage()) &&
              ObjectsCompat.equals(getNotificationState(), tLOGDevice.getNotificationState()) &&
              ObjectsCompat.equals(getSensorType(), tLOGDevice.getSensorType()) &&
              ObjectsCompat.equals(getMinTemp(), tLOGDevice.getMinTemp()) &&
              ObjectsCompat.equals(getMaxTemp(), tLOGDevice.getMaxTemp()) &&
              ObjectsCompat.equals(getServerUpdateTime(), tLOGDevice.getServerUpdateTime()) &&
              ObjectsCompat.equals(getCheckTempTime(), tLOGDevice.getCheckTempTime()) &&
              ObjectsCompat.equals(getOwnerSub(), tLOGDevice.getOwnerSub()) &&
              ObjectsCompat.equals(getCleaningTimeFrame(), tLOGDevice.getCleaningTimeFrame()) &&
              ObjectsCompat.equals(getSchCleaningNotDate(), tLOGDevice.getSchCleaningNotDate()) &&
              ObjectsCompat.equals(getCleaningEnabled(), tLOGDevice.getCleaningEnabled()) &&
              ObjectsCompat.equals(getNewLogOnTempAlert(), tLOGDevice.getNewLogOnTempAlert()) &&
              ObjectsCompat.equals(getTempOffset(), tLOGDevice.getTempOffset()) &&
              ObjectsCompat.equals(getTempAlarmOffset(), tLOGDevice.getTempAlarmOffset()) &&
              ObjectsCompat.equals(getCreatedAt(), tLOGDevice.getCreatedAt()) &&
              ObjectsCompat.equals(getUpdatedAt(), tLOGDevice.getUpdatedAt());
      }
  }
  
  @Override
   public int hashCode() {
    // Joins all nineteen values, in the same order equals uses, into one string and hashes it;
    // nulls append as "null", so objects that are equal always build the same string and get the
    // same hash. For example id "a", deviceName "b" and every other value null yield the string
    // "abnullnull..." each time.
    return new StringBuilder()
      .append(getId())
      .append(getDeviceName())
      .append(getLastTemp())
      .append(getBatteryPercentage())
      .append(getNotificationState())
      .append(getSensorType())
      .append(getMinTemp())
      .append(getMaxTemp())
      .append(getServerUpdateTime())
      .append(getCheckTempTime())
      .append(getOwnerSub())
      .append(getCleaningTimeFrame())
      .append(getSchCleaningNotDate())
      .append(getCleaningEnabled())
      .append(getNewLogOnTempAlert())
      .append(getTempOffset())
      .append(getTempAlarmOffset())
      .append(getCreatedAt())
      .append(getUpdatedAt())
      .toString()
      .hashCode();
  }
  
  @Override
   public String toString() {
    // Produces "TLOGDevice {id=..., deviceName=..., ..., updatedAt=...}" with ", " between entries
    // and none after the last; String.valueOf prints a null field as "null" instead of throwing.
    return new StringBuilder()
      .append("TLOGDevice {")
      .append("id=" + String.valueOf(getId()) + ", ")
      .append("deviceName=" + String.valueOf(getDeviceName()) + ", ")
      .append("lastTemp=" + String.valueOf(getLastTemp()) + ", ")
      .append("batteryPercentage=" + String.valueOf(getBatteryPercentage()) + ", ")
      .append("notificationState=" + String.valueOf(getNotificationState()) + ", ")
      .append("sensorType=" + String.valueOf(getSensorType()) + ", ")
      .append("minTemp=" + String.valueOf(getMinTemp()) + ", ")
      .append("maxTemp=" + String.valueOf(getMaxTemp()) + ", ")
      .append("serverUpdateTime=" + String.valueOf(getServerUpdateTime()) + ", ")
      .append("checkTempTime=" + String.valueOf(getCheckTempTime()) + ", ")
      .append("owner_sub=" + String.valueOf(getOwnerSub()) + ", ")
      .append("cleaningTimeFrame=" + String.valueOf(getCleaningTimeFrame()) + ", ")
      .append("schCleaningNotDate=" + String.valueOf(getSchCleaningNotDate()) + ", ")
      .append("cleaningEnabled=" + String.valueOf(getCleaningEnabled()) + ", ")
      .append("newLogOnTempAlert=" + String.valueOf(getNewLogOnTempAlert()) + ", ")
      .append("tempOffset=" + String.valueOf(getTempOffset()) + ", ")
      .append("tempAlarmOffset=" + String.valueOf(getTempAlarmOffset()) + ", ")
      .append("createdAt=" + String.valueOf(getCreatedAt()) + ", ")
      .append("updatedAt=" + String.valueOf(getUpdatedAt()))
      .append("}")
      .toString();
  }
  
  // The Builder is returned as DeviceNameStep, so the only call available first is deviceName,
  // which starts the fixed chain of required setters.
  public static DeviceNameStep builder() {
      return new Builder();
  }
  
  /**
   * WARNING: This method should not be used to build an instance of this object for a CREATE mutation.
   * This is a convenience method to return an instance of the object with only its ID populated
   * to be used in the context of a parameter in a delete mutation or referencing a foreign key
   * in a relationship.
   * @param id the id of the existing item this instance will represent
   * @return an instance of this model with only ID populated
   */
  public static TLOGDevice justId(String id) {
    // Passes null for all sixteen fields after id, bypassing every requireNonNull check, so every
    // getter except getId returns null on this instance.
    return new TLOGDevice(
      id,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null,
      null
    );
  }
  // Hands the current values, id included, to CopyOfBuilder, so a later build() keeps the same id
  // instead of generating one. Its constructor rejects a null required field, so for example
  // justId("a").copyOfBuilder() throws NullPointerException at the deviceName check.
  public CopyOfBuilder copyOfBuilder() {
    return new CopyOfBuilder(id,
      deviceName,
      lastTemp,
      batteryPercentage,
      notificationState,
      sensorType,
      minTemp,
      maxTemp,
      serverUpdateTime,
      checkTempTime,
      owner_sub,
      cleaningTimeFrame,
      schCleaningNotDate,
      cleaningEnabled,
      newLogOnTempAlert,
      tempOffset,
      tempAlarmOffset);
  }
  // Each step interface declares one setter whose return type is the next step, chaining
  // deviceName, notificationState, sensorType, minTemp, maxTemp, serverUpdateTime, checkTempTime,
  // ownerSub, cleaningTimeFrame, schCleaningNotDate, cleaningEnabled, newLogOnTempAlert,
  // tempOffset, tempAlarmOffset and then BuildStep; skipping or reordering a required value does
  // not compile.
  public interface DeviceNameStep {
    NotificationStateStep deviceName(String deviceName);
  }
  

  public interface NotificationStateStep {
    SensorTypeStep notificationState(Boolean notificationState);
  }
  

  public interface SensorTypeStep {
    MinTempStep sensorType(SensorType sensorType);
  }
  

  public interface MinTempStep {
    MaxTempStep minTemp(Integer minTemp);
  }
  

  public interface MaxTempStep {
    ServerUpdateTimeStep maxTemp(Integer maxTemp);
  }
  

  public interface ServerUpdateTimeStep {
    CheckTempTimeStep serverUpdateTime(Integer serverUpdateTime);
  }
  

  public interface CheckTempTimeStep {
    OwnerSubStep checkTempTime(Integer checkTempTime);
  }
  

  public interface OwnerSubStep {
    /**
     * The parameter is called ownerSub but Builder stores it in owner_sub.
     */
    CleaningTimeFrameStep ownerSub(String ownerSub);
  }
  

  public interface CleaningTimeFrameStep {
    SchCleaningNotDateStep cleaningTimeFrame(Integer cleaningTimeFrame);
  }
  

  public interface SchCleaningNotDateStep {
    CleaningEnabledStep schCleaningNotDate(String schCleaningNotDate);
  }
  

  public interface CleaningEnabledStep {
    NewLogOnTempAlertStep cleaningEnabled(Boolean cleaningEnabled);
  }
  

  public interface NewLogOnTempAlertStep {
    TempOffsetStep newLogOnTempAlert(Boolean newLogOnTempAlert);
  }
  

  public interface TempOffsetStep {
    TempAlarmOffsetStep tempOffset(Double tempOffset);
  }
  

  public interface TempAlarmOffsetStep {
    BuildStep tempAlarmOffset(Double tempAlarmOffset);
  }
  

  // Reached only after all fourteen required setters; here id, lastTemp and batteryPercentage may
  // be set in any order, more than once, before build().
  public interface BuildStep {
    TLOGDevice build();
    BuildStep id(String id);
    BuildStep lastTemp(Double lastTemp);
    BuildStep batteryPercentage(Integer batteryPercentage);
  }
  

  // One mutable Builder implements every step interface and returns itself from each setter, so
  // the staging lives only in the static return types. Its public no-argument constructor gives a
  // reference typed as Builder itself, on which any setter and build() are callable in any order;
  // required fields never set then reach the model as null.
  public static class Builder implements DeviceNameStep, NotificationStateStep, SensorTypeStep, MinTempStep, MaxTempStep, ServerUpdateTimeStep, CheckTempTimeStep, OwnerSubStep, CleaningTimeFrameStep, SchCleaningNotDateStep, CleaningEnabledStep, NewLogOnTempAlertStep, TempOffsetStep, TempAlarmOffsetStep, BuildStep {
    /**
     * Mirrors the model's seventeen fields; all start null on a new Builder and are copied into
     * the model only when build() runs.
     */
    private String id;
    private String deviceName;
    private Double lastTemp;
    private Integer batteryPercentage;
    private Boolean notificationState;
    private SensorType sensorType;
    private Integer minTemp;
    private Integer maxTemp;
    private Integer serverUpdateTime;
    private Integer checkTempTime;
    private String owner_sub;
    private Integer cleaningTimeFrame;
    private String schCleaningNotDate;
    private Boolean cleaningEnabled;
    private Boolean newLogOnTempAlert;
    private Double tempOffset;
    private Double tempAlarmOffset;
    public Builder() {
      
    }
    
    /**
     * Private seeding constructor used only by CopyOfBuilder's super call; it copies values
     * without checks, leaving those to the subclass constructor.
     */
    private Builder(String id, String deviceName, Double lastTemp, Integer batteryPercentage, Boolean notificationState, SensorType sensorType, Integer minTemp, Integer maxTemp, Integer serverUpdateTime, Integer checkTempTime, String owner_sub, Integer cleaningTimeFrame, String schCleaningNotDate, Boolean cleaningEnabled, Boolean newLogOnTempAlert, Double tempOffset, Double tempAlarmOffset) {
      this.id = id;
      this.deviceName = deviceName;
      this.lastTemp = lastTemp;
      this.batteryPercentage = batteryPercentage;
      this.notificationState = notificationState;
      this.sensorType = sensorType;
      this.minTemp = minTemp;
      this.maxTemp = maxTemp;
      this.serverUpdateTime = serverUpdateTime;
      this.checkTempTime = checkTempTime;
      this.owner_sub = owner_sub;
      this.cleaningTimeFrame = cleaningTimeFrame;
      this.schCleaningNotDate = schCleaningNotDate;
      this.cleaningEnabled = cleaningEnabled;
      this.newLogOnTempAlert = newLogOnTempAlert;
      this.tempOffset = tempOffset;
      this.tempAlarmOffset = tempAlarmOffset;
    }
    
    @Override
     public TLOGDevice build() {
        // A null id is replaced by a fresh random UUID string, so two build() calls on a builder
        // with no id give two different ids; once id is set, or when seeded by copyOfBuilder,
        // every build() reuses that id.
        String id = this.id != null ? this.id : UUID.randomUUID().toString();
        
        return new TLOGDevice(
          id,
          deviceName,
          lastTemp,
          batteryPercentage,
          notificationState,
          sensorType,
          minTemp,
          maxTemp,
          serverUpdateTime,
          checkTempTime,
          owner_sub,
          cleaningTimeFrame,
          schCleaningNotDate,
          cleaningEnabled,
          newLogOnTempAlert,
          tempOffset,
          tempAlarmOffset);
    }
    
    @Override
     public NotificationStateStep deviceName(String deviceName) {
        // requireNonNull throws NullPointerException before the assignment, so a rejected null
        // leaves the earlier value in place; every other required setter follows this same
        // check-then-store pattern.
        Objects.requireNonNull(deviceName);
        this.deviceName = deviceName;
        return this;
    }
    
    @Override
     public SensorTypeStep notificationState(Boolean notificationState) {
        Objects.requireNonNull(notificationState);
        this.notificationState = notificationState;
        return this;
    }
    
    @Override
     public MinTempStep sensorType(SensorType sensorType) {
        Objects.requireNonNull(sensorType);
        this.sensorType = sensorType;
        return this;
    }
    
    @Override
     public MaxTempStep minTemp(Integer minTemp) {
        Objects.requireNonNull(minTemp);
        this.minTemp = minTemp;
        return this;
    }
    
    @Override
     public ServerUpdateTimeStep maxTemp(Integer maxTemp) {
        Objects.requireNonNull(maxTemp);
        this.maxTemp = maxTemp;
        return this;
    }
    
    @Override
     public CheckTempTimeStep serverUpdateTime(Integer serverUpdateTime) {
        Objects.requireNonNull(serverUpdateTime);
        this.serverUpdateTime = serverUpdateTime;
        return this;
    }
    
    @Override
     public OwnerSubStep checkTempTime(Integer checkTempTime) {
        Objects.requireNonNull(checkTempTime);
        this.checkTempTime = checkTempTime;
        return this;
    }
    
    @Override
     public CleaningTimeFrameStep ownerSub(String ownerSub) {
        Objects.requireNonNull(ownerSub);
        // Stores into owner_sub, the underscored field that getOwnerSub and OWNER_SUB also use.
        this.owner_sub = ownerSub;
        return this;
    }
    
    @Override
     public SchCleaningNotDateStep cleaningTimeFrame(Integer cleaningTimeFrame) {
        Objects.requireNonNull(cleaningTimeFrame);
        this.cleaningTimeFrame = cleaningTimeFrame;
        return this;
    }
    
    @Override
     public CleaningEnabledStep schCleaningNotDate(String schCleaningNotDate) {
        Objects.requireNonNull(schCleaningNotDate);
        this.schCleaningNotDate = schCleaningNotDate;
        return this;
    }
    
    @Override
     public NewLogOnTempAlertStep cleaningEnabled(Boolean cleaningEnabled) {
        Objects.requireNonNull(cleaningEnabled);
        this.cleaningEnabled = cleaningEnabled;
        return this;
    }
    
    @Override
     public TempOffsetStep newLogOnTempAlert(Boolean newLogOnTempAlert) {
        Objects.requireNonNull(newLogOnTempAlert);
        this.newLogOnTempAlert = newLogOnTempAlert;
        return this;
    }
    
    @Override
     public TempAlarmOffsetStep tempOffset(Double tempOffset) {
        Objects.requireNonNull(tempOffset);
        this.tempOffset = tempOffset;
        return this;
    }
    
    @Override
     public BuildStep tempAlarmOffset(Double tempAlarmOffset) {
        Objects.requireNonNull(tempAlarmOffset);
        this.tempAlarmOffset = tempAlarmOffset;
        return this;
    }
    
    /**
     * @param id id
     * @return Current Builder instance, for fluent method chaining
     */
    public BuildStep id(String id) {
        // Unlike the required setters this accepts null, and a null id makes build() generate a
        // UUID, so passing null on a copy gives the rebuilt record a new id.
        this.id = id;
        return this;
    }
    
    /**
     * @param lastTemp lastTemp
     * @return Current Builder instance, for fluent method chaining
     */
    public BuildStep lastTemp(Double lastTemp) {
        // Null is accepted, so on a copy this can clear a previously set lastTemp.
        this.lastTemp = lastTemp;
        return this;
    }
    
    /**
     * @param batteryPercentage batteryPercentage
     * @return Current Builder instance, for fluent method chaining
     */
    public BuildStep batteryPercentage(Integer batteryPercentage) {
        // No range check is made, so any Integer, including null, negatives or values over 100, is
        // stored as given.
        this.batteryPercentage = batteryPercentage;
        return this;
    }
  }
  

  // Non-static inner class, so each instance belongs to the TLOGDevice that created it; its
  // private constructor means only copyOfBuilder makes one. Each override narrows the return type
  // to CopyOfBuilder so fields can be changed in any order with build() callable at any point, but
  // id() is not overridden, so after it the chain continues as a BuildStep.
  public final class CopyOfBuilder extends Builder {
    private CopyOfBuilder(String id, String deviceName, Double lastTemp, Integer batteryPercentage, Boolean notificationState, SensorType sensorType, Integer minTemp, Integer maxTemp, Integer serverUpdateTime, Integer checkTempTime, String ownerSub, Integer cleaningTimeFrame, String schCleaningNotDate, Boolean cleaningEnabled, Boolean newLogOnTempAlert, Double tempOffset, Double tempAlarmOffset) {
      super(id, deviceName, lastTemp, batteryPercentage, notificationState, sensorType, minTemp, maxTemp, serverUpdateTime, checkTempTime, owner_sub, cleaningTimeFrame, schCleaningNotDate, cleaningEnabled, newLogOnTempAlert, tempOffset, tempAlarmOffset);
      // The checks run after super() because the super call must come first; a null required value
      // throws here, so no CopyOfBuilder with a missing required field is handed out.
      Objects.requireNonNull(deviceName);
      Objects.requireNonNull(notificationState);
      Objects.requireNonNull(sensorType);
      Objects.requireNonNull(minTemp);
      Objects.requireNonNull(maxTemp);
      Objects.requireNonNull(serverUpdateTime);
      Objects.requireNonNull(checkTempTime);
      Objects.requireNonNull(owner_sub);
      Objects.requireNonNull(cleaningTimeFrame);
      Objects.requireNonNull(schCleaningNotDate);
      Objects.requireNonNull(cleaningEnabled);
      Objects.requireNonNull(newLogOnTempAlert);
      Objects.requireNonNull(tempOffset);
      Objects.requireNonNull(tempAlarmOffset);
    }
    
    @Override
     public CopyOfBuilder deviceName(String deviceName) {
      // Builder's setter returns this, which is this CopyOfBuilder, so the cast always succeeds;
      // the same holds for every override below.
      return (CopyOfBuilder) super.deviceName(deviceName);
    }
    
    @Override
     public CopyOfBuilder notificationState(Boolean notificationState) {
      return (CopyOfBuilder) super.notificationState(notificationState);
    }
    
    @Override
     public CopyOfBuilder sensorType(SensorType sensorType) {
      return (CopyOfBuilder) super.sensorType(sensorType);
    }
    
    @Override
     public CopyOfBuilder minTemp(Integer minTemp) {
      return (CopyOfBuilder) super.minTemp(minTemp);
    }
    
    @Override
     public CopyOfBuilder maxTemp(Integer maxTemp) {
      return (CopyOfBuilder) super.maxTemp(maxTemp);
    }
    
    @Override
     public CopyOfBuilder serverUpdateTime(Integer serverUpdateTime) {
      return (CopyOfBuilder) super.serverUpdateTime(serverUpdateTime);
    }
    
    @Override
     public CopyOfBuilder checkTempTime(Integer checkTempTime) {
      return (CopyOfBuilder) super.checkTempTime(checkTempTime);
    }
    
    @Override
     public CopyOfBuilder ownerSub(String ownerSub) {
      return (CopyOfBuilder) super.ownerSub(ownerSub);
    }
    
    @Override
     public CopyOfBuilder cleaningTimeFrame(Integer cleaningTimeFrame) {
      return (CopyOfBuilder) super.cleaningTimeFrame(cleaningTimeFrame);
    }
    
    @Override
     public CopyOfBuilder schCleaningNotDate(String schCleaningNotDate) {
      return (CopyOfBuilder) super.schCleaningNotDate(schCleaningNotDate);
    }
    
    @Override
     public CopyOfBuilder cleaningEnabled(Boolean cleaningEnabled) {
      return (CopyOfBuilder) super.cleaningEnabled(cleaningEnabled);
    }
    
    @Override
     public CopyOfBuilder newLogOnTempAlert(Boolean newLogOnTempAlert) {
      return (CopyOfBuilder) super.newLogOnTempAlert(newLogOnTempAlert);
    }
    
    @Override
     public CopyOfBuilder tempOffset(Double tempOffset) {
      return (CopyOfBuilder) super.tempOffset(tempOffset);
    }
    
    @Override
     public CopyOfBuilder tempAlarmOffset(Double tempAlarmOffset) {
      return (CopyOfBuilder) super.tempAlarmOffset(tempAlarmOffset);
    }
    
    @Override
     public CopyOfBuilder lastTemp(Double lastTemp) {
      // Passes null straight through, since Builder's lastTemp setter has no null check.
      return (CopyOfBuilder) super.lastTemp(lastTemp);
    }
    
    @Override
     public CopyOfBuilder batteryPercentage(Integer batteryPercentage) {
      return (CopyOfBuilder) super.batteryPercentage(batteryPercentage);
    }
  }
  

  // Wraps the id string in the framework's ModelIdentifier type for this model.
  public static class TLOGDeviceIdentifier extends ModelIdentifier<TLOGDevice> {
    /**
     * Pinning serialVersionUID to 1L keeps the serialized identity of this class fixed rather than
     * derived from its members.
     */
    private static final long serialVersionUID = 1L;
    public TLOGDeviceIdentifier(String id) {
      super(id);
    }
  }
  
}
