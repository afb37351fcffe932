/*
 * Arabic and English locales, each paired with a short language code returned by getCode.
 */
package org.it.itian.okani.enums;

public enum  LocalEnum {
    Arabic("ar"),English("en");

    private String code;

    LocalEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
