/*
 * Copies the two entries it needs out of the raw map; a null map leaves both fields null.
 */
package cn.prironor.app.bean;

import java.util.Map;

/**
 * Alipay payV2 result map; resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
