/*
 * Integer codes for motor direction and on/off state; Left and On both equal 1.
 */
package soldadex.robo;

public class Dir { // Richtung
    
    public static final int Left  = 1;
    public static final int Right = 2;
    public static final int On    = 1;
    public static final int Off   = 0;
    
}
