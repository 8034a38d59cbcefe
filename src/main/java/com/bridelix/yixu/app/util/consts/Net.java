/*
 * Collects request parameter names, fixed parameter values and server endpoint URLs. IPADRESS
 * comes from the yixu.server system property, or a built-in host and port when the property is
 * unset. It is read once when the class initialises, so the property has to be set before any code
 * first touches Net.
 */
package com.bridelix.yixu.app.util.consts;

public class Net {

	//参数
	public static final String SYSTEM = "system";
	public static final String CODETYPE = "codetype";
	public static final String CODEKEY = "codekey";
	public static final String KEY = "key";
	public static final String ACCT = "acct";
	public static final String ADDPWD = "addpwd";
	public static final String REGNUM = "regnum";
	public static final String REGPWD = "regpwd";
	public static final String CALLER = "caller";
	public static final String CALLED = "called";
	public static final String SMS = "sms";
	public static final String VOC = "voc";
	public static final String MONEY = "money";
	public static final String OLDPWD = "oldpwd";
	public static final String NEWPWD = "newpwd";
	public static final String VAR = "var";
	public static final String CARDTYPE = "cardtype";
	public static final String CARDNO = "cardno";
	
	/**
	 * Literal values, not parameter names; like the names above, they are compile-time constants
	 * inlined into callers.
	 */
	public static final String CODEKEY_FLAG = "YOUR_CODEKEY";
	public static final String KEY_FLAG = "YOUR_API_KEY";
	public static final String AIRPWD_VALUE = "YOUR_AIR_PASSWORD";
	public static final String ACCT_VALUE = "test";
	public static final String AIRPWD = "airpwd";
	
	//网址（系统属性 yixu.server 可指向本机，如 127.0.0.1:1733）
	public static final String IPADRESS = System.getProperty("yixu.server", "api.service.example:1733");
	
	//sip
	public static final String SIPIPADRESS = "api.service.example";
	/**
	 * The SIP host is a fixed literal with its own port, so the yixu.server property does not move
	 * SIP traffic.
	 */
	public static final int SIPIPORT = 5080;
	
	
	
	//借口
	public static final String GETREGCODE = "http://"+IPADRESS+"/api/getregcode.php"; 
	/**
	 * IPADRESS is not a compile-time constant, so these URLs are built at class initialisation
	 * rather than inlined. Each one uses plain http on the same host and port.
	 */
	public static final String GETPWDSMS = "http://"+IPADRESS+"/api/getpwdsms.php"; 
	public static final String USERREGISTER = "http://"+IPADRESS+"/api/userregister.php"; 
	public static final String USERLOGIN = "http://"+IPADRESS+"/api/userlogin.php"; 
	public static final String QUERYACCOUNT = "http://"+IPADRESS+"/api/queryaccount.php"; 
	public static final String ADDACCOUNT = "http://"+IPADRESS+"/api/addaccount.php"; 
	public static final String SUBCALLTASK = "http://"+IPADRESS+"/api/subcalltask.php"; 
	public static final String HANGUP = "http://"+IPADRESS+"/api/hangup.php"; 
	/**
	 * This endpoint sits under /pay, while the others above sit under /api.
	 */
	public static final String RECHARGEONLINE = "http://"+IPADRESS+"/pay/index.php"; 
	public static final String EDITPASSWORD = "http://"+IPADRESS+"/api/editpassword.php";
	public static final String UPDATE = "http://"+IPADRESS+"/api/update.php";
	
	/**
	 * Same host as the API endpoints, under a separate path.
	 */
	public static final String ADMINLOGIN = "http://"+IPADRESS+"/astgo2015/index.php"; 
	
}
