/*
 * Wraps the native calls inherited from JavaFish in methods that check for an open interface, pass
 * the stored handle on, and turn a jxError result into a FishFaceException. An open method stores
 * the handle in iHandle, switches all outputs off and clears notHalt, and three of the four open
 * methods also record the distance mode. closeInterface resets the handle and the mode, so every
 * method that needs the handle must run between an open and a close, or it throws. The pause and
 * wait methods poll the interface every jxPollInterval milliseconds and leave early when notHalt
 * is set or the native ESC check reports a key, which lets a caller stop a running program through
 * setNotHalt(true).
 */
package soldadex.robo;

public class FishFace extends JavaFish {
    
    /**
     * Sleep between two polls in pause and the wait loops, so a wait notices a change up to about
     * this many milliseconds late.
     */
    private final int jxPollInterval = 12; // [msek]
    
    /**
     * Every handle check compares against this value rather than jxError, because the open methods
     * replace a jxError result with it.
     */
    private final int notOpen = 999; // Interface ist nicht geöffnet
    private int iHandle = notOpen; // Interface Handle
    /**
     * Starts true, so before the first open it already reads as halted; each open method clears
     * it, and closeInterface leaves it as it is.
     */
    private boolean notHalt = true; // gesetzt von setNotHalt
    /**
     * Only UltraSonic lets getDistance run; closeInterface resets it to Off.
     */
    private int distanceMode = Distance.Off; // Distanz Eingänge Betriebs Art
    
    /**
     * getActDevice fills a new instance on each call; Name is a constant there, and the other
     * fields come from the native device queries.
     */
    public class DeviceData {
        public String Name; // Name des IF
        public int Type; // Typ des IF
        public int SerialNr; // Serial Nummer des IF
        public String Firmware; // Firmware Version des IF
    }
    
    /**
     * Returns a fixed string and doesn't ask the native library.
     */
    public static String Version() { // Versions Information
        return "4.8.17.0";
    }
    
    public DeviceData getActDevice() {
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getActDevice");
        DeviceData dd = new DeviceData();
        dd.Name = "ftROBO_USB";
        dd.Type = jxGetActDeviceType(iHandle);
        dd.SerialNr = jxGetActDeviceSerialNr(iHandle);
        // The firmware number is split into its four bytes, highest first, each masked and shifted
        // down; for example f = 0x01020304 formats as 1.2.3.4.
        int f = jxGetActDeviceFirmwareNr(iHandle);
        dd.Firmware = String.format(
                "%d.%d.%d.%d", (f & 0xff000000) >> 24, (f & 0x00ff0000) >> 16, (f & 0x0000ff00) >> 8, f & 0x000000ff);
        return dd;
    }

    public int getAnalog(int AnalogNr) { // Auslesen eines Analog Eingangs
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getAnalog");
        // Any value other than jxError is passed through unscaled.
        int res = jxGetAnalog(iHandle, AnalogNr);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.getAnalog");
        return res;
    }
    
    public int getCounter(int InputNr) { // Impuls Counter Wert eines Eingangs lesen
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getCounter");
        int res = jxGetCounter(iHandle, InputNr);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.getCounter");
        return res;
    }

    public void setCounter(int InputNr, int ICount) { // setzen des Impuls Counters eines Impuls Eingangs
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.setCounter");
        if (jxSetCounter(iHandle, InputNr, ICount) == jxError)
            throw new FishFaceException("InterfaceProblem.setCounter");
    }
    
    public int getDistance(int SensorNr) { // Auslesen eines Entfernungs Wertes
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getDistance");
        // Distance readings are refused unless the interface was opened in UltraSonic mode, which
        // the plain openInterface sets by default.
        if (distanceMode != Distance.UltraSonic)
            throw new FishFaceException("Kein DistanceMode.getDistance");
        int res = jxGetDistanceValue(iHandle, SensorNr);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.getDistance");
        return res;
    }
    
