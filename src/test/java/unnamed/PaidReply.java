package unnamed;

import java.lang.reflect.Method;

/**
 * Test code only: the SMS reply the billing server sends for a payment, which the stand-in never
 * sends by itself. It is built with the core's own key and cipher, so it works on a core of any
 * class loader (the emulator's included).
 */
final class PaidReply {
    static String of(Object core, int amount) throws Exception {
        String imei = (String) call(core, "normalizeImei", core.getClass().getField("imei").get(core));
        return (String) call(core, "encryptForRequest", imei + ";;x;" + amount);
    }

    /** Calls a method of the core by name, private ones included. */
    static Object call(Object core, String name, Object... args) throws Exception {
        for (Method m : core.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(core, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
