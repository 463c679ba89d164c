/*
 * Holds the server endpoints and the string keys used to store settings, login data, sports
 * figures and light colours in SharedPreferences, or to send them as request parameters. Several
 * constants share the same key text, so they read and write one stored entry. Changing a key's
 * text leaves values saved under the old text unreachable.
 */
package com.normelor.lingdong.tomoloo.utils;

public class Constants {
	/**
	 * Base prefix for relative server paths; FaceBookLogin appends the returned portraitUrl to it.
	 */
	public static final String	ABSOLUTE_URL		= "https://www.ride-app.example/";
	public static final String	CHALLENGE_URL		= "https://www.ride-app.example/Server/Model/challenge.php";
	/**
	 * Endpoint for user actions. The Facebook login POST goes here, with a method parameter naming
	 * the action.
	 */
	public static final String	USER_URL			= "https://www.ride-app.example/Server/Model/user.php";

	public static String PREFERENCES_FIRST_IN = "first_in";			//是否第一次进入
	public static String PREFERENCES_SKIP = "skip";					//是否跳过入门引导手动进入
	public static String PREFERENCES_FIRST_CONNECT = "first_connect";	//是否第一次进行蓝牙连接

	public static String PREFERENCES_SELECT_MODE = "select_mode";	//入门引导默认输入方式格式
	public static String PREFERENCES_STARTUP_MODE = "startup_mode";	//开机启动默认输入方式格式
	public static String PREFERENCES_WALK_MODE 			= "walk_mode";		//默认输入方式格式
	public static String PREFENCES_PERSONAL_MODE 			= "more";		//个人页记录输入方式格式
	public static final String PREFERENCES_UIDSTRING			= "uidString";		//运动状态
	/**
	 * The key text is timeLong, which is distinct from PREFERENCES_TIMEINTERVAL, whose text is
	 * time.
	 */
	public static final String PREFERENCES_TIME 				= "timeLong";			//运动状态
	public static final String PREFERENCES_DISTANCE 			= "distance";		//运动状态
	public static final String PREFERENCES_AVG_SPEED 			= "avgSpeed";		//运动状态
	public static final String PREFERENCES_TOP_SPEED 			= "topSpeed";		//运动状态
	public static final String PREFERENCES_MORE_DETAIL 			= "more_detail";		//more detail状态
	public static final String PREFERENCES_SPORTS_SHOW_VALUE 	= "sports_show_value";		//运动状态的数据

	public static final String PREFERENCES_CONTACTS_STRING 		= "contactsString";		//联系人状态
	public static final String PREFERENCES_CIDSTRING			= "cidString";		//联系人状态
	public static final String PREFERENCES_UIDADDSTRING			= "uidAddString";		//联系人状态
	public static final String PREFERENCES_INCHALLENGE 			= "inChallenge";		//在挑战中
	public static final String PREFERENCES_CHALLENGETYPE 		= "challengeType";		//挑战的类型
	public static final String PREFERENCES_FRIEND_ID 			= "friendId";		//朋友ID
	public static final String PREFERENCES_SEARCH_FRIENDS_TYPE 	= "searchFriendsType";		//查找朋友的类型

	/**
	 * These three constants share the parameter name method. Only the value sent with it, such as
	 * loginWithFB in FaceBookLogin, selects the server action.
	 */
	public static final String PREFERENCES_METHOD_LOGINWITHFB 			= "method";		//方法名loginWithFB
	public static final String PREFERENCES_METHOD_RESETPASSWORD 			= "method";		//方法名resetPass
	public static final String PREFERENCES_METHOD_REGISTER 			= "method";		//方法名register
	/**
	 * Holds PREFERENCES_FACEBOOK_YES or PREFERENCES_FACEBOOK_NO as text. FaceBookLogin writes the
	 * yes value after a successful server login.
	 */
	public static final String PREFERENCES_FACEBOOK 			= "facebook";		//是否是facebook登录的
	public static final String PREFERENCES_FACEBOOK_YES 			= "yes";		//是的
	public static final String PREFERENCES_FACEBOOK_NO 			= "no";		//不是的

	/**
	 * Stored as a boolean, not a string; FaceBookLogin sets it to true.
	 */
	public static final String PREFERENCES_ISLOGIN 				= "isLogin";		//是否已登录
	/**
	 * FaceBookLogin writes null under this key on Facebook login.
	 */
	public static final String PREFERENCES_USERNAME 			= "username";		//登录用户名或者昵称
	/**
	 * Shares the key name with PREFERENCES_NAME, so both constants address one stored entry.
	 * FaceBookLogin puts the Facebook email there through PREFERENCES_NAME.
	 */
	public static final String PREFERENCES_EMAIL 				= "name";
	public static final String PREFERENCES_AGE 				= "age";
	public static final String PREFERENCES_OLD_PASSWORD		 	= "oldPassword";
	/**
	 * Removed from preferences on Facebook login.
	 */
	public static final String PREFERENCES_PASSWORD 			= "password";		//密码
	/**
	 * Token returned by the user endpoint on login.
	 */
	public static final String PREFERENCES_TOKEN 				= "token";//token值
	public static final String PREFERENCES_NAME = "name";
	/**
	 * Server-side user id taken from the login response.
	 */
	public static final String PREFERENCES_USERID = "userID";		//用户id
	public static final String PREFERENCES_FIRST_NAME	= "firstName";		//first name
	public static final String PREFERENCES_LAST_NAME 	= "lastName";		//last name
	public static final String PREFERENCES_PHONE 	= "phone";		//手机号
	public static final String PREFERENCES_CARNUMBER 	= "carNumber";		//car number

