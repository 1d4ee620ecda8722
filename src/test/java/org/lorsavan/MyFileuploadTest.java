/*
 * Checks that tosmallerpic scales a 200 by 100 PNG into a 50 by 25 image named small.png in the
 * target folder, and that it deletes both the source and the uploaded file.
 */
package org.lorsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyFileuploadTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void tosmallerpicWritesScaledJpegAndDeletesSources() throws Exception {
    File source = tmp.newFile("source.png");
    File uploaded = tmp.newFile("uploaded.png");
    ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", source);
    new MyFileupload().tosmallerpic(uploaded.getPath(), tmp.getRoot().getPath(), source.getPath(), "small", 50, 25, 0.8f);
    File small = new File(tmp.getRoot(), "small.png");
    byte[] bytes = Files.readAllBytes(small.toPath());
    // 0xFFD8 is the JPEG start-of-image marker, so the output is JPEG data despite its .png name.
    assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    BufferedImage image = ImageIO.read(small);
    assertEquals(50, image.getWidth());
    assertEquals(25, image.getHeight());
    assertFalse(source.exists());
    assertFalse(uploaded.exists());
  }
}
