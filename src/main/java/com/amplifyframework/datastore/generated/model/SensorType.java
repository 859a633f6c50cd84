/*
 * Two constants, INTERNAL and EXTERNAL, with ordinals 0 and 1 in that order.
 */
package com.amplifyframework.datastore.generated.model;

public enum SensorType {
  INTERNAL,
  EXTERNAL
}
