/*
 * The platform of a DeviceToken, one of two constants: IOS or ANDROID.
 */
package com.amplifyframework.datastore.generated.model;

public enum MobileType {
  IOS,
  ANDROID
}
