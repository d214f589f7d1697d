package com.nornezo.alipay;

/**
 * The answer of a payment as PayTask.pay gives it: resultStatus={code};memo={text};result={text}.
 * "9000" is paid, "6001" cancelled by the user.
 */
public class Result {

	private String rawResult;
	private String resultStatus;

	public Result(String rawResult) {
		this.rawResult = rawResult;
		if (rawResult == null) {
			return;
		}
		String prefix = "resultStatus={";
		int start = rawResult.indexOf(prefix);
		if (start >= 0) {
			start += prefix.length();
			int end = rawResult.indexOf("}", start);
			resultStatus = end < 0 ? null : rawResult.substring(start, end);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return rawResult;
	}
}
