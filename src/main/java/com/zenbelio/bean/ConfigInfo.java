/*
 * Carries SSID, protocol, key management, password, WEP and timezone strings, each paired with a
 * public int giving its fixed field size; the four WEP passwords share astWepPasswdLEN, and the
 * two iIfuser ints have none.
 */
package com.zenbelio.bean;

public class ConfigInfo {
	public String astSsid;
	public int astSsidLEN = 150;
	
	public String astProto;
	public int astProtoLEN = 50;
	public String astkey_mgmt;
	public int astkey_mgmtLEN = 50;
	public String astPasswd;
	public int astPasswdLEN = 150;
	
	public int iIfuserPasswd;
	public int iIfuserWep;
	public String astWepPasswd1;
	public int astWepPasswdLEN = 12;
	public String astWepPasswd2;
	public String astWepPasswd3;
	public String astWepPasswd4;
	
	public String timezone;
	public int timezoneLEN = 48;
}
