/*
 * Unchecked exception that FishFace throws when no interface is open or a native call reports
 * jxError.
 */
package soldadex.robo;

public class FishFaceException extends RuntimeException {
    
    public static final long serialVersionUID = -536870911L;
    public FishFaceException() {
    }

    public FishFaceException(String message) {
        super(message);
    }
}
