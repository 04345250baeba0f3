package com.zaldavan.result;

/**
 * Outcome of an operation: a code, its message and an optional extra message.
 */
public class Result {
	/**
	 * Shared constants: code 0 is success and -1 is error.
	 */
	public final static Result SUCCESS = new Result(0, "success");

	public final static Result ERROR = new Result(-1, "error");

	private final int code;

	private final String message;

	private final String extraMessage;

	/**
	 * extraMessage is always null here.
	 */
	public Result(int code, String message) {
		this.code = code;
		this.message = message;
		this.extraMessage = null;
	}

	/**
	 * Same code and message as ret, with the given extra message.
	 */
	public Result(Result ret, String extraMessage) {
		// Copies ret's code and message; ret is not changed.
		this.code = ret.code;
		this.message = ret.message;
		this.extraMessage = extraMessage;
	}

	public int getCode() {
		return code;
	}

	public String getExtraMessage() {
		return extraMessage;
	}
}
