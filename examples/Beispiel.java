/*
 * Runs one session with a USB interface from open to close. It prints the device data and the
 * first input, analog and voltage readings, then switches O1 and motor 3 and prints the output
 * bits. It clears counters before a counter-bound run of motor 2, waits for it and prints the
 * result.
 */
import soldadex.robo.*;

/**
 * Opens a USB interface, reads its inputs, switches a lamp and a motor and runs motor 2 to 100
 * counter pulses.
 */
public class Beispiel {

    public static void main(String[] args) {
        FishFace ff = new FishFace();
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        FishFace.DeviceData dd = ff.getActDevice();
        System.out.println("Interface " + dd.Name + " Typ " + dd.Type + " Serial " + dd.SerialNr + " Firmware " + dd.Firmware);
        System.out.println("I1 " + ff.getInput(1) + ", Eingänge " + Integer.toBinaryString(ff.getInputs()));
        System.out.println("A1 " + ff.getAnalog(1) + ", V1 " + ff.getVoltage(1));

        ff.setLamp(Out.O1, Dir.On);
        ff.setMotor(3, Dir.Right);
        System.out.println("Ausgänge " + Integer.toBinaryString(ff.getOutputs()));
        ff.clearMotors();

        // Counters are reset first so that the 100 pulses of motor 2 count from zero.
        ff.clearCounters();
        ff.RobMotor(2, Dir.Left, 8, 100, 1);
        // res is a Wait code, End once motor 2 has reached its pulse count or Time if the 5000
        // limit runs out first, as the tests check.
        int res = ff.waitForMotors(5000, 2);
        System.out.println("waitForMotors " + res + ", Counter 2 " + ff.getCounter(2));
        ff.closeInterface();
    }
}
