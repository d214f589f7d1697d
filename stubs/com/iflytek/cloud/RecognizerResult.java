// Stand-in for the iFlytek speech SDK (not served by any registry): one dictation result, held
// as the JSON text {"ws":[{"cw":[{"w":...}]}]} that the callers' parsers read.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
