/*
 * Stand-in (stubs/, not part of the game's jar): javax.wireless.messaging.MessageListener of the
 * WMA API (JSR-120), which MicroEmulator 2.0.4 lacks.
 */
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
