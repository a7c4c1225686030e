/*
 * Reads the status out of a raw payment answer once, in the constructor, and never changes it
 * afterwards.
 */
package com.calranex.cordova.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay, written as resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    /**
     * Group 1 is everything between the braces, so resultStatus={9000} gives 9000 and
     * resultStatus={} gives an empty string rather than null.
     */
    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult != null) {
            Matcher matcher = RESULT_STATUS.matcher(rawResult);
            // Only the first match counts; with no match, or a null answer, the status stays null.
            if (matcher.find()) {
                resultStatus = matcher.group(1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
