/*
 * Loads the SMS billing tables from the bundled resource into static arrays and keeps the
 * per-device state (mode, unlock PIN, remaining time, attempt count, chosen country) in a single
 * record of a record store. The constructor reads application properties, loads the tables, opens
 * or creates the store and makes sure a PIN exists. `send` builds an ordering message of header,
 * order code, account, domain and PIN, and hands it to a sender thread. When the extra list entry
 * past the last country is selected, it instead builds one billing URL per entry for an HTTP
 * sender. Subclasses supply the UI and the result callbacks.
 */
package com.priterio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.HttpSender;
import unnamed.SmsReceiver;
import unnamed.SmsSender;
import unnamed.SmsSender2;

/**
 * <p> Description: SMS sending and receiving for the MIDlet. The default sending
 *      type is SAM (TYPE_SAMSMS); the "SMSType" application property can switch
 *      it to TYPE_JSRSMS.
 * </p>
 */
public abstract class MoMIDlet extends MIDlet{

    /**
     * Assigned in the constructor as the first five characters of the MIDlet name, space-padded,
     * plus "01"; every record store call uses it.
     */
    public static String dbName= "modb6";       // dbfile name
    /**
     * Assigned only after the remaining-time check passes, so it stays null when the constructor
     * returns early on expiry.
     */
    public static MoMIDlet midlet = null;       // this MIDlet

    //billing type
    public static final int BILLING_XX = 0;
    public static final int BILLING_MO = 1;
    public static final int BILLING_WAP = 2;

    public static final int TYPE_JSRSMS = 0;
    public static final int TYPE_SAMSMS = 1;
    
    public static final int MODE_DEMO = -1;       // demo
    public static final int MODE_SMSSEND = 0;       // DB need
    public static final int MODE_STANDARD = 1;      // only STD is available

    //ErrorCode
    public static final int ERROR_JSRSMS = 1;
    public static final int ERROR_SAMSMS = 2;
    public static final int ERROR_TIMEEXFIRE = 3;
    public static final int ERROR_BUSY = 4;
    public static final int ERROR_NOTSUPPORT = 5;

    /**
     * Checked by the sending and receiving methods, which report ERROR_BUSY instead of starting a
     * thread while it is false; this class never changes it.
     */
    public static boolean ready = true;         //network ready
    
    //serial
    public static final String demoSerial = "TEST";  // serial
    public static final String demoPhone = "MOBILE"; 	    // mobile number
    public static final String demoEmul = "SDK";     // emulator
    
    //Default set
    public static String[] countryDomain = {"UK", "DE", "FR", "BE", "NL", "AT", "CH", "SXA"};
    public static String[] country = {"UK", "DE", "FR", "NE", "IT", "SP", "RU"};
    public static String[] langName = {"UK", "DE", "FR", "NE", "IT", "SP", "RU"};
    public static String[] langDisplay = {"English", "English", "English", "English", "English", "English"};
    public static String[] addressData = {"+5550001", "+5550002", "+5550003", "+5550004", "+5550005", "+5550006", "+5550007"};
    /**
     * Filled only in MODE_SMSSEND, with the real SMS number of each entry, while addressData holds
     * longNumber instead.
     */
    public static String[] tempAddress;
    /**
     * Each entry starts with a billing type digit, and its URL starts at index 2; see
     * getBillingType and getBillingURL.
     */
    public static String[] wapAddress;
    public static String[] account = {"1", "2", "3", "4", "5", "6", "7"};
    public static String[] price = {"1.0", "1.0", "1.0", "1.0", "1.0", "1.0", "1.0"};
    /**
     * Taken from the "Phone" property; when set, it is spliced into every order code as the tables
     * load.
     */
    public static String phone = null;
    public static String[] orderCode = {"85556", "85557", "85559", "85560", "85561", "85562", "85563"};
    
    private static boolean gumiPlatform = false;
    /**
     * Holds the trimmed "Platform" property until getPlatform may replace it with a detected name;
     * send(int,int) uses its last two characters as the bin value.
     */
    private static String platformCode = null;
    
    //GLOBAL PLATFORM INFOR
    //suwon platform
    public static int SUWON_GSM_XA = 0;    
    public static int SUWON_GSM_XB = 1;    
    public static int SUWON_GSM_XC = 2;
    public static int SUWON_GSM_XD = 3;
    public static int SUWON_GSM_XE = 4;
    public static int SUWON_GSM_XF = 5;
    //gumi platform
    public static int GUMI_GSM_XX = 6;
    public static int GUMI_GSM_XE = 7;
    public static int GUMI_GSM_DD = 8;
    //all platform
    public static int ALL_GSM = 9;
    