    public int getDistanceMode() { // Distanz Eingänge Betriebs Art
        return distanceMode; // Distance.Off = 0 , Distance.UltraSonic = 1 oder Distance.Voltage = 2
    }

    public boolean getInput(int InputNr) { // eines Digital Eingangs
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getInput");
        int res = jxGetInput(iHandle, InputNr);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.getInput");
        // Only 1 counts as set; any other non-error value reads as false.
        return (res == 1);
    }
    
    public int getInputs() { // alle Digital Eingänge als Bitmuster
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getInputs");
        int res = jxGetInputs(iHandle);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.getInputs");
        return res;
    }
    
    public boolean getIRKey(int Code, int KeyNr) { // IR_Key 0..2 1..11
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getIRKey");
        int res = jxGetIRKey(iHandle, Code, KeyNr);
        if (res == jxError) throw new FishFaceException("InterfaceProblem.getIRKey");
        return (res == 1);
    }
    
    public void setLamp(int LampNr, int OnOff) {           // Lampen Ausgang schalten
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.setLamp");
        if (jxSetLamp(iHandle, LampNr, OnOff) == jxError)
            throw new FishFaceException("InterfaceProblem.setLamp");
    }
    /**
     * Same checks as setLamp, with Power handed to the native call unchecked.
     */
    public void setLampEx(int LampNr, int OnOff, int Power) { // Lampen Ausgang mit Power schalten
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.setLamp");
        if (jxSetLampEx(iHandle, LampNr, OnOff, Power) == jxError)
            throw new FishFaceException("InterfaceProblem.setLampEx");
    }
    public void stepperV(int MotNr1, int MotNr2, int v) {  // 2 Stepper-Motoren
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.stepperV");
        if (jxStepperV(iHandle, MotNr1, MotNr2, v) == jxError)
            throw new FishFaceException("InterfaceProblem.stepperV");
    }
    public void stepperZ(int MotNr1, int MotNr2, int v) {   // 2 Stepper-Motoren
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.stepperZ");
        if (jxStepperZ(iHandle, MotNr1, MotNr2, v) == jxError)
            throw new FishFaceException("InterfaceProblem.stepperZ");
    }

    public void setMotor(int MotorNr, int Direction) { // Ausgang laut MotorNr.
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.setMotor");
        if (jxSetMotor(iHandle, MotorNr, Direction) == jxError)
            throw new FishFaceException("InterfaceProblem.setMotor");
    }

    /**
     * Overload with a speed, routed to jxSetMotorEx instead of jxSetMotor.
     */
    public void setMotor(int MotorNr, int Direction, int Speed) { // Ausgang laut MotorNr. mit Speed
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.setMotor");
        if (jxSetMotorEx(iHandle, MotorNr, Direction,Speed) == jxError)
            throw new FishFaceException("InterfaceProblem.setMotor");
    }

    /**
     * Sets the state of all outputs in one native call; clearMotors and the open methods use the
     * same call with Dir.Off, which is 0.
     */
    public void setMotors(int MotorStatus) {
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.setMotors");
        if (jxSetMotors(iHandle, MotorStatus) == jxError)
            throw new FishFaceException("InterfaceProblem.setMotors");
    }

    public void RobMotor(int MotNr, int Dir, int Speed, int ICount, int rbmode) { // Motor/Richtung/Speed
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.RobMotor");
        if (jxRobMotor(iHandle, MotNr, Dir, Speed, ICount,rbmode) == jxError)
            throw new FishFaceException("InterfaceProblem.RobMotor");
    }

    public void RobMotors(int MotorStatus, int SpeedStatus, int SpeedStatus16, int ModeStatus) { // Motoren gemeinsam
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.RobMotors");
        if (jxRobMotors(iHandle, MotorStatus , SpeedStatus ,SpeedStatus16, ModeStatus ) == jxError)
            throw new FishFaceException("InterfaceProblem.RobMotors");
    }