	//Color颜色值
	public static final String PREFERENCES_COLOR_LIANGDU 	= "color_liangdu";		//color_liangdu  亮度
	public static final String PREFERENCES_COLOR_JIAODU 	= "color_jiaodu";		//color_jiaodu   角度
	public static final String PREFERENCES_COLOR_DATA 		= "color_data";		    //颜色
	/**
	 * Same key text as PREFERENCES_COLOR_DATA, so both constants name one entry.
	 */
	public static final String PREFERENCES_COLOR_DATA_QS 	= "color_data";		    //颜色
	public static final String PREFERENCES_COLOR_RGB 		= "color_rgb";		        //rgb字符串

	public static final String PREFERENCES_LIANGDU_BEAM 	= "liangdu_beam";		        //beam的亮度
	public static final String PREFERENCES_SEEKBAR_BEAM 	= "mSeekBar_beam";		        //beam的亮度

	public static final String PREFERENCES_COLOR_JIAODU1 	= "jiaodu1";
	public static final String PREFERENCES_COLOR_JIAODU2 	= "jiaodu2";
	public static final String PREFERENCES_COLOR_JIAODU3 	= "jiaodu3";
	public static final String PREFERENCES_COLOR_JIAODU4 	= "jiaodu4";
	public static final String PREFERENCE_LIGHT_RGB1 	= "light_rgb1";		//light:RGB1
	public static final String PREFERENCE_LIGHT_RGB2 	= "light_rgb2";		//light:RGB2
	public static final String PREFERENCE_LIGHT_RGB3 	= "light_rgb3";		//light:RGB3
	public static final String PREFERENCE_LIGHT_RGB4 	= "light_rgb4";		//light:RGB4

	public static final String PREFERENCE_IS_LIGHT_ON 	= "is_light_on";//前大灯打开和后光灯打开
	public static final String PREFENCES_LIGHT_TEXT_MODE 	= "light_text_mode";		//情景模式

	public static final String PREFERENCES_HEAD_LIGHT_ON 	= "headLightOn";
	public static final String PREFERENCES_BEAM_LIGHT_ON 	= "beamLightOn";
	public static final String PREFERENCES_PDFSTYLE 	= "pdfStyle";
	public static final String PREFERENCES_IN_STYLE 	= "inStyle";
	public static final String PREFERENCES_INSPORTS 	= "inSports";

	public static final String PREFERENCES_ADDFRIENDTYPE 	= "addFriendType";	//从联系人和个人都进的 add friend页面
	public static final String PREFERENCES_PLAYERUID 	= "playerUid";	//点击add friend跳转到资料页的
	public static final String PREFERENCES_IN_CONTACTS 	= "inContacts";	//从联系人页面过来的


	/**
	 * Name of the private preferences file opened by MyPreference.getMyPref.
	 */
	public static String PREFERENCES_PREFENCE_NAME					= "Tomoloo";//保存的偏好设置名称
	public static final String PREFERENCES_TIMEINTERVAL 			= "time";
	/**
	 * Same key text as PREFERENCES_TOP_SPEED.
	 */
	public static final String PREFERENCES_MORE_TOPSPEED 			= "topSpeed";
	public static final String PREFERENCES_MORE_TOPDISTANT 			= "topDistant";
	public static String PREFERENCES_BLUETOOTH_PASSWORD			= "bluetooth_password";
	public static String PREFERENCES_PREFERENCE_UNIT = "unit";	//偏好设置权值项目
	/**
	 * The _19 variants keep their own entries, apart from color_rgb and color_data.
	 */
	public static final String PREFERENCES_COLOR_RGB_19 = "color_rgb_19";
	public static final String PREFERENCES_COLOR_DATA_19 = "color_data_19";

	public static final String PREFERENCES_IN_PROGRESS = "in_progress";
	/**
	 * FaceBookLogin stores the saved avatar file's absolute path under this key.
	 */
	public static final String PREFENCES_PICTURE_PATH = "picture path";//图片路径
	public static final String PREFENCES_PICTURE_PATH_URL = "picture path_url";//图片路径url
	public static String PREFERENCES_ISCONNECT = "isConnect";	//蓝牙是否连接

	public static final String PREFERENCES_DEVICES_SIZE 	= "devices_size";
	public static final String PREFERENCES_COLOR_RGB_BEAM 	= "color_rgb_beam";		        //rgb字符串
	public static final String PREFERENCES_LIANGDU_COUNT 	= "liangdu_count";		        //档位
	public static String PREFERENCES_CAR_STYLE = "car01";	//car

}
