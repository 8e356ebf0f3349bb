import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Each test starts the sketch in a window, as main() does, with a temporary sketch folder, and drives
// it with the mouse and the keys as a user does.
class peindreFilmvideoTest {
  @TempDir Path dossier;
  peindreFilmvideo s;
  // the canvas as the last frame ended
  volatile PImage toile;

  // colours in the sketch's HSB mode, computed apart from its renderer, which the sketch is using
  static final PGraphics COULEURS = new PGraphics();
  static { COULEURS.colorMode(PApplet.HSB, 360, 100, 100, 255); }
  static final float[][] FONDS = {{115, 26, 100}, {50, 100, 90}, {50, 6, 72}, {360, 0, 100}};

  void lancer() throws Exception {
    Files.createDirectory(dossier.resolve("data"));
    for (File f : new File("data").listFiles()) Files.copy(f.toPath(), dossier.resolve("data").resolve(f.getName()));
    s = new peindreFilmvideo() {
      public void draw() {
        super.draw();
        toile = get();
      }
    };
    PApplet.runSketch(new String[] {"--present", "--sketch-path=" + dossier, "peindreFilmvideo"}, s);
    images(3);
  }

  void cliquer() {
    s.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, 480, 360, PApplet.LEFT, 1));
    images(3);
  }

  // paints with the summer palette, whose background is neither white nor black
  void peindre() throws Exception {
    lancer();
    cliquer();
    while (s.t != 1) touche('v');
  }

  void touche(char k) {
    s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, k));
    s.postEvent(new KeyEvent(null, 0, KeyEvent.RELEASE, 0, k, k));
    images(2);
  }

  void images(int n) {
    int f = s.frameCount;
    attendre(() -> s.frameCount >= f + n);
  }

  void attendre(BooleanSupplier condition) {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) s.delay(100);
    assertTrue(condition.getAsBoolean());
  }

  // share of the canvas in this HSB colour
  float part(float... hsb) {
    int couleur = COULEURS.color(hsb[0], hsb[1], hsb[2]), n = 0;
    for (int p : toile.pixels) if (p == couleur) n++;
    return n / (float) toile.pixels.length;
  }

  // rightmost x of a pixel in this colour within the box, or -1
  int droite(int couleur, int x0, int y0, int x1, int y1) {
    int d = -1;
    for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (toile.get(x, y) == couleur) d = x;
    return d;
  }

  @AfterEach void fermer() {
    s.dispose();
    s.getSurface().setVisible(false);
  }

  @Test void demarreSurLePreludeALaSaisonDuJour() throws Exception {
    lancer();
    assertEquals(960, s.width);
    assertEquals(720, s.height);
    Calendar c = Calendar.getInstance();
    int md = (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    assertEquals(md >= 1221 ? 3 : md >= 921 ? 2 : md >= 621 ? 1 : md >= 321 ? 0 : 3, s.t);
    for (int y : new int[] {420, 481, 561, 621}) assertTrue(droite(COULEURS.color(255, 202, 8), 100, y - 40, 800, y) > 300);
    for (int y : new int[] {100, 120, 140, 160}) assertTrue(droite(COULEURS.color(0), 20, y - 12, 960, y) > 600);
    assertEquals(COULEURS.color(113, 92, 58), toile.get(110, 210));
    assertEquals(COULEURS.color(220, 96, 96), toile.get(370, 210));
    assertEquals(COULEURS.color(34, 95, 79), toile.get(610, 210));
    assertEquals(COULEURS.color(360, 0, 100), toile.get(850, 210));
  }

  @Test void leClicQuitteLePreludePourLeFondDeLaPalette() throws Exception {
    lancer();
    cliquer();
    assertFalse(s.premiere);
    assertTrue(part(FONDS[s.t]) > 0.9);
    assertTrue(s.counter > 0);
  }

  @Test void leFilmColoreLesSplinesEtLaSplineBlancheSeVoit() throws Exception {
    peindre();
    attendre(() -> s.img.pixels[0] == 0xff000000 && s.video.available());
    images(30);
    int fond = COULEURS.color(50, 100, 90);
    assertTrue(part(FONDS[1]) < 0.99);
    // the translucent white spline is lighter than the background
    attendre(() -> { for (int p : toile.pixels) if ((p & 0xff) > (fond & 0xff) + 60) return true; return false; });
  }

  @Test void leNomDuCompositeurVientApres100Images() throws Exception {
    lancer();
    cliquer();
    int encre = COULEURS.color(47, 99, 1);
    assertEquals(-1, droite(encre, 40, 640, 400, 680));
    attendre(() -> s.counter > 101);
    images(1);
    // the ink of the last letter ends a few pixels before the name's advance width
    float fin = 50 + s.textWidth(new String[] {"SATIE", "HAENDEL", "BRAHMS", "SCHOENBERG"}[s.t]) - 4;
    assertEquals(fin, droite(encre, 40, 640, 400, 680), 4);
  }

  @Test void vChangeDePaletteMaisPasDansLePrelude() throws Exception {
    lancer();
    int t0 = s.t;
    Object film = s.video;
    touche('v');
    assertEquals(t0, s.t);
    assertSame(film, s.video);
    cliquer();
    // after hiver comes printemps
    for (int i = 1; i <= 4; i++) {
      film = s.video;
      touche('v');
      assertEquals((t0 + i) % 4, s.t);
      assertNotSame(film, s.video);
      assertTrue(part(FONDS[s.t]) > 0.8);
    }
    // the movies left behind stop decoding
    attendre(() -> Thread.getAllStackTraces().keySet().stream().filter(fil -> fil.getName().equals("Movie")).count() == 1);
  }

  @Test void laPaletteChangeToutSeuleA5000Images() throws Exception {
    lancer();
    cliquer();
    int t0 = s.t;
    // written again if the animation thread's frameCount++ overwrote the first write
    while (s.frameCount < 4990) s.frameCount = 4990;
    attendre(() -> s.frameCount > 5001);
    assertEquals((t0 + 1) % 4, s.t);
  }

  @Test void sPuisEEnregistrentUnPdfEtESeulNeFaitRien() throws Exception {
    peindre();
    touche('e');
    assertEquals(0, dossier.toFile().list((d, n) -> n.startsWith("monChefdOeuvre")).length);
    touche('s');
    assertTrue(part(360, 0, 100) > 0.9);
    images(10);
    touche('e');
    File[] pdf = dossier.toFile().listFiles((d, n) -> n.matches("monChefdOeuvre\\.pdf-(0|[1-9]\\d?)-(0|[1-9]\\d?)-(0|[1-9]\\d?)"));
    assertEquals(1, pdf.length);
    assertEquals(1, new PdfReader(pdf[0].getPath()).getNumberOfPages());
  }

  @Test void iEnregistreUneImage() throws Exception {
    lancer();
    cliquer();
    touche('i');
    File[] png = dossier.toFile().listFiles((d, n) -> n.matches("\\d{6}_\\d{6}_\\d{2,}\\.png"));
    assertEquals(1, png.length);
    assertEquals(960, ImageIO.read(png[0]).getWidth());
  }

  @Test void retourArriereBlanchitLaToile() throws Exception {
    peindre();
    touche('\b');
    assertTrue(part(360, 0, 100) > 0.9);
    images(5);
  }
}
