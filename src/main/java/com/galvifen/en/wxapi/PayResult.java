/*
 * Extracts only resultStatus from an Alipay result string split at semicolons; memo and result are
 * ignored. resultStatus stays empty for null input or when no part matches.
 */
package com.galvifen.en.wxapi;

/**
 * Parses the Alipay SDK's answer, "resultStatus={...};memo={...};result={...}".
 */
public class PayResult {

    private String resultStatus = "";

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // Takes the text between the braces, for example "resultStatus={42}" gives "42"; a
                // later matching part overwrites an earlier one.
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
