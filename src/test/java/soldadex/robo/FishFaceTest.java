/*
 * Each test opens the interface in some mode, drives FishFace calls and checks the results against
 * the sensor lines it wrote to the input file. leer empties that file before every test and
 * schliessen closes the interface after it, so no inputs or open state carry over between tests.
 * Blocking calls are released by spaeter, which rewrites inputs or sets NotHalt from a second
 * thread after a delay. @Timeout(10) fails any test whose wait never returns.
 */
package soldadex.robo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs each FishFace call against the stand-in in stubs/, which reads its sensor side from the
 * file that JAVAFISH_INPUTS names.
 */
@Timeout(10)
class FishFaceTest {

    private final FishFace ff = new FishFace();

    // Eingabedatei des Stand-ins ganz ersetzen, damit ein wartender Aufruf keine halbe Datei liest
    static void eingaben(String... zeilen) {
        try {
            Path p = Path.of(System.getenv("JAVAFISH_INPUTS"));
            // The temporary file lies beside the target so the move stays on one file system,
            // which ATOMIC_MOVE needs; with no lines given the file ends up empty.
            Path t = Files.write(p.resolveSibling("inputs.tmp"), String.join("\n", zeilen).getBytes());
            Files.move(t, p, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // r nach mSek in einem anderen Thread
    static void spaeter(int mSek, Runnable r) {
        new Thread(() -> {
            // An interrupt only cuts the sleep short, and r still runs; the thread is never
            // joined, so tests wait on its effect through a blocking FishFace call.
            try { Thread.sleep(mSek); } catch (InterruptedException e) {}
            r.run();
        }).start();
    }

    @BeforeEach
    void leer() {
        eingaben();
    }

    @AfterEach
    void schliessen() {
        // Tests that close the interface themselves get a second closeInterface call here.
        ff.closeInterface();
    }

    @Test
    void openAndClose() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        // Opening without a distance argument selects UltraSonic; closing resets the mode to Off,
        // and reads then throw.
        assertEquals(Distance.UltraSonic, ff.getDistanceMode());
        assertFalse(ff.getNotHalt());
        ff.closeInterface();
        assertEquals(Distance.Off, ff.getDistanceMode());
        assertThrows(FishFaceException.class, ff::getInputs);

        ff.openInterface(IFTypen.ftROBO_IF_USB, 0, Distance.Voltage);
        assertEquals(Distance.Voltage, ff.getDistanceMode());
        ff.closeInterface();

        // The COM open leaves distance mode Off, while the RF open takes its mode as an argument.
        ff.openInterfaceCOM(IFTypen.ftROBO_IF_COM, 1, 10);
        assertEquals(Distance.Off, ff.getDistanceMode());
        assertEquals(IFTypen.ftROBO_IF_COM, ff.getActDevice().Type);
        ff.closeInterface();

        ff.openInterfaceRFdis(7, Distance.UltraSonic);
        assertEquals(Distance.UltraSonic, ff.getDistanceMode());
        assertEquals(IFTypen.ftROBO_RF_Datalink, ff.getActDevice().Type);
    }

    @Test
    void actDevice() {
        ff.openInterface(IFTypen.ftIntelligent_IF, 1234);
        FishFace.DeviceData dd = ff.getActDevice();
        assertEquals(IFTypen.ftIntelligent_IF, dd.Type);
        // The serial number passed to open comes back in the device data.
        assertEquals(1234, dd.SerialNr);
        assertEquals("1.2.26.0", dd.Firmware);
    }

    @Test
    void inputs() {
        eingaben("I1 1", "I3 1", "I32 1");
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        assertTrue(ff.getInput(3));
        assertFalse(ff.getInput(2));
        // Input n maps to bit n-1: I1 gives 0x1, I3 0x4 and I32 the sign bit 0x80000000, together
        // 0x80000005.
        assertEquals(0x80000005, ff.getInputs());
    }

    @Test
    void analogVoltageDistance() {
        eingaben("A1 512", "V2 9000", "D1 30");
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        assertEquals(512, ff.getAnalog(1));
        assertEquals(9000, ff.getVoltage(2));
        assertEquals(30, ff.getDistance(1));
    }

    @Test
    void irKeys() {
        eingaben("R1 10", "R2 3");
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        // All matches a key under any code, while Code1 and Code2 check a single code; M2R counts
        // as pressed under Code1 but not under Code2.
        assertTrue(ff.getIRKey(IRCode.All, IRKeys.M2R));
        assertTrue(ff.getIRKey(IRCode.Code1, IRKeys.M2R));
        assertFalse(ff.getIRKey(IRCode.Code2, IRKeys.M2R));
        assertFalse(ff.getIRKey(IRCode.All, IRKeys.Code1));
        assertTrue(ff.getIRKey(IRCode.All, IRKeys.M1));
    }

    @Test
    void counters() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        ff.setCounter(5, 40);
        assertEquals(40, ff.getCounter(5));
        ff.clearCounter(5);
        assertEquals(0, ff.getCounter(5));
        ff.setCounter(6, 8);
        ff.clearCounters();
        assertEquals(0, ff.getCounter(6));
        // A counter counts input changes: I6 going from low to high adds one to counter 6.
        eingaben("I6 1");
        assertEquals(1, ff.getCounter(6));
    }

    @Test
    void motorsAndOutputs() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        ff.setMotor(1, Dir.Left);
        ff.setMotor(2, Dir.Right, 5);
        // Each motor takes two output bits, Left the lower and Right the upper: M1 Left is 0b01
        // and M2 Right 0b1000, together 0b1001.
        assertEquals(0b1001, ff.getOutputs());
        // setMotors replaces all outputs: Right on motor 3 is bit 5, and the earlier bits are
        // gone.
        ff.setMotors(Dir.Right << 4);
        assertEquals(0b100000, ff.getOutputs());
        ff.clearMotors();
        assertEquals(0, ff.getOutputs());
    }

