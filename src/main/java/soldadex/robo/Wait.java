package soldadex.robo;

/**
 * Names the return values of waitForMotors: 0 when the motors finish, 1 on time limit, 2 on
 * notHalt, 3 on ESC.
 */
public class Wait { // Wait Parameter für WaitForMotors
      public static final int End = 0; // End	wartet bis Motoren stoppen
      public static final int Time = 1; // Time	abbrechen nach einstellbarer Zeit
      public static final int NotHalt = 2; // NotHalt	abbrechen durch NotHalt
      public static final int ESC = 3; // ESC	abbrechen durch ESC taste
}
