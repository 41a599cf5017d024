/*
 * Declares the native entry points of the javaFish40 library that FishFace builds on, and loads
 * that library once when the class is initialised. Every method except jxSleep returns an int, and
 * FishFace treats a result equal to jxError as failure. The four open calls return a handle, which
 * FishFace keeps and passes to every later call that takes one. jxESC, jxGetTickCount,
 * jxGetKeyState and jxSleep take no handle.
 */
package soldadex.robo;

@SuppressWarnings("unused")
public class JavaFish {

    /**
     * FishFace treats a native result equal to this value as failure and turns it into a
     * FishFaceException.
     */
    public static final int jxError  = -536870911;

    static {
        // A missing library only prints a message here, so class loading still succeeds and the
        // failure shows up later as an UnsatisfiedLinkError on the first native call.
        try {
            System.loadLibrary( "javaFish40" );
        }
        catch ( UnsatisfiedLinkError ex ) {
            System.out.println( "javaFish40.DLL konnte nicht geladen werden" );
        }
    }
    
    /**
     * The open calls return either a handle or jxError, and FishFace stores the result in iHandle.
     */
    public native int  jxOpenInterfaceUSB(int ifTyp, int serialNr);
    public native int  jxOpenInterfaceUSBdis(int ifTyp, int serialNr, int distanceMode);
    public native int  jxOpenInterfaceCOM(int ifTyp, int comNr, int analogCycles);
    public native int  jxOpenInterfaceRFdis(int serialNrInterface, int distanceMode);
    public native int  jxCloseInterface(int handle);
    public native int  jxGetInput(int handle, int inputNr);
    public native int  jxGetInputs(int handle);
    public native int  jxGetAnalog(int handle, int analogNr);
    public native int  jxGetIRKey(int handle, int code, int keyNr);
    public native int  jxGetVoltage(int handle, int voltNr);
    public native int  jxSetMotor(int handle, int motorNr, int direction);
    public native int  jxSetMotorEx(int handle, int motorNr, int dir, int speed);
    public native int  jxGetMotors(int handle);
    public native int  jxSetMotors(int handle, int motorStatus);
    public native int  jxSetMotorsEx(int handle, int motorStatus, int speedStatus, int speedStatus16);
    public native int  jxGetModeStatus(int handle, int motorNr);
    public native int  jxSetModeStatus(int handle, int motorNr, int modeStatus);
    public native int  jxSetLamp(int handle, int lampNr, int onOff);
    public native int  jxSetLampEx(int handle, int lampNr, int onOff, int Power);
    public native int  jxStepperV(int handle, int motNr1, int motNr2, int v);
    public native int  jxStepperZ(int handle, int motNr1, int motNr2, int v);
    public native int  jxRobMotor(int handle, int motNr, int dir, int speed, int iCount, int rbmode);
    public native int  jxRobMotors(int handle, int motorStatus, int speedStatus, int speedStatus16, int modeStatus);
    public native int  jxStartMotorSync(int handle, int motNr1, int motNr2, int dir1, int dir2, int speed, int iCount, int rbmode);
    public native int  jxIsMotorReady(int handle, int ctrId, int motNr);
    public native int  jxAreMotorsReady(int handle, int ctrId, int motNr1, int motNr2 );
    public native int  jxGetCounter(int handle, int inputNr);
    public native int  jxSetCounter(int handle, int inputNr, int count);
    public native int  jxClearCounters(int handle);
    public native int  jxGetDistanceValue(int handle, int sensorNr);
    public native int  jxGetActDeviceType(int handle);
    public native int  jxGetActDeviceSerialNr(int handle);
    public native int  jxGetActDeviceFirmwareNr(int handle);
    /**
     * These calls take no handle, so they can run before any interface is open; FishFace's
     * getKeyState relies on that.
     */
    public native int  jxESC();
    public native int  jxGetTickCount();
    public native int  jxGetKeyState(int key);
    public native void jxSleep(int mSek);
    
}
