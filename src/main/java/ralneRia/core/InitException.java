/*
 * Unchecked exception, built with or without a detail message.
 */
package ralneRia.core;

public class InitException extends RuntimeException {

    public InitException() {
    }

    public InitException(String message) {
        super(message);
    }
}
