/*
 * Interface type codes for the ifTyp argument of FishFace.openInterface and openInterfaceCOM,
 * which pass them unchanged to the native open calls; the class holds only constants.
 */
package soldadex.robo;

public class IFTypen { // IF Typen für OpenInterface

    public static final int ftROBO_first_USB = 0;
    public static final int ftIntelligent_IF = 10;
    public static final int ftIntelligent_IF_Slave = 20;
    public static final int ftROBO_IF_IIM = 50;
    public static final int ftROBO_IF_USB = 60;
    public static final int ftROBO_IF_COM = 70;
    public static final int ftROBO_OF_Over_RF = 80;
    public static final int ftROBO_IO_Extension = 90;
    public static final int ftROBO_RF_Datalink = 110;
    public static final int ftROBO_Connect_Box = 200;

}
