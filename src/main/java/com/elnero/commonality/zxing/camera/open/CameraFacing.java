package com.elnero.commonality.zxing.camera.open;

/**
 * Represents a physical camera on an Android device.
 */
public enum CameraFacing {

  /**
   * The system name for the camera that faces backward from the device.
   */
  BACK,

  /**
   * The system name for the camera that faces toward the user.
   */
  FRONT

}
