/*
 * Stand-in for the old JDK JPEG codec (com.sun.image.codec.jpeg), which no registry serves:
 * the quality that JPEGImageEncoder writes at.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
  float quality = 0.75f;

  public void setQuality(float quality, boolean forceBaseline) {
    this.quality = quality;
  }
}
