/*
 * Numbered output constants for calls that take an output number. Each constant equals its own
 * suffix, so Out.O12 is 12, and the 32 values are grouped in four blocks of eight.
 */
package soldadex.robo;

public class Out {   // Ausgänge 1..32
    
    public static final int O1 = 1;
    public static final int O2 = 2;
    public static final int O3 = 3;
    public static final int O4 = 4;
    public static final int O5 = 5;
    public static final int O6 = 6;
    public static final int O7 = 7;
    public static final int O8 = 8;
    
    /**
     * Outputs 9 to 16 continue the sequence with no gap, so any output number equals O1 plus its
     * offset.
     */
    public static final int O9 = 9;
    public static final int O10 = 10;
    public static final int O11 = 11;
    public static final int O12 = 12;
    public static final int O13 = 13;
    public static final int O14 = 14;
    public static final int O15 = 15;
    public static final int O16 = 16;
    
    public static final int O17 = 17;
    public static final int O18 = 18;
    public static final int O19 = 19;
    public static final int O20 = 20;
    public static final int O21 = 21;
    public static final int O22 = 22;
    public static final int O23 = 23;
    public static final int O24 = 24;
    
    /**
     * The last block ends at 32, and no constant lies above O32 or below O1.
     */
    public static final int O25 = 25;
    public static final int O26 = 26;
    public static final int O27 = 27;
    public static final int O28 = 28;
    public static final int O29 = 29;
    public static final int O30 = 30;
    public static final int O31 = 31;
    public static final int O32 = 32;
    
}
