/*
 * Shared integer, byte and string constants for message kinds, send and login results, network
 * outcomes, protocol package and action types, voice-change settings and broadcast action names.
 * Values are only unique within their own group, so 1 means a received message, a sent message, a
 * login success or a successful network open depending on where it is read.
 */
package com.telvatix.util;

public class ConstDefine {
	
	public final static int MSG_CLS_PRIVATE          = 0;
	public final static int MSG_CLS_GROUP            = 1;
	
	/**
	 * Message direction codes start at 1, unlike the message classes above, which start at 0.
	 */
	public final static int MSG_WAY_RECEIVE          = 1;
    public final static int MSG_WAY_SEND             = 2;
    
    public final static int MSG_SEND_READLY          = 0;
    public final static int MSG_SEND_SUCCESS         = 1;
    
    public final static int MSG_RECIVE_SUCCESS       = 1;
    
    public final static int USERLOGIN_SUCCESS        = 1;
    public final static int USERLOGIN_FAILED         = 2;
    
    public final static int OPENNET_SUCCESS          = 1;
    public final static int OPENNET_FAILED           = 2;
    
    /**
     * Login result codes are strings, not ints, so they are compared with equals and never against
     * the int login constants.
     */
    public final static String  user_pass_error      = "1";
    public final static String  user_pass_success    = "0";
    public final static String  server_inner_error   = "2";
    
    public final static int MSG_TYPE_TEXT                     = 0;
    public final static int MSG_TYPE_AUDIO                    = 1;
    public final static int MSG_TYPE_IMG                      = 2;
    public final static int MSG_TYPE_MAP                      = 3;
    
    public final static int net_process_error                 = 0;
    public final static int net_process_success               = 1;
    
    /**
     * Continues the net_process values with a third code for a network failure.
     */
    public final static int NETWORK_ERROR                     = 2;

    // package types
    public  final static byte PACKAGE_TYPE_REG                 = 0x01;
    public  final static byte PACKAGE_TYPE_LOGIN               = 0x02;
    public  final static byte PACKAGE_TYPE_USERINFO            = 0x03;
    public  final static byte PACKAGE_TYPE_USERMSG             = 0x04;
    public  final static byte PACKAGE_TYPE_GETMSGGROUP         = 0x05;

    public final static byte PACKAGE_TYPE_RESPONSE             = 0x06;
    /**
     * Heartbeat and logout sit at the top of the positive byte range, 0x7F being the largest value
     * a Java byte holds.
     */
    public final static byte PACKAGE_TYPE_HEADBEAT             = 0x7F;
    public final static byte PACKAGE_TYPE_LOGOUT               = 0x7E;
  
    public final static int ACTION_TYPE_GETGROUPMEMBER         = 0x01;
    public final static int ACTION_TYPE_JOINGROUP              = 0x02;
    public final static int ACTION_TYPE_EXITGROUP              = 0x03;
    public final static int ACTION_TYPE_GETUSERGROUPLIST       = 0x04;

    /**
     * Friend action codes reuse the numbers of the group actions, 0x03 and 0x04 included, so a
     * code alone does not say which set it belongs to.
     */
    public final static int ACTION_TYPE_ADDFRIENDS             = 0x03;
    public final static int ACTION_TYPE_DELFRIENDS             = 0x04;
    public final static int ACTION_TYPE_GETFRIENDSINFO         = 0x01;
    public final static int ACTION_TYPE_GETFRIENDSLIST         = 0x02;
    public final static int ACTION_TYPE_CHANGEUSERINFO         = 0x05;
    public final static int ACTION_TYPE_SEARCHUSERLIST         = 0x06;
    public final static int ACTION_TYPE_SEARCHUSERINFO         = 0x07;
    public final static int ACTION_TYPE_GETRECOMMENDLIST       = 0x08;
  
    /**
     * The fast setting is larger than the normal one and the slow setting is smaller.
     */
    public final static int VOICECHANGE_FAST                   = 0x2328;
    public final static int VOICENORMAL                        = 0x1F40;
    public final static int VOICECHANGE_SLOW                   = 0x1B58;
  
   // broadcast action keys
    public  final static String SENDMSG_KEY     =   "com.fzcard.Broadcast.SendMsg";
       
    /**
     * Action strings for result broadcasts; a sender and its receiver must use the same key for
     * the broadcast to arrive.
     */
    public final static String LOGIN_KEY       =   "com.fzcard.Broadcast.LoginResult";
    public final static String REGIST_KEY       =   "com.fzcard.Broadcast.RegistResult";  

    public final static String GROUPOPER_KEY   =    "com.fzcard.Broadcast.GroupOper";
  
    public final static String FRIENDSOPER_KEY   =    "com.fzcard.Broadcast.FriendsOper";
    
    public final static String SEARCHLIST_KEY   =    "com.fzcard.Broadcast.SearchListResult";
    public final static String SEARCHUSER_KEY   =    "com.fzcard.Broadcast.SearchUserInfoResult";
    
    /**
     * Same string as the platform's screen-off broadcast action.
     */
    public final static String SCREEN_OFF    = "android.intent.action.SCREEN_OFF";
}
