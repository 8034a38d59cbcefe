/*
 * Holds shared string keys as static final literals. These include the Ret element name that
 * XmlUtil.getRetXML reads, SharedPreferences key names, and names grouped for banner text, gallery
 * and homepage image slots, settings, service switches, account fields and balance fields. Because
 * each value is a compile-time constant, the compiler inlines it into every caller, so a changed
 * value only takes effect in classes that are recompiled.
 */
package com.bridelix.yixu.app.util.consts;

public class MyConstant {

	//xml 有效性验证
	public static final String RET = "Ret";

	//SharedPreferences
	public static final String SP_FIRST_LAUNCH = "sp_first_launch";		//初始化
	/**
	 * These are stored key names: changing a string here leaves values saved under the old key
	 * unreadable through the new one.
	 */
	public static final String SP_LOGIN_STATE = "sp_login_state";		//登录状态
	public static final String SP_ACCOUNT = "sp_account";				//电话号码
	public static final String SP_PASSWORD = "sp_password";				//密码
	
	//验证
	public static final String VERIFY_VAL = "Val";
	
	//广告条资料
	public static final String SERVICE_CAPTION = "service_caption";
	/**
	 * Each *_CAPTION key is followed by its base key; NEWFFERS is the only capitalised value in
	 * this group, and string keys match case-sensitively.
	 */
	public static final String SERVICE = "service";
	public static final String NEWFFERS_CAPTION = "newffers_caption";
	public static final String NEWFFERS = "Newffers";
	public static final String HELP_CAPTION = "help_caption";
	public static final String HELP = "help";
	public static final String GOTOWAP_CAPTION = "gotowap_caption";
	public static final String GOTOWAP = "gotowap";
	public static final String SUBTITLES_URL = "subtitles_url";
	public static final String SUBTITLES = "subtitles";
	
	//轮播图资料
	public static final String GALLERY_IMAGEURL1 = "gallery_imageurl1";						//广告图URL
	/**
	 * Slots run 1 to 5 in both the image run and the link run, so adding a slot needs a new
	 * constant in each run.
	 */
	public static final String GALLERY_IMAGEURL2 = "gallery_imageurl2";
	public static final String GALLERY_IMAGEURL3 = "gallery_imageurl3";
	public static final String GALLERY_IMAGEURL4 = "gallery_imageurl4";
	public static final String GALLERY_IMAGEURL5 = "gallery_imageurl5";
	public static final String GALLERY_LINKURL1 = "gallery_linkurl1";						//广告图对应URL
	public static final String GALLERY_LINKURL2 = "gallery_linkurl2";
	public static final String GALLERY_LINKURL3 = "gallery_linkurl3";
	public static final String GALLERY_LINKURL4 = "gallery_linkurl4";
	public static final String GALLERY_LINKURL5 = "gallery_linkurl5";
	/**
	 * These are the slot names without the gallery_ prefix and slot number.
	 */
	public static final String IMAGEURL = "imageurl";
	public static final String LINKURL = "linkurl";
	
	//首页轮播图
	public static final String HOMEPAGE_URL1 = "homepage_url1";
	/**
	 * Same 1 to 5 numbering as the gallery slots, with a matching run of caption keys below.
	 */
	public static final String HOMEPAGE_URL2 = "homepage_url2";
	public static final String HOMEPAGE_URL3 = "homepage_url3";
	public static final String HOMEPAGE_URL4 = "homepage_url4";
	public static final String HOMEPAGE_URL5 = "homepage_url5";
	public static final String HOMEPAGE_CAPTION1 = "homepage_caption1";
	public static final String HOMEPAGE_CAPTION2 = "homepage_caption2";
	public static final String HOMEPAGE_CAPTION3 = "homepage_caption3";
	public static final String HOMEPAGE_CAPTION4 = "homepage_caption4";
	public static final String HOMEPAGE_CAPTION5 = "homepage_caption5";
	
	//设置
	public static final String SP_SETTINGS_AJSY = "sp_settings_ajsy";
	/**
	 * The SP_SETTINGS_ names are distinct strings from the SETTINGS_ names further down, even
	 * where the suffix is shared, as with BDQH and LDXS.
	 */
	public static final String SP_SETTINGS_LDXS = "sp_settings_ldxs";
	public static final String SP_SETTINGS_YYTX = "sp_settings_yytx";
	public static final String SP_SETTINGS_BDFS = "sp_settings_bdfs";
	public static final String SP_SETTINGS_BDQH = "sp_settings_bdqh";
	public static final String SETTINGS_BDQH = "settings_bdqh";
	public static final String SETTINGS_LDXS = "settings_ldxs";
	public static final String SETTINGS_SYSZ = "settings_sysz";

	//后台是否开启服务
	public static final String ENABLE_DATE = "enable_date";
	/**
	 * All six share the enable_ prefix followed by a lowercase service name.
	 */
	public static final String ENABLE_ALIPAY = "enable_alipay";
	public static final String ENABLE_TELCARD = "enable_telcard";
	public static final String ENABLE_CALLTIMELONG = "enable_calltimelong";
	public static final String ENABLE_HIDECALLER = "enable_hidecaller";
	public static final String ENABLE_CALLSELECT = "enable_callselect";
	
	//账户信息
	public static final String ACCTNAME = "AcctName";
	/**
	 * Unlike most keys in this class, these are capitalised, and BALANCE ("Balance") is a
	 * different string from BALANCE_VAL ("Val") below.
	 */
	public static final String BINDTEL = "BindTel";
	public static final String BALANCE = "Balance";
	public static final String EXPIREDDATE = "Expireddate";	
	public static final String CALLERID = "Callerid";
	public static final String LOGINKEY = "Loginkey";
	
	//余额
	public final static String BALANCE_VAL = "Val";
	/**
	 * BALANCE_VAL has the same text as VERIFY_VAL, so the two cannot be told apart by value;
	 * BALANCE_BIND_TEL is the only lowercase name in this group.
	 */
	public final static String BALANCE_DATE = "Date";
	public final static String BALANCE_TIME_LONG = "TimeLong";
	public final static String BALANCE_BIND_TEL = "bind_tel";
	
	//系统设置
	public static final String SP_SHARE_SMS = "sp_share_sms";
	
	//充值中心
	public final static String HOMEPAGE = "HomePage";
	
	//被叫号码
	public static final String CALLED_NUMBER = "called_number";

	/**
	 * VSHOPID is an all-lowercase key.
	 */
	public static final String VSHOPID = "vshopid";
}
