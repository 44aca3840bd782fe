package app.audio2;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of an Alipay call, read from the map the SDK returns. Its "resultStatus" is "9000"
 * when the order was paid.
 */
public class PayResult {
    public String resultStatus;

    /**
     * @param rawResult     the map returned by the Alipay SDK
     * @param removeBraces  strip a "{...}" wrapping around the status value
     */
    public PayResult(Map<String, String> rawResult, boolean removeBraces) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        if (removeBraces && !TextUtils.isEmpty(resultStatus)
                && resultStatus.startsWith("{") && resultStatus.endsWith("}")) {
            resultStatus = resultStatus.substring(1, resultStatus.length() - 1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
