/*
 * Runs an SMS and HTTP payment and activation flow inside a MIDlet. startApp or startWithScreen
 * loads the /config resource and the localized screen texts, creates or checks a 13-record store
 * of counters and status codes, and attaches this object as listener to the push message
 * connections. The purchase screens lead to runPollCycle, which runs on a new thread: it builds a
 * request holding the device IMEI, the price and an AES-encrypted block, sends it by SMS or HTTP,
 * and arms a one-shot timer that asks the user to confirm another attempt. Replies from push SMS,
 * from the HTTP body or from a typed code all go through processReply, which updates the paid
 * amount and may store the encrypted activation token that isActivated checks. State is shared
 * through the record store and many static fields, and a form is only built when a home screen was
 * supplied through startWithScreen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * One instance serves as message listener for push replies, as the Runnable behind each send cycle
 * and as command listener for every form it builds, so all three callbacks read and write the same
 * fields.
 */
public final class SmsBillingCore implements MessageListener, Runnable, CommandListener {
	private javax.microedition.lcdui.Display display = null;
	private MIDlet midlet = null;
  /**
   * Lines of the /config resource, read by index: 0 app id, 1 price key, 2 service code, 3 SMS
   * number, 4 reply port, 5 fallback screen resource, 6 keyword, 7 help URL, 8 product name, 9 to
   * 18 one entry per IMEI last digit, 19 hotline, 20 code parts, 21 protocol version, 22 handset
   * family, 23 poll interval, 24 auto-check flag.
   */
  public String[] configLines;
  public String[][] screenTexts;
  /**
   * Result of loadConfig; the record store is only prepared when it is true.
   */
  public boolean configValid;
  public String imei = "";
	public String appId = "";
	public String appKey = "";
	public String serviceCode = "";
	public String smsAddress = "";
	/**
	 * Price parsed from the app key in startApp; stays 0 when that key does not parse, and is
	 * compared with paidAmount to decide when payment is complete.
	 */
	public int price = 0;
  /**
   * Counts timer firings across send cycles; the timer task stops asking for confirmation once it
   * reaches 3.
   */
  public int retryCount = 0;
  /**
   * Number of messages still needed, counted in steps of 20 price units; persisted in record 3 and
   * sent inside the phone-info field.
   */
  public int messageCount = 0;
  public int sentCount = 0;
  public int remainingPrice = 0;
  /**
   * Running total credited by replies, persisted in record 4; each reply adds to it or sets it to
   * the full price.
   */
  public int paidAmount = 0;
  public String hotline = "";
  public static boolean autoCheck = true;

