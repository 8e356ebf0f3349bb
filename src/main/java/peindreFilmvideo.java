/*
 * Paints a generative canvas in Processing. A looping movie is copied frame by frame into an
 * off-screen image, and each frame four random curves wander across the window; the first three
 * take their stroke color and width from the mirrored movie pixel under their start point. A title
 * screen shows until the first mouse release clears premiere. On the first run setup picks the
 * movie and background from the season of the date, and it is re-run with a new palette index t
 * every 5000 frames or on the v key.
 */
import java.util.Calendar;

import processing.core.PApplet;
import processing.core.PImage;
import processing.video.Movie;

public class peindreFilmvideo extends PApplet {



 boolean savePDF = false;
 Movie video;
 PImage img;
 /**
  * Indexed by t, whose values 0 to 3 also select the background in setup and the name written in
  * draw.
  */
 String[] titres = {"printemps.mov", "miel.mov", "automne.mov", "hiver.mov"};
 int t;
 int pixelIndex, c;
 /**
  * Start points of the four curves; each frame the last point of a curve becomes its next start,
  * so every curve is a continuous random walk.
  */
 float x1, x2, x3, y1, y2, y3, x4, y4;
 float curvePointX;
 float curvePointY;
 int counter;
 /**
  * Divisors for the stroke weights, re-randomized in draw each frame; a hue of 300 over taille1
  * 200 gives weight 1.5.
  */
 int taille1 = 200; 
 int taille2 = 100; 
 int taille3 = 100;
 boolean premiere=true;
 /**
  * True only while setup is re-run from draw or keyReleased, which stops draw from copying movie
  * pixels during the switch.
  */
 boolean change=false; 
 /**
  * Set true once all four curves of a frame are drawn; the v key switches palette only when it is
  * true.
  */
 boolean acheve=false;



public void settings(){
  size(960, 720);
}

public void setup(){
  size(960, 720);
  int d = day();
  if (premiere) {
    int m = month();
    // before the 21st the date still belongs to the season of the month before
    if (d < 21) m--;
    // Months 3 to 5 give t 0. March 20 becomes month 2 and falls to the else branch, so t is 3;
    // March 21 stays 3 and gives 0.
    if (m >= 3 && m < 6) t=0;
    else if (m >= 6 && m < 9) t=1;
    else if (m >= 9 && m < 12) t=2;
    else t=3;
  }
  // On the first run t is the season of the date; later calls keep the palette chosen by the caller.
  if (video != null) video.dispose();
  // The previous Movie is disposed first so only one plays at a time.
  video=new Movie(this, titres[t]);
  // img is created once, so re-runs of setup keep the last copied frame.
  if (premiere) img = createImage(width, height, ARGB); 
  colorMode(HSB, 360, 100, 100);  
  if (t== 1) background(50, 100, 90);
  else if (t == 3) background(360, 0, 100);
  else if  (t == 2) background(50, 6, 72);
  else  background(115, 26, 100);
  x1 = 0;   
  y1 = height/2;
  x2 = width/2;
  y2 = 0;
  x3 = width;
  y3 = height/2;
  x4 = 600;
  y4 = 300;
  
  video.loop();
  // Playback starts at a random point in the first half of the movie.
  video.jump(random(video.duration()/2));
  loop();
}


public void movieEvent(Movie m) {
  if (m.available()) {
    if(img.pixels.length>1){
      
      m.read();
       }
  }
}




public void draw(){
  
if(!premiere) {
      
    colorMode(HSB, 360,100,100); 
    smooth();
    noFill();
    acheve=false;

    // The copy below needs equal sizes, so it only happens when the movie frame matches the 960 by
    // 720 window.
    if (img.pixels.length!=video.pixels.length) {

 img = createImage(width, height, ARGB);
    }

    if (video.available() && video.width>10 && change==false) { 
        if ( img.pixels.length==video.pixels.length) {
       video.loadPixels();
       for (int i=0; i<video.width*video.height; i++) {
          img.pixels[i] = video.pixels[i];
        }
     }
   }
    // first spline using the hue of the image
    // the pixel is read horizontally mirrored
    pixelIndex = (width-1-parseInt(x1)) + (parseInt(y1) *img.width);
    // With x1 0 and y1 360 the index is 959 + 360*960 = 346559, the rightmost pixel of that row.
    c = img.pixels[pixelIndex]; //color
    strokeWeight(hue(c)/taille1);
    stroke(c);
    beginShape();
    curveVertex(x1, y1);             // the first control vertex appears twice
    curveVertex(x1, y1);             // to start exactly on those coordinates
    for (int i = 0; i < 7; i++) {
      // Clamping to the window keeps every later pixelIndex inside img.
      curvePointX = constrain(x1+random(-100,100), 0, width-1);
      curvePointY = constrain(y1+random(-50, 50), 0, height-1);
      curveVertex(curvePointX, curvePointY);
    }
    // Repeating the last point makes the spline end exactly on it, since a Catmull-Rom curve skips
    // its outer control points.
    curveVertex(curvePointX, curvePointY);
    // the last point of the curve is the starting point for the next curve
    x1 = curvePointX;
    y1 = curvePointY;
    endShape();

//  second spline using the saturation of the image

    pixelIndex = (width-1-parseInt(x2)) + (parseInt(y2) *img.width);
    c = img.pixels[pixelIndex]; //color
    strokeWeight(saturation(c)/taille2);
    stroke(c);
    beginShape();
    curveVertex(x2, y2);             // the first control vertex appears twice
    curveVertex(x2, y2);             // to start exactly on those coordinates
    for (int i = 0; i < 7; i++) {
      curvePointX = constrain(x2+random(-50,50), 0, width-1);
      curvePointY = constrain(y2+random(-100, 100), 0, height-1);
      curveVertex(curvePointX, curvePointY);
    }
    curveVertex(curvePointX, curvePointY);
    x2 = curvePointX;
    y2 = curvePointY;
    endShape();


  // third spline using the brightness of the image

     pixelIndex = (width-1-parseInt(x3)) + (parseInt(y3) *img.width);
    c = img.pixels[pixelIndex]; //color
    strokeWeight(brightness(c)/taille3);
    stroke(c);
    beginShape();
    curveVertex(x3, y3);             // the first control vertex appears twice
    curveVertex(x3, y3);             // to start exactly on those coordinates
    for (int i = 0; i < 7; i++) {
      curvePointX = constrain(x3+random(-50, 50), 0, width-1);
      curvePointY = constrain(y3+random(-50, 50), 0, height-1);
      curveVertex(curvePointX, curvePointY);
    }
    curveVertex(curvePointX, curvePointY);
    x3 = curvePointX;
    y3 = curvePointY;
    endShape();


  // final spline with a fixed translucent color
c=color(43,0,100,50);
strokeWeight(1);
    stroke(c);
    beginShape();
    curveVertex(x4, y4);             // the first control vertex appears twice
    curveVertex(x4, y4);             // to start exactly on those coordinates
    for (int i = 0; i < 7; i++) {
      curvePointX = constrain(x4+random(-50, 50), 0, width-1);
      curvePointY = constrain(y4+random(-50, 50), 0, height-1);
      curveVertex(curvePointX, curvePointY);
    }
    curveVertex(curvePointX, curvePointY);
    x4 = curvePointX;
    y4 = curvePointY;
    endShape();
    
    counter++;
    acheve=true;


    // Switch to the next movie every 5000 frames
    
    if (frameCount%5000==0) {
      // t runs 0, 1, 2, 3 and then wraps to 0.
      if (t<titres.length-1) { 
        t++;
      }
      else t=0;
      // The canvas is cleared to white and the loop paused; setup reloads the movie for the new t
      // and calls loop again.
      if (acheve) {
        background(360);
        noLoop();
        change=true;
        setup();
        change=false;
      }
    }

    taille1= (parseInt(random(50, 150)));
    taille2= parseInt(random(5, 100)); 
    // Every 100th frame taille3 falls to 1 to 9, so brightness 90 over 3 gives a thick stroke of
    // 30.
    if (frameCount%100==0) taille3=(parseInt(random(1, 10)));
    else taille3=(parseInt(random(10, 100)));

  // After 100 drawn frames, the name matching t is written at the bottom left on every frame.
  if (counter>100) {
  textSize(24);
  noStroke();
  fill(47,99,1);
  if (t==0) {text("SATIE",50,670);}
  else if (t==1) {text("HAENDEL",50,670);}
 else if (t==2) {text("BRAHMS",50,670);} 
 else {text("SCHOENBERG",50,670);} 
  }
}


//prélude
else{
  // The prelude is redrawn each frame while premiere is true.
  background(360,0,100);
    textSize(72);
    fill(255, 202, 8);
    text("POURQUOI", 100, 420);
    text("NE PEINT-ON PLUS", 100, 481);
    text("COMME POUSSIN", 100, 561);
    text("PEIGNAIT ???", 100, 621);
    textSize(14);
    fill(0);
    text("* cette application, bien qu'elle rel\u00e8ve de l'abstract gestual painting, tendance Mathieu, n'est pas un \u00e2ne peignant avec sa queue", 20,100);
    text("* la palette de couleurs qu'elle utilise n'a rien d'al\u00e9atoire, mais il importe peu que vous en sachiez la logique", 20,120);
    text("* pour lancer: cliquez, pour g\u00e9n\u00e9rer un chef-d'oeuvre, touche s du clavier; quand vous le jugez achev\u00e9 touche e pour l'enregistrer", 20,140);
    text("* vous pouvez choisir une palette ou laisser la machine agir, fonction de la saison; lors de l'ex\u00e9cution, pour changer de palette: touche v", 20,160);
    fill(113, 92, 58);
    rect(100, 200, 20, 20);
    textSize(12);
    text("printemps", 145, 210);
    fill(220, 96, 96);
    rect(width/4+width/8, 200, 20, 20);
    text("\u00e9t\u00e9", width/4+width/6, 210);
    fill(34, 95, 79);
    text("automne", width/2+width/6, 210);
    rect(width/2+width/8, 200, 20, 20);
    fill(115,1,5);
    text("hiver", width-80, 210);
    stroke(126);
    fill(360, 0, 100);
    rect(width-120, 200, 20, 20);
    
  }
} 
 
/**
 * The first release leaves the prelude and repaints the same background setup picks for t.
 */
public void mouseReleased(){
  if (premiere){
    premiere=false;
    if (t== 1) background(50, 100, 90);
     else if (t == 3) background(360, 0, 100);
     else if  (t == 2) background(50, 6, 72);
     else  background(115, 26, 100);
  }
}






public void keyPressed() {
  switch(key) {
    case BACKSPACE:
      background(360); 
      break;
  }
  
}
public void keyReleased() {

  // The ## in the name is replaced by the frame number.
  if (key=='i')  saveFrame(timestamp()+"_##.png");
  if (key=='s'){ 
    // Ending first closes any recording in progress; str does not pad, so 14:05:09 gives the
    // suffix 14-5-9.
    endRecord();
    background(360);

    String h=str(hour());
    String m=str(minute());
    String s=str(second());
    String moment=h +"-"+m+"-"+s;
    beginRecord(PDF, "monChefdOeuvre.pdf-"+moment);
  } 


  if (key=='e'){ 
    textSize(12);
    text("J. Dupont - 2015", 800, 670);
    endRecord();
  }
  // Same switch as every 5000 frames, but without clearing to white first.
  if (key=='v') {
    if (acheve) {
      if (t<titres.length-1) {
        t++;
      }

      else {
        t=0;
      }
      change=true;
      noLoop();
      setup();
      change=false;
    }
  }
}

public String timestamp() {
  Calendar now = Calendar.getInstance();
  // Formats the current time as year, month and day in two digits each, an underscore, then hour,
  // minute and second.
  return String.format("%1$ty%1$tm%1$td_%1$tH%1$tM%1$tS", now);
}

public static void main(String[] args) {
  PApplet.main(new String[] {"--present", "--bgcolor=#666666", "--stop-color=#cccccc", "peindreFilmvideo"});
}

}
