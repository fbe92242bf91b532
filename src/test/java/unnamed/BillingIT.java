package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 6: the trial and the purchase, in one run of the suite from a first start, step by step
 * (hence the order): the season locked, the SMS purchase with no reply, a wrong unlock code, a
 * free play, then the paying reply that the test delivers, and a restart with the season open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingIT {
    private static final File OUTBOX = new File("target/billing-outbox.txt");

    @BeforeClass
    public static void firstStart() throws Exception {
        OUTBOX.delete();
        System.setProperty("sms.outbox", OUTBOX.getAbsolutePath());
        startFresh("billing-home");
        toMainMenu(false);
    }

    @Test
    public void a_theTrialLocksTheSeason() throws Exception {
        choose(2);                              // Season
        Thread.sleep(1000);
        assertEquals("a", get(game(), "state"));
        assertEquals(Boolean.TRUE, get(game(), "menuOpen"));
    }

    @Test
    public void b_anSmsWithoutReplyLeavesTheTrial() throws Exception {
        openBilling();
        select(0);                              // by SMS
        command("okCommand");
        waitForScreen("menuScreen");
        command("purchaseCommand");
        waitForScreen("activateScreen");
        command("okCommand");
        waitForScreen("pushScreen");
        command("okCommand");
        int confirms = 0;
        while (true) {
            waitFor(() -> screenShown("confirmScreen") || screenShown("resultScreen"), 20000);
            if (screenShown("resultScreen")) {
                break;
            }
            assertTrue("confirmed without end", ++confirms <= 3);
            command("okCommand");               // send the request again
        }
        assertTrue(confirms > 0);
        List<String> sent = Files.readAllLines(OUTBOX.toPath());
        assertEquals(confirms + 1, sent.size());
        String[] cfg = (String[]) get(core(), "configLines");
        String built = ((String[]) PaidReply.call(core(), "buildSmsPayloads", "sms://:" + cfg[4]))[0];
        for (String line : sent) {
            // the 20 characters after the keyword hold the phone number mixed with the clock
            assertEquals("sms://" + cfg[3] + "\t" + built.substring(0, 7) + built.substring(27),
                line.substring(0, line.indexOf('\t') + 8) + line.substring(line.indexOf('\t') + 28));
        }
        assertFalse(enabled());
        leaveBilling("exitCommand");
    }

    @Test
    public void c_aWrongUnlockCodeFails() throws Exception {
        openBilling();
        select(1);                              // unlock code
        command("okCommand");
        waitForScreen("codeListScreen");
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString("AAAAAAAAAAAA");
            }
        }
        command("okCommand");
        waitForScreen("failScreen");
        assertFalse(enabled());
        leaveBilling("closeCommand");
    }

    @Test
    public void d_aFriendlyPlayUsesOneOfFiveCredits() throws Exception {
        Object canvas = get(midlet(), "canvas");
        assertEquals(5, get(canvas, "bpicValue"));
        choose(1);                              // Friendly goes through the buy screen
        waitForState("buy", 10000);
        press(-6);                              // Play
        waitForState("p", 10000);
        press(-5);
        waitForState("y", 10000);
        press(-7);
        waitForMenu("3", 10000);
        choose(0);
        waitFor(() -> "unnamed.GameModel".equals(className(EmulatorHarness::game)), 20000);
        assertEquals(4, get(canvas, "bpicValue"));
    }

    @Test
    public void e_aPaidReplyUnlocksTheSeason() throws Exception {
        assertEquals(Boolean.TRUE, deliverPaidReply());
        waitForScreen("successScreen");
        assertTrue(enabled());
        finishAndRelaunch();
        toMainMenu(false);
        choose(2);
        waitFor(() -> "o".equals(state()) || "n".equals(state()), 10000);
    }


    /** From the main menu: the Buy entry, then Buy on the buy screen shows the payment methods. */
    private static void openBilling() throws Exception {
        choose(6);
        waitForState("buy", 10000);
        press(-7);
        waitForScreen("listScreen");
    }

    /** Leaves a billing screen by its command, back to the game's buy screen and main menu. */
    private static void leaveBilling(String command) throws Exception {
        command(command);
        waitFor(() -> "unnamed.GameScreen".equals(className(EmulatorHarness::current)), 10000);
        press(-6);
        waitForMenu("a", 10000);
    }

    private static void select(int index) throws Exception {
        ((javax.microedition.lcdui.List) current()).setSelectedIndex(index, true);
    }

    /** Triggers one of the core's commands on the shown screen, as its soft key does. */
    private static void command(String name) throws Exception {
        EmulatorHarness.command(get(core(), name));
    }

    private static String state() {
        try {
            return (String) get(game(), "state");
        } catch (Exception e) {
            return null;
        }
    }

    private static String className(Callable<Object> source) {
        try {
            return source.call().getClass().getName();
        } catch (Exception e) {
            return null;
        }
    }

    /** The licence gate's answer: true for the full version. */
    private static boolean enabled() throws Exception {
        return (Boolean) gate().getMethod("isEnabled").invoke(null);
    }
}
