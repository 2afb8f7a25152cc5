package root.error;

/**
 * Exception that may arise from root commands
 */
public class RootException extends Exception {

    /**
     * Kept constant; changing it breaks deserializing instances written with the old value.
     */
    public static final long serialVersionUID = -8713947214162841310L;


    /**
     * @param message Message describing the cause
     */
    public RootException(String message) {
        super(message);
    }

}
