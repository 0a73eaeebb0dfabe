/*
 * Runs the trial unlock flow on LCDUI screens. handleRequest picks an entry by code; each show
 * method then sets screenState before displaying its screen, and commandAction uses that state to
 * choose the next one. The purchase path goes through the notice (when gameMode is 0), the
 * purchase form, the country list, a language list when the country has several languages, and the
 * info form, and ends in a send through the MIDlet; handleResult shows the outcome. verifyPin
 * checks a typed code and counts failures. Texts come from /menu.txt and a LanguageLoader and are
 * kept in shared static fields, and the chosen language is stored in a record store.
 */
package unnamed;

import com.priterio.MoMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class UnlockScreen implements CommandListener, ItemCommandListener {
   private TextEntryCanvas pinDialog;
   public static Display display;
   public LanguageLoader strings = null;
   /**
    * Current screen, read by commandAction to route commands: -1 notice, 0 none, 1 purchase, 2
    * help, 4 country list, 5 info, 6 thank-you, 7 PIN entry, 8 language list, 9 support, 10
    * message.
    */
   public static byte screenState = 0;
   /**
    * Refreshed from the MIDlet on each handleRequest. startBilling shows the purchase form for -1
    * and the notice first for 0; verifyPin sets 1 on a correct code and -1 after a restart.
    */
   public static int gameMode = -1;
   public static String purchaseTitle = "Purchase Game";
   public static String purchaseHelp = "Purchase Help";
   public static String unlockPrompt = "Enter Unlocking Code";
   /**
    * The six names that follow the localized texts in /menu.txt replace these entries;
    * selectLanguage looks up a name here by index.
    */
   private static final String[] languageNames = new String[]{"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "???????"};
   /**
    * False only when the Platform property starts with GUMI. When true, each form puts its text in
    * a StringItem whose default command and item listener carry OK or Back, instead of using
    * form-level commands.
    */
   private static boolean altPlatform = false;
   /**
    * Command type 4 is OK and 3 is CANCEL. loadButtonLabels replaces all three commands with new
    * localized instances, and commandAction compares commands against these fields by identity.
    */
   private static Command okCommand = new Command("OK", 4, 30);
   private static Command backCommand = new Command("Back", 3, 21);
   private static Command cancelCommand = new Command("Cancel", 3, 21);
   private static String okLabel = "OK";
   private static String cancelLabel = "Cancel";
   public static String unlockTitle = "Enter Unlocking Code";
   public static String countryTitle = "Select Country";
   public static String[] purchaseTexts = new String[]{"Purchase Game", "This is a locked trial version. Would you like to purchase the unlocking code for the full version?"};
   public static String[] infoTexts = new String[]{"Information", "\n Price :", "\n Local :", "\n Notice : The purchase can be processed only if you are a user of network operator in the country shown above.\n Customer support: \n support@support.com"};
   public static String[] thankYouTexts = new String[]{"Thank you!", "Thank you! Your purchase has been processed. Shortly you will receive the unlocking code via SMS."};
   public static String[] incorrectCodeTexts = new String[]{"Warning", "The unlocking code you entered is incorrect. Please try again."};
   public static String[] lockoutTexts = new String[]{"Warning", "You have entered an incorrect code 3 times. You will now be redirected to the main menu. For any inquries, contact support@support.com"};
   public static String[] restartTexts = new String[]{"Warning", "You have entered an incorrect code 15 times. The game will now restart. For any inquries, contact support@support.com"};
   public static String[] noticeTexts = new String[]{"Notice", "If you are a Pay As You Go user, please make sure your remaining balance is sufficient for the purchase. If you are a Pay Monthly user, your payment will be included in your monthly bill. It can take a few minutes for the unlocking code to be sent to you, depending on your network. For any inquries, contact support@support.com"};
   public static String[] successTexts = new String[]{"Unlocking Successful!", "Unlocking code accepted. Thank you!"};
   public static String[] helpTexts = new String[]{"Purchase Help", "If you are a Pay As You Go user, please make sure your remaining balance is sufficient for the purchase. If you are a Pay Monthly user, your payment will be included in your monthly bill. It can take a few minutes for the unlocking code to be sent to you, depending on your network. For any inquries, contact support@support.com"};
   /**
    * Replaced by the MIDlet's country and price lists in detectPlatform; both are indexed by
    * selectedCountry.
    */
   public String[] countryNames = new String[]{"Untied kingdom", "DE"};
   public String[] prices = new String[]{"? 5.00", "? 4.00"};
   /**
    * Three texts per language (title, help, prompt) for six languages, filled from the first 18
    * values of /menu.txt and picked by selectLanguage.
    */
   public String[] localizedTexts = new String[18];
   private static int selectedCountry = 0;
   /**
    * Wrong codes in the current prompt session. It is reset when the prompt opens fresh, when it
    * reaches 3 and on a restart.
    */
   private static byte wrongAttempts = 0;
   private static String languageTitle = "Select Language";
   /**
    * Name of the country picked in the list; France and Portugal get a different notice in the
    * info form and a different send call.
    */
   private static String country = "United Kingdom";
   /**
    * Set on each handleRequest and cleared whenever the flow hands control back to the game
    * through resumeM.
    */
   public static boolean billingActive = false;
   public static UnlockScreen instance = null;
   private List list;

   /**
    * Registers itself as the shared instance, then loads the language names and the /menu.txt
    * texts.
    */
   public UnlockScreen() {
      instance = this;
      this.strings = new LanguageLoader();
      this.strings.loadLanguageNames();
      this.loadTextFile("/menu.txt");
   }

   // Values in the file are enclosed in '|' pairs; the first 18 are localized texts, the next 6 language names.
   public final void loadTextFile(String fileName) {
      try {
         InputStream is = this.getClass().getResourceAsStream(fileName);
         // A single read of up to 2048 bytes; anything beyond that is not decoded, and the unused
         // part of the buffer stays zero.
         byte[] fileBuf = new byte[2048];
         is.read(fileBuf);
         String content = this.decodeUtf8(fileBuf);
         // Unfilled buffer bytes decode to NUL characters, and trim strips them from the end
         // because it removes every char up to space.
         content = content.trim();
         is.close();
         // Text between an opening and a closing '|' is appended to the current slot; characters
         // outside a pair are skipped. For '|Buy||Help|', slot 0 becomes 'Buy' and slot 1 'Help'.
         // An empty pair '||' advances the index but leaves its slot null.
         String[] stringBuffers = new String[38];
         boolean keyFlag = false;
         int valueIndex = 0;

         for(int i = 0; i < content.length(); ++i) {
            String tempChar = content.substring(i, i + 1);
            if (tempChar.equals("|")) {
               if (!keyFlag) {
                  keyFlag = true;
               } else {
                  keyFlag = false;
                  ++valueIndex;
               }
            } else if (keyFlag == true) {
               if (stringBuffers[valueIndex] == null) {
                  stringBuffers[valueIndex] = "";
               }

               stringBuffers[valueIndex] = stringBuffers[valueIndex] + tempChar;
            }
         }

         for(int i = 0; i < this.localizedTexts.length; ++i) {
            this.localizedTexts[i] = stringBuffers[i];
         }

         // Overwrites the static language names, so the file's names are shared by every instance.
         for(int i = this.localizedTexts.length; i < this.localizedTexts.length + 6; ++i) {
            languageNames[i - this.localizedTexts.length] = stringBuffers[i];
         }

      } catch (Exception e) {
         // Any failure before the copy loops, such as a missing resource giving a null stream,
         // leaves localizedTexts null and languageNames at their defaults.
         System.out.println("MScreen load txt file error:" + e + "." + 0);
      }
   }

   /**
    * Decodes UTF-8 by lead byte: below 128 it takes one byte, 128 to 223 two bytes, and anything
    * higher three. For C3 A7, (3 << 6) | 39 gives 231, which is 'ç'. The output array is as long
    * as the input because no char takes fewer than one byte.
    */
   public final String decodeUtf8(byte[] byteArray) {
      int byteArrayLen = byteArray.length;
      char[] outBuf = new char[byteArrayLen];
      int outLen = 0;

      for(int i = 0; i < byteArrayLen; ++i) {
         int aByte;
         if ((aByte = byteArray[i] & 255) >= 128) {
            if (aByte < 224) {
               ++i;
               aByte = (aByte & 31) << 6 | byteArray[i] & 63;
            } else {
               ++i;
               aByte = (aByte & 15) << 12 | (byteArray[i] & 63) << 6;
               ++i;
               // skip the byte order mark
               if ((aByte |= byteArray[i] & 63) == '\ufeff') {
                  continue;
               }
            }
         }

         outBuf[outLen++] = (char)aByte;
      }

      return new String(outBuf, 0, outLen);
   }

   // 200: start billing, 300: purchase help, 400: enter code, 700: enter code with the saved language
   public final void handleRequest(int code) {
      // Each request refreshes the mode, display, platform flag and the country and price lists
      // from the MIDlet before routing; other codes run only this setup.
      billingActive = true;
      gameMode = ((MoMIDlet)GameMIDlet.sm_gameMidlet).getGameMode();
      display = Display.getDisplay(GameMIDlet.sm_gameMidlet);
      this.detectPlatform();
      System.out.println("excute :" + code);
      if (code == 200) {
         // Music is stopped before the billing and help screens; the PIN codes 400 and 700 don't
         // stop it.
         GameMIDlet.sm_gameMidlet.musicPlayer.stopAllPlayback();
         this.startBilling();
      } else if (code == 300) {
         GameMIDlet.sm_gameMidlet.musicPlayer.stopAllPlayback();
         this.showHelpForm();
      } else if (code == 400) {
         this.showPinPrompt((Alert)null);
      } else if (code == 700) {
         // Code 700 restores the language stored by saveLanguage and its labels before the prompt;
         // code 400 uses the current ones.
         String language = this.loadSavedLanguage();
         this.strings.loadLanguage(language);
         this.loadButtonLabels();
         this.showPinPrompt((Alert)null);
      }

   }

   /**
    * 500 shows the thank-you form and 600 the support form; other codes are ignored.
    */
   public final void handleResult(int responseCode) {
      if (responseCode == 500) {
         this.showThankYouForm();
      } else if (responseCode == 600) {
         this.showCustomerSupport();
      }

   }

   private void detectPlatform() {
      try {
         // substring(0, 4) throws when the property is missing or shorter than four chars, and the
         // catch then keeps the previous altPlatform value.
         String platform = ((MIDlet)GameMIDlet.getGameMidlet()).getAppProperty("Platform").substring(0, 4);
         if (platform.equals("GUMI")) {
            altPlatform = false;
            System.out.println("===GUMI===");
         } else {
            altPlatform = true;
            System.out.println("===SUWON===");
         }
      } catch (Exception e) {
      }

      // These lists are loaded outside the try, so they are refreshed even when the platform
      // lookup fails.
      this.countryNames = ((MoMIDlet)GameMIDlet.getGameMidlet()).getCountryList();
      this.prices = ((MoMIDlet)GameMIDlet.getGameMidlet()).getPriceList();
   }

   public final void selectLanguage(int languageIndex) {
      // On this platform, index 1 is mapped to 5 before the name and text lookups.
      if (GameMIDlet.plat == MoMIDlet.GUMI_GSM_XE && languageIndex == 1) {
         languageIndex = 5;
      }

      String strLanguage = languageNames[languageIndex];
      // A saved language name overrides the index's name for loading strings, but the title, help
      // and prompt below still follow the index.
      if (this.loadSavedLanguage() != null) {
         strLanguage = this.loadSavedLanguage();
      }

      this.strings.loadLanguage(strLanguage);
      System.out.println("load billing Language:" + strLanguage);
      this.loadButtonLabels();
      // Index n takes entries 3n to 3n+2; for example, 2 gives 6, 7 and 8. An index outside 0 to 5
      // has already failed at the languageNames lookup, so the last branch serves 0.
      if (languageIndex == 1) {
         purchaseTitle = this.localizedTexts[3];
         purchaseHelp = this.localizedTexts[4];
         unlockPrompt = this.localizedTexts[5];
      } else if (languageIndex == 2) {
         purchaseTitle = this.localizedTexts[6];
         purchaseHelp = this.localizedTexts[7];
         unlockPrompt = this.localizedTexts[8];
      } else if (languageIndex == 3) {
         purchaseTitle = this.localizedTexts[9];
         purchaseHelp = this.localizedTexts[10];
         unlockPrompt = this.localizedTexts[11];
      } else if (languageIndex == 4) {
         purchaseTitle = this.localizedTexts[12];
         purchaseHelp = this.localizedTexts[13];
         unlockPrompt = this.localizedTexts[14];
      } else if (languageIndex == 5) {
         purchaseTitle = this.localizedTexts[15];
         purchaseHelp = this.localizedTexts[16];
         unlockPrompt = this.localizedTexts[17];
      } else {
         purchaseTitle = this.localizedTexts[0];
         purchaseHelp = this.localizedTexts[1];
         unlockPrompt = this.localizedTexts[2];
      }

   }

   /**
    * Copies texts by fixed id from the currently loaded language into the shared arrays and
    * rebuilds the commands, so it must follow loadLanguage; only screens built afterwards show the
    * new texts.
    */
   private void loadButtonLabels() {
      purchaseTexts[0] = this.strings.getText(17);
      purchaseTexts[1] = this.strings.getText(18);
      okCommand = new Command(this.strings.getText(3), 4, 30);
      cancelCommand = new Command(this.strings.getText(4), 3, 21);
      backCommand = new Command(this.strings.getText(8), 3, 21);
      languageTitle = this.strings.getText(41);
      okLabel = this.strings.getText(9);
      cancelLabel = this.strings.getText(10);
      unlockTitle = this.strings.getText(15);
      countryTitle = this.strings.getText(16);
      infoTexts[0] = this.strings.getText(19);
      infoTexts[1] = this.strings.getText(20);
      infoTexts[2] = this.strings.getText(21);
      infoTexts[3] = this.strings.getText(22);
      thankYouTexts[0] = this.strings.getText(23);
      thankYouTexts[1] = this.strings.getText(24);
      incorrectCodeTexts[0] = this.strings.getText(25);
      incorrectCodeTexts[1] = this.strings.getText(26);
      lockoutTexts[0] = this.strings.getText(27);
      lockoutTexts[1] = this.strings.getText(28);
      restartTexts[0] = this.strings.getText(29);
      restartTexts[1] = this.strings.getText(30);
      noticeTexts[0] = this.strings.getText(31);
      noticeTexts[1] = this.strings.getText(32);
      successTexts[0] = this.strings.getText(33);
      successTexts[1] = this.strings.getText(34);
      helpTexts[0] = this.strings.getText(35);
      helpTexts[1] = this.strings.getText(36);
   }

   /**
    * Keeps one record in the MiniGolfLang store: the first save adds it as record 1 and later
    * saves overwrite record 1. Errors are swallowed; if opening failed, rs is null and the close
    * in finally throws into its own catch.
    */
   private void saveLanguage(String strLanguage) {
      RecordStore rs = null;

      try {
         rs = RecordStore.openRecordStore("MiniGolfLang", true);
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
         dos.writeUTF(strLanguage);
         byte[] b = byteArrayOutputStream.toByteArray();
         if (rs.getNumRecords() == 0) {
            rs.addRecord(b, 0, b.length);
         } else {
            rs.setRecord(1, b, 0, b.length);
         }
      } catch (Exception e) {
      } finally {
         try {
            rs.closeRecordStore();
         } catch (Exception e) {
         }

      }

   }

   /**
    * Returns null when the store is missing, since it is opened without creating, or when its
    * record can't be read; the finally closes the store before either return.
    */
   private String loadSavedLanguage() {
      DataInputStream dis = null;
      ByteArrayInputStream byteArrayInputStream = null;
      RecordStore rs = null;

      String language;
      try {
         rs = RecordStore.openRecordStore("MiniGolfLang", false);
         dis = new DataInputStream(byteArrayInputStream = new ByteArrayInputStream(rs.getRecord(1)));
         language = dis.readUTF();
         return language;
      } catch (Exception e) {
         System.out.println("load saveLanguage err:" + e);
         language = null;
      } finally {
         try {
            rs.closeRecordStore();
         } catch (Exception e) {
         }

      }

      return language;
   }

   /**
    * A gameMode other than -1 or 0, such as 1 after unlocking, shows nothing.
    */
   private void startBilling() {
      System.out.println("billing start");
      if (gameMode == -1) {
         this.showPurchaseForm();
      } else if (gameMode == 0) {
         this.showNoticeForm();
      }

   }

   private void showHelpForm() {
      // On altPlatform, Back belongs to the item and reaches commandAction through the Item
      // overload; otherwise it is a form command. Any command here returns to the game through
      // state 2.
      this.screenState = 2;
      Form form = new Form(helpTexts[0]);
      if (altPlatform) {
         Item item = new StringItem(helpTexts[1], (String)null);
         form.append(item);
         item.setDefaultCommand(backCommand);
         item.setItemCommandListener(this);
      } else {
         form.append(helpTexts[1]);
         form.addCommand(backCommand);
         form.setCommandListener(this);
      }

      display.setCurrent(form);
   }

   private void showNoticeForm() {
      // Cancel is a form command in both layouts, while OK sits on the item on altPlatform;
      // commandAction treats any command other than cancelCommand as OK.
      this.screenState = -1;
      Form form = new Form(noticeTexts[0]);
      if (altPlatform) {
         Item item = new StringItem(noticeTexts[1], (String)null);
         form.append(item);
         item.setDefaultCommand(okCommand);
         item.setItemCommandListener(this);
      } else {
         form.append(noticeTexts[1]);
         form.addCommand(okCommand);
      }

      form.addCommand(cancelCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
   }

   private void showPurchaseForm() {
      // Reached directly when gameMode is -1 or after accepting the notice; OK moves on to the
      // country list.
      this.screenState = 1;
      Form form = new Form(purchaseTexts[0]);
      if (altPlatform) {
         Item item = new StringItem(purchaseTexts[1], (String)null);
         form.append(item);
         item.setDefaultCommand(okCommand);
         item.setItemCommandListener(this);
      } else {
         form.append(purchaseTexts[1]);
         form.addCommand(okCommand);
      }

      form.addCommand(cancelCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
   }

   private void showCountryList() {
      this.screenState = 4;
      // List type 3 is IMPLICIT, so selecting an entry fires the list's select command, which
      // commandAction handles like OK.
      this.list = new List(countryTitle, 3, this.countryNames, null);
      this.list.addCommand(okCommand);
      this.list.addCommand(backCommand);
      this.list.setCommandListener(this);
      display.setCurrent(this.list);
   }

   private void showInfoForm() {
      this.screenState = 5;
      Form form = new Form(infoTexts[0]);
      // Combines the MIDlet-Name property with the price and country for selectedCountry and a
      // notice: text 37 for France or Portugal, infoTexts[3] otherwise. Back returns to the
      // country list; OK sends the purchase.
      String info = ((MIDlet)GameMIDlet.sm_gameMidlet).getAppProperty("MIDlet-Name") + "\n" + infoTexts[1] + this.prices[selectedCountry] + "\n" + infoTexts[2] + this.countryNames[selectedCountry] + "\n";
      if (!country.equals("France") && !country.equals("Portugal")) {
         info = info + infoTexts[3];
      } else {
         info = info + this.strings.getText(37);
      }

      if (altPlatform) {
         Item item = new StringItem(info, (String)null);
         form.append(item);
         item.setDefaultCommand(okCommand);
         item.setItemCommandListener(this);
      } else {
         form.append(info);
         form.addCommand(okCommand);
      }

      form.addCommand(backCommand);
      form.setCommandListener(this);
      display.setCurrent(form);
   }

   private void showLanguageList(String[] langs) {
      this.screenState = 8;
      // Only an OK command is added; the selected index picks from the same language array in
      // commandAction state 8.
      this.list = new List(languageTitle, 3, langs, null);
      this.list.addCommand(okCommand);
      this.list.setCommandListener(this);
      display.setCurrent(this.list);
   }

   private void applyLanguage(String tLang) {
      System.out.println("setting language:" + tLang);
      // Stores the trimmed name and reloads strings and labels before the info form is built, so
      // that form appears in the chosen language.
      this.saveLanguage(tLang.trim());
      this.strings.loadLanguage(tLang);
      this.loadButtonLabels();
      this.showInfoForm();
   }

   private void showThankYouForm() {
      // In state 6, OK in commandAction ends the MIDlet.
      this.screenState = 6;
      String title = thankYouTexts[0];
      String message = thankYouTexts[1];
      Form form = new Form(title);
      if (altPlatform) {
         Item item = new StringItem(message, (String)null);
         form.append(item);
         item.setDefaultCommand(okCommand);
         item.setItemCommandListener(this);
      } else {
         form.append(message);
         form.addCommand(okCommand);
         form.setCommandListener(this);
      }

      display.setCurrent(form);
   }

   private void showCustomerSupport() {
      this.screenState = 9;
      // Title and text come from ids 48 and 49; OK returns to the game through state 9.
      Form form = new Form(this.strings.getText(48));
      if (altPlatform) {
         Item item = new StringItem(this.strings.getText(49), (String)null);
         form.append(item);
         item.setDefaultCommand(okCommand);
         item.setItemCommandListener(this);
      } else {
         form.append(this.strings.getText(49));
         form.addCommand(okCommand);
      }

      form.setCommandListener(this);
      display.setCurrent(form);
   }

   private void showPinPrompt(Alert alert) {
      this.screenState = 7;
      // A null alert means a fresh prompt, so the failure count restarts. A non-null alert is
      // shown first and then leads to a new entry canvas, keeping the count.
      if (alert == null) {
         wrongAttempts = 0;
      }

      this.pinDialog = new TextEntryCanvas(unlockTitle, (String)null, this);
      this.pinDialog.setSoftKeyLabels(okLabel, cancelLabel);
      if (alert == null) {
         display.setCurrent(this.pinDialog);
      } else {
         display.setCurrent(alert, this.pinDialog);
      }

   }

   private void showMessage(String title, String message) {
      // Used for unlock results; OK returns to the game through state 10.
      this.screenState = 10;
      Form form = new Form(title);
      if (altPlatform) {
         Item item = new StringItem(message, (String)null);
         form.append(item);
         item.setDefaultCommand(okCommand);
         item.setItemCommandListener(this);
      } else {
         form.append(message);
         form.addCommand(okCommand);
         form.setCommandListener(this);
      }

      display.setCurrent(form);
   }

   public final void showHelpText() {
      Form form;
      (form = new Form(this.strings.getText(46))).append(this.strings.getText(47));
      display.setCurrent(form);
   }

   public final void verifyPin() {
      Alert alert = null;
      String code = this.pinDialog.text;
      // Checks the typed code through the MIDlet. The MIDlet's input count is tested before the
      // session count, so a total of 15 or more calls format, relocks and shows the restart
      // message even when the session count is below 3.
      boolean success = ((MoMIDlet)GameMIDlet.sm_gameMidlet).checkPin(code);
      int inputCount = ((MoMIDlet)GameMIDlet.sm_gameMidlet).getInputAccount();
      if (success) {
         gameMode = 1;
         // Menu images are refreshed only when the game is in state 39.
         if (DCMiniGolfLasVegas.sm_gameState == 39) {
            GameMIDlet.sm_gameMidlet.menuMode.applyImages(-3);
         }

         this.showMessage(successTexts[0], successTexts[1]);
      } else {
         ++wrongAttempts;
         if (inputCount >= 15) {
            wrongAttempts = 0;
            ((MoMIDlet)GameMIDlet.sm_gameMidlet).format();
            gameMode = -1;
            this.showMessage(restartTexts[0], restartTexts[1]);
            if (DCMiniGolfLasVegas.sm_gameState == 39) {
               GameMIDlet.sm_gameMidlet.menuMode.applyImages(-1);
            }
         } else if (wrongAttempts < 3) {
            (alert = new Alert(incorrectCodeTexts[0])).setTimeout(-2);
            alert.setString(incorrectCodeTexts[1]);
            // The timeout -2 is Alert.FOREVER. Passing the alert keeps wrongAttempts, so a session
            // count of 1 or 2 reprompts and the next failure reaches 3 and shows the lockout
            // message.
            this.showPinPrompt(alert);
         } else if (wrongAttempts == 3) {
            wrongAttempts = 0;
            this.showMessage(lockoutTexts[0], lockoutTexts[1]);
         }
      }

   }

   /**
    * Same exit that commandAction uses: clears the billing flag and the state, then resumes the
    * game.
    */
   public final void resumeGame() {
      billingActive = false;
      this.screenState = 0;
      GameMIDlet.getGameMidlet().resumeM();
   }

   public final void commandAction(Command c, Item item) {
      // Item commands go through the Displayable overload; the throwaway Form is never inspected
      // there, because routing uses only screenState and the command.
      this.commandAction(c, new Form(""));
   }

   public final void commandAction(Command c, Displayable d) {
      // State 2 (help): any command returns to the game.
      if (this.screenState == 2) {
         billingActive = false;
         System.out.println("MScreen command menu back");
         this.screenState = 0;
         GameMIDlet.sm_gameMidlet.resumeM();
      } else if (this.screenState == -1) {
         // State -1 (notice): Cancel returns to the game; any other command opens the purchase
         // form.
         if (c == cancelCommand) {
            billingActive = false;
            this.screenState = 0;
            GameMIDlet.sm_gameMidlet.resumeM();
         } else {
            this.showPurchaseForm();
         }
      } else if (this.screenState == 1) {
         if (c == cancelCommand) {
            billingActive = false;
            this.screenState = 0;
            GameMIDlet.sm_gameMidlet.resumeM();
         } else {
            this.showCountryList();
         }
      } else if (this.screenState == 4) {
         // State 4: Back returns to the purchase form. A selection records the country's index and
         // name, then asks for a language only when the country has more than one.
         if (c == backCommand) {
            this.showPurchaseForm();
         } else {
            int index = this.list.getSelectedIndex();
            selectedCountry = index;
            String[] tLangs = ((MoMIDlet)GameMIDlet.getGameMidlet()).getCountryLanguage(index);
            country = this.countryNames[index];
            if (tLangs.length > 1) {
               this.showLanguageList(tLangs);
            } else {
               this.applyLanguage(tLangs[0]);
            }
         }
      } else if (this.screenState == 8) {
         // State 8: the index is stored on the MIDlet and used again to pick from
         // selectedCountry's languages.
         int index = this.list.getSelectedIndex();
         ((MoMIDlet)GameMIDlet.getGameMidlet()).languageIndex = index;
         String[] tLangs = ((MoMIDlet)GameMIDlet.getGameMidlet()).getCountryLanguage(selectedCountry);
         this.applyLanguage(tLangs[this.list.getSelectedIndex()]);
      } else if (this.screenState == 5) {
         // State 5: any command other than Back sends the purchase for selectedCountry; France and
         // Portugal use the send variant with an extra 256 argument.
         if (c == backCommand) {
            this.showCountryList();
         } else if (!country.equals("France") && !country.equals("Portugal")) {
            ((MoMIDlet)GameMIDlet.getGameMidlet()).send(0, selectedCountry);
         } else {
            ((MoMIDlet)GameMIDlet.getGameMidlet()).send(0, selectedCountry, 256);
         }
      } else if (this.screenState == 6) {
         ((MIDlet)GameMIDlet.getGameMidlet()).notifyDestroyed();
      } else if (this.screenState == 9 || this.screenState == 10) {
         // States 9 and 10 both end the flow and resume the game.
         billingActive = false;
         this.screenState = 0;
         GameMIDlet.sm_gameMidlet.resumeM();
      }

   }
}
