package unnamed;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The digest-fed random source answers every Random method, including those that draw 32 bits. */
public class SessionTest {
    @Test
    public void nextLongDrawsBothHalves() {
        Session random = new Session();
        long value = random.nextLong();
        assertNotEquals(0, (int) (value >>> 32));
        assertNotEquals(0, (int) value);
    }
}