    //platform code
    private static String[] suwonXaCodes={"UK","DE","FR","BE","NL","AT","CH","SXA"};
    private static String[] suwonXbCodes={"SE","NO","PT","SXB"};
    private static String[] suwonXeCodes={"RU","UA","SXE"};
    private static String[] gumiXxCodes={"UK","DE","FR","BE","NL","AT","CH","SE","NO","PT","GXX"};
    private static String[] gumiXeCodes={"RU","UA","GXE"};	
    private static String[] gumiDdCodes={"GXX"};	
    private static String[] allCodes={"UK","DE","FR","BE","NL","AT","CH","SE","NO","PT","RU","UA","GXX"};
    
    private static String[] suwonXfCodes={"SXF"};
    private static String[] suwonXcCodes={"PT","SXC"};
    private static String[] suwonXdCodes={"SXD"};
    
    /**
     * Target number for sends; it is replaced by the table entry in modes 0 and 1 and by the
     * number from the serial in modes 2 and 3.
     */
    public static String address = "+5550001";
    public static String port = "50000";
    public static String alertMsg = "warning";
    public static String longNumber = "+5550100";
    
    //TryAndBuy Setting
    public String serial = null;                 // serial number
    public String selectedCountry = "English";   // selected country
    /**
     * Persisted: MODE_DEMO until a correct PIN switches it to MODE_STANDARD.
     */
    public int gameMode = -1;
    /**
     * -1 means no PIN yet, which is what makes setPinCode generate one.
     */
    public int pinCode = -1;
    /**
     * Persisted; a stored value of 0 makes the constructor report ERROR_TIMEEXFIRE and stop.
     */
    public long remainTime = -1;
    /**
     * Persisted count of PIN attempts, raised on every checkPin call.
     */
    public int inputNum = 0;
    /**
     * 0 = test serial (MODE_SMSSEND), 1 = standard serial, 2 = test serial with a mobile number, 3
     * = test serial with an emulator number.
     */
    public int serialMode = 0;
    public int languageIndex = 0;
    
    //Http Send
    public static long time;
    public static String ver = "3.3.1";
    public static String dev = "0";
    public static String bin = "XX";
    public static String httpTail = "SampleSP";
    /**
     * Set as a side result of send(-1, k, lang) and collected by send(int,int) right after each
     * call.
     */
    public static String tempURL = null;
    
    /**
     * A missing or non-numeric "SMSType" property makes parseInt throw, and the catch keeps this
     * default.
     */
    private static int smsType = TYPE_SAMSMS;
    
    //constructor
    public MoMIDlet(){
        String gameName = getAppProperty("MIDlet-Name");
        try{
            // The serial is assigned before the SMSType parse, so it is set even if that parse
            // fails.
            serial = getAppProperty("Serial");
            smsType = Integer.parseInt(getAppProperty("SMSType"));
        }catch(Exception e){}
        // Runs before dbName is built and before the store is opened; it needs only the serial and
        // the phone from the properties.
        loadSettings();  // setting file load
        
        int tempLen;
        // Forces the name to exactly five characters, e.g. "Go" becomes "Go   " and "Tetris"
        // becomes "Tetri", giving stores "Go   01" and "Tetri01".
        if((tempLen=gameName.length())<5){
            for(int i=0;i<5-tempLen;i++)gameName += " ";
        }else{
            gameName = gameName.substring(0,5);
        }
        this.dbName = gameName + "01";
        
        // Opens or creates the record store under the new dbName, so dbName must be set first.
        init();
        // Only exactly 0 counts as expired; the default -1 means no time limit has been stored.
        if(getRemainTime() == 0){
            eventAction(ERROR_TIMEEXFIRE, "remain Time:0");
            return;  // Time Exceed
        }
        
        midlet = this;
        try{
            // A missing property makes trim throw, and a value shorter than five characters makes
            // substring throw; both leave platformCode null.
            platformCode = midlet.getAppProperty("Platform").trim();
            if(platformCode!=null){
                // Any value whose first five characters are not "SUWON" selects the gumi platform.
                if(platformCode.substring(0,5).equals("SUWON")) gumiPlatform = false;
                else gumiPlatform = true;
            }
        }catch(Exception e){
            platformCode=null;
        }
        
	try{
            phone = midlet.getAppProperty("Phone").trim();
        }catch(Exception e){
            phone = null;
        }
    }

