/*
 * Holds one socket's row as plain mutable fields (id, name, UID, state, lock flag and picture id),
 * each read and written only through its getter and setter pair, with no checks.
 */
package com.branedor.model;

public class TBL_Socket {
	private int id;
	private String Name;
	private int UID;
	/**
	 * Any int is accepted here; nothing in this class limits the range.
	 */
	private int State;
	private int Lock;
	private int PicId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getUID() {
		return UID;
	}

	public void setUID(int uID) {
		UID = uID;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public int getLock() {
		return Lock;
	}

	public void setLock(int lock) {
		Lock = lock;
	}

	public int getPicId() {
		return PicId;
	}

	public void setPicId(int picId) {
		PicId = picId;
	}

}
