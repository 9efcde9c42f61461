/*
 * Copies the resultStatus, result and memo entries of Alipay's payV2 result map into fields; a
 * null map or a missing key leaves that field null.
 */
package org.cocos2dx.platform;

import java.util.Map;

/** Reads the map that PayTask.payV2 returns. */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() { return resultStatus; }
    public String getResult() { return result; }
    public String getMemo() { return memo; }
}