    public void StartMotorSync(int MotNr1, int MotNr2, int Dir1, int Dir2, int Speed, int ICount, int rbmode) { // 2 Motoren synchron starten
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.StartMotorSync");
        if (jxStartMotorSync(iHandle, MotNr1,MotNr2,Dir1,Dir2,Speed,ICount,rbmode) == jxError)
            throw new FishFaceException("InterfaceProblem.setMotors");
    }

    public boolean IsMotorReady(int ctrId, int MotNr) {
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.IsMotorReady");
        int res = jxIsMotorReady(iHandle, ctrId, MotNr);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.IsMotorReady");
        // As in getInput, only 1 means ready.
        return (res == 1);
    }
    public boolean AreMotorsReady(int ctrId, int MotNr1,int MotNr2 ) {
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.AreMotorsReady");
        int res = jxAreMotorsReady(iHandle, ctrId,MotNr1,MotNr2);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.AreMotorsReady");
        return (res == 1);
    }

    public boolean getNotHalt() {
        return notHalt;
    }
    
    /**
     * Setting true makes finish return true and makes pause and the wait loops stop at their next
     * poll; waitForMotors also switches its motors off.
     */
    public void setNotHalt(boolean OnOff) {
        notHalt = OnOff;
    }
    
    /**
     * Needs no open interface; the key number goes straight to the native call, and only a result
     * of 1 counts as pressed.
     */
    public boolean getKeyState(int key) { // Abfrage einer Taste
        return jxGetKeyState(key) == 1;
    }
    
    /**
     * Reads the output state through jxGetMotors, the read side of setMotors.
     */
    public int getOutputs() { // Abfrage der Motor Ausgänge
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.getOutputs");
        int res = jxGetMotors(iHandle);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.getOutputs");
        return res;
    }
    
    public int getVoltage(int VoltNr) { // Auslesen eines Voltage Wertes
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.GetVoltage");
        int res = jxGetVoltage(iHandle, VoltNr);
        if (res == jxError)
            throw new FishFaceException("InterfaceProblem.GetVoltage");
        return res;
    }
    
    /**
     * Same as setCounter with a count of 0.
     */
    public void clearCounter(int InputNr) {                // löschen des Impuls Counters eines Impuls Eingangs
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.ClearCounter");
        if (jxSetCounter(iHandle, InputNr, 0) == jxError)
            throw new FishFaceException("InterfaceProblem.ClearCounter");
    }

    public void clearCounters() { //Löscht alle Impuls Counter
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.ClearCounters");
        if (jxClearCounters(iHandle) == jxError)
            throw new FishFaceException("InterfaceProblem.ClearCounters");
    }
    
    public void clearMotors() {
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.clearMotors");
        // Dir.Off is 0, used here as a motor status with every output off.
        if (jxSetMotors(iHandle, Dir.Off) == jxError)
            throw new FishFaceException("InterfaceProblem.clearMotors");
    }

    /**
     * If the native close fails, the exception is thrown before the reset, so iHandle keeps the
     * handle and the interface still counts as open; when nothing is open, only the mode is reset.
     */
    public void closeInterface() {
        if (iHandle != notOpen)
            if (jxCloseInterface(iHandle) == jxError)
                throw new FishFaceException("InterfaceProblem.closeInterface");
        iHandle = notOpen;
        distanceMode = Distance.Off;
    }

    /**
     * With InputNr 0 only notHalt and ESC can end a caller's loop.
     */
    public boolean finish() {
        return finish(0);
    }

    public boolean finish(int InputNr) { //Abbrechen einer Ablaufs Schleife mit ESC Taste
        
        // Yields first so a tight caller loop such as while(!finish()) still gives other threads a
        // turn.
        Thread.yield();
        if (iHandle == notOpen)
            throw new FishFaceException("KeinOpen.finish");
        
        // notHalt is tested first, and when it is set the native ESC check isn't made.
        if (notHalt || jxESC() != 0) return true;
        
        // Reads the inputs only to detect a lost interface; the value itself is discarded.
        if (jxGetInputs(iHandle) == jxError)
            throw new FishFaceException("InterfaceProblem.finish");
        
        // A positive InputNr adds a stop input; for example finish(3) returns true once input 3 is
        // set, while 0 or below disables it.
        if (InputNr > 0) return getInput(InputNr);
        
        return false;
        
    }
    