    /**
     * Callback for errors such as ERROR_BUSY and ERROR_TIMEEXFIRE; in this class it is the only
     * abstract method called directly, while the others are left to the threads that receive this
     * instance.
     */
    public abstract void eventAction(int message, String reason);
    
    public abstract void sendingSMS();
    
    public abstract void smsSendEnd(String result);
    
    public abstract void smsReceiveEnd(String ph, String msg);
    
    /**
     * Reloads the tables keeping only entries whose domain code is in the list for the given
     * platform constant; any value without its own branch, ALL_GSM included, uses the full list.
     */
    public void setPlatform(final int platform){
        loadFilteredSettings(new Object(){
            public final String[] codesForPlatform(int platform){
                if(platform==SUWON_GSM_XA){
                    return suwonXaCodes;
                }else if(platform==SUWON_GSM_XB){
                    return suwonXbCodes;
                }else if(platform==SUWON_GSM_XC){
                    return suwonXcCodes;
                }else if(platform==SUWON_GSM_XD){
                    return suwonXdCodes;
                }else if(platform==SUWON_GSM_XE){
                    return suwonXeCodes;
                }else if(platform==SUWON_GSM_XF){
                    return suwonXfCodes;
                }else if(platform==GUMI_GSM_XX){
                    return gumiXxCodes;
                }else if(platform==GUMI_GSM_DD){
                    return gumiDdCodes;
                }else if(platform==GUMI_GSM_XE){
                    return gumiXeCodes;
                }else{
                    return allCodes;
                }
            }
        }.codesForPlatform(platform));
    }
    
    /**
     * Detects the platform from characters 4 and 5 of the "device.version" system property when it
     * is longer than six characters, e.g. "ABCDXA12" gives "XA", which on a non-gumi platform
     * gives SUWON_GSM_XA (0). Otherwise it maps the name from the "Platform" property, and names
     * that match no branch return ALL_GSM.
     */
    public static int getPlatform(){
        int result = ALL_GSM;
        String versionLong = null;
        try{  
            versionLong = System.getProperty("device.version");    
        }catch(Exception e){ 
            versionLong = null;
        }   
        
        if(versionLong!=null){
            if(versionLong.length()>6){
    		String substring=versionLong.substring(4,6);    
      		if(gumiPlatform){
                    if(substring.equals("XX")){
                        System.out.println("Platform XX Auto setting :"+substring);
                        platformCode =  "GUMI_GSM_XX";
                    }else if(substring.equals("XE")){
                        System.out.println("Platform XE Auto setting :"+substring);
                        platformCode =  "GUMI_GSM_XE";
                    }else if(substring.equals("DD")){
                        System.out.println("Platform DD Auto setting :"+substring);
                        platformCode =  "GUMI_GSM_DD";
                    }else{
                        System.out.println("Platform ALL Auto setting :"+substring);
                        platformCode = "GUMI_GSM_XG";
                    }
                }else{
                    if(substring.equals("XA")){
                        System.out.println("Platform XAAuto setting :"+substring);
                        platformCode = "SUWON_GSM_XA";
                    }else if(substring.equals("XB")||substring.equals("XC")||substring.equals("XD")){
                        System.out.println("Platform XB Auto setting :"+substring);
                        platformCode = "SUWON_GSM_XB";
                    }else if(substring.equals("XE")||substring.equals("XF")){
                        System.out.println("Platform XE Auto setting :"+substring);
                        platformCode = "SUWON_GSM_XE";
                    }else{
                        System.out.println("Platform ALL Auto setting :"+substring);
                        platformCode =  "SUWON_GSM_XG";
                    }
                } 
            }    
        } 
        if(platformCode.equals("SUWON_GSM_XA")){  
            result = SUWON_GSM_XA;
        }else if(platformCode.equals("SUWON_GSM_XB")){  
            result = SUWON_GSM_XB;
        }else if(platformCode.equals("SUWON_GSM_XC")){  
            result = SUWON_GSM_XC;
        }else if(platformCode.equals("SUWON_GSM_XD")){  
            result = SUWON_GSM_XD;
        }else if(platformCode.equals("SUWON_GSM_XE")){  
           result = SUWON_GSM_XE;
        }else if(platformCode.equals("SUWON_GSM_XF")){  
           result = SUWON_GSM_XF;
    	}else if(platformCode.equals("GUMI_GSM_XX")){  
	    result = GUMI_GSM_XX;
    	}else if(platformCode.equals("GUMI_GSM_XE")){  
	    result = GUMI_GSM_XE;
    	}else if(platformCode.equals("GUMI_GSM_DD")){  
            result = GUMI_GSM_DD;
        }
        return result; 
    }

