/*
 * Stand-in (stubs/, not part of the game's jar): javax.wireless.messaging.TextMessage of the WMA
 * API (JSR-120), which MicroEmulator 2.0.4 lacks. Only the members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
