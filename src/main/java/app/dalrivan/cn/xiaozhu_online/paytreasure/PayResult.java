/*
 * Splits a raw payment result string into its resultStatus and result values once, in the
 * constructor. A key that is missing makes its getter return null.
 */
package app.dalrivan.cn.xiaozhu_online.paytreasure;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：解析 resultStatus={..};memo={..};result={..} 形式的原始结果。
 * resultStatus 为 9000 表示支付成功，8000 表示结果确认中，其他为失败。
 */
public class PayResult {
    /** 支付状态码 */
    private String resultStatus;
    /** 支付宝返回的结果及签名 */
    private String result;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取出 key={value} 中的 value；值里可能含有分号，所以只在 "};下一个key={" 或结尾处结束
     */
    private static String getValue(String rawResult, String key) {
        // For "resultStatus={9000};memo={};result={a;b}" the key result yields "a;b". The lazy
        // group ends only where "}" is followed by ";key={" or by the end of the string.
        Matcher matcher = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL)
                .matcher(rawResult);
        return matcher.find() ? matcher.group(1) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