    public void openInterface(int ifTyp, int SerialNr) throws FishFaceException { // USB Interface
        // Same order in every open method: store the handle or fail, switch the outputs off, clear
        // notHalt, then set the mode.
        iHandle = jxOpenInterfaceUSB(ifTyp, SerialNr);
        // On failure iHandle becomes notOpen, so a later call reports KeinOpen instead of passing
        // jxError on as a handle.
        if (iHandle == jxError) { iHandle = notOpen; throw new FishFaceException("InterfaceProblem.openInterface"); }
        jxSetMotors(iHandle, Dir.Off); // Ausgänge ausschalten
        notHalt = false;
        distanceMode = Distance.UltraSonic; // Ultrasonic als Default
    }

    public void openInterface( int ifTyp, int SerialNr, int DistanceMode) { // USB Interface Distanz
        iHandle = jxOpenInterfaceUSBdis( ifTyp, SerialNr, DistanceMode);
        if (iHandle == jxError) { iHandle = notOpen; throw new FishFaceException( "InterfaceProblem.openInterface"); }
        jxSetMotors(iHandle, Dir.Off); // Ausgänge ausschalten
        notHalt = false;
        // The mode is stored unchecked, and only Distance.UltraSonic later enables getDistance.
        distanceMode = DistanceMode;
    }

    public void  openInterfaceCOM(  int ifTyp, int ComNr, int AnalogZyklen) {  // RS232 Schnittstelle
        iHandle = jxOpenInterfaceCOM( ifTyp, ComNr, AnalogZyklen);
        if (iHandle == jxError) { iHandle = notOpen; throw new FishFaceException( "InterfaceProblem.openInterface"); }
        jxSetMotors(iHandle, Dir.Off); // Ausgänge ausschalten
        // distanceMode is left unchanged, so after a close or at start it stays Off and
        // getDistance refuses.
        notHalt = false;
    }

    public void  openInterfaceRFdis( int SerialNrInterface, int DistanceMode) { // RF Data Link Interface Distanz
        iHandle = jxOpenInterfaceRFdis( SerialNrInterface, DistanceMode);
        if (iHandle == jxError) { iHandle = notOpen; throw new FishFaceException( "InterfaceProblem.openInterfaceRFdis"); }
        jxSetMotors(iHandle, Dir.Off); // Ausgänge ausschalten
        notHalt = false;
        distanceMode = DistanceMode;
    }
    
    public void pause(int mSek) { // Programm Pause für Dauer [msek]
        
        if (iHandle == notOpen) throw new FishFaceException("KeinOpen.Pause");
        // Start time in native ticks; the loop compares the elapsed ticks with mSek.
        int sZeit = jxGetTickCount();
        // The body runs before the first time check, so even mSek 0 makes one poll and one sleep;
        // mSek 50 takes about five passes of 12 ms.
        do {
            
            Thread.yield(); // Java Thread an andere Threads abgeben
            
            // Halt or ESC ends the pause early without an exception, so pause itself gives the
            // caller no sign of it.
            if (notHalt || jxESC() != 0) break;
            if (jxGetInputs(iHandle) == jxError)
                throw new FishFaceException("InterfaceProblem.WaitForInput");
            try {
                // An interrupt only shortens this sleep; catching it clears the thread's interrupt
                // status and the loop goes on.
                Thread.sleep(jxPollInterval); // Java Thread schlafen als Parameter eine long
            } catch (InterruptedException e) {}
        } while (jxGetTickCount() - sZeit < mSek);
        
    }

    public void waitForChange(int InputNr, int NrOfChanges) {
        waitForChange(InputNr, NrOfChanges,0);
    }