    /**
     * Reads the resource, which holds an int count, four header strings and then count-4 strings
     * in groups of 11 per entry. Only fields 0 to 8 of each group are kept. It also sets
     * serialMode from the serial, and any exception is only printed with the step reached.
     */
    private void loadSettings() {
        DataInputStream dis;
        int CommandNum;
        int length;
        int step = 0;
        try {
            InputStream stream = getClass().getResourceAsStream("/priterio.dat");
            step = 1;
            dis = new DataInputStream(stream);
            CommandNum = dis.readInt(); //command number
            step = 2;
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            // The fourth header string is the serial that selects MODE_STANDARD.
            String mbizSerial = dis.readUTF();
            // A null serial throws on the comparison below, and loading ends in the catch with the
            // default tables in place.
            step = 3;

            // set serial number & mode
            if (serial.equals(demoSerial)) {
                System.out.println("Test serial");
                serialMode = 0;
            } else if (serial.equals(mbizSerial)) {
                System.out.println("Standard serial");
                serialMode = MODE_STANDARD;
            } else {
                // A comma-separated serial such as "TEST,MOBILE,<number>" selects mode 2, and
                // "TEST,SDK,<number>" selects mode 3. In both, the third field becomes the send
                // address.
                String[] getStr = parseData(serial, ",");
                if (getStr == null) {
                    System.out.println("no serial");
                    notifyDestroyed();
                    return;
                } else if (getStr[0].equals(demoSerial) && getStr[1].equals(demoPhone)) {
                    System.out.println("Test Mobile Number:" + getStr[2]);
                    serialMode = 2;
                    address = getStr[2];
                } else if (getStr[0].equals(demoSerial) && getStr[1].equals(demoEmul)) {
                    System.out.println("Test SDK Number:" + getStr[2]);
                    serialMode = 3;
                    address = getStr[2];
                } else {
                    System.out.println("no serial");
                    notifyDestroyed();
                    return;
                }
            }

            step = 2;
            // E.g. a count of 26 leaves 22 strings, which is two entries. A count whose remainder
            // is not a multiple of 11 makes the last partial group index past the arrays and end
            // in the catch.
            length = (CommandNum - 4) / 11; // number of SMS available

            countryDomain = null;
            country = null;
            addressData = null;
            tempAddress = null;
            wapAddress = null;
            account = null;
            price = null;
            orderCode = null;

            step = 3;

            countryDomain = new String[length];
            country = new String[length];
            addressData = new String[length];
            // tempAddress exists only in MODE_SMSSEND, because only that mode swaps the real
            // numbers out.
            if (serialMode == MODE_SMSSEND) {
                tempAddress = new String[length];
            }
            wapAddress = new String[length];
            account = new String[length];
            price = new String[length];
            orderCode = new String[length];
            langName = new String[length];
            langDisplay = new String[length];

            int temp = 0;


            step = 4;
            // Field i%11 of entry i/11: 0 domain, 1 country, 2 SMS number, 3 account, 4 price, 5
            // order code, 6 billing data, 7 language names, 8 language labels. Fields 9 and 10 are
            // read and discarded.
            for (int i = 0; i < CommandNum - 4; i++) {
                temp = i / 11;
                String minus = dis.readUTF();

                if (i % 11 == 0) {
                    countryDomain[temp] = minus;
                } else if (i % 11 == 1) {
                    country[temp] = minus;
                } else if (i % 11 == 2) {
                    addressData[temp] = minus;
                } else if (i % 11 == 3) {
                    account[temp] = minus;
                } else if (i % 11 == 4) {
                    price[temp] = minus;
                } else if (i % 11 == 5) {
                    orderCode[temp] = minus;
                    
				//Phone Addition
                    if (phone != null) {
                        // The order code keeps its first six and last two characters with the
                        // phone between, e.g. "abcdefgh" with phone "123" becomes "abcdef123gh". A
                        // code shorter than six characters throws and ends the load.
                        String f = minus.substring(0, 6);
                        String l = minus.substring(minus.length() - 2, minus.length());
                        orderCode[temp] = f + phone + l;
                    }
                } else if (i % 11 == 6) {
                    // Relies on field 2 of the same group having been read already; the real
                    // number moves to tempAddress and longNumber takes its place.
                    if (serialMode == MODE_SMSSEND) {
                        tempAddress[temp] = addressData[temp];
                        addressData[temp] = longNumber;
                    }

                    wapAddress[temp] = minus;
                } else if (i % 11 == 7) {
                    langName[temp] = minus;
                } else if (i % 11 == 8) {
                    langDisplay[temp] = minus;
                }
                // Records the last string index read, so the error message shows where reading
                // stopped.
                step = i;
            }

            dis.close();
        } catch (Exception e) {
            System.out.println("setting txt load error-" + e + "." + step + "-" + "/priterio.dat");
        }
    }
    