    @Test
    void lamps() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        ff.setLamp(Out.O3, Dir.On);
        ff.setLampEx(Out.O32, Dir.On, 4);
        // Lamp Ox maps to bit x-1: O3 gives 0x4 and O32 0x80000000; switching O3 Off clears only
        // its bit.
        assertEquals(0x80000004, ff.getOutputs());
        ff.setLamp(Out.O3, Dir.Off);
        assertEquals(0x80000000, ff.getOutputs());
    }

    @Test
    void steppers() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        ff.stepperV(1, 2, 5);
        // The two stepper calls leave opposite bit patterns on motors 1 and 2.
        assertEquals(0b0101, ff.getOutputs());
        ff.stepperZ(1, 2, 5);
        assertEquals(0b1010, ff.getOutputs());
    }

    @Test
    void encoderMotors() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        ff.RobMotor(1, Dir.Left, 15, 30, 1);
        // M1 runs until 30 pulses: it is not ready at first, then the wait returns End, counter 1
        // reads 30 and all outputs are off.
        assertFalse(ff.IsMotorReady(1, 1));
        assertEquals(Wait.End, ff.waitForMotors(2000, 1));
        assertTrue(ff.IsMotorReady(1, 1));
        assertEquals(30, ff.getCounter(1));
        assertEquals(0, ff.getOutputs());

        ff.StartMotorSync(2, 3, Dir.Left, Dir.Right, 15, 20, 1);
        assertFalse(ff.AreMotorsReady(2, 2, 3));
        assertEquals(Wait.End, ff.waitForMotors(2000, 2, 3));
        assertTrue(ff.AreMotorsReady(2, 2, 3));
        assertEquals(20, ff.getCounter(3));

        // Directions pack two bits per motor as in setMotors; with 0 pulses the motors run on, so
        // the outputs stay 0b1001 and they never become ready.
        ff.RobMotors(Dir.Left | Dir.Right << 2, 0xff, 0, 1 | 1 << 2);
        assertEquals(0b1001, ff.getOutputs());
        assertFalse(ff.AreMotorsReady(1, 1, 2));
    }

    @Test
    void waitForMotorsCodes() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        ff.RobMotors(Dir.Left, 0xf, 0, 1); // läuft ohne Impulszahl, endet nicht von selbst
        // Nothing ends this run, so the 50 limit expires and the call returns Time.
        assertEquals(Wait.Time, ff.waitForMotors(50, 1));

        spaeter(50, () -> ff.setNotHalt(true));
        // With 0 as the limit the call blocks until the other thread sets NotHalt; it then returns
        // NotHalt with all outputs off.
        assertEquals(Wait.NotHalt, ff.waitForMotors(0, 1));
        assertEquals(0, ff.getOutputs());

        // NotHalt must be cleared before restarting the motor; key 27 in the input file then ends
        // the wait with ESC.
        ff.setNotHalt(false);
        ff.RobMotors(Dir.Left, 0xf, 0, 1);
        spaeter(50, () -> eingaben("K27 1"));
        assertEquals(Wait.ESC, ff.waitForMotors(0, 1));
    }

    @Test
    void pauseAndFinish() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        long t = System.nanoTime();
        ff.pause(100);
        // nanoTime counts nanoseconds: 100_000_000 ns is 100 ms.
        assertTrue(System.nanoTime() - t >= 100_000_000L);
        assertFalse(ff.finish());

        eingaben("I2 1");
        // finish(n) is true while input n is high; finish() turns true on key 27 or on NotHalt.
        assertTrue(ff.finish(2));
        assertFalse(ff.finish(1));

        eingaben("K27 1");
        assertTrue(ff.getKeyState(27));
        assertTrue(ff.finish());

        eingaben();
        ff.setNotHalt(true);
        assertTrue(ff.finish());
        t = System.nanoTime();
        // With NotHalt set, pause(5000) returns in less than a second.
        ff.pause(5000);
        assertTrue(System.nanoTime() - t < 1_000_000_000L);
    }

    @Test
    void waitForInputs() {
        ff.openInterface(IFTypen.ftROBO_IF_USB, 0);
        spaeter(50, () -> eingaben("I1 1"));
        // waitForInput blocks until I1 goes high; waitForLow and waitForHigh wait for the named
        // level.
        ff.waitForInput(1);
        assertTrue(ff.getInput(1));

        spaeter(50, () -> eingaben());
        ff.waitForLow(1);
        assertFalse(ff.getInput(1));

        spaeter(50, () -> eingaben("I1 1"));
        ff.waitForHigh(1);
        assertTrue(ff.getInput(1));

        spaeter(50, () -> {
            eingaben("I1 1", "I2 1");
            spaeter(50, () -> eingaben("I1 1"));
        });
        // The nested spaeter raises I2 at about 50 ms and drops it at about 100 ms: two changes,
        // so waitForChange(2, 2) returns and counter 2 reads 2.
        ff.waitForChange(2, 2);
        assertEquals(2, ff.getCounter(2));
    }

    @Test
    void errors() {
        // Messages read reason.method: type 55 makes open fail with InterfaceProblem, and a read
        // before any open fails with KeinOpen.
        assertEquals("InterfaceProblem.openInterface",
                assertThrows(FishFaceException.class, () -> ff.openInterface(55, 0)).getMessage());
        assertEquals("KeinOpen.getInput",
                assertThrows(FishFaceException.class, () -> ff.getInput(1)).getMessage());
        assertThrows(FishFaceException.class, () -> ff.openInterface(55, 0, Distance.Voltage));
        ff.closeInterface();

        ff.openInterface(IFTypen.ftROBO_IF_USB, 0, Distance.Voltage);
        // In Voltage mode getDistance throws, and input 33 lies past the 32 input bits.
        assertEquals("Kein DistanceMode.getDistance",
                assertThrows(FishFaceException.class, () -> ff.getDistance(1)).getMessage());
        assertEquals("InterfaceProblem.getInput",
                assertThrows(FishFaceException.class, () -> ff.getInput(33)).getMessage());
    }
}