    public void waitForChange( int InputNr,  int NrOfChanges,  int TermInputNr) {
        
        if (iHandle == notOpen) throw new FishFaceException("KeinOpen.waitForChange");
        // Resets the counter first, so changes are counted from now; any earlier count for this
        // input is lost, and the reset's result isn't checked.
        jxSetCounter(iHandle, InputNr, 0);
        
        // With NrOfChanges 3 the method returns once the counter reaches 3; with 0 or less it
        // returns at once without polling.
        while ( jxGetCounter(iHandle, InputNr) < NrOfChanges ) {
            if (notHalt || jxESC() != 0) break;
            // A TermInputNr above 0 names an input that ends the wait early once set; getInput may
            // throw here.
            if (TermInputNr > 0)
                if(getInput(TermInputNr)) break;
            if (jxGetInputs(iHandle) == jxError)
                throw new FishFaceException("InterfaceProblem.waitForInput");
            try {
                Thread.sleep(jxPollInterval); // Java Thread schlafen als Parameter eine long
            } catch (InterruptedException e)  {}
        }
    }

    /**
     * Waits for low first, then high, so it returns on a rising edge even if the input was already
     * high at the call.
     */
    public void waitForHigh(int InputNr) {
       waitForInput(InputNr, false);
       waitForInput(InputNr, true);
    }

    public void waitForInput(int InputNr) {
        waitForInput(InputNr,true);
    }
    public void waitForInput(int InputNr, boolean OnOff) { // wartet bis der Eingang den Zustand OnOff hat
        
        if (iHandle == notOpen) throw new FishFaceException("KeinOpen.waitForInput");
        
        // The body runs before the condition, so each call polls and sleeps at least once; the
        // condition reads as (!input) == OnOff, so with OnOff true it repeats while the input is
        // off.
        do {
            
            if (notHalt || jxESC() != 0) break;
            
            if (jxGetInputs(iHandle) == jxError)
                throw new FishFaceException("InterfaceProblem.waitForInput");
            
            try {
                Thread.sleep(jxPollInterval); // Java Thread schlafen als Parameter eine long
            } catch (InterruptedException e) {}
            
        } while (!getInput(InputNr) == OnOff);
        
    }

    /**
     * High first, then low, so it returns on a falling edge.
     */
    public void waitForLow(int InputNr) {
       waitForInput(InputNr,true);
       waitForInput(InputNr,false);
    }

    //  mSek => Zeitlimit, 0 inaktiv
    public int waitForMotors(  int mSek,  int... MotorNrs) {

        if (iHandle == notOpen) throw new FishFaceException("KeinOpen.waitForMotors");
        
        // Deadline in ticks; with mSek 0 the loop condition ignores it and the wait has no time
        // limit.
        int time = jxGetTickCount() + mSek;
        do {
            int state = 0;
            // Adds up the mode status of each listed motor; the sum is 0 when every motor reports
            // 0, and an empty list returns End at once.
            for (int motNr : MotorNrs) state += jxGetModeStatus(iHandle, motNr);
            if (state == 0) return Wait.End; // all ok

            // Halt or ESC switches each listed motor off through jxSetMotor before one of the
            // returns below.
            if (notHalt || jxESC() != 0)
                for (int motNr : MotorNrs) jxSetMotor(iHandle, motNr, Dir.Off);
            // notHalt is checked before ESC, so Wait.NotHalt wins when both hold.
            if (notHalt) return Wait.NotHalt; // motors halted
            if (jxESC() != 0)  return Wait.ESC; // abort with ESC

            try {Thread.sleep(jxPollInterval);} catch (InterruptedException e) {}// Java Thread schlafen als Parameter eine long
            // Checked after the sleep, so an I/O failure raises an exception even while motors are
            // still running.
            if (jxGetInputs(iHandle) == jxError) // Check for io error
                throw new FishFaceException("InterfaceProblem.waitForMotors");
        } while (mSek == 0 || time > jxGetTickCount()); // check for time limit
        // Reached only after the deadline passes while some motor still reports a non-zero status;
        // the motors are not switched off in this case.
        return Wait.Time;
    }


}