    // parse string array(format: 1,2,3,4,5,6,...)
    public String[] parseData(String message, String sep){
        // Splits on a single-character separator and keeps empty fields, e.g. "a,,b" gives
        // {"a","","b"} and "a,b," gives {"a","b"}. An empty message gives an empty array, and null
        // gives null.
        int count = 0;
        String s = "";
        
        if(message==null) return null;
        
        try{
            int size = message.length();
            // At most ten fields fit; an eleventh overflows this array, and the catch returns
            // null.
            String[] temp = new String[10];
            for(int i=0; i<size; i++){
                String str = message.substring(i,i+1);
                if(str.equals(sep)){
                    temp[count] = s;
                    s = "";
                    count++	;
                }else if(i==size-1){
                    temp[count] = s + str;
                    s = "";
                    count++;
                }else{
                    s += str;
                }
            }
            
            String[] tmp = new String[count];
            for(int i=0;i<tmp.length;i++){
                tmp[i] = temp[i];
            }
            return tmp;
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * Reads the same resource as loadSettings but keeps only entries whose domain (field 0)
     * matches a filter code, packing them from index 0. The arrays are sized to the filter length,
     * so when fewer entries match, the trailing slots stay null.
     */
    private void loadFilteredSettings(String[] filter) {
        DataInputStream dis;
        int CommandNum;
        int step = 0;
        try {
            //--- common code start
            InputStream stream = getClass().getResourceAsStream("/priterio.dat");
            dis = new DataInputStream(stream);
            CommandNum = dis.readInt(); //command number
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            //--- common code end
            
            int length = filter.length; // number of SMS
            
            countryDomain = null;
            country = null;
            addressData = null;
            tempAddress = null;
            wapAddress = null;
            account = null;
            price = null;
            orderCode = null;
            
            step = 3;
            
            countryDomain = new String[length];
            country = new String[length];
            addressData = new String[length];
            // Always allocated here, unlike in loadSettings, so field 6 can store the swapped
            // number when serialMode is MODE_SMSSEND.
            tempAddress = new String[length];  
            wapAddress = new String[length];
            account = new String[length];
            price = new String[length];
            orderCode = new String[length]; 
            langName = new String[length];
            langDisplay = new String[length];
            
            int temp = 0;
            
            // Starts at -1 so that the first match increments it to slot 0.
            temp = -1;
            step = 4;
            boolean searched = false;
            for (int i = 0; i < CommandNum - 4; i++) {
                String minus = dis.readUTF();
                
                // The match decision is taken at each group's domain field and carries over the
                // remaining ten fields of that group.
                if (i % 11 == 0) {
                    searched = false;
                    
                    step = 5;
                    for (int l = 0; l < filter.length; l++) {
                        if (filter[l].equals(minus)) {
                            searched = true;
                            temp = temp + 1;
                            // Setting the index to the length ends the search after the first
                            // match, so an entry takes one slot.
                            l = filter.length;
                        }
                    }
                    step = 6;
                }
                // Strings of unmatched groups are still read, which keeps the stream aligned on
                // group boundaries.
                if(searched){
                    if (i % 11 == 0) {
                        countryDomain[temp] = minus;
                    } else if (i % 11 == 1) {
                        country[temp] = minus;
                    } else if (i % 11 == 2) {
                        addressData[temp] = minus;
                    } else if (i % 11 == 3) {
                        account[temp] = minus;
                    } else if (i % 11 == 4) {
                        price[temp] = minus;
                    } else if (i % 11 == 5) {
                        orderCode[temp] = minus;
                        
                        // Same splice as in loadSettings: the first six characters, the phone,
                        // then the last two.
                        if (phone != null) {
                            String f = minus.substring(0, 6);
                            String l = minus.substring(minus.length() - 2, minus.length());
                            orderCode[temp] = f + phone + l;
                        }
                    } else if (i % 11 == 6) {
                        if (serialMode == MODE_SMSSEND) {
                            tempAddress[temp] = addressData[temp];
                            addressData[temp] = longNumber;
                        }
                        
                        wapAddress[temp] = minus;
                    } else if (i % 11 == 7) {
                        langName[temp] = minus;
                    } else if (i % 11 == 8) {
                        langDisplay[temp] = minus;
                    }
                    step = i;
                }
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("setting txt load error" + e + "." + step);
        }  
    }
    
    /**
     * Returns the persisted state to demo with no time limit and no attempts. pinCode is not
     * reset, so setPinCode keeps the existing PIN.
     */
    public void format(){     // Terminal Initialization
        gameMode = MODE_DEMO;
        remainTime = -1;
        inputNum = 0;
        setPinCode();
        setGameData();
    }

    /**
     * Opening without create tells whether the store exists. An existing store is loaded, and a
     * new one is written with the current field values. setPinCode runs after either path, so a
     * new store gets a PIN and saves it.
     */
    public void init() {
        // if DB not exist then create it, or else load it
        RecordStore rs = null;
        boolean exist = false;
        try {
            if ((rs = RecordStore.openRecordStore(dbName, false)) != null) {
                exist = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }

        if (!exist) {
            setGameData();
        } else {
            loadGameData();
        }
        // set & get pinCode
        setPinCode();
    }
    
    /**
     * Writes the state as int gameMode, int pinCode, long remainTime, int inputNum and UTF
     * selectedCountry into record 1. loadGameData must read the fields in this same order, and
     * write errors are ignored.
     */
    public void setGameData(){
        RecordStore rs = null;
        byte[] data = null;
        try{
            rs = RecordStore.openRecordStore(dbName,true);

            ByteArrayOutputStream outB = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(outB);  

            out.writeInt(gameMode);
            out.writeInt(pinCode);
            out.writeLong(remainTime);
            out.writeInt(inputNum);
            out.writeUTF(selectedCountry);
            
            data = outB.toByteArray();
	        
	    // An empty store gets its first record through addRecord, which in a new store gets id 1,
	    // the id that later writes replace.
	    if(rs.getNumRecords()==0)
	        rs.addRecord(data,0,data.length);
	    else
	        rs.setRecord(1,data,0,data.length);
	}catch(Exception e){
	}finally{
	    try{
	        rs.closeRecordStore();
	    }catch(Exception e){
	    }
	}
    }
    
    /**
     * Reads record 1 in the order setGameData wrote it; on error, the fields keep their current
     * values.
     */
    public void loadGameData() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream inputB = new ByteArrayInputStream(data);
    	    DataInputStream in = new DataInputStream(inputB);
        
    	    gameMode = in.readInt();
            pinCode = in.readInt();
            remainTime = in.readLong();
            inputNum = in.readInt();
            selectedCountry = in.readUTF();
            
            System.out.println("load GameMode: " + gameMode + ", Unlocking code: " + pinCode + ",RemainTime: " + remainTime);
            
        } catch (Exception e) {
            System.out.println("load GameData err:" + e);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Counts and saves the attempt before any check, so null, short or wrong input still counts.
     * Input shorter than six characters is rejected, a non-numeric value makes parseInt throw out
     * of this method, and a match saves MODE_STANDARD.
     */
    public boolean checkPin(String input){
        inputNum++;
        setGameData();
        if(input==null) return false;
        if(input.length()<6) return false;
        
        if(Integer.parseInt(input) == pinCode){
            setGameMode(MODE_STANDARD);
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Returns the digit at the start of the entry's billing data, e.g. "2,..." gives 2
     * (BILLING_WAP). An index past the table gives 1, BILLING_MO.
     */
    public int getBillingType(int i){
        if(i>=wapAddress.length) return 1;
        int bill = Integer.parseInt(wapAddress[i].substring(0,1));
        return bill;
    }
    
    /**
     * Skips the type digit and the character after it, so "2,abc" gives "abc". A bad index or a
     * value too short gives null.
     */
    public String getBillingURL(int i){
        try{
            return wapAddress[i].substring(2,wapAddress[i].length());
        }catch(Exception e){
            return null;
        }
    }
    
    public int getInputAccount(){
        return inputNum;
    }
    
    /**
     * Each setter below changes one field and rewrites the whole record at once.
     */
    public void setTime(long t){
        remainTime = t;
        setGameData();
    }
    
    public long getRemainTime(){
        return remainTime;
    }
    
    public void setSelectedCountry(String name){   // name is a country name
        selectedCountry = name;
        setGameData();
    }
    
    public void setGameMode(int mode){
        gameMode = mode;
        setGameData();
    }
    
    /**
     * Builds a six-digit PIN from the last five digits of the current time in milliseconds plus a
     * random digit 0-9. E.g. a time ending 12345 with 7 gives 123457, while one ending 01234 with
     * 5 gives 12345, which is then raised to 112345. Only a PIN of -1 is replaced, and the new PIN
     * is saved.
     */
    final public void setPinCode(){  //PinCode creation
        try{
            if(pinCode==-1){
                String now = "" + System.currentTimeMillis() + "";
                String digits = "";
                for(int i=0;i<now.length();i++){
                    if(i%2==0){
                        digits += now.substring(i,i+1) ;
                    }
                }
                // This replaces the value built by the loop above, so only the last five digits
                // are used.
                digits = now.substring(now.length()-5,now.length());
                String result = digits + Math.abs(new Random().nextInt()%10)+""; 
                System.out.println("create pinCode:" + result);
                pinCode = Integer.parseInt(result);
                if(pinCode < 100000) pinCode += 100000;
                setGameData();
            }
        }catch(Exception e){
            System.out.println("set pin err:" + e);
        }
    }
    
    public String getSelectedCountry(){  // Country Selection
        return selectedCountry;
    }

    /**
     * An index out of range falls back to the first entry; the same applies to getPrice and
     * getFrequency.
     */
    public String getCountry(int i){
        try{
            return country[i];
        }catch(Exception e){
            return country[0]; 
        }
    }
    
    public String getPrice(int i){
        try{
            return price[i];
        }catch(Exception e){
            return price[0];
        }
        
    }

    public String getFrequency(int i){
        try{
            return account[i];
        }catch(Exception e){
            return account[0];
        }
    }
    
    /**
     * In MODE_SMSSEND a "BILLING SERVER" item is appended at index country.length. Choosing it
     * makes send(int,int) take the HTTP path, because that index is past countryDomain.
     */
    public String[] getCountryList(){
        if(country==null) return null;
        String[] temp = new String[country.length+1];
        
        if(serialMode==MODE_SMSSEND){
            for(int i=0;i<country.length;i++)
                temp[i] = country[i];
            temp[country.length] = "BILLING SERVER";
            return temp;
        }else{
            return country;
        }
    }
      
    /**
     * Splits the entry's language labels on "/". An index out of range keeps the single default
     * "English".
     */
    public String[] getCountryLanguage(int i){
        String[] langDis = new String[1];
        langDis[0] = "English";
    	try{
            langDis = parseData(langDisplay[i], "/");
    	}catch(Exception e){}
        System.out.println("Language:"+langDis[0]);
        return langDis;
    }
    
    public String[] getPriceList(){
    	if(price==null) return null;
        String[] temp = new String[price.length+1];
        
        if(serialMode==MODE_SMSSEND){
            for(int i=0;i<price.length;i++)
                temp[i] = price[i];
        	// Uses country.length as the extra index; both arrays come from the same load and have
        	// the same length.
        	temp[country.length] = "HTTP SEND";
            return temp;
        }else{
            return price;
        }
    }
    
    public String[] getFrequencyList(){
        return account;
    }
    
    public int getGameMode(){
        return gameMode;    // standard mode if gameMode is 1
    }
    
    public int getPinCode(){
        return pinCode;
    }
    
    final public void setMsgLanguage(int i){
         languageIndex = i;
    }
    
    /**
     * Sends a caller-supplied text instead of an ordering message; i is not used. The address
     * comes from the table only in modes 0 and 1, and otherwise the test number from the serial is
     * kept.
     */
    final public void send(int i, int j, String msg) { // SMS send. j is string array index(zero bases).
        
        if(serialMode==MODE_SMSSEND || serialMode==MODE_STANDARD)
            address = addressData[j];
        
        // Each send starts its own thread, so this method returns before the SMS is sent.
        if(smsType==TYPE_SAMSMS){
            SmsSender sender = new SmsSender(address,msg, this);
            Thread stalker = new Thread(sender);
            stalker.start();
        }else{
            SmsSender2 sender2 = new SmsSender2(address,"0", msg, this);
            Thread stalker2 = new Thread(sender2);
            stalker2.start();
        }
    }

    /**
     * An index past the domain table builds billing URLs for all entries and passes them to an
     * HttpSender. Any other index sends the ordering SMS for that entry with the current smsType.
     */
    final public void send(int i, int j){ // SMS send. i is a mode value, j is string array index(zero bases).
    	if(j>=countryDomain.length){   
            Display display = Display.getDisplay((MoMIDlet)this);
            try{ 
                ver = midlet.getAppProperty("MIDlet-Version").trim(); 
                // The bin value is the last two characters of the platform name, e.g.
                // "SUWON_GSM_XA" gives "XA"; a null platformCode throws, and the catch leaves the
                // defaults.
                bin = platformCode.substring(platformCode.length()-2,platformCode.length()); 
                if(gumiPlatform) dev = "0"; 
                else dev = "1";  
                httpTail = midlet.getAppProperty("SP").trim();
            }catch(Exception e){}

            // Taken once before the loop, so every URL in the batch shares the timestamp.
            time = System.currentTimeMillis()/1000L;
            String[] send = new String[countryDomain.length];
            for(int k=0;k<countryDomain.length;k++){
                // With i = -1 the call only builds tempURL; entries whose billing type is not 1
                // return false and get a null slot.
                boolean httpReady=send(-1,k,languageIndex);//http 보내는.
                System.gc();
                if(httpReady){
                    send[k]=tempURL;
                }else{
                    send[k]=null;  
                }
            } 
  
            // The URL array and the domain array are index-aligned, with one slot per entry.
            new HttpSender(send,countryDomain,display).start2();
    	}else{
            send(smsType, j, languageIndex);
        }
    }
    
  //string array index(zero bases).(lang is depending on language)
    final synchronized public boolean send(int i, int j, int lang){  
        
        // Synchronized so that two sends cannot interleave their use of the shared address and
        // tempURL. It returns true only when i is -1 and an HTTP URL was built; every SMS path
        // returns false.
        if(!ready){  // already sending
            eventAction(ERROR_BUSY, MoMIDlet.alertMsg);
            return false;
        }
            
        // Message layout: header,orderCode,account,domain,pin, e.g. "MBIZ,<code>,3,UK,123456".
        String usingHeader = "MBIZ";
        String order = countryDomain[j] ;
        String serial = orderCode[j];
        String orderingMsg = "";
        if(serialMode==MODE_SMSSEND || serialMode==MODE_STANDARD){
            address = addressData[j];
            
            // These domain codes switch to the MBIZ2 header, and in MODE_STANDARD they go to the
            // fixed server number instead of the table number.
            if(order.equals("SXA")||order.equals("SXB")||order.equals("SXC")||order.equals("SXD")||
                    order.equals("SXF")||order.equals("SXE") || order.equals("GXE") || order.equals("GXX")){
                usingHeader = "MBIZ2";
                if(serialMode==MODE_STANDARD)
                    address = "+5550100";  // number of the server
            }
            
            orderingMsg = usingHeader+","+serial+","+account[j]+","+order+","+pinCode;
            
            // i = -1 stops here before any SMS thread starts; the address switches to tempAddress,
            // which holds the real number in MODE_SMSSEND.
            if(i==-1){
                if(getBillingType(j)==1) { 
                    address = tempAddress[j];
                    tempURL = "http://billing.example/check/receive/index.php?ver="+ver+
                        "&sms="+orderingMsg+"&sc="+address+"&time="+time+
                        "&dev="+dev+"&bin="+bin+
                        "&name="+httpTail;
                    return true;
                }else{ 
                    return false;  // not support HTTP, have to call MO-billing
                }
            }
               
            System.gc();
            if(smsType==TYPE_SAMSMS){
                SmsSender sender = new SmsSender(address,orderingMsg, this);
                Thread stalker = new Thread(sender);
                stalker.start(); 
            }else{
                SmsSender2 sender2 = new SmsSender2(address,"0", orderingMsg, this);
                Thread stalker2 = new Thread(sender2);
                stalker2.start();
            }
        }else if(serialMode==2 || serialMode==3){
            
            // Test modes send the same fields with a readable prefix to the number taken from the
            // serial, so the tester sees the message that would be sent.
            orderingMsg = "Your SMS Format: "+usingHeader+","+serial+","+account[j]+","+order+","+pinCode;
            
            if(smsType==TYPE_SAMSMS){
                SmsSender sender = new SmsSender(address,orderingMsg, this);
                Thread stalker = new Thread(sender);
                stalker.start(); 
            }else{
                SmsSender2 sender2 = new SmsSender2(address,"0", orderingMsg, this);
                Thread stalker2 = new Thread(sender2);
                stalker2.start();
            }
        }
        return false;
    }
    
    // SMS receive initializing manually(demo mode)
    final public void receive(){  
       
        if(!ready){  // already sending
           
            eventAction(ERROR_BUSY, MoMIDlet.alertMsg);
        }else{
            // Listens on the fixed port in its own thread; results go to the callbacks of this
            // instance.
            SmsReceiver receiver = new SmsReceiver(port,this);
            Thread stalker = new Thread(receiver);
            stalker.start();
        }
    }
}
