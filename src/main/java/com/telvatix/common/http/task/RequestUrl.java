/*
 * Holds the relative request paths for the server actions and picks which server base address
 * requests go to. Sync requests get a fresh random pick from syncServer on every call. HTTP
 * requests stick to one randomly chosen entry, cached in currentHttpServer, until removeHttpServer
 * drops it and picks again. Both pickers fall back to host when their list is empty. Every method
 * that touches the lists is synchronized on the class, so the setters, pickers and removal do not
 * interleave.
 */
package com.telvatix.common.http.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RequestUrl {
	public final static String host="http://sync.app-server.example";
	public final static String clipboardList="/task/wordpad!doList.action";
	public final static String clipboardAdd="/task/wordpad!doAdd.action";
	public final static String clipboardClear="/task/wordpad!doClear.action";
	public final static String register="/task/common!doRegister.action";
	public final static String setPassword="/task/common!doSetPassword.action";
	
	public final static String getPersonalInfo="/task/personalInfo!getPersonalInfo.action";
	//修改个人信息
	public final static String savePersonalInfo="/task/personalInfo!savePersonalInfo.action";
	
	//上传头像
	public final static String uploadUserPhoto="/task/personalInfo!setPic.action";
	//上传留言铃声
	public final static String uploadRing="/task/personalInfo!setPersonalRing.action";
	//从系统铃声中添加
	public final static String setRingByUrl="/task/music!doSetRing.action";
	public final static String postState=null;
	public final static String getComment=null;
	//取消某人某类信息的提示
	public final static String cancelperbell="/task/personalInfo!doSetRingSettingTypeForFriend.action";
	public final static String login="/task/login!login.action";
	
	public final static String setAccount="/task/personalInfo!doSetAccount.action";
	public final static String getAccount="/task/personalInfo!doGetAccount.action";
	public final static String getFriend="/task/friend!getFriendList.action";//获取好友列表
	public final static String getRecommend="/task/friend!getRecommendUser.action";//获取推荐用户列表
	public final static String userQuery="/task/friend!search.action";//查找好友
	public final static String sendFriendRequest="/task/friend!addFriend.action";//添加好友
	public final static String dealFriendRequest="/task/friend!dealFriendRequest.action";//添加好友响应
	public final static String deleteFriend="/task/friend!deleteFriend.action";//删除好友
	public final static String getMessageList="/task/tinyChat!loadTalks.action";//米聊列表
	public final static String sendMessage="/task/tinyChat!say.action";//发送一条米聊信息
	public final static String smsSearch="/task/sms!loadSms.action";
	public final static String getMusicCategory="/task/music!doGetGenreList.action";//获取曲风列表
	public final static String getMusicArtist="/task/music!doGetArtistList.action";//获取歌手列表
	public final static String getMusicByCategory="/task/music!doGetMusicByGenre.action";//根据曲风获取音乐
	public final static String getMusicByArtist="/task/music!doGetMusicByArtist.action";//根据歌手获取音乐
	
	//活振圈
	public final static String feed="/task/feed!getFeedList.action";//获取分享动态
	
	//获取常用联系城市列表
	public final static String getCity="/task/city!loadCity.action";
	
	//获取企业用户站内信
	public final static String getCompanyList="/task/personalInfo!updateCompany.action";
	
	//修改辅助号码
	public final static String updateOtherNumber="/task/personalInfo!updatePhone.action";
	
	//非中心用户注册登录方面的
	public final static String wxcsLogin="/task/common!doLoginWXCS.action";
	/**
	 * Same path as setPassword.
	 */
	public final static String updatePassword="/task/common!doSetPassword.action";
	
	//湖北团队的发送找回密码地址,登录地址,注册地址
	public final static String hbtdRegisterCheck="/task/hbtd!doRegisterCheck.action";
	public final static String hbtdLogin="/task/hbtd!doLogin.action";
	public final static String hbtdRegister="/task/hbtd!doRegister.action";
	public final static String hbtdFindPass="/task/hbtd!findPass.action";
	public final static String hbtdGetFindPassCode="/task/hbtd!getFindPassCode.action";
	public final static String hbtdUpdatePass="/task/hbtd!doModityPassword.action";
	//获取服务器地址列表
	public final static String getServerList="/task/common!getServerIP.action";
	
	/**
	 * The sticky HTTP server choice; null means none has been chosen yet. setHttpServer does not
	 * clear it, so a new list takes effect only after removeHttpServer, or if this was still null.
	 */
	public static String currentHttpServer = null;
	
	/**
	 * These lists are public, so code that writes them directly bypasses the class lock the
	 * methods below take.
	 */
	public static List<String> httpServer = new ArrayList<String>();
	public static List<String> pushServer = new ArrayList<String>();
	public static List<String> syncServer = new ArrayList<String>();
	
	/**
	 * With no entries it returns host, with one entry it returns that entry, and otherwise it
	 * draws a uniform random index. For example, three servers give nextInt(3), an index from 0 to
	 * 2.
	 */
	public synchronized static String getSyncServer() {
		if(syncServer.size() == 0) {
			return RequestUrl.host;
		}
		else if(syncServer.size() == 1) {
			return syncServer.get(0);
		}
		else {
			Random rand = new Random();
			int index = rand.nextInt(syncServer.size());
			return syncServer.get(index);
		}
	}
	
	public synchronized static String getHttpServer() {
		if(currentHttpServer == null) {
			// An empty list returns host without caching it, so servers supplied later by
			// setHttpServer are still picked on the next call.
			if(httpServer.size() == 0) {
				return RequestUrl.host;
			}
			else if(httpServer.size() == 1) {
				currentHttpServer = httpServer.get(0);
				return currentHttpServer;
			}
			else {
				Random rand = new Random();
				int index = rand.nextInt(httpServer.size());
				currentHttpServer = httpServer.get(index);
				return currentHttpServer;
			}
		}
		else {
			return currentHttpServer;
		}
	}
	
	/**
	 * Replaces the contents in place rather than the list object, so existing references to
	 * httpServer stay valid.
	 */
	public synchronized static void setHttpServer (List<String> servers) {
		httpServer.clear();
		httpServer.addAll(servers);
	}
	
	public synchronized static void setSyncServer (List<String> servers) {
		syncServer.clear();
		syncServer.addAll(servers);
	}
	
	/**
	 * Drops the first HTTP server whose entry contains the failing URL's host part, then forces a
	 * new pick.
	 */
	public synchronized static void removeHttpServer(String url) {
		int start = url.indexOf("//");
		// search for the path slash after the "//" of the scheme
		int end = url.indexOf("/", start + 2);
		// A URL with no path has no slash after the scheme, so the host runs to the end of the
		// string.
		if(end < 0) {
			end = url.length();
		}
		String host = url.substring(start, end);
		
		String deleted = null;
		for(String serverHost : httpServer) {
			if(serverHost.contains(host)) {
				deleted = serverHost;
				break;
			}
		}
		
		if(deleted != null) {
			httpServer.remove(deleted);
		}
		// Cleared even when nothing matched, so a server is drawn again from what remains. The
		// call's result is discarded; it only sets currentHttpServer.
		currentHttpServer = null;
		RequestUrl.getHttpServer();
	}
}
