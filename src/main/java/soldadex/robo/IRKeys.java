/*
 * Infrared key numbers 1 to 11, each used once; the values don't follow the declaration order,
 * since M2L is 9 and Code2 is 6.
 */
package soldadex.robo;

/**
 * KeyNr values for getIRKey.
 */
public class IRKeys {  //  IR Key Codes
    
    public static final int M3R  = 1;
    public static final int M3L  = 2;

    public static final int M1  = 3;
    public static final int M2  = 4;
    public static final int M3  = 5;
    
    public static final int M1BW = 7;
    public static final int M1FW = 8;

    public static final int M2R = 10;
    public static final int M2L   = 9;


    public static final int Code1   = 11;
    public static final int Code2   = 6;
}
