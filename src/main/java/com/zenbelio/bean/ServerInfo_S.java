package com.zenbelio.bean;

/**
 * One entry of the login reply: the device's uuid and the server that reaches it.
 */
public class ServerInfo_S {
	public long uuid;
	public String serverip;
	public int port;
	public int istcp;
}