  /**
   * Maps a record index to its RecordStore id; a freshly created store numbers added records from
   * 1, so adding 13 records in order makes index i land on id i + 1.
   */
  public static final int[] recordIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
  /**
   * Incremented for every reply whose first field matches this device's IMEI.
   */
  public static int completedCount = 0;
  /**
   * Time in milliseconds of the last send window, from record 6; showCurrentScreen and
   * runPollCycle reset state once intervalMs has passed since it.
   */
  public long lastTime = 0;
  /**
   * True between the start of a send cycle and its success, failure or reset; showCurrentScreen
   * shows the wait screen while it is set.
   */
  private boolean inProgress = false;
  public String[] pushConnections;
  /**
   * Message connections opened by registerPushConnections; holding them keeps their listeners
   * reachable.
   */
  private java.util.Vector connections = new java.util.Vector();
  private BinaryMessage binaryMessage;
  private TextMessage textMessage;
  /**
   * Reply text waiting to be handled by processReply, in the form imei;type;field;amount once
   * decrypted and stripped of underscores.
   */
  public String pendingText = "this is a test";
  /**
   * Number of push messages received, persisted in record 5; the success screen is shown from a
   * push reply only when this count is 1.
   */
  private int inboundCount;
  /**
   * Chooses the transport: 100 sends the request over HTTP, 101 sends it as a text SMS; the
   * no-argument constructor picks 101.
   */
  public int protocolMode;
  private static boolean ready = false;
  /**
   * Value of the stored confirmed flag captured at startup; when true, startPurchase goes straight
   * to the phone screen.
   */
  private static boolean confirmed = false;
  /**
   * Text field of the most recently built input form, shared by the code and point-card screens
   * and read by readInputField.
   */
  private static TextField inputField = null;
  private static javax.microedition.lcdui.ChoiceGroup agreementGroup = null;
  /**
   * Last value read from inputField; showInputForm offers it as the initial text when the form is
   * built again.
   */
  private static String savedInput = "";
  /**
   * Rows of the payment-method list, each split on ':' into a label and a method keyword that
   * commandAction matches.
   */
  private static String[][] listItems = null;
  /**
   * When true, processReply moves status to 8004 and shows the close screen once the paid amount
   * reaches the price.
   */
  public static boolean autoSend = false;
  /**
   * Fifteen-character card number typed on the input screen; buildSmsPayloads replaces any other
   * length with fifteen zeros.
   */
  private static String pointCardNumber = "";
  /**
   * Single-character flag from the agreement checkbox, "Y" or "N"; buildSmsPayloads sends "X" when
   * it is empty or longer.
   */
  private static String agreeFlag = "";
  /**
   * Plaintext that is encrypted into record 0 on activation; isActivated decrypts record 0 and
   * compares it with this value.
   */
  private static String activatedToken = "ACTIVATED";
  private String okLabel;
  private String backLabel;
  private String tertiaryLabel;
  private String quaternaryLabel;
  private String alternateLabel;
  private String exitLabel;
  private String purchaseLabel;
  private String closeLabel;
  private String finishLabel;
  private String[] activateScreen;
  private String[] statusScreen;
  private String[] purchaseScreen;
  private String[] helpScreen;
  private String[] resultScreen;
  private String[] checkScreen;
  private String[] receiptScreen;
  private String[] errorScreen;
  private String[] infoScreen;
  private String[] mainMenuScreen;
  private String[] waitScreen;
  private String[] pendingScreen;
  private String[] menuScreen;
  private String[] confirmScreen;
  private String[] phoneScreen;
  private String[] pushScreen;
  private String[] aboutScreen;
  private String[] contactScreen;
  private String[] codeListScreen;
  private String[] listScreen;
  private String[] failScreen;
  private String[] successScreen;
  private String[] inputScreen;
  private String[] payScreen;
  /**
   * Static buffer reused by readResource; it is reset on each call, and the array it returns is a
   * copy, so earlier results stay intact.
   */
  public static ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
  // Base64 variant: '.' and '/' are the last two symbols, '*' is the padding character
  private static final byte[] base64Alphabet = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 46, 47};
  /**
   * Built lazily by initDecodeTable on the first base64Decode call.
   */
  private static byte[] decodeTable = null;
  /**
   * Created on first use by decryptToString and replaced on every encryptBytes call.
   */
  private BaseBufferedCipher cipher = null;
  /**
   * exitApp only ends the MIDlet when this is true.
   */
  public boolean canExit;
  /**
   * Set by sendHttpRequest and read and closed by readHttpResponse, so the two must run as a pair
   * on the same thread.
   */
  private static HttpConnection httpConnection = null;

	private int intervalMs;
	private java.util.Timer timer;
	private java.util.TimerTask pollTask;
	private javax.microedition.lcdui.Command backCommand;
	private javax.microedition.lcdui.Command okCommand;
	private javax.microedition.lcdui.Command exitCommand;
	private javax.microedition.lcdui.Command purchaseCommand;
	private javax.microedition.lcdui.Command closeCommand;
	private javax.microedition.lcdui.Command finishCommand;
	private String currentScreenId;
  /**
   * Monitor held while a send thread is started from commandAction.
   */
  public java.lang.Object lock;

  private static boolean[] selectedFlags = null;
  /**
   * Displayable that screens return to; while it is null, none of the show methods builds a form.
   */
  private javax.microedition.lcdui.Displayable homeScreen = null;
  /**
   * Ten rows of ten letters; scrambleDigits picks one row and replaces each digit with the letter
   * at that digit's position.
   */
  private static final char[][] digitTables = {{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'K'},
                                        {'V', 's', 'e', 'Q', 'E', 'F', 'G', 'z', 'b', 'K'},
                                        {'g', 'B', 'P', 'D', 'p', 'F', 'G', 'H', 'l', 'K'},
                                        {'A', 'Q', 'C', 'P', 'l', 'c', 'G', 'p', 'I', 'z'},
                                        {'A', 'l', 'C', 'D', 'F', 'E', 'G', 'h', 'q', 'z'},
                                        {'A', 'a', 'C', 'G', 'E', 'F', 'D', 'g', 'q', 'K'},
                                        {'A', 'B', 'C', 'D', 'L', 'F', 'G', 'q', 'I', 'w'},
                                        {'Q', 's', 'o', 'D', 'e', 'F', 'G', 'C', 'q', 'K'},
                                        {'B', 'A', 'G', 'D', 'E', 'f', 'C', 'P', 'n', 'm'},
                                        {'k', 'K', 'C', 'D', 'Q', 'F', 'G', 'a', 'j', 'x'}};
	private int[] codeParts;

  /**
   * Defaults to protocol mode 101, the SMS transport.
   */
  public SmsBillingCore() {
		this(101);
  }

	/**
	 * Only sets defaults; the MIDlet, display and configuration are attached later by startApp.
	 */
	public SmsBillingCore(int protocolMode) {
    this.cipher = null;
    this.canExit = true;
    String[][] httpHeaderDefaults = {
      {"User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0"},
      {"Content-Language", "en-US"},
      {"Accept", "text/xml"},
      {"Connection", "close"},
      {"Content-Type", "appllication/x-www-form-urlencoded"},
      {"Content-Length", ""},
      {"Get Method", "GET"}
    };
    this.intervalMs = 10000;
    // Shared monitor used by commandAction when it starts a send thread.
    this.lock = new Object();
    this.homeScreen = null;
    // Sized to 20, which caps how many parts parseCodeParts keeps.
    this.codeParts = new int[20];
    this.protocolMode = protocolMode;
  }

  /**
   * Reads the status code from record 8; a missing or non-numeric record yields 8001, the idle
   * state from which runPollCycle starts a new send.
   */
  private int readStatusCode() {
    String text = decodeUtf8(readRecord(8));
    int value;
    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException e) {
      value = 8001;
    }
    return value;
  }

  /**
   * Writes and then reads back, so the return value is what the store actually holds after the
   * write.
   */
  private int setStatusCode(int status) {
    writeIntRecord(status, 8);
    return readStatusCode();
  }

	/**
	 * Unlike the other readers this one has no fallback, so record 2 must hold digits or a
	 * NumberFormatException escapes to the caller.
	 */
	private int readSentCount() {
    String text = decodeUtf8(readRecord(2));
    int value = Integer.parseInt(text);
    sentCount = value;
    return value;
  }

	private int setSentCount(int count) {
    writeIntRecord(count, 2);
    return readSentCount();
	}

  /**
   * Record 3 holds the message count; an unreadable value is taken as 0 and is also copied into
   * messageCount.
   */
  private int readMessageCount() {
    String text = decodeUtf8(readRecord(3));
    int value;
    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException e) {
      value = 0;
    }
    messageCount = value;
    return value;
  }

	private int setMessageCount(int count) {
    writeIntRecord(count, 3);
    return readMessageCount();
	}

	/**
	 * Record 4 holds the paid amount; an unreadable value counts as 0 and is copied into
	 * paidAmount, so callers usually read it before adding to it.
	 */
	private int readPaidAmount() {
    String text = decodeUtf8(readRecord(4));
    int value;
    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException e) {
      value = 0;
    }
    paidAmount = value;
    return value;
  }

	private int setPaidAmount(int amount) {
    writeIntRecord(amount, 4);
    return readPaidAmount();
	}

  /**
   * Record 5 holds the inbound message count; an unreadable value counts as 0.
   */
  private int readInboundCount() {
    String text = decodeUtf8(readRecord(5));
    int value;
    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException e) {
      value = 0;
    }
    inboundCount = value;
    return value;
  }

  private int setInboundCount(int count) {
    writeIntRecord(count, 5);
    return readInboundCount();
  }

  /**
   * Record 6 holds the window start as a decimal long; an unreadable value gives 0, which makes
   * the window look expired at once.
   */
  private long readLastTime() {
    String text = decodeUtf8(readRecord(6));
    long value;
    try {
      value = Long.parseLong(text);
    } catch (NumberFormatException e) {
      value = 0;
    }
    lastTime = value;
    return value;
  }

  /**
   * Stores the value as decimal text and returns what reading it back gives.
   */
  private long setLastTime(long value) {
    writeTextRecord(Long.toString(value), 6);
    return readLastTime();
  }

  /**
   * Record 11 holds the offer state; 8101 is written when a send cycle starts or the purchase
   * command is chosen, and showCurrentScreen shows the offer menu for any other value.
   */
  private int readOfferState() {
    String text = decodeUtf8(readRecord(11));
    int value;
    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException e) {
      value = 0;
    }
    lastTime = value;
    return value;
  }

  /**
   * Writes the state as decimal text into record 11 and returns the value read back.
   */
  private int setOfferState(int state) {
    writeTextRecord(Long.toString(state), 11);
    return readOfferState();
  }

  /**
   * Stores 1001 for true and 1000 for false in record 9.
   */
  private boolean setConfirmed(boolean flag) {
    if (flag) {
      writeTextRecord(Integer.toString(1001), 9);
    } else {
      writeTextRecord(Integer.toString(1000), 9);
    }
    return readConfirmed();
  }

  /**
   * Only the stored value 1000 means false; 1001, any other number and an unreadable record (taken
   * as 0) all mean true.
   */
  private boolean readConfirmed() {
    String text = decodeUtf8(readRecord(9));
    int value;
    try {
      value = Integer.parseInt(text);
    } catch (NumberFormatException e) {
      value = 0;
    }
    boolean z = (value == 1000) ? false : true;
    return z;
  }

  /**
   * Record 12 accumulates every reply text handled by processReply.
   */
  private String readStoredText() {
    return decodeUtf8(readRecord(12));
  }

  private String writeStoredText(String text) {
    writeTextRecord(text, 12);
    return readStoredText();
  }

  /**
   * A fresh store holds "0" in record 12, so the first text replaces it; later texts are joined
   * with commas, turning "a" into "a,b".
   */
  private void appendStoredText(String text) {
    String stored;
    if ((stored = readStoredText()).equals("0")) {
      writeStoredText(text);
      return;
    }
    writeStoredText((new StringBuffer(String.valueOf(stored))).append(",").append(text).toString());
  }

  /**
   * Records the screen to return to before starting; without this call homeScreen stays null and
   * no form is ever shown.
   */
  public final boolean startWithScreen(MIDlet app, javax.microedition.lcdui.Displayable screen, AppCallback callback) {
    this.homeScreen = screen;
    return startApp(app, callback);
  }

	/**
	 * Order matters: the configuration must load before the record store is set up, because the
	 * initial encrypted record needs the key derived from the IMEI, app id and config entries.
	 */
	public final boolean startApp(MIDlet app, AppCallback callback) {
    midlet = app;
    display = javax.microedition.lcdui.Display.getDisplay(midlet);
    configValid = loadConfig();
    // The class name obtained here is not kept.
    midlet.getClass().getName();
    // Only the exact text "true" in any letter case turns auto-check on.
    if (configLines[24].toLowerCase().equals("true")) {
      autoCheck = true;
    }
    else {
      autoCheck = false;
    }
    try {
      // The price key may carry a trailing carriage return or newline from the config file, so
      // both are stripped before parsing; a failure leaves price unchanged.
      price = Integer.parseInt(replaceAll(replaceAll(appKey, "\r", ""), "\n", ""));
    }
    catch (Exception e) {
    }
    if (configValid) {
      initRecordStore();
      readInboundCount();
      readStatusCode();
      // The stored confirmed flag lasts for one start: it is captured in the static field and then
      // reset to false (1000) in the store.
      if (autoCheck) {
        confirmed = readConfirmed();
        setConfirmed(false);
      }
    }
	  // Push listeners are registered even when the configuration is invalid.
	  registerPushConnections();
    parseCodeParts();
		return configValid;
  }

  /**
   * Completeness means the store exists and each of the 13 records reads back non-empty;
   * readRecord yields an empty array when a read fails, so failures show up in the length check.
   */
  private boolean hasCompleteRecords() {
	  if (!recordStoreExists("PARECORD")) {
		  return false;
	  }
    for (int i = 0; i < recordIds.length; i++) {
      byte[] record;
      if ((record = readRecord(i)) == null) {
        return false;
      }
      if (record.length <= 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * An incomplete store is deleted and recreated, so a partly written store is replaced as a whole
   * rather than repaired.
   */
  private void initRecordStore() {
    boolean needsInit;
    if ((needsInit = hasCompleteRecords() ? false : true)) {
      if (recordStoreExists("PARECORD")) {
        deleteRecordStore("PARECORD");
        createRecordStore("PARECORD");
      } else {
        createRecordStore("PARECORD");
      }
      needsInit = true;
    }
    if (needsInit) {
      byte[][] records;
      // Builds all 13 initial records and adds them in a single pass so the record ids come out as
      // 1 to 13 in order.
      int[] offsets = new int[(records = new byte[13][]).length];
      int[] lengths = new int[records.length];
      for (int index = 0; index < records.length; index++) {
	      byte[] record;
	      // Record 0 starts as the encrypted text "0", which decrypts to a value other than the
	      // activation token, so the app starts as not activated.
	      if (index == 0) {
		      record = encryptBytes(buildKey(), "0");
        } else if (index == 8) {
          record = encodeUtf8("8001".toCharArray());
        } else {
          record = encodeUtf8("0".toCharArray());
	      }
	      records[index] = record;
	      offsets[index] = 0;
	      lengths[index] = record.length;
      }
      appendRecords("PARECORD", records, offsets, lengths);
    }
  }

  /**
   * Encrypts with the device key and renders the ciphertext in the custom Base64 alphabet, giving
   * printable text to place in an SMS or a URL.
   */
  private String encryptForRequest(String text) {
    return bytesToString(base64Encode(encryptBytes(buildKey(), text)));
  }

  /**
   * Reverses encryptForRequest: custom Base64 to bytes, then decryption with the same derived key.
   */
  private String decryptText(String text) {
    byte[] bs = base64Decode(stringToBytes(text));
    return decryptToString(buildKey(), bs);
  }

  /**
   * Pads with underscores up to width, so ("AB", 5) gives "AB___"; a string longer than width
   * comes back whole, because the substring result is not assigned.
   */
  private String padRight(String s, int width) {
    String pad = "";
    if (s.length() <= width) {
      for (int i = 0; i < width - s.length(); i ++) {
        pad = (new StringBuffer(String.valueOf(pad))).append("_").toString();
      }
    } else {
      s.substring(0, width);
    }
    return (new StringBuffer(String.valueOf(s))).append(pad).toString();
  }

  private String stripUnderscores(String s) {
    return replaceAll(s, "_", "");
  }

  /**
   * Mode 100 yields the marker "PUSH"; mode 101 yields the local reply address, which is then
   * embedded in the request so replies can reach this port.
   */
  private String selectChannel() {
    switch (protocolMode) {
      case 100:
        return "PUSH";
      case 101:
        return replyAddress();
      default:
        return "PUSH";
    }
  }

  /**
   * A typed code that matches today's computed value is handled like a reply: a synthetic text
   * with the IMEI, two empty fields and amount 0000 goes to processReply, whose empty second field
   * activates the app.
   */
  private boolean verifyCode(String code) {
    String codeValue = computeVerificationCode();
    boolean z = true;
    if (codeValue.equals(code)) {
      // For example the IMEI digits followed by ";;;0000" split into four tokens, the second
      // empty, which is the case processReply treats as activation.
      pendingText = (new StringBuffer()).append(normalizeImei(imei)).append(";;;0000").toString();
      processReply();
    } else {
      z = false;
    }
    return z;
  }

	/**
	 * Derives a daily code from the IMEI, the app id and the current date, so it changes when the
	 * device's date changes.
	 */
	private String computeVerificationCode() {
    byte[] bs = encodeUtf8(normalizeImei(imei).toCharArray());
    byte[] bs1;
		// The IMEI prefix is cut to the app id's length, which loadConfig fixes at 8 bytes,
		// because xorBytes returns null for arrays of unequal length.
		byte[] bs2 = new byte[(bs1 = encodeUtf8(configLines[0].toCharArray())).length];
    System.arraycopy(bs, 0, bs2, 0, bs1.length);
    Date date = new Date(System.currentTimeMillis());
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Calendar fields 1, 2 and 5 are year, zero-based month and day of month; they are added as
    // numbers before six zeros are appended, so a sum S gives S followed by 000000.
    String stamp = (new StringBuffer(String.valueOf(cal.get(1) + cal.get(2) + cal.get(5)))).append("000000").toString();

    // First mask: the app id XORed with the first 8 IMEI bytes.
    bs1 = xorBytes(bs1, bs2);
		byte[] bs3 = stamp.getBytes();
		byte[] bs4 = new byte[bs1.length];
		// Keeps only the first 8 bytes of the date stamp so it matches the masked app id in
		// length.
		System.arraycopy(bs3, 0, bs4, 0, bs4.length);

		// Second mask with the date bytes, then custom Base64, read back as text so it can be
		// compared with what the user typed.
		return decodeUtf8(base64Encode(xorBytes(bs1, bs4)));
	}

	/**
	 * Applies one reply in pendingText; returns true only when the reply activates the app, while
	 * credited amounts are stored either way.
	 */
	private boolean processReply() {
    boolean success = false;
    pendingText.length();
    // Every reply is logged to record 12, even one that fails the checks below.
    appendStoredText(pendingText);
    String[] tokens;
    // A reply counts only when it has exactly four semicolon-separated fields and the first
    // matches this device's normalized IMEI.
    if ((tokens = splitString(pendingText, ";")).length == 4 &&
      normalizeImei(imei).trim().equals(tokens[0].trim())) {
		  try {
        // A second field of "react" credits the full price at once; any other value adds the
        // fourth field to the stored paid amount.
        if (tokens[1].equals("react")) {
          setPaidAmount(price);
        } else {
          readPaidAmount();
			    paidAmount += Integer.parseInt(tokens[3].trim());
			    setPaidAmount(paidAmount);
        }
        // Only an empty second field writes the activation token.
        if (tokens[1].equals("")) {
          saveActivatedToken();
          success = true;
        }
        String s = (new StringBuffer()).append(paidAmount).toString();
        completedCount++;
        appKey.trim().equals(s.trim());
      } catch (NumberFormatException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
		  }
    }
    // Reads as paidAmount >= price and autoSend; only then does the status become 8004 and the
    // close screen appear.
    if (!(paidAmount < price || !autoSend)) {
      setStatusCode(8004);
      if (autoSend) {
        showCloseScreen();
      }
    }
    return success;
  }

  /**
   * One send attempt, run on its own thread from commandAction: it advances the status, works out
   * the message count, sends the request and arms the confirmation timer.
   */
  private void runPollCycle() {
    int status = readStatusCode();
    switch (status) {
      // First attempt: move to 8002, mark the offer as taken and count messages in steps of 20;
      // with price 50 and nothing paid, 50 / 20 is 2 and 50 - 40 leaves 10, so the count becomes
      // 3.
      case 8001:
        setStatusCode(8002);
        inProgress = true;
	      setOfferState(8101);
        readPaidAmount();
        messageCount = (price - paidAmount) / 20;
        if (price - messageCount * 20 > 0) {
          messageCount++;
        }
        setMessageCount(messageCount);
        remainingPrice = price;
        break;
      // A later attempt while waiting; once a positive paid amount covers the price the cycle ends
      // with 8004 and the running timer is cancelled.
      case 8002:
        if (paidAmount >= price && paidAmount > 0) {
          setStatusCode(8004);
          timer.cancel();
          return;
        }
        // With price 50 and 10 paid, remainingPrice is 40 and the count is 2; since 10 - 40 is
        // negative, no extra message is added.
        readPaidAmount();
        remainingPrice = price - paidAmount;
        messageCount = remainingPrice / 20;
        setMessageCount(messageCount);
        if (paidAmount - messageCount * 20 > 0) {
          messageCount++;
        }
        setMessageCount(messageCount);
        break;
    }
    // Returns to the home screen before sending, so the send does not leave a form on screen.
    display.setCurrent(homeScreen);
    String channel;
    if ((channel = selectChannel()).equals("NOPUSH")) {
      setStatusCode(8001);
      inProgress = false;
      return;
    }
    // Builds the request text; in SMS mode the channel is the local reply address that goes into
    // the encrypted block.
    String[] prompts = buildSmsPayloads(channel);
		switch (protocolMode) {
			case 100:
        sendHttpRequest(prompts);
        // The HTTP reply is read line by line; each line containing <AKEY> carries one reply,
        // which is decrypted when possible and otherwise handled as plain text.
        String[] ss = splitString(bytesToString(readHttpResponse()), "\n");
        for (int i = 0; i < ss.length; i++) {
					if (ss[i].indexOf("<AKEY>") != -1) {
            String s = replaceAll(replaceAll(ss[i], "<AKEY>", ""), "</AKEY>", "");
            try {
              pendingText = decryptText(s);
              pendingText = stripUnderscores(pendingText);
            } catch (Exception e) {
              pendingText = s;
            }
						if (processReply()) {
              showSuccessScreen();
            }
          }
        }
        break;
			case 101:
        // A failed SMS send puts the status back to 8001 so the next attempt starts fresh.
        if (!sendSms(prompts, smsAddress).equals("smsok")) {
          setStatusCode(8001);
          inProgress = false;
          showErrorScreen();
          return;
        }
        setStatusCode(8002);
        // Starts a new send window when the previous one is older than intervalMs, resetting the
        // persisted sent count to 0.
        readLastTime();
				if (System.currentTimeMillis() > lastTime + intervalMs) {
          sentCount = 0;
          setSentCount(sentCount);
          lastTime = System.currentTimeMillis();
          setLastTime(lastTime);
        }
        break;
		}
    // Each cycle ends by arming a new one-shot timer, which leads to the confirmation screen or,
    // after three firings, to the retry screen.
    ready = true;
    if (ready) {
      startPollTimer();
    }
  }

  /**
   * Activated means record 0 decrypts to the token; a missing store, an empty record or a
   * decryption error all give false.
   */
  public final boolean isActivated() {
    boolean z = false;
    String s = null;
    if (!recordStoreExists("PARECORD")) {
      return false;
    }
    byte[] bs;
    if ((bs = readRecord(0)).length > 0) {
      try {
        s = decryptToString(buildKey(), bs);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    if (activatedToken.equals(s)) {
      z = true;
    }
    return z;
  }

  /**
   * Record 0 holds the token encrypted with the device key, so a store copied to a device with
   * another IMEI no longer decrypts to the token.
   */
  private void saveActivatedToken() {
    saveRecord(encryptBytes(buildKey(), activatedToken), 0);
  }

  /**
   * Every numeric record is stored as UTF-8 decimal text, which is the form the readers parse.
   */
  private void writeTextRecord(String text, int recordIndex) {
    saveRecord(encodeUtf8(text.toCharArray()), recordIndex);
  }

  private void writeIntRecord(int value, int recordIndex) {
    writeTextRecord((new StringBuffer(String.valueOf(value))).toString(), recordIndex);
  }

  /**
   * Overwrites an existing record by its mapped id and closes the store in finally; write errors
   * are printed and do not reach the caller.
   */
  private void saveRecord(byte[] data, int recordIndex) {
    RecordStore store = null;
    try {
      try {
        (store = RecordStore.openRecordStore("PARECORD", false)).setRecord(recordIds[recordIndex], data, 0, data.length);
      } catch (RecordStoreFullException e) {
        e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
        e.printStackTrace();
      } catch (RecordStoreException e) {
        e.printStackTrace();
      }
    } finally {
      try {
        store.closeRecordStore();
      } catch (RecordStoreNotOpenException e) {
        logError("paRecordSave():Exception");
      } catch (RecordStoreException e) {
        logError("paRecordSave():Exception");
      }
    }
  }

  /**
   * Returns an empty array instead of null when reading fails, so callers can test the length.
   */
  private byte[] readRecord(int recordIndex) {
    byte[][] records;
    if ((records = readRecords("PARECORD", new int[] {recordIds[recordIndex]})).length == 0) {
      return new byte[0];
    }
    return records[0];
  }

  /**
   * Any failure while reading, including a store that could not be opened, gives an empty array of
   * records rather than a partial one.
   */
  private byte[][] readRecords(String storeName, int[] ids) {
    byte[][] records;
    if ((records = new byte[ids.length][]).length == 0) {
      return new byte[0][0];
    }
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(storeName, false);
    } catch (RecordStoreFullException e) {
      e.printStackTrace();
    } catch (RecordStoreNotFoundException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
    try {
      for (int i = 0; i < ids.length; i++) {
        records[i] = store.getRecord(ids[i]);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      return new byte[0][0];
    }
    return records;
  }

  /**
   * Opens without creating, so an existing store is detected without making a new one as a side
   * effect.
   */
  private boolean recordStoreExists(String storeName) {
    RecordStore store = null;
    try {
      (store = RecordStore.openRecordStore(storeName, false)).closeRecordStore();
      return true;
    } catch (Exception e) {
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (Exception e2) {
        }
      }
      return false;
    }
  }

  /**
   * Opening with create set to true makes an empty store; errors are ignored.
   */
  private void createRecordStore(String storeName) {
    try {
      RecordStore.openRecordStore(storeName, true).closeRecordStore();
    } catch (Exception e2) {
    }
  }

  private void deleteRecordStore(String storeName) {
    try {
      RecordStore.deleteRecordStore(storeName);
    } catch (Exception e2) {
    }
  }

  /**
   * Adds the records in array order, which fixes their ids on a fresh store; a failure part way
   * leaves the records already added in place.
   */
  private void appendRecords(String storeName, byte[][] records, int[] offsets, int[] lengths) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(storeName, false);
      for (int i = 0; i < records.length; i++) {
        store.addRecord(records[i], offsets[i], lengths[i]);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (Exception e2) {
        }
      }
    }
  }

  /**
   * Loads the config and screen texts and checks them; false means the record store stays
   * untouched and the key cannot be derived.
   */
  private boolean loadConfig() {
    try {
      loadConfigLines();
      appId = configLines[0];
      appKey = configLines[1];
      serviceCode = configLines[2];
      imei = readImei();
      smsAddress = (new StringBuffer("sms://")).append(configLines[3]).toString();
      hotline = configLines[19];
    } catch (Exception e) {
      return false;
    }
    try {
      intervalMs = Integer.parseInt(configLines[23]);
    }
    catch (Exception e) {
      intervalMs = 300000;
    }
	  // The app id must be exactly 8 characters, the length that computeVerificationCode and
	  // buildKey depend on.
	  if (appId.length() != 8) {
		  return false;
	  }
	  // The price key may have at most 4 characters, matching the 4-digit fee field built in
	  // buildSmsPayloads.
	  if (appKey.length() > 4) {
		  return false;
	  }
	  // "0000" is allowed as is, because removing every '0' from it leaves an empty string that
	  // would fail to parse.
	  if (!appKey.equals("0000")) {
      try {
        // All zeros are removed before parsing, so "0150" becomes "15" and passes, while "0"
        // becomes empty and makes the config invalid.
        if (Integer.parseInt(replaceAll(replaceAll(replaceAll(appKey, "\r", ""), "\n", ""), "0", "")) < 0) {
          return false;
        }
      } catch (Exception e) {
        return false;
      }
	  }
    try {
      // The service code must survive custom Base64 decoding and bit reversal; an empty code
      // decodes to null and fails at this point.
      byte[] bs = reverseBits(base64Decode(encodeUtf8(serviceCode.toCharArray())));
      new String(bs);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    try {
      // The IMEI must reduce to at least 17 digits; a shorter or empty value makes normalizeImei
      // throw and the config invalid.
      Long.parseLong(normalizeImei(imei));
      return true;
    } catch (Exception e) {
      return false;
    }
  }

	/**
	 * Returns a single-element array with the request for the current protocol mode; a mode other
	 * than 100 or 101 leaves the element null.
	 */
	private String[] buildSmsPayloads(String address) {
		// Compares references, so only the literal empty string takes this branch.
		if (address == "") {
			address = (new StringBuffer("sms://:")).append(configLines[4]).toString();
		}
		String[] payloads = new String[1];
		String priceStr = (new StringBuffer()).append(price).toString();
		// Left-pads the price with zeros to 4 digits, so a price of 50 becomes "0050".
		for (int i = priceStr.length(); i < 4; i++) {
			priceStr = (new StringBuffer("0")).append(priceStr).toString();
		}
		String keyword;
		// Version 2.1 adds a space after the underscore-padded 6-character keyword.
		if (configLines[21].equals("2.1")) {
			keyword = (new StringBuffer(String.valueOf(padRight(configLines[6], 6)))).append(" ").toString();
		} else {
			keyword = padRight(configLines[6], 6);
		}
		String infoCode = serviceCode;
		String requestCode = serviceCode;
		// The IMEI field is brought to 20 characters: a 17-digit IMEI is scrambled with the last 3
		// digits of the clock and those 3 digits are appended.
		String imeiStr = normalizeImei(replaceAll(imei, "IMEI ", ""));
		if (imeiStr.length() < 20) {
			int padLen = 20 - imeiStr.length();
			String clock = (new StringBuffer(String.valueOf(System.currentTimeMillis()))).toString();
			String tail = clock.substring(clock.length() - padLen, clock.length());
		  // The appended tail is also the scramble seed, so the receiver can rebuild the seed from
		  // the field's last characters.
		  imeiStr = (new StringBuffer(String.valueOf(scrambleDigits(imeiStr, Integer.parseInt(tail))))).append(tail).toString();
		}
		// Locale and platform go into the phone-info field; one vendor name in the platform string
		// is shortened to a two-letter form to save space.
		String localeStr = System.getProperty("microedition.locale");
		String platformStr = System.getProperty("microedition.platform");
		platformStr = replaceAll(platformStr, "SonyEricsson", "SE");
		// The block to encrypt is the service code, the reply channel and the hash of the product
		// name, separated by semicolons.
		String request = (new StringBuffer(String.valueOf(requestCode))).append(";").append(address)
      .append(";").append(configLines[8].hashCode()).toString();
		String paddedRequest;
		// Version 2.0 pads the block to 47 characters; every other version pads it to 31.
		if (configLines[21].equals("2.0")) {
			paddedRequest = padRight(request, 47);
		} else if (configLines[21].equals("2.1")) {
			paddedRequest = padRight(request, 31);
		} else {
			paddedRequest = padRight(request, 31);
		}
		String encryptedRequest = encryptForRequest(paddedRequest);
    String cardNumber;
    // A card number of any length other than 15 is replaced by fifteen zeros.
    if ((cardNumber = SmsBillingCore.pointCardNumber).trim().equals("") || cardNumber.length() != 15) {
      cardNumber = "000000000000000";
		}
    String flag;
    if (!SmsBillingCore.agreeFlag.trim().equals("") && SmsBillingCore.agreeFlag.length() == 1) {
      flag = SmsBillingCore.agreeFlag;
		} else {
			flag = "X";
		}
    // Phone info is padded with underscores to 32 characters and left longer when the values
    // exceed that.
    String phoneInfo = padRight((new StringBuffer(String.valueOf(infoCode))).append(";").append(localeStr)
     .append(";").append(platformStr).append(";").append(messageCount).toString(), 32);
    String smsText;
    // HTTP mode builds a query string of named fields, while SMS mode concatenates the same values
    // with no separators, so their order and widths make up the format.
    switch (protocolMode) {
			case 100:
        if (configLines[21].equals("2.0")) {
          payloads[0] = (new StringBuffer("PNUM=98765432&AID=")).append(imeiStr).append("&FEE=").
            append(priceStr).append("&TIME=").append(System.currentTimeMillis())
              .append("&AREQ=").append(encryptedRequest).append("&MI=").append(phoneInfo).toString();
        } else if (configLines[21].equals("2.1")) {
          payloads[0] = (new StringBuffer("PNUM=98765432&AID=")).append(imeiStr).append("&FEE=").
            append(priceStr).append("&TIME=").append(System.currentTimeMillis())
              .append("&AREQ=").append(encryptedRequest).append("&MI=").append(phoneInfo)
                .append("&PTCNO=").append(cardNumber)
			        .append("&FLAG=").append(flag).toString();
        } else {
          payloads[0] = (new StringBuffer("PNUM=98765432&AID=")).append(imeiStr).append("&FEE=").
            append(priceStr).append("&TIME=").append(System.currentTimeMillis())
              .append("&AREQ=").append(encryptedRequest).append("&MI=").append(phoneInfo)
                	.append("&PTCNO=").append(cardNumber).append("&FLAG=").append(flag).toString();
	      }
	      break;
			// In SMS mode version 2.0 leaves out the card number and flag; other versions append
			// the 15-character card number and the 1-character flag.
			case 101:
 		    if (configLines[21].equals("2.0")) {
			    smsText = (new StringBuffer(String.valueOf(keyword))).append(imeiStr).
				    append(priceStr).append(appId).
					    append(encryptedRequest).append(phoneInfo).toString();
		    } else if (configLines[21].equals("2.1")) {
			    String cardField = (new StringBuffer(String.valueOf(cardNumber))).append(flag).toString();
			    smsText = (new StringBuffer(String.valueOf(keyword))).append(imeiStr).
				    append(priceStr).append(appId).
					    append(encryptedRequest).append(phoneInfo).append(cardField).toString();
		    } else {
			    String cardField = (new StringBuffer(String.valueOf(cardNumber))).append(flag).toString();
			    smsText = (new StringBuffer(String.valueOf(keyword))).append(imeiStr).
				    append(priceStr).append(appId).
					    append(encryptedRequest).append(phoneInfo).append(cardField).toString();
		    }
				payloads[0] = smsText;
				break;
		}
		return payloads;
	}

	private String pickServiceNumber() {
		int i;
		String numberString;
		if ((i = (int) (Long.parseLong(normalizeImei(imei)) % 10L)) >= 0 && i < 10) {
			numberString = configLines[9 + i];
		} else {
			numberString = configLines[9];
		}
		return numberString;
	}

  /**
   * Reads /config and splits it on newline; any carriage returns stay at the ends of the lines.
   */
  private void loadConfigLines() throws IOException {
		String s = null;
		s = decodeUtf8(readResource("/config"));
    splitString(s, "\n");
    configLines = splitString(s, "\n");
    loadScreens();
  }

  private void loadScreens() throws IOException {
    byte[] resource = null;
    String localeInfo = System.getProperty("microedition.locale").toLowerCase();
    // A missing resource fails when its stream is read, which the catch handles; every locale
    // branch then tries the same fallback name.
    try {
      resource = readResource((new StringBuffer("/")).append(localeInfo).toString());
    } catch (Exception e) {
      if (localeInfo.indexOf("zh") >= 0) {
        try {
          resource = readResource((new StringBuffer("/")).append(configLines[5]).toString());
        } catch (Exception e2) {
          resource = readResource((new StringBuffer("/")).append(configLines[5]).toString());
        }
      } else if (localeInfo.indexOf("en") >= 0) {
        try {
          resource = readResource((new StringBuffer("/")).append(configLines[5]).toString());
        } catch (Exception e2) {
          resource = readResource((new StringBuffer("/")).append(configLines[5]).toString());
        }
      } else {
        try {
          resource = readResource((new StringBuffer("/")).append(configLines[5]).toString());
        } catch (Exception e3) {
        }
      }
    }
    // A null resource decodes to an empty string, which gives one empty section, and the label
    // lookups below then throw.
    String text = decodeUtf8(resource);
    String sectionSep = "\n\n";
    String lineSep = "\n";
    String[] sections;
    // Sections are separated by blank lines and lines by single newlines, so the resource needs at
    // least 25 sections, one label section and 24 screens.
    String[][] parsed = new String[(sections = splitString(text, sectionSep)).length][];
    for (int i = 0; i < sections.length; i++) {
      parsed[i] = splitString(sections[i], lineSep);
	}
    screenTexts = parsed;
    okLabel = screenTexts[0][0];
    backLabel = screenTexts[0][1];
    quaternaryLabel = screenTexts[0][2];
    alternateLabel = screenTexts[0][3];
    exitLabel = screenTexts[0][4];
    tertiaryLabel = screenTexts[0][5];
    purchaseLabel = screenTexts[0][6];
    closeLabel = screenTexts[0][7];
    finishLabel = screenTexts[0][8];
    mainMenuScreen = screenTexts[1];
    activateScreen = screenTexts[2];
    statusScreen = screenTexts[3];
    purchaseScreen = screenTexts[4];
    helpScreen = screenTexts[5];
    resultScreen = screenTexts[6];
    checkScreen = screenTexts[7];
    receiptScreen = screenTexts[8];
    errorScreen = screenTexts[9];
    infoScreen = screenTexts[10];
    waitScreen = screenTexts[11];
    pendingScreen = screenTexts[12];
    menuScreen = screenTexts[13];
    confirmScreen = screenTexts[14];
    phoneScreen = screenTexts[15];
    pushScreen = screenTexts[16];
    aboutScreen = screenTexts[17];
    contactScreen = screenTexts[18];
    codeListScreen = screenTexts[19];
    listScreen = screenTexts[20];
    failScreen = screenTexts[21];
    successScreen = screenTexts[22];
    inputScreen = screenTexts[23];
    payScreen = screenTexts[24];
    // The numbers are command priorities; commands that are not stored are built and then dropped.
    backCommand = new Command(backLabel, Command.ITEM, 2);
    new Command(tertiaryLabel, Command.ITEM, 6);
    okCommand = new Command(okLabel, Command.OK, 1);
    new Command(quaternaryLabel, Command.ITEM, 5);
    new Command(alternateLabel, Command.OK, 4);
    exitCommand = new Command(exitLabel, Command.ITEM, 3);
    purchaseCommand = new Command(purchaseLabel, Command.OK, 7);
    closeCommand = new Command(closeLabel, Command.ITEM, 5);
    finishCommand = new Command(finishLabel, Command.OK, 1);
  }

  private String readImei() {
    String imeiVal = "";
    // A family that is not listed leaves the value as an empty string, which loadConfig later
    // rejects as too short.
    if (configLines[22].trim().equals("SE")) {
      imeiVal = System.getProperty("com.sonyericsson.imei");
    } else if (configLines[22].trim().equals("NOKIAS40")) {
      if ((imeiVal = System.getProperty("phone.imei")) == null || imeiVal.equals("")) {
	      imeiVal = System.getProperty("com.nokia.IMEI");
      }
    } else if (configLines[22].trim().equals("NOKIAS60")) {
      if ((imeiVal = System.getProperty("com.nokia.mid.imei")) == null || imeiVal.equals("")) {
	      imeiVal = System.getProperty("com.nokia.IMEI");
      }
    } else if (configLines[22].trim().equals("SAMSUNG")) {
      imeiVal = System.getProperty("com.samsung.imei");
    } else if (configLines[22].trim().equals("MOTOROLA")) {
      if ((imeiVal = System.getProperty("IMEI")) == null || imeiVal.equals("")) {
        imeiVal = System.getProperty("com.motorola.IMEI");
      }
    } else if (configLines[22].trim().equals("SIEMENS")) {
      imeiVal = System.getProperty("com.siemens.imei");
    } else if (!configLines[22].trim().equals("SHARP")) {
      configLines[22].trim().equals("TOSHIBA");
    }
    // Only a null property result falls back to the fixed 17-digit value; an empty one does not.
    if (imeiVal == null) {
      imeiVal = "98765432109876543";
    }
    return imeiVal;
  }

  /**
   * Reads a whole classpath resource one byte at a time into the shared buffer.
   */
  private byte[] readResource(String resourcePath) throws IOException {
    InputStream stream = (new Object()).getClass().getResourceAsStream(resourcePath);
    byteBuffer.reset();
    int byteValue;
    while ((byteValue = stream.read()) != -1) {
      byteBuffer.write(byteValue);
    }
    stream.close();
    return byteBuffer.toByteArray();
  }

  /**
   * Hand-written UTF-8 decoder; a lead byte without enough valid continuation bytes becomes "?",
   * and null input gives an empty string.
   */
  private String decodeUtf8(byte[] data) {
    StringBuffer buffer = null;
    char charVal = 0;
    if (data == null) {
      return "";
    }
    buffer = new StringBuffer(data.length);
    for (int i = 0; i < data.length; i++) {
      // Subtraction binds tighter than &, so 256 - 128 tests bit 0x80; a clear top bit means one
      // ASCII byte.
      if ((data[i] & 256 - 128) == 0) {
        charVal = (char)data[i];
        buffer.append(new Character(charVal));
      } else if ((data[i] & 256 - 32) == 256 - 64) {
        if (data.length <= i + 1 || (data[i + 1] & 256 - 64) != 256 - 128) {
          buffer.append("?");
        } else {
          charVal = (char)((char)(data[i] & 31) << 6 | (char)(data[i + 1] & 63));
          buffer.append(new Character(charVal));
          i++;
        }
      } else if ((data[i] & 256 - 16) == 256 - 32) {
        if (data.length <= i + 2 || (data[i + 1] & 256 - 64) != 256 - 128 ||
          (data[i + 2] & 256 - 64) != 256 - 128) {
          buffer.append("?");
        } else {
          charVal = (char)((char)(data[i] & 15) << 12 | (char)(data[i + 1] & 63) << 6 |
            (char)(data[i + 2] & 63));
          buffer.append(new Character(charVal));
          i = i + 2;
        }
      } else if ((data[i] & 256 - 8) == 256 - 16) {
        if (data.length <= i + 3 || (data[i + 1] & 256 - 64) != 256 - 128 ||
          (data[i + 2] & 256 - 64) != 256 - 128 || (data[i + 3] & 256 - 64) != 256 - 128) {
          buffer.append("?");
        } else {
          charVal = (char)((char)(data[i] & 7) << 18 | (char)(data[i + 1] & 63) << 12 |
            (char)(data[i + 2] & 63) << 6 | (char)(data[i + 3] & 63));
          buffer.append(new Character(charVal));
          i = i + 3;
        }
      } else if ((data[i] & 256 - 4) == 256 - 8) {
        if (data.length <= i + 4 || (data[i + 1] & 256 - 64) != 256 - 128 ||
          (data[i + 2] & 256 - 64) != 256 - 128 || (data[i + 3] & 256 - 64) != 256 - 128 ||
            (data[i + 4] & 256 - 64) != 256 - 128) {
          buffer.append("?");
        } else {
          charVal = (char)((char)(data[i] & 3) << 24 | (char)(data[i + 1] & 63) << 18 |
            (char)(data[i + 2] & 63) << 12 | (char)(data[i + 3] & 63) << 6 |
              (char)(data[i + 4] & 63));
          buffer.append(new Character(charVal));
          i = i + 4;
        }
      } else if ((data[i] & 256 - 2) == 256 - 4) {
        if (data.length <= i + 5 || (data[i + 1] & 256 - 64) != 256 - 128 ||
          (data[i + 2] & 256 - 64) != 256 - 128 || (data[i + 3] & 256 - 64) != 256 - 128 ||
          (data[i + 4] & 256 - 64) != 256 - 128 || (data[i + 5] & 256 - 64) != 256 - 128) {
          buffer.append("?");
        } else {
          charVal = (char)((char)(data[i] & 3) << 30 | (char)(data[i + 1] & 63) << 24 |
            (char)(data[i + 2] & 63) << 18 | (char)(data[i + 3] & 63) << 12 |
              (char)(data[i + 4] & 63) << 6 | (char)(data[i + 5] & 63));
          buffer.append(new Character(charVal));
          i = i + 5;
        }
      } else {
        buffer.append("?");
      }
    }
    return buffer.toString();
  }

  /**
   * Encodes each char by its size; 'é' (0xE9) takes the second branch and becomes C3 A9, and null
   * input returns null.
   */
  private byte[] encodeUtf8(char[] chars) {
    int length = 0;
    int i = 0;
    if (chars == null) {
      return null;
    }
    // Allocates 6 bytes per char, the largest form, and copies out only the used length at the
    // end.
    byte[] buffer = new byte[chars.length * 6];
    for (i = 0; i < chars.length; i++) {
      if (chars[i] >> 7 == 0) {
        buffer[length] = (byte) (chars[i] & 127);
        length++;
      } else if (chars[i] >> 11 == 0) {
        buffer[length] = (byte) (192 | chars[i] >> 6 & 31);
        buffer[length + 1] = (byte) (256 - 128 | chars[i] & 63);
        length = length + 2;
      } else if (chars[i] >> 16 == 0) {
        buffer[length] = (byte) (256 - 32 | chars[i] >> 12 & 15);
        buffer[length + 1] = (byte) (256 - 128 | chars[i] >> 6 & 63);
        buffer[length + 2] = (byte) (256 - 128 | chars[i] & 63);
        length = length + 3;
      } else if (chars[i] >> 21 == 0) {
        buffer[length] = (byte) (256 - 16 | chars[i] >> 18 & 7);
        buffer[length + 1] = (byte) (256 - 128 | chars[i] >> 12 & 63);
        buffer[length + 2] = (byte) (256 - 128 | chars[i] >> 6 & 63);
        buffer[length + 3] = (byte) (256 - 128 | chars[i] & 63);
        length = length + 4;
      } else if (chars[i] >> 26 == 0) {
        buffer[length] = (byte) (256 - 8 | chars[i] >> 24 & 3);
        buffer[length + 1] = (byte) (256 - 128 | chars[i] >> 18 & 63);
        buffer[length + 2] = (byte) (256 - 128 | chars[i] >> 12 & 63);
        buffer[length + 3] = (byte) (256 - 128 | chars[i] >> 6 & 63);
        buffer[length + 4] = (byte) (256 - 128 | chars[i] & 63);
        length = length + 5;
      } else if (chars[i] >> 31 == 0) {
        buffer[length] = (byte) (256 - 4 | chars[i] >> 30 & 1);
        buffer[length + 1] = (byte) (256 - 128 | chars[i] >> 24 & 63);
        buffer[length + 2] = (byte) (256 - 128 | chars[i] >> 18 & 63);
        buffer[length + 3] = (byte) (256 - 128 | chars[i] >> 12 & 63);
        buffer[length + 4] = (byte) (256 - 128 | chars[i] >> 6 & 63);
        buffer[length + 5] = (byte) (256 - 128 | chars[i] & 63);
        length = length + 6;
      }
    }
    byte[] result = new byte[length];
    System.arraycopy(buffer, 0, result, 0, length);
    return result;
  }

  /**
   * The last piece is added after the loop, so "a;b;" gives "a", "b" and "", and text without the
   * separator gives a single element.
   */
  private String[] splitString(String text, String separator) {
    int start = 0;
    int end = 0;
    Vector parts = new Vector();
	// The separator must be non-empty; an empty one keeps matching at start and the loop never
	// ends.
	while (end > -1) {
      if ((end = text.indexOf(separator, start)) >= start) {
        parts.addElement(text.substring(start, end));
        start = end + separator.length();
      }
    }
    parts.addElement(text.substring(start, text.length()));
    String[] result = new String[parts.size()];
	for (int j = 0; j < result.length; j++) {
      result[j] = (String) parts.elementAt(j);
    }
    return result;
  }

  /**
   * Encodes with the custom alphabet and '*' padding; one byte 0x41 gives "QQ**", and null or
   * empty input returns null.
   */
  private static byte[] base64Encode(byte[] data) {
    if (data == null || data.length == 0) {
      return null;
    }
    byte[] encoded = (byte[])null;
    ByteArrayInputStream input = new ByteArrayInputStream(data);
    int[] triple = new int[3];
    try {
      int fullSize;
      // Rounds the length up to a multiple of 3 only to size the output buffer.
      if ((fullSize = data.length) % 3 != 0) {
        fullSize += 3 - fullSize % 3;
      }
      ByteArrayOutputStream output = new ByteArrayOutputStream(fullSize * 4 / 3);
      boolean lastConverted = false;
      // Encoding stops after the first partial group, which can only come at the end of the data.
      while (!lastConverted && (triple[0] = input.read()) != -1) {
        triple[1] = input.read();
        triple[2] = input.read();
        output.write(base64Alphabet[triple[0] >> 2]);
        if (triple[1] != -1) {
          output.write(base64Alphabet[triple[0] << 4 & 48 | triple[1] >> 4]);
          if (triple[2] != -1) {
            output.write(base64Alphabet[triple[1] << 2 & 60 | triple[2] >> 6]);
            output.write(base64Alphabet[triple[2] & 63]);
            continue;
          }
          output.write(base64Alphabet[triple[1] << 2 & 60]);
          output.write(42);
          lastConverted = true;
          continue;
        }
        output.write(base64Alphabet[triple[0] << 4 & 48]);
        output.write(42);
        output.write(42);
        lastConverted = true;
      }
      output.flush();
      encoded = output.toByteArray();
      input.close();
      output.close();
    } catch (Exception e) {
    }
    return encoded;
  }

  /**
   * Padding and whitespace are skipped, so "QQ**" decodes to the single byte 0x41; null or empty
   * input returns null.
   */
  private static byte[] base64Decode(byte[] data) {
    if (decodeTable == null) {
      initDecodeTable();
    }
    if (data == null || data.length == 0) {
      return null;
    } else {
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      int fullSize;
      if ((fullSize = data.length) % 4 != 0) {
        fullSize += 4 - fullSize % 4;
      }
      ByteArrayOutputStream output = new ByteArrayOutputStream(fullSize * 3 / 4);
      try {
        boolean lastConverted = false;
        int[] quad = new int[4];
        // A group needs at least two symbols to yield a byte; a single trailing symbol is dropped.
        while (!lastConverted && (quad[0] = readBase64Char(input)) != -1 && (quad[1] = readBase64Char(input)) != -1) {
          quad[2] = readBase64Char(input);
          quad[3] = readBase64Char(input);
          // ByteArrayOutputStream.write keeps only the low 8 bits, which discards the bits shifted
          // above the byte.
          output.write(quad[0] << 2 | quad[1] >> 4);
          if (quad[2] != -1) {
            output.write(quad[1] << 4 | quad[2] >> 2);
            if (quad[3] != -1) {
              output.write(quad[2] << 6 | quad[3]);
              continue;
            }
            lastConverted = true;
            continue;
          }
          lastConverted = true;
        }
        output.flush();
      } catch (Exception e) {
      }
      return output.toByteArray();
    }
  }

  // -1 marks invalid characters, -2 whitespace and -3 padding; all of them are skipped while decoding
  private static void initDecodeTable() {
    // Covers character codes 0 to 126; a read outside that range throws inside base64Decode's try,
    // and the bytes decoded so far are returned.
    decodeTable = new byte[127];
    for (int i = 0; i < decodeTable.length; i++) {
      decodeTable[i] = (byte)(256 - 1);
    }
    for (int j = 0; j < base64Alphabet.length; j++) {
      decodeTable[base64Alphabet[j]] = (byte)j;
    }
    decodeTable[32] = (byte)(256 - 2);
    decodeTable[10] = (byte)(256 - 2);
    decodeTable[13] = (byte)(256 - 2);
    decodeTable[9] = (byte)(256 - 2);
    decodeTable[12] = (byte)(256 - 2);
    decodeTable[61] = (byte)(256 - 3);
    decodeTable[42] = (byte)(256 - 3);
  }

  /**
   * Returns the next 6-bit value, skipping every character the table marks negative, or -1 at the
   * end of the stream or on a read error.
   */
  private static int readBase64Char(InputStream input) {
    int charCode = 0;
    byte decodedChar = -1;
    do {
      try {
        charCode = input.read();
      } catch (Exception e) {
        charCode = -1;
      }
      if (charCode == -1) {
        return -1;
      }
    }
    while ((decodedChar = decodeTable[(byte)charCode]) <= -1);
    return decodedChar;
  }

  /**
   * Reverses the bit order inside each byte and also the byte order, so 01 02 becomes 40 80.
   */
  private byte[] reverseBits(byte[] data) {
    boolean[] bits = new boolean[8];
    byte[] reversed = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      byte mask = 1;
      byte value = data[i];
      for (int j = 0; j < 8; j++) {
        if ((value & mask) == mask) {
          bits[j] = true;
        } else {
          bits[j] = false;
        }
        mask = (byte)(mask << 1);
      }
      byte reversedByte = 0;
      for (int k = 0; k < 8; k++) {
        if (bits[k]) {
          reversedByte = (byte)(reversedByte | 1 << 7 - k);
        }
      }
      reversed[data.length - 1 - i] = reversedByte;
    }
	  return reversed;
	}

  /**
   * Removes every '-' and keeps the last 17 characters; a value with fewer than 17 left throws
   * StringIndexOutOfBoundsException.
   */
  private String normalizeImei(String raw) {
	  String result = "";
	  int index = 0;
    int seg = 0;
	  boolean isScanning = true;
	  while (isScanning) {
      if ((seg = raw.indexOf("-", index)) == -1) {
        result = (new StringBuffer(String.valueOf(result)))
          .append(raw.substring(index, raw.length())).toString();
        isScanning = false;
      } else {
        result = (new StringBuffer(String.valueOf(result)))
          .append(raw.substring(index, seg)).toString();
        index = seg + 1;
	    }
	  }
	  return result.substring(result.length() - 17);
  }

  /**
   * Decrypts with AES in CBC mode under the given key; errors from the final block are ignored, so
   * a bad key yields garbled text instead of an exception.
   */
  private final String decryptToString(byte[] key, byte[] data) {
    if (cipher == null) {
      cipher = new PaddedBufferedCipher(new CBCBlockCipher(createCipherEngine()));
    }
	  cipher.init(false, new KeyParameter(key));
    // The output array is sized before decryption, and any part not written stays zero; those
    // bytes decode to NUL characters, which trim() removes.
    byte[] tempDecrypt = new byte[cipher.getUpdateOutputSize(data.length)];
	  int length = cipher.processBytes(data, 0, data.length, tempDecrypt, 0);
    try {
      cipher.doFinal(tempDecrypt, length);
    } catch (BaseException e) {
    }
    return decodeUtf8(tempDecrypt).trim();
  }

  /**
   * Encrypts the UTF-8 bytes of the text and returns the whole output array; a fresh cipher is
   * built on every call, and it also becomes the one decryptToString reuses.
   */
  private final byte[] encryptBytes(byte[] key, String text) {
    byte[] textBytes = encodeUtf8(text.toCharArray());
    cipher = new PaddedBufferedCipher(new CBCBlockCipher(createCipherEngine()));
	  cipher.cipher.reset();
    cipher.init(true, new KeyParameter(key));
    byte[] encrypted = new byte[cipher.getUpdateOutputSize(textBytes.length)];
	  int length = cipher.processBytes(textBytes, 0, textBytes.length, encrypted, 0);
    try {
      cipher.doFinal(encrypted, length);
    } catch (BaseException e) {
	  }
    return encrypted;
  }

  private final BlockCipher createCipherEngine() {
 	  return new AESEngine();
  }

  // 16-byte key from the IMEI, the app id and the config entry picked by the IMEI's last digit
  private byte[] buildKey() {
    // Uses the first 16 of the 17 IMEI characters, bit-reversed.
    byte[] imeiBytes = stringToBytes(normalizeImei(imei).trim());
    byte[] imeiKey = new byte[16];
    System.arraycopy(imeiBytes, 0, imeiKey, 0, 16);
    byte[] parsedKey1a = reverseBits(imeiKey);
    byte[] appBytes = stringToBytes(replaceAll(appId.trim(), "_", ""));
    byte[] appKey8 = new byte[8];
    // Only 7 app id characters are copied, and the eighth repeats the first, so the app id needs
    // at least 7 characters once underscores are removed.
    System.arraycopy(appBytes, 0, appKey8, 0, 7);
    appKey8[7] = appKey8[0];
    byte[] parsedKey2a = reverseBits(appKey8);
    byte[] appKey16 = new byte[16];
    System.arraycopy(appKey8, 0, appKey16, 0, 8);
    System.arraycopy(parsedKey2a, 0, appKey16, 8, 8);
    // The app half is the 8 bytes followed by their bit-reversed form, making 16 bytes to XOR with
    // the IMEI half.
    byte[] parsedKey1b = xorBytes(parsedKey1a, appKey16);
    // The selected config entry must have at least 16 characters, or the copy throws.
    byte[] serviceBytes = stringToBytes(pickServiceNumber());
    byte[] serviceKey = new byte[16];
    System.arraycopy(serviceBytes, 0, serviceKey, 0, 16);
    byte[] parsedKey2b = xorBytes(serviceKey, parsedKey1b);
    return parsedKey2b;
  }

	/**
	 * Returns null when the lengths differ, instead of throwing.
	 */
	private byte[] xorBytes(byte[] left, byte[] right) {
		byte[] result = new byte[left.length];
    if (right.length != left.length) {
      return null;
	  }
    for (int i = 0; i < left.length; i++) {
      result[i] = (byte)(left[i] ^ right[i]);
	  }
    return result;
	}

  public static final void logError(String message) {
    System.out.println(message);
  }

	private String replyAddress() {
    return (new StringBuffer("sms://:")).append(configLines[4]).toString();
  }

	/**
	 * Sends each payload on its own connection and returns "smsok" or "smsfail" for the last one;
	 * each success raises sentCount and writes it to record 2.
	 */
	private String sendSms(String[] messages, String address) {
    String result = "smsfail";
    MessageConnection connection = null;
    for (int i = 0; i < messages.length; i++) {
    try {
      connection = (MessageConnection)Connector.open(address);
	    TextMessage message;
	    (message = (TextMessage)(connection.newMessage("text"))).setAddress(address);
      message.setPayloadText(messages[i]);
      connection.send(message);
      sentCount++;
      writeIntRecord(sentCount, 2);
      if (connection != null) {
        try {
          connection.close();
        } catch (java.io.IOException e) {
        }
      }
      result = "smsok";
    }catch (java.lang.ArrayIndexOutOfBoundsException e) {
      logError("ArrayIndexOutOfBoundsException - smsSendMessage");
      result = "smsfail";
    }catch (java.lang.SecurityException e) {
      result = "smsfail";
      showErrorScreen();
      e.printStackTrace();
    }catch (java.io.IOException e) {
      result = "smsfail";
      showErrorScreen();
      e.printStackTrace();
    } finally {
      if (connection != null) {      
        try {
          connection.close();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
      }
    } 
    }
    return result;
  }

	/**
	 * Called by the platform when a push message arrives; it counts the message, decrypts its
	 * text, applies it through processReply and shows the success screen for a first activating
	 * reply.
	 */
	public final void notifyIncomingMessage(MessageConnection connection) {
		try {
			Message message = null;
			message = connection.receive();
      // The stored count is raised before the payload is read, so a message that fails to decrypt
      // still counts.
      inboundCount = readInboundCount();
      inboundCount++;
      setInboundCount(inboundCount);
			if (message instanceof BinaryMessage) {
				binaryMessage = (BinaryMessage)message;
        base64Decode(binaryMessage.getPayloadData());
        try {
          // A binary payload is read as characters 4 to 99 of its bytes; when decryption fails the
          // timer is cancelled and pendingText keeps its earlier value.
          pendingText = decryptText(bytesToString(binaryMessage.getPayloadData()).substring(4, 100));
        } catch (Exception e2) {
          timer.cancel();
        }
			} else if (message instanceof TextMessage) {
				textMessage = (TextMessage)message;
        pendingText = decryptText(textMessage.getPayloadText());
      }
      pendingText = stripUnderscores(pendingText);
      // The success screen only follows when this reply activated the app and it is the first push
      // message on record.
      if ((!processReply()) || readInboundCount() != 1) {
        return;
      } 
      showSuccessScreen();
		} catch (SecurityException e) {
			logError("SecurityException in notifyIncomingMessage");
		} catch (Exception e) {
			logError((new StringBuffer("notifyIncomingMessage - Exception")).append(e.getClass().getName()).append(":")
				.append(e.getMessage()).toString());
		}
	}

  /**
   * Ends the MIDlet through notifyDestroyed when canExit allows it.
   */
  private void exitApp() {
    if (canExit) {
      midlet.notifyDestroyed();
    }
  }

  /**
   * Opens the registered push connections and sets this object as their listener; the return value
   * reflects the connection tried last, at index 0.
   */
  private boolean registerPushConnections() {
    // Connections with input already waiting are opened first; if there are any, the other
    // registered connections are not opened.
    pushConnections = PushRegistry.listConnections(true);
    boolean listening = false;
			if (pushConnections.length != 0)  {
        for (int i = pushConnections.length - 1; i >= 0; i--) {
	      try {
          MessageConnection messageConnection = (MessageConnection)Connector.open(pushConnections[i]);
          messageConnection.setMessageListener(this);
          connections.addElement(messageConnection);
          listening = true;
        } catch (java.lang.SecurityException e) {
          listening = false;
        } catch (java.io.IOException ioe) {
          listening = true;
        }
	    }
			return listening;
		}
  	    // Without waiting input, every registered connection is opened so later messages reach the
  	    // listener.
  	    pushConnections = PushRegistry.listConnections(false);
        for (int i = pushConnections.length - 1; i >= 0; i--) {
	      try {
          MessageConnection messageConnection = (MessageConnection)Connector.open(pushConnections[i]);
          messageConnection.setMessageListener(this);
          connections.addElement(messageConnection);
          listening = true;
		    }catch (java.lang.SecurityException e) {
			    listening = false;
			    logError("SecurityException - checkPushConnection");
	      }catch (java.io.IOException ioe) {
			    // A connection that is already in use counts as listening.
			    if (ioe.getMessage().trim().toLowerCase().indexOf("already in use") > -1) {
            listening = true;
            ioe.printStackTrace();
          } else {
            listening = false;
            ioe.printStackTrace();
          }
        }
	    }
	    return listening;
	}

  /**
   * Reads the whole response body and closes the stream and the connection; without a connection
   * it returns an empty array.
   */
  private byte[] readHttpResponse() {
    logError("httpReceiveConnection() - start");
    InputStream inputStream = null;
    ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
    if (httpConnection != null) {
      logError("read http response");
	  try {
		if ((inputStream = ((InputConnection)httpConnection).openInputStream()).available() != -1 ) {
          int byteValue;
          while ((byteValue = inputStream.read()) != -1) {
            byteArrayStream.write(byteValue);
		  }
		}
      } catch (IOException ioe) {
        logError("read http response fail");
        ioe.printStackTrace();
      } finally {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			logError("close inputstream fail");
			}
		}
        if (httpConnection != null) {
          try {
	        httpConnection.close();
          } catch (IOException ioe) {
            ioe.printStackTrace();
          }
        }
      }
    }
    return byteArrayStream.toByteArray();
  }

  /**
   * The request travels in the query string of the fixed service address; the output stream opened
   * here is closed without being written to.
   */
  private void sendHttpRequest(String[] payloads) {
    String url;
    OutputStream outputStream = null;
    logError("httpPublishInboundConnection() - start");
    url = (new StringBuffer("http://service.example/smspa2/pa_request2.jsp?")).append(payloads[0]).toString();
    try {
      if (!url.startsWith("http://")) {
        url = (new StringBuffer("http://")).append(url).toString();
      }
      // The connection is kept in the static field for readHttpResponse, which runPollCycle calls
      // right after.
      httpConnection = (HttpConnection)Connector.open(url);
      outputStream = httpConnection.openOutputStream();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException ioe2) {
          ioe2.printStackTrace();
        }
      }
    }
  }

	/**
	 * Arms one timer firing after intervalMs; each firing either shows the confirmation screen or
	 * ends the sequence.
	 */
	private void startPollTimer() {
    timer = new java.util.Timer();
    // Trace from 0: the first firing makes retryCount 1 and asks for confirmation, and its OK
    // starts a new cycle; the third firing reaches 3, cancels the timer, shows the retry screen if
    // still not activated and resets the count.
    pollTask = new TimerTask() {
      private final SmsBillingCore owner;
      {
        owner = SmsBillingCore.this;
      }
      public final void run() {
        owner.retryCount++;
      // The sequence also ends early once a positive paid amount covers the price.
      if (owner.retryCount >= 3 || owner.paidAmount >= owner.price && owner.paidAmount != 0) {
          getTimer(owner).cancel();
          if (!owner.isActivated()) {
            triggerRetry(owner);
          }
          owner.retryCount = 0;
        } else {
          triggerConfirm(owner);
        }
      }
    };
    // When the count is already 3 or more no task is scheduled, and the status goes back to 8001.
    if (retryCount < 3) {
      timer.schedule(pollTask, intervalMs);
    } else {
      retryCount = 0;
      setStatusCode(8001);
      inProgress = false;
      timer.cancel();
    }
  }

  /**
   * Maps each byte to the char of the same signed value, so bytes above 0x7F become chars from
   * 0xFF80; stringToBytes keeps the low 8 bits and restores them.
   */
  private String bytesToString(byte[] data) {
    char[] chars = new char[data.length];
    for (int i = 0; i < data.length; i++) {
      chars[i] = (char)data[i];
    }
    String text = new String(chars);
    return text;
  }

  /**
   * Keeps only the low 8 bits of each char, the inverse of bytesToString for text made by it.
   */
  private byte[] stringToBytes(String text) {
    char[] chars;
    byte[] data = new byte[(chars = text.toCharArray()).length];
    for (int i = 0; i < chars.length; i++) {
      data[i] = (byte)chars[i];
    }
    return data;
  }

  /**
   * Replaces every occurrence, resuming after each inserted replacement, so ("a_b_", "_", "")
   * gives "ab"; the target must be non-empty or the loop does not end.
   */
  private String replaceAll(String s, String target, String replacement) {
    String copy = copyString(s);
    int from = 0;
    StringBuffer sb = new StringBuffer(copy);
    for (int at = s.indexOf(target, 0); at > -1;) {
      if (at >= from) {
        sb.delete(at, at + target.length());
        sb.insert(at, replacement);
        from = at + replacement.length();
        at = sb.toString().indexOf(target, from);
      }
    }
    return sb.toString();
  }

  /**
   * Returns a new String built from a char-by-char copy.
   */
  private String copyString(String s) {
    char[] chars = s.toCharArray();
    char[] temp = new char[s.length()];
    for (int i = 0; i < chars.length; i++) {
      temp[i] = chars[i];
	}
    return new String(temp);
  }

  /**
   * Thread entry used by commandAction, so each send cycle runs off the event thread.
   */
  public final void run() {
    runPollCycle();
  }

  /**
   * Finds the handler by comparing currentScreenId with the id line of each screen, in order;
   * screen ids must be distinct, since the first match wins.
   */
  public final void commandAction(Command command, Displayable displayable) {
    // On the main menu, the selected index chooses the status screen (0), the activation status
    // (1) or the help URL (2).
    if (currentScreenId.equals(mainMenuScreen[0])) {
      switch (((List)display.getCurrent()).getSelectedIndex()) {
        case 0:
          showCurrentScreen();
          return;
        case 1:
          showActivationStatus();
          return;
        case 2:
          openHelpUrl();
          break;
        default:
          break;
      }
      return;
    }
    if (currentScreenId.equals(menuScreen[0])) {
		  if (command.getLabel().equals(purchaseLabel)) {
          setOfferState(8101);
          showCurrentScreen();
          return;
        } 
        if (command.getLabel().equals(exitLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(waitScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
         display.setCurrent(homeScreen);
          return;
        }
      }else if (currentScreenId.equals(pendingScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
          display.setCurrent(homeScreen);
          return;
        }
      }else if (currentScreenId.equals(activateScreen[0])) {
        // Version 2.1 reads the agreement checkbox before the push screen, whose OK starts the
        // send.
        if (command.getLabel().equals(okLabel)) {
          if (configLines[21].equals("2.1")) {
            agreeFlag = collectAgreeFlags();
          }
          showPushScreen();
          return;
        } 
        if (command.getLabel().equals(backLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(statusScreen[0])) {
        if (command.getLabel().equals(okLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      } else if (currentScreenId.equals(purchaseScreen[0])) {
		  if (command.getLabel().equals(okLabel)) {
			  display.setCurrent(homeScreen);
			  return;
		  } 
		  if (command.getLabel().equals(backLabel)) {
			  display.setCurrent(homeScreen);
			  return;
        }
      }else if (currentScreenId.equals(helpScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(resultScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(checkScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
        display.setCurrent(homeScreen);
        return;
        } 
      }else if (currentScreenId.equals(infoScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
         display.setCurrent(homeScreen);
         return;
        } 
      }else if (currentScreenId.equals(errorScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(receiptScreen[0])) {
        if (command.getLabel().equals(exitLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(confirmScreen[0])) {
      // OK on the confirmation screen starts another send cycle and returns home, while Back
      // resets the state through the retry screen.
      if (command.getLabel().equals(okLabel)) {
        synchronized (lock) {
          new Thread(this).start();
        }
        display.setCurrent(homeScreen);
			  return;
      }
        if (command.getLabel().equals(backLabel)) {
          showRetryScreen();
          return;
        } 
      }else if (currentScreenId.equals(phoneScreen[0])) {
		  if (command.getLabel().equals(okLabel)) {
			  display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(pushScreen[0])) {
      // OK on the push screen starts the first send cycle and leaves the push screen showing.
      if (command.getLabel().equals(okLabel)) {
        synchronized (lock) {
          new Thread(this).start();
        }
          return;
        } 
      }else if (currentScreenId.equals(contactScreen[0])) {
      if (command.getLabel().equals(okLabel)) {
        display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(aboutScreen[0])) {
      if (command.getLabel().equals(okLabel)) {
 			  display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(codeListScreen[0])) {
        if (command.getLabel().equals(okLabel)) {
          confirmCode();
          return;
        } 
        if (command.getLabel().equals(backLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(listScreen[0])) {
        // The selected list row's keyword picks the payment path: point card input, SMS purchase
        // or typed code.
        if (command.getLabel().equals(okLabel)) {
          int i = ((List)display.getCurrent()).getSelectedIndex();
          if (listItems[i][1].equals("BYPOINTCARD")) {
            openInputForm();
            return;
          } 
        if (listItems[i][1].equals("BYSMS")) {
          showCurrentScreen();
          return;
        } 
        if (listItems[i][1].equals("BYCODE")) {
          showCodeList();
          return;
		          }
        } else if (command.getLabel().equals(backLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(successScreen[0])) {
      // Finish on the success screen ends the MIDlet.
      if (command.getLabel().equals(finishLabel)) {
        exitApp();
          return;
        } 
      }else if (currentScreenId.equals(failScreen[0])) {
      if (command.getLabel().equals(closeLabel)) {
        display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(codeListScreen[0])) {
        if (command.getLabel().equals(okLabel)) {
          confirmCode();
          return;
        } 
        if (command.getLabel().equals(backLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(inputScreen[0])) {
        // An empty field becomes fifteen zeros in readPointCardNumber, which passes the length
        // check and goes to the SMS purchase screen.
        if (command.getLabel().equals(okLabel)) {
          pointCardNumber = readPointCardNumber();
          agreeFlag = collectAgreeFlags();
          if (isValidPointCardNumber(pointCardNumber)) {
            showCurrentScreen();
            return;
          } 
          showPayScreen();
          return;
        } 
        if (command.getLabel().equals(backLabel)) {
          display.setCurrent(homeScreen);
          return;
        } 
      }else if (currentScreenId.equals(payScreen[0]) && command.getLabel().equals(okLabel)) {
        display.setCurrent(homeScreen);
      }
	}

  /**
   * Returns "Y" if any checkbox in the agreement group is ticked, otherwise "N"; a form with that
   * group must have been built first.
   */
  private String collectAgreeFlags() {
    String flag = "N";
    selectedFlags = new boolean[agreementGroup.size()];
    agreementGroup.getSelectedFlags(selectedFlags);
    for (int i = 0; i < agreementGroup.size(); i++) {
      if (selectedFlags[i]) {
        flag = "Y";
      }
    }
    return flag;
  }

  /**
   * Substitutes fifteen zeros when the field is missing or empty.
   */
  private String readPointCardNumber() {
    String number = null;
    if ((number = readInputField()) == null || number.equals("")) {
      number = "000000000000000";
    }
    return number;
  }

  /**
   * Fills the placeholders for product name, price and hotline, and turns the two characters
   * backslash and n into a newline.
   */
  private String formatText(String text) {
	  text = replaceAll(text, "%productName%", configLines[8]);
    text = replaceAll(text, "%productPrice%", (new StringBuffer()).append(price).toString());
    text = replaceAll(text, "%hotline%", hotline);
    text = replaceAll(text, "\\n", "\n");
    return text;
  }

  /**
   * Chooses the purchase screen from the stored status and offer state; only shows something when
   * a home screen was supplied.
   */
  public final void showCurrentScreen() {
	lastTime = readLastTime();
	// Once intervalMs has passed since the last window, the status goes back to 8001 and a new
	// window starts; with 300000 ms a waiting purchase reopens after five minutes.
	if (System.currentTimeMillis() > lastTime + intervalMs) {
      setStatusCode(8001);
      inProgress = false;
      lastTime = setLastTime(System.currentTimeMillis());
    }
	if (homeScreen != null) {
      // 8002 shows the wait ticker, 8003 the pending screen and 8004 the status ticker; any other
      // value shows nothing.
      switch (readStatusCode()) {
        case 8001:
        {
        // Until the offer has been taken (state 8101), the offer menu with purchase and exit
        // commands comes first.
        if (readOfferState() != 8101) {
          javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(menuScreen[1]);
          String s = formatText(menuScreen[2]);
          form.append(new StringItem("", s));
          form.addCommand(purchaseCommand);
          form.addCommand(exitCommand);
          form.setCommandListener(this);
          display.setCurrent(form);
          currentScreenId = menuScreen[0];
          return;
        }
        // A device that is not activated gets the activation form, which in version 2.1 includes a
        // pre-ticked agreement checkbox.
        if (!isActivated()) {
          javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(activateScreen[1]);
      		String s = formatText(activateScreen[2]);
          form.append(new StringItem("", s));
          if (configLines[21].equals("2.1")) {
            agreementGroup = new javax.microedition.lcdui.ChoiceGroup("", Choice.MULTIPLE);
            agreementGroup.append(activateScreen[5], null);
            boolean[] flags = {true};
            agreementGroup.setSelectedFlags(flags);
            form.append(agreementGroup);
          }
          form.addCommand(okCommand);
          form.addCommand(backCommand);
          form.setCommandListener(this);
          display.setCurrent(form);
          currentScreenId = activateScreen[0];
          return;
        }
        // Already activated with a send running shows the wait screen; otherwise the status
        // screen.
        if (inProgress) {
			javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(null);
      		Ticker ticker = new Ticker(waitScreen[1]);
      		form.setTicker(ticker);
			String s = formatText(waitScreen[2]);
      		form.append(new StringItem("", s));
      		form.addCommand(exitCommand);
      		form.setCommandListener(this);
			display.setCurrent(form);
			currentScreenId = waitScreen[0];
		    return;
		}
        javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(statusScreen[1]);
        String s = formatText(statusScreen[2]);
        form.append(new StringItem("", s));
        form.addCommand(okCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
		    currentScreenId = statusScreen[0];
        return;
        }
      case 8002:
		{
			javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(null);
      		Ticker ticker = new Ticker(waitScreen[1]);
      		form.setTicker(ticker);
		    String s = formatText(waitScreen[2]);
      		form.append(new StringItem("", s));
			form.addCommand(exitCommand);
		    form.setCommandListener(this);
			display.setCurrent(form);
		    currentScreenId = waitScreen[0];
		    return;
      	}
      case 8003:
		{
			javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(pendingScreen[1]);
			String s = formatText(pendingScreen[2]);
			form.append(new StringItem("", s));
			form.addCommand(exitCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
			currentScreenId = pendingScreen[0];
			return;
	  	}
      case 8004:
		{
			javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(null);
      		Ticker ticker = new Ticker(statusScreen[1]);
      		form.setTicker(ticker);
			String s = formatText(statusScreen[2]);
      		form.append(new StringItem("", s));
			form.addCommand(okCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
			currentScreenId = statusScreen[0];
			return;
		}
	  }
	}
  }

  /**
   * Shows the status form only when the stored status is 8004.
   */
  private void showCloseScreen() {
    if (homeScreen != null) {
      switch (readStatusCode()) {
        case 8004:
        {
          javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(statusScreen[1]);
	        String s = formatText(statusScreen[2]);
          form.append(new StringItem("", s));
          form.addCommand(okCommand);
          form.setCommandListener(this);
          display.setCurrent(form);
          currentScreenId = statusScreen[0];
          return;
        }
      }
	}
  }

  /**
   * Besides the form, this resets the retry count, the status (8001) and the in-progress flag,
   * even when no home screen is set.
   */
  private void showRetryScreen() {
	if (homeScreen != null) {
      javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(resultScreen[1]);
      String s = formatText(resultScreen[2]);
      form.append(new StringItem("", s));
      form.addCommand(exitCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = resultScreen[0];
    }
    retryCount = 0;
    setStatusCode(8001);
    inProgress = false;
  }

  /**
   * Error form with an exit command; it does not change the stored status.
   */
  private void showErrorScreen() {
    if (homeScreen != null) {
      javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(errorScreen[1]);
      String s = formatText(errorScreen[2]);
      form.append(new StringItem("", s));
      form.addCommand(exitCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = errorScreen[0];
	}
  }

  /**
   * OK and Back here are handled in commandAction as a new send cycle or a reset through the retry
   * screen.
   */
  private void showConfirmScreen() {
    if (homeScreen != null) {
      javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(confirmScreen[1]);
      String s = formatText(confirmScreen[2]);
      form.append(new StringItem("", s));
      form.addCommand(okCommand);
      form.addCommand(backCommand);
      form.setCommandListener(this);
	  display.setCurrent(form);
      currentScreenId = confirmScreen[0];
  	}
  }

	/**
	 * Shown by startPurchase when the confirmed flag was set at startup.
	 */
	private void showPhoneScreen() {
    showFormScreen(phoneScreen);
	}

	/**
	 * Shown after the activation form; its OK starts the first send.
	 */
	private void showPushScreen() {
    showFormScreen(pushScreen);
  }

  /**
   * Appends ":Activated" or ":Not activated" to the info body, read from the encrypted record 0.
   */
  public final void showActivationStatus() {
    if (homeScreen != null) {
      javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(infoScreen[1]);
      String status = isActivated() ? "Activated" : "Not activated";
      String s = formatText(infoScreen[2]);
      s = (new StringBuffer(String.valueOf(s))).append(":").append(status).toString();
      form.append(new StringItem("", formatText(s)));
      form.addCommand(exitCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = infoScreen[0];
	}
  }

  private void showFormScreen(String[] screen) {
    if (homeScreen != null) {
      javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(screen[1]);
	    String s = formatText(screen[2]);
      form.append(new StringItem("", s));
      form.addCommand(okCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = screen[0];
	}
  }

  /**
   * Code entry form that also shows the IMEI and app id, the inputs of the daily code; the body
   * line is shown without placeholder replacement.
   */
  private void showTextInputForm(String[] screen) {
    if (homeScreen != null) {
		javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(screen[1]);
      StringItem stringItem = new StringItem("", screen[2]);
      StringItem imeiItem = new StringItem("", normalizeImei(imei));
      StringItem appIdItem = new StringItem("", configLines[0]);
      String labelText = "";
      String hint = "";
	  if (screen.length >= 4 && !screen[3].equals(" ")) {
        labelText = screen[3];
      }
      if (screen.length >= 5 && !screen[4].equals(" ")) {
        hint = screen[4];
      }
      inputField = new TextField(labelText, hint, 100, TextField.ANY);
	    form.append(stringItem);
      form.append(imeiItem);
      form.append(appIdItem);
      form.append(inputField);
      form.addCommand(okCommand);
      form.addCommand(backCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = screen[0];
	}
  }

  private void showInputForm(String[] screen) {
    if (homeScreen != null) {
      javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(screen[1]);
      StringItem stringItem = new StringItem("", formatText(screen[2]));
      String labelText = "";
      String hintText = "";
      if (screen.length >= 4 && !screen[3].equals(" ")) {
        labelText = screen[3];
      }
      if (screen.length >= 5 && !screen[4].equals(" ")) {
        hintText = screen[4];
      }
      // A value read earlier is offered again in place of the hint.
      if (!savedInput.equals("")) {
        hintText = savedInput;
      }
      inputField = new TextField(labelText, hintText, 15, TextField.ANY);
      agreementGroup = new javax.microedition.lcdui.ChoiceGroup("", Choice.MULTIPLE);
      agreementGroup.append(screen[5], null);
	    boolean[] flags = {true};
      agreementGroup.setSelectedFlags(flags);
      form.append(stringItem);
      form.append(inputField);
      form.append(agreementGroup);
      form.addCommand(okCommand);
      form.addCommand(backCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = screen[0];
	}
  }

  private void showListScreen(String[] screen) {
    if (homeScreen != null) {
      List list = new List(screen[1], Choice.IMPLICIT);
      listItems = new String[screen.length - 2][2];
      for (int i = 2; i < screen.length; i++) {
        // Rows are skipped only at the end, so a selected list index always matches the same index
        // in listItems.
        if (!configLines[21].equals("2.0") || i <= 2) {
          listItems[i - 2] = splitString(screen[i], ":");
          list.append(listItems[i - 2][0], null);
        }
      }
      // Removing the select command makes a selection go through OK, which commandAction handles.
      list.setSelectCommand(null);
      list.addCommand(okCommand);
      list.addCommand(backCommand);
      list.setCommandListener(this);
      display.setCurrent(list);
      currentScreenId = screen[0];
	}
  }

  /**
   * Form whose only command is Close, which the fail handler maps back to the home screen.
   */
  private void showEndScreen(String[] screen) {
    if (homeScreen != null) {
		javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(screen[1]);
      String s = formatText(screen[2]);
      form.append(new StringItem("", s));
      form.addCommand(closeCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = screen[0];
	}
  }

  /**
   * Form whose only command is Finish, which ends the MIDlet.
   */
  private void showFinishScreen(String[] screen) {
    if (homeScreen != null) {
      javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(screen[1]);
      String s = formatText(screen[2]);
      form.append(new StringItem("", s));
      form.addCommand(finishCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
      currentScreenId = screen[0];
	}
  }

  /**
   * Marks the purchase complete (8004) and clears the retry count and in-progress flag, even
   * without a home screen.
   */
  private void showSuccessScreen() {
	if (homeScreen != null) {
      showFinishScreen(successScreen);
    }
    retryCount = 0;
    setStatusCode(8004);
	inProgress = false;
  }

  /**
   * Returns the status to 8001 so a new attempt can start.
   */
  private void showFailScreen() {
	if (homeScreen != null) {
      showEndScreen(failScreen);
    }
    retryCount = 0;
    setStatusCode(8001);
	inProgress = false;
  }

  /**
   * Does nothing when no input field has been built yet.
   */
  private void confirmCode() {
    String s;
    if ((s = readInputField()) != null) 
      if (verifyCode(s)) 
        showSuccessScreen();
      else 
        showFailScreen();
  }

  /**
   * Also keeps the value in savedInput for the next point card form.
   */
  private String readInputField() {
    String value = null;

    if (inputField != null) {
      savedInput = value = inputField.getString();
    }
    return value;
  }

  public final void showCodeList() {
    showTextInputForm(codeListScreen);
  }

  public final void openInputForm() {
    showInputForm(inputScreen);
  }

  /**
   * Only the length is checked, so any 15 characters pass.
   */
  public final boolean isValidPointCardNumber(String code) {
    return code.length() == 15;
  }

  public final void showPayScreen() {
    showFormScreen(payScreen);
  }

  public final void openHelpUrl() {
    String helpUrl = configLines[7];
    try {
      midlet.platformRequest(helpUrl);
    } catch (javax.microedition.io.ConnectionNotFoundException e) {
    } catch (Exception e) {
    }
  }

  public final void checkActivation() {
    isActivated();
  }

  /**
   * Rotates the digits left by seed % 10, with the first digits moved to the end in reverse, then
   * maps each through a letter row; with seed 2, "12345" becomes "34521" and then "DpFPB" from row
   * 2.
   */
  private String scrambleDigits(String text, int seed) {
    String result = "";
    int shift = 0;
    shift = seed % 10;
	// A remainder of 9 or a negative seed uses 1 instead, so rows 0 to 8 are the ones used.
	if (shift >= 9 || shift < 0) {
      shift = 1;
	}
    char[] table = digitTables[shift];
    for (int i = 0; i < table.length - 1; i++) {
      for (int j = i + 1; j < table.length; j++) {
        if (i == j) {
          shift = 0;
          table = digitTables[shift];
	  }
	}
	}
    char[] digits;
    // The text must consist of digits only, or the parse in the mapping loop throws
    // NumberFormatException.
    char[] rotated = new char[(digits = text.toCharArray()).length];
    for (int i = 0; i < shift; i++) {
		rotated[digits.length - (i + 1)] = digits[i];
	}
    for (int i = shift; i < digits.length; i++) {
		rotated[i - shift] = digits[i];
			  }
    char[] arrangedDigits = rotated;
	  for (int i = 0; i < arrangedDigits.length; i++) {
      int digit = Integer.parseInt((new StringBuffer()).append(arrangedDigits[i]).toString());
      result = (new StringBuffer(String.valueOf(result))).append(table[digit]).toString();
	}
    return result;
  }

  private void parseCodeParts() {
    if (configLines.length >= 20) {
      configLines[20] = configLines[20].trim();
      String[] parts;
	  if (configLines[20].equals("") || 
        (parts = splitString(configLines[20], ";")).length <= 1) {
        return;
      }
      try {
        // A value that does not parse stops the loop, keeping the parts parsed before it.
        for (int i = 0; i < parts.length && i < codeParts.length; i++) {
          codeParts[i] = Integer.parseInt(parts[i]);
        }
      } catch (Exception e) {
        return;
      }
	  }
	}

  /**
   * Entry point for buying: startup confirmation leads to the phone screen, version 2.0 to the
   * purchase screen, and other versions to the payment method list.
   */
  public final void startPurchase() {
    if (confirmed) {
      showPhoneScreen();
      return;
    }
    if (configLines[21].equals("2.0")) {
      showCurrentScreen();
      return;
  	}
    showListScreen(listScreen);
	}

  /**
   * Static accessors let the timer task reach this instance's timer and screens.
   */
  public static final java.util.Timer getTimer(SmsBillingCore core) {
    return core.timer;
  }

  public static final void triggerRetry(SmsBillingCore core) {
    core.showRetryScreen();
  }

  public static final void triggerConfirm(SmsBillingCore core) {
    core.showConfirmScreen();
  }
  
}
