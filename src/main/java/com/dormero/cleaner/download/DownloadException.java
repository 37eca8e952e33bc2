/*
 * Checked exception for a failed download that carries an error code, plus an optional byte size
 * and sub code; only the error code has a getter, while size and subCode stay visible to
 * subclasses and the package.
 */
package com.dormero.cleaner.download;

public class DownloadException extends Exception{

	protected long size = 0;
	protected int subCode;

	private int errorCode;

	public DownloadException(int errorCode){
		super("download Error");
		this.errorCode = errorCode;
	}

	public DownloadException(int errorCode, String message){
		super(message);
		this.errorCode = errorCode;
	}

	public DownloadException(String message, long size, int errorCode){
		super(message);
		this.size = size;
		this.errorCode = errorCode;
	}

	/**
	 * The error code defaults to 0 here.
	 */
	public DownloadException(String message, long size){
		this(message, size, 0);
	}

	public DownloadException(String message, long size, int errorCode, int subCode){
		this(message, size, errorCode);
		this.subCode = subCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
