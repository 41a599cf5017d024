package soldadex.robo;

/**
 * Passed as Code to getIRKey: All is 0, the two codes 1 and 2.
 */
public class IRCode { // IR-Code 1..2 oder All, wird für getIRKey Abfrage verwendet
    
    public static final int All = 0;
    public static final int Code1 = 1;
    public static final int Code2 = 2;
}
