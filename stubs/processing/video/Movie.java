/*
 * Stand-in for Processing's video library (processing.video.Movie), which is not served for the
 * GStreamer that Debian has. It decodes the clip for real with JCodec, on a thread of its own, and
 * calls the sketch's movieEvent(Movie) for every new frame. Only the members the sketch calls are here.
 */
package processing.video;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.lang.reflect.Method;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.AWTUtil;

import processing.core.PApplet;
import processing.core.PImage;

public class Movie extends PImage {
  FrameGrab grab;
  float duree, fps;
  // the newest decoded frame, null until the first one is decoded
  volatile BufferedImage image;
  Thread lecteur;


  public Movie(PApplet parent, String filename) {
    this.parent = parent;
    try {
      grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(parent.dataFile(filename)));
    } catch (Exception e) {
      throw new RuntimeException("Could not open the movie " + filename, e);
    }
    Size taille = grab.getMediaInfo().getDim();
    init(taille.getWidth(), taille.getHeight(), RGB);
    duree = (float) grab.getVideoTrack().getMeta().getTotalDuration();
    fps = grab.getVideoTrack().getMeta().getTotalFrames() / duree;
    parent.registerMethod("dispose", this);
  }


  // Length of the clip in seconds.
  public float duration() {
    return duree;
  }


  // Plays the clip over and over at its own frame rate.
  public void loop() {
    if (lecteur != null) return;
    lecteur = new Thread(this::jouer, "Movie");
    lecteur.setDaemon(true);
    lecteur.start();
  }


  void jouer() {
    try {
      Method movieEvent = parent.getClass().getMethod("movieEvent", Movie.class);
      while (!Thread.interrupted()) {
        synchronized (this) {
          Picture p = grab.getNativeFrame();
          if (p == null) {
            // end of the clip: start again from its beginning
            grab.seekToSecondPrecise(0);
            continue;
          }
          image = AWTUtil.toBufferedImage(p);
        }
        movieEvent.invoke(parent, this);
        Thread.sleep((long) (1000 / fps));
      }
    } catch (InterruptedException e) {
      // disposed
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public synchronized void jump(float seconde) {
    try {
      grab.seekToSecondPrecise(seconde);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }


  // A decoded frame is there to read.
  public boolean available() {
    return image != null;
  }


  // Copies the newest frame, which JCodec gives as blue, green, red bytes, into pixels.
  public synchronized void read() {
    byte[] bgr = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = 0xff000000 | (bgr[3*i+2] & 0xff) << 16 | (bgr[3*i+1] & 0xff) << 8 | (bgr[3*i] & 0xff);
    }
    updatePixels();
  }


  // Called by the sketch when it ends or opens the next movie: playback stops and the sketch lets go
  // of this movie.
  public void dispose() {
    if (lecteur != null) lecteur.interrupt();
    parent.unregisterMethod("dispose", this);
  }
}
