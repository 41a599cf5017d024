/*
 * Codes for the distance-input mode; FishFace's getDistance accepts only UltraSonic.
 */
package soldadex.robo;

public class Distance { // Distanz Art
    
    public static final int Off        = 0;
    public static final int UltraSonic = 1;
    public static final int Voltage    = 2;

}
