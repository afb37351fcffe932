/*
 * Lists the three social networks the code tells apart by constant.
 */
package org.it.itian.okani.enums;

public enum SocialMediaEnum {
    FACEBOOK,GOOGLE_PLUS,TWITTER
}
